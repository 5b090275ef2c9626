/*
 * Holds the settings a discovery run uses: the target range, the DiscoveryType, login credentials,
 * and SNMP community, version, user and keys. It is a plain mutable bean. The Jackson annotations
 * decide which values appear in JSON output, such as the spec inside a task status.
 */
package com.melrotra.dp.xsb.api.discovery.task;

import com.fasterxml.jackson.annotation.JsonIgnore;

/**
 * What a discovery task scans: the IP range, the kind of server, and the credentials and SNMP
 * settings the probes use. The secrets are not shown in task status.
 */
public class TaskSpec {

	private String range;
	private DiscoveryType type;
	private String user;
	private String password;
	private String snmpCommunity;
	private String snmpVersion;
	private String snmpUser;
	private String authKey;
	private String privKey;
	/**
	 * A primitive, so it is false until set. A null from the request has to be mapped to a value
	 * before it reaches this setter.
	 */
	private boolean newOnly;

	public String getRange() {
		return range;
	}

	public void setRange(String range) {
		this.range = range;
	}

	public DiscoveryType getType() {
		return type;
	}

	public void setType(DiscoveryType type) {
		this.type = type;
	}

	public String getUser() {
		return user;
	}

	public void setUser(String user) {
		this.user = user;
	}

	/**
	 * Jackson leaves this property out when writing JSON. The same applies to the community
	 * string, authKey and privKey, but not to snmpVersion or snmpUser.
	 */
	@JsonIgnore
	public String getPassword() {
		return password;
	}

	public void setPassword(String password) {
		this.password = password;
	}

	@JsonIgnore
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

	@JsonIgnore
	public String getAuthKey() {
		return authKey;
	}

	public void setAuthKey(String authKey) {
		this.authKey = authKey;
	}

	@JsonIgnore
	public String getPrivKey() {
		return privKey;
	}

	public void setPrivKey(String privKey) {
		this.privKey = privKey;
	}

	public boolean isNewOnly() {
		return newOnly;
	}

	public void setNewOnly(boolean newOnly) {
		this.newOnly = newOnly;
	}
}
