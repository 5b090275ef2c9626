/*
 * Mutable holder describing one domain server of a cluster's CIFS setup. Every property is a
 * String that is set and read through plain accessors with no validation, so each stays null until
 * its setter runs, and empty or repeated values are kept as given.
 */
package com.melrotra.dp.xsb.netappprovider.type;

/**
 * A domain server of a cluster's CIFS configuration.
 */
public class ClusterNetappCifsDomain {

	private String address;

	public void setAddress(String address) {
		this.address = address;
	}

	private String serverName;

	public void setServerName(String serverName) {
		this.serverName = serverName;
	}

	private String node;

	public void setNode(String node) {
		this.node = node;
	}

	/**
	 * Prefer type and server type are free strings rather than enums, so any text is accepted and
	 * stored unchanged.
	 */
	private String preferType;

	public void setPreferType(String preferType) {
		this.preferType = preferType;
	}

	private String serverType;

	public void setServerType(String serverType) {
		this.serverType = serverType;
	}

	private String status;

	public void setStatus(String status) {
		this.status = status;
	}

	private String vserver;

	public void setVserver(String vserver) {
		this.vserver = vserver;
	}

	public String getAddress() {
		return address;
	}

	public String getServerName() {
		return serverName;
	}

	public String getNode() {
		return node;
	}

	public String getPreferType() {
		return preferType;
	}

	public String getServerType() {
		return serverType;
	}

	public String getStatus() {
		return status;
	}

	public String getVserver() {
		return vserver;
	}
}
