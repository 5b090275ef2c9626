/*
 * Pairs a recovery point's id with the vSphere server id on top of the base resource. The
 * assembler fills vsphereId from its argument and id from the domain recovery point.
 */
package com.melrotra.dp.xsb.api.vsphere.resource.catalog;

import com.melrotra.dp.xsb.api.commons.base.BaseResourceSupport;

/**
 * A recovery point of an object from the catalog.
 */
public class RecoverypointResource extends BaseResourceSupport {
	private String id;
	private String vsphereId;

	public String getId() {
		return id;
	}

	public void setId(String id) {
		this.id = id;
	}

	public String getVsphereId() {
		return vsphereId;
	}

	public void setVsphereId(String vsphereId) {
		this.vsphereId = vsphereId;
	}
}
