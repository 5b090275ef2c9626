/*
 * Carries the options for detaching a VM disk: a uuid string and an independentDiskOnly flag,
 * which stays false unless its setter is called.
 */
package com.melrotra.dp.xsb.api.vsphere.domain;

public class VsphereVmDiskDetachParams {
	private String uuid;
	private boolean independentDiskOnly;

	public VsphereVmDiskDetachParams() {
	}

	public String getUuid() {
		return uuid;
	}

	public void setUuid(String uuid) {
		this.uuid = uuid;
	}

	public boolean isIndependentDiskOnly() {
		return independentDiskOnly;
	}

	public void setIndependentDiskOnly(boolean independentDiskOnly) {
		this.independentDiskOnly = independentDiskOnly;
	}
}
