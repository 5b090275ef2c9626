package com.melrotra.dp.xsb.api.vsphere.resource.catalog;

import com.melrotra.dp.xsb.api.commons.base.BaseResourceSupport;

/**
 * A copy of a version (a backup or snapshot that holds it).
 */
public class VersionCopyResource extends BaseResourceSupport {
	private String name;
	private Long copyTime;

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public Long getCopyTime() {
		return copyTime;
	}

	public void setCopyTime(Long copyTime) {
		this.copyTime = copyTime;
	}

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
