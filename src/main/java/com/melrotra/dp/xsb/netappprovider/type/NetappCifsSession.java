/*
 * Carries the details of one CIFS session as a mutable data object that extends DTOProviderBase
 * and adds a getter and setter per field, with no validation. Counts and identifiers use a mix of
 * boxed types (Double, Integer, Long), while times such as connectedTime and idleTime stay as
 * Strings with no parsing or units applied here. Volume names are held as an array of the nested
 * NetappCifsVolumeListInfo holder. Every field starts null, so readers must allow for unset
 * values.
 */
package com.melrotra.dp.xsb.netappprovider.type;

import com.melrotra.dp.xsb.commons.annotations.ECSchemaProperty;
import com.melrotra.dp.xsb.persistence.dto.DTOProviderBase;

public class NetappCifsSession extends DTOProviderBase
{
	private String hostName;
	private String hostIp;
	private String user;
	/**
	 * Counts such as shares, files and other are Doubles, while dirs and changeNotifies are
	 * Integers; nothing here converts between them.
	 */
	private Double shares;
	private Double files;
	@ECSchemaProperty(promptText = "Directories")
	private Integer dirs;
	private Integer changeNotifies;
	/**
	 * Holds the exact array passed to setVolumeList, not a copy, so later edits to that array by
	 * the caller show through getVolumeList.
	 */
	private NetappCifsVolumeListInfo[] volumeList;
	@ECSchemaProperty(promptText = "Authentication mechanism")
	private String authMechanism;

	/**
	 * Kept as text; the class neither parses nor compares it.
	 */
	private String connectedTime;
	@ECSchemaProperty(promptText = "Connection Identifier")
	private Long connectionId;
	private String continuouslyAvailable;
	private String idleTime;
	private String lifAddress;
	private String node;
	private Double other;
	private String protocolVersion;
	@ECSchemaProperty(promptText = "Cifs Session Identifier")
	private Double cifsSessionId;
	private String unixUser;
	private String vserver;
	
	
	/**
	 * A non-static inner class, so each instance needs an enclosing NetappCifsSession to be
	 * created, as in session.new NetappCifsVolumeListInfo(), although it reads no state from that
	 * outer object.
	 */
	public class NetappCifsVolumeListInfo
	{
	    private String volume;

		public String getVolume() {
			return volume;
		}

		public void setVolume(String volume) {
			this.volume = volume;
		}
	}


	public NetappCifsVolumeListInfo[]  getVolumeList() {
		return volumeList;
	}

	/**
	 * Stores the caller's array reference as is; null is accepted and later returned by
	 * getVolumeList.
	 */
	public void setVolumeList(NetappCifsVolumeListInfo[]  volumeList) {
		this.volumeList = volumeList;
	}


	public String getHostName() {
		return hostName;
	}


	public void setHostName(String hostName) {
		this.hostName = hostName;
	}


	public String getHostIp() {
		return hostIp;
	}


	public void setHostIp(String hostIp) {
		this.hostIp = hostIp;
	}


	public String getUser() {
		return user;
	}


	public void setUser(String user) {
		this.user = user;
	}


	public Double getShares() {
		return shares;
	}


	public void setShares(Double shares) {
		this.shares = shares;
	}


	public Double getFiles() {
		return files;
	}


	public void setFiles(Double files) {
		this.files = files;
	}


	public Integer getDirs() {
		return dirs;
	}


	public void setDirs(Integer dirs) {
		this.dirs = dirs;
	}


	public Integer getChangeNotifies() {
		return changeNotifies;
	}


	public void setChangeNotifies(Integer changeNotifies) {
		this.changeNotifies = changeNotifies;
	}


	public String getAuthMechanism() {
		return authMechanism;
	}


	public void setAuthMechanism(String authMechanism) {
		this.authMechanism = authMechanism;
	}


	public String getConnectedTime() {
		return connectedTime;
	}


	public void setConnectedTime(String connectedTime) {
		this.connectedTime = connectedTime;
	}


	public Long getConnectionId() {
		return connectionId;
	}


	public void setConnectionId(Long connectionId) {
		this.connectionId = connectionId;
	}


	public String getContinuouslyAvailable() {
		return continuouslyAvailable;
	}


	public void setContinuouslyAvailable(String continuouslyAvailable) {
		this.continuouslyAvailable = continuouslyAvailable;
	}


	public String getIdleTime() {
		return idleTime;
	}


	public void setIdleTime(String idleTime) {
		this.idleTime = idleTime;
	}


	public String getLifAddress() {
		return lifAddress;
	}


	public void setLifAddress(String lifAddress) {
		this.lifAddress = lifAddress;
	}


	public String getNode() {
		return node;
	}


	public void setNode(String node) {
		this.node = node;
	}


	public Double getOther() {
		return other;
	}


	public void setOther(Double other) {
		this.other = other;
	}


	public String getProtocolVersion() {
		return protocolVersion;
	}


	public void setProtocolVersion(String protocolVersion) {
		this.protocolVersion = protocolVersion;
	}


	/**
	 * Returns null when unset, so unboxing to a double without a check throws
	 * NullPointerException.
	 */
	public Double getCifsSessionId() {
		return cifsSessionId;
	}


	public void setCifsSessionId(Double cifsSessionId) {
		this.cifsSessionId = cifsSessionId;
	}


	public String getUnixUser() {
		return unixUser;
	}


	public void setUnixUser(String unixUser) {
		this.unixUser = unixUser;
	}


	public String getVserver() {
		return vserver;
	}


	/**
	 * Accepts any string or null; no link is kept to the vserver value of any share that holds
	 * this session.
	 */
	public void setVserver(String vserver) {
		this.vserver = vserver;
	}
}
