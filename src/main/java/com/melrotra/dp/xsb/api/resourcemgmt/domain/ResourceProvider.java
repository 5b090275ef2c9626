package com.melrotra.dp.xsb.api.resourcemgmt.domain;

/**
 * A resource provider offered by the resource management API, known by its name.
 */
public class ResourceProvider {

	private String id;
	private String name;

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
}
