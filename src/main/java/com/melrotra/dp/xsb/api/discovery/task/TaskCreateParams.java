/*
 * Holds a discovery request exactly as it arrives: every field is a nullable object, so a field
 * the client leaves out stays null. It has the same fields as TaskSpec, but type is a plain string
 * here and newOnly is a Boolean, not a primitive.
 */
package com.melrotra.dp.xsb.api.discovery.task;

/**
 * Request body of a new discovery task. type is a DiscoveryType name, such as "DISCOVERY_NETAPP".
 */
public class TaskCreateParams {

	/**
	 * The range is kept as raw text with no parsing or validation.
	 */
	private String range;
	/**
	 * Only a string at this point; nothing in this class checks it against the DiscoveryType
	 * constants.
	 */
	private String type;
	private String user;
	private String password;
	private String snmpCommunity;
	private String snmpVersion;
	private String snmpUser;
	private String authKey;
	private String privKey;
	/**
	 * Boxed, so three states are possible: true, false, and null when the client sent nothing.
	 * TaskSpec uses a primitive and cannot hold null.
	 */
	private Boolean newOnly;

	public String getRange() {
		return range;
	}

	public void setRange(String range) {
		this.range = range;
	}

	public String getType() {
		return type;
	}

	public void setType(String type) {
		this.type = type;
	}

	public String getUser() {
		return user;
	}

	public void setUser(String user) {
		this.user = user;
	}

	public String getPassword() {
		return password;
	}

	public void setPassword(String password) {
		this.password = password;
	}

	public String getSnmpCommunity() {
		return snmpCommunity;
	}

	public void setSnmpCommunity(String snmpCommunity) {
		this.snmpCommunity = snmpCommunity;
	}

	public String getSnmpVersion() {
		return snmpVersion;
	}

	public void setSnmpVersion(String snmpVersion) {
		this.snmpVersion = snmpVersion;
	}

	public String getSnmpUser() {
		return snmpUser;
	}

	public void setSnmpUser(String snmpUser) {
		this.snmpUser = snmpUser;
	}

	public String getAuthKey() {
		return authKey;
	}

	public void setAuthKey(String authKey) {
		this.authKey = authKey;
	}

	public String getPrivKey() {
		return privKey;
	}

	public void setPrivKey(String privKey) {
		this.privKey = privKey;
	}

	public Boolean getNewOnly() {
		return newOnly;
	}

	public void setNewOnly(Boolean newOnly) {
		this.newOnly = newOnly;
	}
}
