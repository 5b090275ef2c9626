package com.melrotra.dp.xsb.api.commons.association;

import com.fasterxml.jackson.annotation.JsonIgnore;

/**
 * A resource in the association graph, addressed by its type and resource id.
 */
public class Vertex {

	private String type;
	private String resourceId;
	private String name;

	public Vertex() {
	}

	public Vertex(String type, String resourceId, String name) {
		this.type = type;
		this.resourceId = resourceId;
		this.name = name;
	}

	public String getType() {
		return type;
	}

	public void setType(String type) {
		this.type = type;
	}

	public String getResourceId() {
		return resourceId;
	}

	public void setResourceId(String resourceId) {
		this.resourceId = resourceId;
	}

	/**
	 * The resource id, under the name some callers use.
	 */
	@JsonIgnore
	public String getId() {
		return resourceId;
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}
}
