package com.melrotra.dp.xsb.api.endeavour.policy.resource;

import com.melrotra.dp.xsb.api.commons.base.BaseResourceSupport;

/**
 * A policy type: its name is the service id that policies of this type carry.
 */
public class PolicyTypeResource extends BaseResourceSupport {

	private String id;
	private String name;
	private String displayName;
	private String description;

	/* RBAC Path for the resource*/
	private String rbacPath;

	public String getId() {
		return id;
	}

	public void setId(String id) {
		this.id = id;
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public String getDisplayName() {
		return displayName;
	}

	public void setDisplayName(String displayName) {
		this.displayName = displayName;
	}

	public String getDescription() {
		return description;
	}

	public void setDescription(String description) {
		this.description = description;
	}

	public String getRbacPath() {
		return rbacPath;
	}

	public void setRbacPath(String rbacPath) {
		this.rbacPath = rbacPath;
	}
}
