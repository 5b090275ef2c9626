/*
 * Maps the vserver-peer-info XML element onto a bean through JAXB. Because the accessor type is
 * NONE, only annotated getters are bound, each to the element name in its annotation, and the
 * matching setters are used when unmarshalling. The id property has no annotation, so it never
 * appears in the XML and is only filled by code that calls setId.
 */
package com.melrotra.dp.xsb.netappprovider.type;

import java.util.ArrayList;
import java.util.List;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlElement;
import javax.xml.bind.annotation.XmlElementWrapper;
import javax.xml.bind.annotation.XmlRootElement;

@XmlRootElement(name = "vserver-peer-info")
@XmlAccessorType(XmlAccessType.NONE)
public class NetappVserverPeerInfo {
	/**
	 * Starts as an empty list, so getApplications returns an empty list rather than null until a
	 * setter replaces it.
	 */
	private List<String> applications = new ArrayList<String>();
	private String peerCluster;
	private String peerState;
	private String peerVserver;
	private String vserver;
	private String id;

	/**
	 * Entries are read and written as vserver-peer-application children nested inside a single
	 * applications element.
	 */
	@XmlElementWrapper(name = "applications")
	@XmlElement(name = "vserver-peer-application")
	public List<String> getApplications() {
		return applications;
	}

	public void setApplications(List<String> applications) {
		this.applications = applications;
	}

	@XmlElement(name = "peer-cluster")
	public String getPeerCluster() {
		return peerCluster;
	}

	public void setPeerCluster(String peerCluster) {
		this.peerCluster = peerCluster;
	}

	@XmlElement(name = "peer-state")
	public String getPeerState() {
		return peerState;
	}

	public void setPeerState(String peerState) {
		this.peerState = peerState;
	}

	@XmlElement(name = "peer-vserver")
	public String getPeerVserver() {
		return peerVserver;
	}

	public void setPeerVserver(String peerVserver) {
		this.peerVserver = peerVserver;
	}

	@XmlElement(name = "vserver")
	public String getVserver() {
		return vserver;
	}

	public void setVserver(String vserver) {
		this.vserver = vserver;
	}

	public String getId() {
		return id;
	}

	public void setId(String id) {
		this.id = id;
	}
}
