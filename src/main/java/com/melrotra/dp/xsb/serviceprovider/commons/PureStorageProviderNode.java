/*
 * Jackson-bound record of a Pure Storage node: host, credentials, port, version, site and unique
 * ids, and a self link. Unknown JSON fields are ignored, and only username, password and version
 * can be changed after reading.
 */
package com.melrotra.dp.xsb.serviceprovider.commons;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import com.fasterxml.jackson.annotation.JsonProperty;

@JsonIgnoreProperties(ignoreUnknown= true)
public class PureStorageProviderNode {
	
	@JsonProperty private Links links;
	@JsonProperty private String id;
	@JsonProperty private String name;
	@JsonProperty private String hostAddress;
	@JsonProperty private String username;
	@JsonProperty private String password;
	/**
	 * Primitive int: an absent JSON port leaves 0, which callers cannot tell apart from an
	 * explicit 0.
	 */
	@JsonProperty private int portNumber; 
	@JsonProperty private String version;
	@JsonProperty private String siteId;
	@JsonProperty private String uniqueId;
	public static @JsonIgnoreProperties(ignoreUnknown= true)
	class Link {
		@JsonProperty private String rel;
		@JsonProperty private String href;
	};
	
	public static @JsonIgnoreProperties(ignoreUnknown= true)
	class Links {
		@JsonProperty private Link self;
	};
	
	
	/**
	 * Returns links.self.href, or null when links or self is missing, so a node read without links
	 * still works.
	 */
	public String getHref() {
		if (links != null && links.self != null) {
			return links.self.href;
		} else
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

	public int getPortNumber() {
		return portNumber;
	}

	public String getVsersion() {
		return version;
	}

	public void setVsersion(String version) {
		this.version = version;
	}

	public String getSiteId() {
		return siteId;
	}

	public String getUniqueId() {
		return uniqueId;
	}
	
}
