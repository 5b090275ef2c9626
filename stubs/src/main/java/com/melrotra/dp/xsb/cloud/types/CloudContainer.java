package com.melrotra.dp.xsb.cloud.types;

/**
 * Stands in for the cloud provider library's container (bucket), which does not ship with this back end: its name.
 */
public class CloudContainer {

	private String name;

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}
}
