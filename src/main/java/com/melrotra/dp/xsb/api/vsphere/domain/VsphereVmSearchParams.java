/*
 * Holds a VM name and an OS type as plain strings. The setters store values unchecked, so unset
 * fields stay null.
 */
package com.melrotra.dp.xsb.api.vsphere.domain;

/**
 * The body of a VM search.
 */
public class VsphereVmSearchParams {
	private String name;
	private String osType;

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public String getOsType() {
		return osType;
	}

	public void setOsType(String osType) {
		this.osType = osType;
	}
}
