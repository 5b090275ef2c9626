/*
 * Mutable bean for one version copy on top of BaseResourceSupport; each field is written only
 * through its setter, without checks, and read back unchanged by its getter.
 */
package com.melrotra.dp.xsb.api.netapp.resource;

import com.melrotra.dp.xsb.api.commons.base.BaseResourceSupport;
import com.melrotra.dp.xsb.netappprovider.type.VersionCopy;

import java.util.List;

/**
 * One copy of a version of a storage system's resource.
 */
public class VersionCopyResource extends BaseResourceSupport {

	private String id;
	private String name;
	private String netappId;
	/**
	 * Boxed, so an unset copy time reads null rather than zero.
	 */
	private Long copyTime;
	/**
	 * Primitive, so it reads false until setPrimary is called.
	 */
	private boolean primary;
	private VersionCopy.ProtectionInfo protectionInfo;
	/**
	 * Elements are untyped; the setter stores the list reference it receives and the getter hands
	 * back that same reference.
	 */
	private List<Object> mappings;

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

	public String getNetappId() {
		return netappId;
	}

	public void setNetappId(String netappId) {
		this.netappId = netappId;
	}

	public Long getCopyTime() {
		return copyTime;
	}

	public void setCopyTime(Long copyTime) {
		this.copyTime = copyTime;
	}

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
}
