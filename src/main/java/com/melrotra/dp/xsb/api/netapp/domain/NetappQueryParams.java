/*
 * Query filter made of a list of associated-with entries and a resource type. Either one is null
 * when the caller leaves it unset.
 */
package com.melrotra.dp.xsb.api.netapp.domain;

import java.util.List;

public class NetappQueryParams {

	private List<String> associatedWith;

	public List<String> getAssociatedWith() {
		return associatedWith;
	}

	public void setAssociatedWith(List<String> associatedWith) {
		this.associatedWith = associatedWith;
	}

	private String resourceType;

	public String getResourceType() {
		return resourceType;
	}

	public void setResourceType(String resourceType) {
		this.resourceType = resourceType;
	}
}
