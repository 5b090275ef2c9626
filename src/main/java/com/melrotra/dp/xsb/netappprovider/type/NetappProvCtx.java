/*
 * Carries the parameters of one provider operation: a session, volume, vserver, snapshot,
 * destination and mirror names, flags and a count. The caller sets them, and the code it passes
 * this object to reads them back. One constructor binds a NetappSession and the other a
 * NetappCatalogSession; the other session field stays null until its setter is called. No method
 * checks or derives any value.
 */
package com.melrotra.dp.xsb.netappprovider.type;

import com.melrotra.dp.xsb.netappprovider.NetappCatalogSession;
import com.melrotra.dp.xsb.netappprovider.NetappSession;
import com.melrotra.dp.xsb.persistence.dao.NetappConsistencyGroupDAO;

public class NetappProvCtx {
	/**
	 * Fields with no access modifier can be read and written directly by other classes in this
	 * package, without going through the setters.
	 */
	NetappSession session;
	boolean extendedInfo;
	String volume;
	String snapShotName;
	String destinationLocation;
	/**
	 * Stays 0, and the boolean flags stay false, until a setter assigns them.
	 */
	long timeStamp;
	private String vserver;
	private String volumeId;
	boolean interMedInfo;
	String mirrorLabel;
	boolean logAsInfo;
	int count;
	String tag;
	String name;
	/**
	 * Private, unlike session, and set only by the second constructor or its setter.
	 */
	private NetappCatalogSession catalogSession;
	private NetappConsistencyGroupDAO netappConsistencyGroupDAO;		
	/**
	 * Both constructors set count to -1 rather than leaving Java's default of 0, so getCount
	 * returns -1 until setCount is called.
	 */
	public NetappProvCtx (NetappSession session) {
		this.session = session;
		count = -1;
	}
	
	public NetappProvCtx (NetappCatalogSession catalogSession) {
		this.catalogSession = catalogSession;
		count = -1;
	}

	public void setTag(String t) {
		tag = t;
	}
	
	public String getTag() {
		return tag;
	}

	public int getCount() {
		return count;
	}

	public void setCount(int count) {
		this.count = count;
	}

	public long getTimeStamp() {
		return timeStamp;
	}

	public void setTimeStamp(long timeStamp) {
		this.timeStamp = timeStamp;
	}

	public String getSnapShotName() {
		return snapShotName;
	}

	public void setSnapShotName(String snapShotName) {
		this.snapShotName = snapShotName;
	}

	public NetappSession getSession() {
		return session;
	}

	public void setSession(NetappSession session) {
		this.session = session;
	}
	
	public boolean isExtendedInfo() {
		return extendedInfo;
	}

	public void setExtendedInfo(boolean extendedInfo) {
		this.extendedInfo = extendedInfo;
	}
	
	public String getVolume() {
		return volume;
	}

	public void setVolume(String volume) {
		this.volume = volume;
	}

	public String getDestinationLocation() {
		return destinationLocation;
	}

	public void setDestinationLocation(String destinationLocation) {
		this.destinationLocation = destinationLocation;
	}
	
	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public String getVserver() {
		return vserver;
	}
	public void setVserver(String vserver) {
		this.vserver = vserver;
	}

	public String getVolumeId() {
		return volumeId;
	}
	public void setVolumeId(String volumeId) {
		this.volumeId = volumeId;
	}

	public boolean isInterMedInfo() {
		return interMedInfo;
	}

	public void setInterMedInfo(boolean interMedInfo) {
		this.interMedInfo = interMedInfo;
	}
	
	public String getMirrorLabel() {
		return mirrorLabel;
	}

	public void setMirrorLabel(String mirrorLabel) {
		this.mirrorLabel = mirrorLabel;
	}

	public NetappCatalogSession getCatalogSession() {
		return catalogSession;
	}

	public void setCatalogSession(NetappCatalogSession catalogSession) {
		this.catalogSession = catalogSession;
	}

	/**
	 * Returns the DAO the caller handed in; this class only stores it and never calls it.
	 */
	public NetappConsistencyGroupDAO getNetappConsistencyGroupDAO() {
		return netappConsistencyGroupDAO;
	}

	public void setNetappConsistencyGroupDAO(NetappConsistencyGroupDAO netappConsistencyGroupDAO) {
		this.netappConsistencyGroupDAO = netappConsistencyGroupDAO;
	}

	public boolean isLogAsInfo() {
		return logAsInfo;
	}

	public void setLogAsInfo(boolean logAsInfo) {
		this.logAsInfo = logAsInfo;
	}
	

}
