/*
 * A vertex in an association, with a name, a type and the id of a resource. AssocEdge holds one of
 * these as its out vertex.
 */
package com.melrotra.dp.xsb.api.netapp.domain;

public class AssocVertex {

	private String name;

	public void setName(String name) {
		this.name = name;
	}

	private String resourceId;

	public String getResourceId() {
		return resourceId;
	}

	public void setResourceId(String resourceId) {
		this.resourceId = resourceId;
	}

	private String type;

	public String getType() {
		return type;
	}

	public void setType(String type) {
		this.type = type;
	}

	public String getName() {
		return name;
	}
}
