package com.melrotra.dp.xsb.persistence.dto;

/**
 * One entry of the policy types JSON file: a service's id, name, description and display name.
 */
public class PolicyType {
	private String id;
	private String name;
	private String description;
	private String displayName;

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

	public String getDescription() {
		return description;
	}

	public void setDescription(String description) {
		this.description = description;
	}

	public String getDisplayName() {
		return displayName;
	}

	public void setDisplayName(String displayName) {
		this.displayName = displayName;
	}
}
