/*
 * Holds a host's data on top of VsphereObject: a free-text comment, an address, an overall status,
 * a morVal, the owning datacenter id, an RBAC path string and a config map. Each member is a plain
 * accessor with no checks, so any value, including null, is accepted.
 */
package com.melrotra.dp.xsb.vsphereprovider.type;

import java.util.Map;

public class VsphereHost extends VsphereObject {

	private String comment;
	private String hostAddress;
	private String overallStatus;
	private String morVal;
	private String datacenterId;
	private String rbacPathToRoot;

	/**
	 * The config map is kept by reference. The getter hands back that same instance, so a caller
	 * that changes it changes this host's data.
	 */
	private Map<String, Object> config;

	public String getComment() {
		return comment;
	}

	public void setComment(String comment) {
		this.comment = comment;
	}

	public String getHostAddress() {
		return hostAddress;
	}

	public void setHostAddress(String hostAddress) {
		this.hostAddress = hostAddress;
	}

	public String getOverallStatus() {
		return overallStatus;
	}

	public void setOverallStatus(String overallStatus) {
		this.overallStatus = overallStatus;
	}

	public String getMorVal() {
		return morVal;
	}

	public void setMorVal(String morVal) {
		this.morVal = morVal;
	}

	public String getDatacenterId() {
		return datacenterId;
	}

	public void setDatacenterId(String datacenterId) {
		this.datacenterId = datacenterId;
	}

	public Map<String, Object> getConfig() {
		return config;
	}

	public void setConfig(Map<String, Object> config) {
		this.config = config;
	}

	public String getRbacPathToRoot() {
		return rbacPathToRoot;
	}

	public void setRbacPathToRoot(String rbacPathToRoot) {
		this.rbacPathToRoot = rbacPathToRoot;
	}
}
