/*
 * API resource for a qtree: the qtree's own attributes as reported by the storage system, plus the
 * netapp and volume ids it was looked up under. The assembler fills every field except
 * resourceType, which has a default.
 */
package com.melrotra.dp.xsb.api.netapp.resource;

import com.melrotra.dp.xsb.api.commons.base.BaseResourceSupport;

/**
 * One qtree of a volume.
 */
public class NodeVolumeQtreeDetailResource extends BaseResourceSupport {
	private static final String QTREE = "qtree";

	private String name;
	private String volume;
	private String vserver;
	private String securityStyle;
	private String status;
	private String oplocks;
	/**
	 * A boxed Integer, so a qtree that reports no id stays null.
	 */
	private Integer qtreeId;
	/**
	 * netappId and volumeId come from the request path, not from the qtree object.
	 */
	private String netappId;
	private String volumeId;
	/**
	 * resourceType starts as qtree on every new instance, so callers need not set it; the setter
	 * can still replace it.
	 */
	private String resourceType = QTREE;

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public String getVolume() {
		return volume;
	}

	public void setVolume(String volume) {
		this.volume = volume;
	}

	public String getVserver() {
		return vserver;
	}

	public void setVserver(String vserver) {
		this.vserver = vserver;
	}

	public String getSecurityStyle() {
		return securityStyle;
	}

	public void setSecurityStyle(String securityStyle) {
		this.securityStyle = securityStyle;
	}

	public String getStatus() {
		return status;
	}

	public void setStatus(String status) {
		this.status = status;
	}

	public String getOplocks() {
		return oplocks;
	}

	public void setOplocks(String oplocks) {
		this.oplocks = oplocks;
	}

	public Integer getQtreeId() {
		return qtreeId;
	}

	public void setQtreeId(Integer qtreeId) {
		this.qtreeId = qtreeId;
	}

	public String getNetappId() {
		return netappId;
	}

	public void setNetappId(String netappId) {
		this.netappId = netappId;
	}

	public String getVolumeId() {
		return volumeId;
	}

	public void setVolumeId(String volumeId) {
		this.volumeId = volumeId;
	}

	public String getResourceType() {
		return resourceType;
	}

	public void setResourceType(String resourceType) {
		this.resourceType = resourceType;
	}
}
