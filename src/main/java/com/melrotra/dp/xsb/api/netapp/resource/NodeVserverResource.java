/*
 * API resource for one vserver of a NetApp system: its id, name, state, type, allowed protocols,
 * protection time, session id, the netapp id and its RBAC path. Setters store values as given;
 * nothing is derived or validated.
 */
package com.melrotra.dp.xsb.api.netapp.resource;

import com.melrotra.dp.xsb.api.commons.base.BaseResourceSupport;

import java.util.List;

public class NodeVserverResource extends BaseResourceSupport {

	private String name;

	public void setName(String name) {
		this.name = name;
	}

	private String state;

	public void setState(String state) {
		this.state = state;
	}

	private String vserverType;

	public void setVserverType(String vserverType) {
		this.vserverType = vserverType;
	}

	/**
	 * The setter stores the list reference, so later changes to the caller's list show through
	 * this resource.
	 */
	private List<String> allowedProtocols;

	public void setAllowedProtocols(List<String> allowedProtocols) {
		this.allowedProtocols = allowedProtocols;
	}

	/**
	 * protectionTime is a plain string and is not parsed here.
	 */
	private String protectionTime;

	public void setProtectionTime(String protectionTime) {
		this.protectionTime = protectionTime;
	}

	private String netappId;

	public void setNetappId(String netappId) {
		this.netappId = netappId;
	}

	private String sessionId;

	public void setSessionId(String sessionId) {
		this.sessionId = sessionId;
	}

	private String id;

	public String getId() {
		return id;
	}

	public void setId(String id) {
		this.id = id;
	}

	private String rbacPath;

	public void setRbacPath(String rbacPath) {
		this.rbacPath = rbacPath;
	}

	public String getName() {
		return name;
	}

	public String getState() {
		return state;
	}

	public String getVserverType() {
		return vserverType;
	}

	public List<String> getAllowedProtocols() {
		return allowedProtocols;
	}

	public String getProtectionTime() {
		return protectionTime;
	}

	public String getNetappId() {
		return netappId;
	}

	public String getSessionId() {
		return sessionId;
	}

	public String getRbacPath() {
		return rbacPath;
	}
}
