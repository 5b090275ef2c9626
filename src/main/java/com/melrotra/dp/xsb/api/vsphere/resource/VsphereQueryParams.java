/*
 * Holds two catalog query parameters: an associatedWith array and a resourceType string.
 */
package com.melrotra.dp.xsb.api.vsphere.resource;

/**
 * Query parameters of the catalog API.
 */
public class VsphereQueryParams {
	/**
	 * The array is stored and returned by reference, so changes made to it after setting show
	 * through here.
	 */
	private String[] associatedWith;
	private String resourceType;

	public String[] getAssociatedWith() {
		return associatedWith;
	}

	public void setAssociatedWith(String[] associatedWith) {
		this.associatedWith = associatedWith;
	}

	public String getResourceType() {
		return resourceType;
	}

	public void setResourceType(String resourceType) {
		this.resourceType = resourceType;
	}
}
