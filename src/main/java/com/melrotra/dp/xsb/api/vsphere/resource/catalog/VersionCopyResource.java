/*
 * Describes one copy of a version: its name, copy time, a primary flag, protection info and
 * mappings, plus its own id and a vSphere id.
 */
package com.melrotra.dp.xsb.api.vsphere.resource.catalog;

import com.melrotra.dp.xsb.api.commons.base.BaseResourceSupport;
import com.melrotra.dp.xsb.vsphereprovider.type.catalog.VersionCopy;

import java.util.List;

/**
 * A copy of a version (a backup or snapshot that holds it).
 */
public class VersionCopyResource extends BaseResourceSupport {
	private String name;
	/**
	 * A boxed Long, so a missing copy time reads as null rather than 0.
	 */
	private Long copyTime;
	/**
	 * A primitive boolean, so it is false until setPrimary(true) is called. The getter uses the
	 * isPrimary form.
	 */
	private boolean primary;
	private VersionCopy.ProtectionInfo protectionInfo;
	/**
	 * The list holds untyped Objects and is stored and returned as the same reference.
	 */
	private List<Object> mappings;

	public boolean isPrimary() {
		return primary;
	}

	public void setPrimary(boolean primary) {
		this.primary = primary;
	}

	public VersionCopy.ProtectionInfo getProtectionInfo() {
		return protectionInfo;
	}

	public void setProtectionInfo(VersionCopy.ProtectionInfo protectionInfo) {
		this.protectionInfo = protectionInfo;
	}

	public List<Object> getMappings() {
		return mappings;
	}

	public void setMappings(List<Object> mappings) {
		this.mappings = mappings;
	}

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
