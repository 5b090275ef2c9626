/*
 * Carries one organization, with no checks in its setters. VcloudProviderImpl's toOrg fills orgId
 * straight from the entity's id, and enabled there is true only for a Boolean TRUE.
 */
package com.melrotra.dp.xsb.vcloudprovider.type;

import java.util.Map;

/**
 * An organization of a vCloud Director.
 */
public class VCDAdminOrg {

	private String orgId;
	private String name;
	private String fullname;
	private String description;
	private boolean enabled;
	/**
	 * The getter returns the same map that was set, not a copy, so changes through either
	 * reference are shared.
	 */
	private Map<String, Object> settings;

	public String getOrgId() {
		return orgId;
	}

	public void setOrgId(String orgId) {
		this.orgId = orgId;
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public String getFullname() {
		return fullname;
	}

	public void setFullname(String fullname) {
		this.fullname = fullname;
	}

	public String getDescription() {
		return description;
	}

	public void setDescription(String description) {
		this.description = description;
	}

	public boolean isEnabled() {
		return enabled;
	}

	public void setEnabled(boolean enabled) {
		this.enabled = enabled;
	}

	public Map<String, Object> getSettings() {
		return settings;
	}

	public void setSettings(Map<String, Object> settings) {
		this.settings = settings;
	}
}
