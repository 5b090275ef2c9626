/*
 * Holds one vCloud Director organization as a bean that Jackson maps through its getter and setter
 * pairs. Each field stays null, or false for the flag, until its setter fills it.
 */
package com.melrotra.dp.xsb.api.vcloud.resource;

import com.fasterxml.jackson.annotation.JsonProperty;
import com.melrotra.dp.xsb.api.commons.base.BaseResourceSupport;
import java.util.Map;

/**
 * An organization of a vCloud Director for translation to a json with hateoas.
 */
public class OrgResource extends BaseResourceSupport {

	/**
	 * Serialized under the JSON key "id" rather than "orgId".
	 */
	@JsonProperty("id")
	private String orgId;
	private String name;
	private String fullname;
	private String description;
	private boolean isEnabled;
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

	/**
	 * Jackson strips the "is" or "set" prefix once, so this getter and setIsEnabled both map to
	 * the JSON key "isEnabled".
	 */
	public boolean isIsEnabled() {
		return isEnabled;
	}

	public void setIsEnabled(boolean isEnabled) {
		this.isEnabled = isEnabled;
	}

	/**
	 * Returns the held map itself, not a copy.
	 */
	public Map<String, Object> getSettings() {
		return settings;
	}

	public void setSettings(Map<String, Object> settings) {
		this.settings = settings;
	}
}
