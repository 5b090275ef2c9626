/*
 * Holds the details of one cluster peer relationship as a mutable DTOProviderBase subclass, with a
 * getter and setter per field and no validation. The two address lists are String arrays that the
 * setters store as given, without copying, so a caller that edits such an array later changes what
 * the getters return. timeout is a boxed Integer that stays null until it is set.
 */
package com.melrotra.dp.xsb.netappprovider.type;

import com.melrotra.dp.xsb.persistence.dto.DTOProviderBase;

public class NetappClusterPeer extends DTOProviderBase
{
	private String availability;
	private String clusterName;
	private String clusterUuid;
	private String remoteClusterName;
	private String serialNumber;
	private Integer timeout;
	private String[] activeAddresses;
	private String[] peerAddresses;
	
	public String getAvailability() {
		return availability;
	}
	public void setAvailability(String availability) {
		this.availability = availability;
	}
	public String getClusterName() {
		return clusterName;
	}
	public void setClusterName(String clusterName) {
		this.clusterName = clusterName;
	}
	public String getClusterUuid() {
		return clusterUuid;
	}
	public void setClusterUuid(String clusterUuid) {
		this.clusterUuid = clusterUuid;
	}
	public String getRemoteClusterName() {
		return remoteClusterName;
	}
	public void setRemoteClusterName(String remoteClusterName) {
		this.remoteClusterName = remoteClusterName;
	}
	public String getSerialNumber() {
		return serialNumber;
	}
	public void setSerialNumber(String serialNumber) {
		this.serialNumber = serialNumber;
	}
	public Integer getTimeout() {
		return timeout;
	}
	public void setTimeout(Integer timeout) {
		this.timeout = timeout;
	}
	/**
	 * activeAddresses and peerAddresses are kept apart; nothing checks that one is a subset of the
	 * other.
	 */
	public String[] getActiveAddresses() {
		return activeAddresses;
	}
	public void setActiveAddresses(String[] activeAddresses) {
		this.activeAddresses = activeAddresses;
	}
	public String[] getPeerAddresses() {
		return peerAddresses;
	}
	public void setPeerAddresses(String[] peerAddresses) {
		this.peerAddresses = peerAddresses;
	}
	
}
