/*
 * Carries one resource pool for the API as six string properties with plain getters and setters.
 * RespoolResourceAssembler fills it by a generic copy from a VsphereRespool and then sets
 * vsphereId and rbacPath itself.
 */
package com.melrotra.dp.xsb.api.vsphere.resource.resourcepool;

import com.melrotra.dp.xsb.api.commons.base.BaseResourceSupport;

/**
 * A resource pool of a vSphere server.
 */
public class RespoolResource extends BaseResourceSupport {
	private String id;
	/**
	 * Stored exactly as the assembler's caller passes it; nothing in this class computes or checks
	 * it.
	 */
	private String rbacPath;
	/**
	 * Passed, together with the pool's id, to the links builder.
	 */
	private String vsphereId;
	private String overallStatus;
	private String name;
	private String type;

	public String getId() {
		return id;
	}

	public void setId(String id) {
		this.id = id;
	}

	public String getRbacPath() {
		return rbacPath;
	}

	public void setRbacPath(String rbacPath) {
		this.rbacPath = rbacPath;
	}

	public String getVsphereId() {
		return vsphereId;
	}

	public void setVsphereId(String vsphereId) {
		this.vsphereId = vsphereId;
	}

	public String getOverallStatus() {
		return overallStatus;
	}

	public void setOverallStatus(String overallStatus) {
		this.overallStatus = overallStatus;
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public String getType() {
		return type;
	}

	public void setType(String type) {
		this.type = type;
	}
}
