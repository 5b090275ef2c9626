/*
 * Each server's connection and identity data is held as a mutable bean with no checks: each setter
 * stores its argument as given and each getter returns the field, so any field stays null, or zero
 * for portNumber, until it is set.
 */
package com.melrotra.dp.xsb.api.hyperv.domain;

import java.util.Map;

/**
 * A registered Hyper-V server: its WS-Management address and credentials, the virtualization version and host id read at registration, and its site.
 */
public class Hyperv {

	private String id;
	private String name;
	private String hostAddress;
	private String comment;
	/**
	 * An int, so an unset port reads as 0 rather than null; nothing here checks its range.
	 */
	private int portNumber;
	/**
	 * A Boolean, so it has three states: null when never set, as well as true and false; unboxing
	 * a null value into a boolean throws NullPointerException.
	 */
	private Boolean sslConnection;
	private String username;
	private String password;
	private String authScheme;
	private String version;
	private Map<String, Object> properties;
	private String uniqueId;
	private String propertiesJson;
	private String siteId;

	public String getId() {
		return id;
	}

	public void setId(String id) {
		this.id = id;
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public String getHostAddress() {
		return hostAddress;
	}

	public void setHostAddress(String hostAddress) {
		this.hostAddress = hostAddress;
	}

	public String getComment() {
		return comment;
	}

	public void setComment(String comment) {
		this.comment = comment;
	}

	public int getPortNumber() {
		return portNumber;
	}

	public void setPortNumber(int portNumber) {
		this.portNumber = portNumber;
	}

	public Boolean getSslConnection() {
		return sslConnection;
	}

	public void setSslConnection(Boolean sslConnection) {
		this.sslConnection = sslConnection;
	}

	public String getUsername() {
		return username;
	}

	public void setUsername(String username) {
		this.username = username;
	}

	public String getPassword() {
		return password;
	}

	public void setPassword(String password) {
		this.password = password;
	}

	public String getAuthScheme() {
		return authScheme;
	}

	public void setAuthScheme(String authScheme) {
		this.authScheme = authScheme;
	}

	public String getVersion() {
		return version;
	}

	public void setVersion(String version) {
		this.version = version;
	}

	/**
	 * Returns the stored map itself, not a copy, so changes made through it are seen by this
	 * object and by every other holder of the same map.
	 */
	public Map<String, Object> getProperties() {
		return properties;
	}

	public void setProperties(Map<String, Object> properties) {
		this.properties = properties;
	}

	public String getUniqueId() {
		return uniqueId;
	}

	public void setUniqueId(String uniqueId) {
		this.uniqueId = uniqueId;
	}

	public String getPropertiesJson() {
		return propertiesJson;
	}

	public void setPropertiesJson(String propertiesJson) {
		this.propertiesJson = propertiesJson;
	}

	public String getSiteId() {
		return siteId;
	}

	public void setSiteId(String siteId) {
		this.siteId = siteId;
	}
}
