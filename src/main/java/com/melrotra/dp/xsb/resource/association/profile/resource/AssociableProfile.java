package com.melrotra.dp.xsb.resource.association.profile.resource;

/**
 * A profile (an SLA policy) that an object is associated with: its id and name.
 */
public class AssociableProfile {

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
