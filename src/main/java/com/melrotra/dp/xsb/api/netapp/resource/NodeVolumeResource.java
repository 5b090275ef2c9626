/*
 * API resource for one volume of a NetApp system. It holds the volume's identity (id, name, type,
 * storage type, state), its space and snapshot-reserve figures, its file counts, the netapp and
 * vserver it belongs to, its protection details and its RBAC path. It is a plain holder: setters
 * store values as given and no field is derived from another. Used, free and total space and the
 * percentage agree only if the caller sets them that way.
 */
package com.melrotra.dp.xsb.api.netapp.resource;

import com.melrotra.dp.xsb.api.commons.base.BaseResourceSupport;
import com.melrotra.dp.xsb.persistence.dto.ProtectionInfo;

public class NodeVolumeResource extends BaseResourceSupport {

	/**
	 * protectionTime and sessionId are kept as strings; no format is parsed or checked here.
	 */
	private String protectionTime;

	public void setProtectionTime(String protectionTime) {
		this.protectionTime = protectionTime;
	}

	private String sessionId;

	public void setSessionId(String sessionId) {
		this.sessionId = sessionId;
	}

	private String volumeId;

	public String getVolumeId() {
		return volumeId;
	}

	public void setVolumeId(String volumeId) {
		this.volumeId = volumeId;
	}

	private String name;

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	private String volType;

	public void setVolType(String volType) {
		this.volType = volType;
	}

	private String storageType;

	public void setStorageType(String storageType) {
		this.storageType = storageType;
	}

	private String state;

	public void setState(String state) {
		this.state = state;
	}

	/**
	 * Space figures are boxed Long, so a missing figure stays null rather than 0.
	 */
	private Long totalSpace;

	public void setTotalSpace(Long totalSpace) {
		this.totalSpace = totalSpace;
	}

	private Long usedSpace;

	public void setUsedSpace(Long usedSpace) {
		this.usedSpace = usedSpace;
	}

	private Long freeSpace;

	public void setFreeSpace(Long freeSpace) {
		this.freeSpace = freeSpace;
	}

	/**
	 * pctUsed is a Short that this class never computes. For 250 used of 1000 total, the caller
	 * must set 25 itself.
	 */
	private Short pctUsed;

	public void setPctUsed(Short pctUsed) {
		this.pctUsed = pctUsed;
	}

	/**
	 * The reserve figures follow the same pattern as the space figures and are likewise stored as
	 * given.
	 */
	private Long totalReserve;

	public Long getTotalReserve() {
		return totalReserve;
	}

	public void setTotalReserve(Long totalReserve) {
		this.totalReserve = totalReserve;
	}

	private Long usedReserve;

	public Long getUsedReserve() {
		return usedReserve;
	}

	public void setUsedReserve(Long usedReserve) {
		this.usedReserve = usedReserve;
	}

	private Long freeReserve;

	public Long getFreeReserve() {
		return freeReserve;
	}

	public void setFreeReserve(Long freeReserve) {
		this.freeReserve = freeReserve;
	}

	/**
	 * File counts are Double, the same type as currFileCount in NetappContent.
	 */
	private Double maxFileCount;

	public void setMaxFileCount(Double maxFileCount) {
		this.maxFileCount = maxFileCount;
	}

	private Double currFileCount;

	public void setCurrFileCount(Double currFileCount) {
		this.currFileCount = currFileCount;
	}

	private String netappId;

	public void setNetappId(String netappId) {
		this.netappId = netappId;
	}

	private String vserverName;

	public void setVserverName(String vserverName) {
		this.vserverName = vserverName;
	}

	/**
	 * Vserver name and vserver id are set separately, and nothing ties them together here.
	 */
	private String vserverId;

	public void setVserverId(String vserverId) {
		this.vserverId = vserverId;
	}

	/**
	 * The setter stores the ProtectionInfo object it is given, not a copy.
	 */
	private ProtectionInfo protectionInfo;

	public void setProtectionInfo(ProtectionInfo protectionInfo) {
		this.protectionInfo = protectionInfo;
	}

	private String rbacPath;

	public void setRbacPath(String rbacPath) {
		this.rbacPath = rbacPath;
	}

	public String getProtectionTime() {
		return protectionTime;
	}

	public String getSessionId() {
		return sessionId;
	}

	public String getVolType() {
		return volType;
	}

	public String getStorageType() {
		return storageType;
	}

	public String getState() {
		return state;
	}

	public Long getTotalSpace() {
		return totalSpace;
	}

	public Long getUsedSpace() {
		return usedSpace;
	}

	public Long getFreeSpace() {
		return freeSpace;
	}

	public Short getPctUsed() {
		return pctUsed;
	}

	public Double getMaxFileCount() {
		return maxFileCount;
	}

	public Double getCurrFileCount() {
		return currFileCount;
	}

	public String getNetappId() {
		return netappId;
	}

	public String getVserverName() {
		return vserverName;
	}

	public String getVserverId() {
		return vserverId;
	}

	public ProtectionInfo getProtectionInfo() {
		return protectionInfo;
	}

	public String getRbacPath() {
		return rbacPath;
	}
}
