/*
 * Holds one storage node read from JSON. Jackson fills the private fields through their
 * @JsonProperty annotations and drops any JSON field the class does not declare. The getters pass
 * the values on to callers. The node's own URL arrives nested under links.self.href, and getHref
 * flattens it. The session client is excluded from JSON.
 */
package com.melrotra.dp.xsb.serviceprovider.commons;

import com.fasterxml.jackson.annotation.JsonIgnore;
import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import com.fasterxml.jackson.annotation.JsonProperty;
import com.melrotra.dp.xsb.ibmsvc2provider.type.IBMSVC2Client;

/**
 * @node SAN Volume Controller storage node of the second provider
 * @action Stores storage node information from json into object
 * 
 */
@JsonIgnoreProperties(ignoreUnknown = true)
public class IBM2ProviderNode {

	/**
	 * Holds the node's links object; only its self entry is mapped, and other link names are
	 * dropped by ignoreUnknown.
	 */
	@JsonIgnoreProperties(ignoreUnknown = true)
	public static class Links {
		@JsonProperty
		private Link self;
	}

	@JsonIgnoreProperties(ignoreUnknown = true)
	public static class Link {
		@JsonProperty
		private String rel;

		@JsonProperty
		private String href;
	}

	@JsonProperty
	private Links links;

	@JsonProperty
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
	 * A primitive, so a document without portNumber leaves it 0, not null.
	 */
	@JsonProperty
	private int portNumber;
	@JsonProperty
	private String version;
	@JsonProperty
	private String siteId;
	@JsonProperty
	private String uniqueId;
	/**
	 * A session already open to the node, which the volume helpers reuse; none is kept here yet.
	 */
	@JsonIgnore
	private IBMSVC2Client client;


	// Getters needed for REST
	public String getHref() {
			// Both null checks matter: JSON without links, or with links but no self entry, makes
			// getHref return null instead of throwing.
			if (this.links != null && this.links.self != null) {
				return this.links.self.href;
			}
			return null;
	}

	public String getId() {
			return this.id;
	}

	public String getName() {
			return this.name;
	}

	public String getHostAddress() {
			return this.hostAddress;
	}

	public String getUsername() {
			return this.username;
	}

	public void setUsername(String username) {
			this.username = username;
	}

	public String getPassword() {
			return this.password;
	}

	public void setPassword(String password) {
			this.password = password;
	}

	public int getPortNumber() {
			return this.portNumber;
	}

	public String getVsersion() {
			return this.version;
	}

	public void setVsersion(String version) {
			this.version = version;
	}

	public String getSiteId() {
			return this.siteId;
	}

	public String getUniqueId() {
			return this.uniqueId;
	}

	public IBMSVC2Client getClient() {
			return this.client;
	}
}
