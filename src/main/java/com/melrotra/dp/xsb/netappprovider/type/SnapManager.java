/*
 * Records an application and its server, host, volume, vserver and owning vfiler, together with a
 * list of recovery points and the names and creation times of the latest and oldest of them. The
 * latest and oldest values are plain fields set on their own, not derived from recoveryPoints, so
 * whoever fills this object must keep them consistent with the list. Every reference field starts
 * null.
 */
package com.melrotra.dp.xsb.netappprovider.type;

import com.melrotra.dp.xsb.persistence.dto.DTOProviderBase;

import java.util.List;

public class SnapManager extends DTOProviderBase {
	

	
	/**
	 * Public application-name constants; nothing in this class checks the application field
	 * against them.
	 */
	public static final String SQL = "SQL";
	
	public static final String EXCH = "Exchange";
	
	private String application;
	private String serverName;

	private List<String> recoveryPoints;
	private String volume;	
	private String host;
	private String vserver;
	private String owningVfiler;
	
	private String latestRecoveryPoint;
	private String oldestRecoveryPoint;
	private Long oldestSnapCreationTime;
	private Long latestSnapCreationTime;
	

	public String getApplication() {
		return application;
	}

	public void setApplication(final String application) {
		this.application = application;
	}

	public String getServerName() {
		return serverName;
	}

	public void setServerName(final String serverName) {
		this.serverName = serverName;
	}

	public String getVolume() {
		return volume;
	}
	public void setVolume(final String volume) {
		this.volume = volume;
	}
	
	public String getHost() {
		return host;
	}
	
	/**
	 * Overrides the base-class setter and keeps the value in this class's own host field, which
	 * getHost reads.
	 */
	@Override
	public void setHost(final String host) {
		this.host = host;
	}

	public List<String> getRecoveryPoints() {
		return recoveryPoints;
	}

	/**
	 * Stores the caller's list without copying, so later changes to that list are visible here.
	 */
	public void setRecoveryPoints(final List<String> recoveryPoints) {
		this.recoveryPoints = recoveryPoints;
	}
	
	public String getLatestRecoveryPoint() {
		return latestRecoveryPoint;
	}
	public void setLatestRecoveryPoint(String latestRecoveryPoint) {
		this.latestRecoveryPoint = latestRecoveryPoint;
	}
	
	public String getOldestRecoveryPoint() {
		return oldestRecoveryPoint;
	}
	
	public void setOldestRecoveryPoint(String oldestRecoveryPoint){
		this.oldestRecoveryPoint = oldestRecoveryPoint;
	}
	

	public Long getLatestSnapCreationTime() {
		return latestSnapCreationTime;
	}

	public void setLatestSnapCreationTime(Long latestSnapCreationTime) {
		this.latestSnapCreationTime = latestSnapCreationTime;
	}

	public Long getOldestSnapCreationTime() {
		return oldestSnapCreationTime;
	}

	public void setOldestSnapCreationTime(Long oldestSnapCreationTime) {
		this.oldestSnapCreationTime = oldestSnapCreationTime;
	}


	public String getVserver() {
		return vserver;
	}


	public void setVserver(String vserver) {
		this.vserver = vserver;
	}


	public String getOwningVfiler() {
		return owningVfiler;
	}


	public void setOwningVfiler(String owningVfiler) {
		this.owningVfiler = owningVfiler;
	}

}
