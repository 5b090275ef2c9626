/*
 * Holds a resource type name and id, set only by the constructor and read through getters.
 */
package com.melrotra.dp.xsb.association;

/**
 * One related asset: its ResourceType name and id.
 */
public class ResourceRelationshipData {

	private String resourceType;
	private String resourceId;

	/**
	 * Either argument may be null; nothing is checked.
	 */
	public ResourceRelationshipData(String resourceType, String resourceId) {
		this.resourceType = resourceType;
		this.resourceId = resourceId;
	}

	public String getResourceType() {
		return resourceType;
	}

	public String getResourceId() {
		return resourceId;
	}
}
