/*
 * Holds one NetApp system record as Jackson reads it from JSON, ignoring unknown properties at
 * every nesting level. The nested link and property objects stay private. Getters flatten them,
 * checking each level for null, so callers get the self link and the serial number, or null. Only
 * username and password can be changed after reading.
 */
package com.melrotra.dp.xsb.serviceprovider.protection.common.vmware;

import com.fasterxml.jackson.annotation.JsonAlias;
import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import com.fasterxml.jackson.annotation.JsonProperty;

@JsonIgnoreProperties(ignoreUnknown = true)
public class NetappNode {

	/**
	 * Mirrors JSON shaped like {"links":{"self":{"rel":...,"href":...}}}; getHref reads the href.
	 */
	@JsonIgnoreProperties(ignoreUnknown = true)
	public static class Link {
		@JsonProperty
		private String rel;
		@JsonProperty
		private String href;
	}

	@JsonIgnoreProperties(ignoreUnknown = true)
	public static class Links {
		@JsonProperty
		private Link self;
	}

	@JsonIgnoreProperties(ignoreUnknown = true)
	public class Properties {
		@JsonIgnoreProperties(ignoreUnknown = true)
		public class Property {
			@JsonProperty
			private String key;
			@JsonProperty
			private String value;

			public String getKey() {
				return key;
			}

			public String getValue() {
				return value;
			}
		}

		/**
		 * Filled from the JSON key "sysinfoSerialno", an object with a key and a value;
		 * getSerialNumber returns the value.
		 */
		@JsonProperty
		private Property sysinfoSerialno;

		Property getSysInfoSerialNo() {
			return sysinfoSerialno;
		}
	}

	/* Field */

	@JsonProperty
	private Links links;

	// The NetApp API writes a system's id as "nodeId".
	@JsonProperty
	@JsonAlias("nodeId")
	private String id;

	@JsonProperty
	private String name;

	@JsonProperty
	private String hostAddress;

	@JsonProperty
	private String username;

	@JsonProperty
	private String password;

	/**
	 * Primitive fields missing from the JSON keep Java defaults: false here, and 0 for portNumber.
	 */
	@JsonProperty
	private boolean sslConnection;

	@JsonProperty
	private int portNumber;

	@JsonProperty
	private String type;

	@JsonProperty
	private Properties properties;
	@JsonProperty
	private String siteId;

	/**
	 * Returns links.self.href, or null when links or self is absent.
	 */
	public String getHref() {
		if (links != null && links.self != null) {
			return links.self.href;
		}
		return null;
	}

	public String getId() {
		return id;
	}

	public String getName() {
		return name;
	}

	public String getHostAddress() {
		return hostAddress;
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

	public boolean getSslConnection() {
		return sslConnection;
	}

	public int getPortNumber() {
		return portNumber;
	}

	/**
	 * For example, {"properties":{"sysinfoSerialno":{"value":"X"}}} gives "X"; a missing
	 * properties or sysinfoSerialno gives null.
	 */
	public String getSerialNumber() {
		if (properties != null && properties.getSysInfoSerialNo() != null)
			return properties.getSysInfoSerialNo().getValue();

		return null;
	}

	public String getType() {
		return type;
	}

	public String getSiteId() {
		return siteId;
	}

	/**
	 * Prints only the name, leaving the credentials and other fields out of logs.
	 */
	public String toString() {
		return "name:" + name;
	}
}
