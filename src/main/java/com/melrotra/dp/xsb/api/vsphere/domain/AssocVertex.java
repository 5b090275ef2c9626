/*
 * A plain bean for one graph vertex. VsphereRegistar.delete refuses to deregister a vSphere while
 * the association lookup returns any of these for it.
 */
package com.melrotra.dp.xsb.api.vsphere.domain;

/**
 * A vertex of the association graph: one resource.
 */
public class AssocVertex {
	private String name;

	private String resourceId;
	private String type;

	public String getResourceId() {
		return resourceId;
	}

	public void setResourceId(String resourceId) {
		this.resourceId = resourceId;
	}

	public String getType() {
		return type;
	}

	public void setType(String type) {
		this.type = type;
	}
	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}
}
