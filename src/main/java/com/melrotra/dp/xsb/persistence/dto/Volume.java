/*
 * Holds a storage volume's figures (space, reserve, file counts, savings and state) together with
 * the owning node's id and name, a session id, a GUID and an object-type label. The constructor
 * pins the type to UNKNOWN and setType ignores every value, so only the constructor decides the
 * type.
 */
package com.melrotra.dp.xsb.persistence.dto;

import java.util.Date;

public class Volume extends DTOBase {

	/**
	 * Only UNKNOWN is used in this class, by the constructor.
	 */
	public enum VolumeType {
		UNKNOWN, GENERIC, flex, trad
	};

	/**
	 * Kept as a String here, whereas the node id in VolumeDTO is a Long.
	 */
	private String nodeid;
	private String nodeName;
	private String state;
	/**
	 * Counters and sizes start at zero rather than null, but their setters accept null, so a
	 * getter can still return null after a null is set.
	 */
	private Integer diskCount = 0;
	private Long totalSpace = 0L;
	private Long usedSpace = 0L;
	private Long freeSpace = 0L;
	private Short pctUsed = 0;
	private Long totalReserve = 0L;
	private Long usedReserve = 0L;
	private Long maxFileCount = 0L;
	private Long currFileCount = 0L;
	/**
	 * Unlike the counters, the index date has no default and stays null until set.
	 */
	private Date lastIndex;
	private String seState;
	private Short sePctTotalSaved = 0;
	private Long seTotalSaved = 0L;
	private String properties;
	private Long sessionid;
	private String GUID;
	private String objectType;

	public String getNodeid() {
		return nodeid;
	}

	public void setNodeid(String nodeid) {
		this.nodeid = nodeid;
	}

	public String getNodeName() {
		return nodeName;
	}

	public void setNodeName(String nodeName) {
		this.nodeName = nodeName;
	}

	public String getState() {
		return state;
	}

	public void setState(String state) {
		this.state = state;
	}

	public Integer getDiskCount() {
		return diskCount;
	}

	public void setDiskCount(Integer diskCount) {
		this.diskCount = diskCount;
	}

	public Long getTotalSpace() {
		return totalSpace;
	}

	public void setTotalSpace(Long totalSpace) {
		this.totalSpace = totalSpace;
	}

	public Long getUsedSpace() {
		return usedSpace;
	}

	public void setUsedSpace(Long usedSpace) {
		this.usedSpace = usedSpace;
	}

	public Long getFreeSpace() {
		return freeSpace;
	}

	public void setFreeSpace(Long freeSpace) {
		this.freeSpace = freeSpace;
	}

	public Short getPctUsed() {
		return pctUsed;
	}

	public void setPctUsed(Short pctUsed) {
		this.pctUsed = pctUsed;
	}

	public Long getTotalReserve() {
		return totalReserve;
	}

	public void setTotalReserve(Long totalReserve) {
		this.totalReserve = totalReserve;
	}

	public Long getUsedReserve() {
		return usedReserve;
	}

	public void setUsedReserve(Long usedReserve) {
		this.usedReserve = usedReserve;
	}

	public Long getMaxFileCount() {
		return maxFileCount;
	}

	public void setMaxFileCount(Long maxFileCount) {
		this.maxFileCount = maxFileCount;
	}

	public Long getCurrFileCount() {
		return currFileCount;
	}

	public void setCurrFileCount(Long currFileCount) {
		this.currFileCount = currFileCount;
	}

	public Date getLastIndex() {
		return lastIndex;
	}

	public void setLastIndex(Date lastIndex) {
		this.lastIndex = lastIndex;
	}

	public String getSeState() {
		return seState;
	}

	public void setSeState(String seState) {
		this.seState = seState;
	}

	public Short getSePctTotalSaved() {
		return sePctTotalSaved;
	}

	public void setSePctTotalSaved(Short sePctTotalSaved) {
		this.sePctTotalSaved = sePctTotalSaved;
	}

	public Long getSeTotalSaved() {
		return seTotalSaved;
	}

	public void setSeTotalSaved(Long seTotalSaved) {
		this.seTotalSaved = seTotalSaved;
	}

	public String getProperties() {
		return properties;
	}

	public void setProperties(String properties) {
		this.properties = properties;
	}

	public Long getSessionid() {
		return sessionid;
	}

	public void setSessionid(Long sessionid) {
		this.sessionid = sessionid;
	}

	public String getGUID() {
		return GUID;
	}

	public void setGUID(String guid) {
		this.GUID = guid;
	}

	public Volume() {
		// Both the type and the object-type label are set on every new Volume. setObjectType can
		// later overwrite the label, but setType cannot change the type.
		this.type = VolumeType.UNKNOWN.name();
		setObjectType("Volume");
	}

	// The type is fixed at construction and cannot be changed afterwards
	@Override
	public void setType(String type) {
	}

	public String getObjectType() {
		return objectType;
	}

	/**
	 * No check is made, so null or any string replaces the "Volume" label set by the constructor.
	 */
	public void setObjectType(String objectType) {
		this.objectType = objectType;
	}
}
