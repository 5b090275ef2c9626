/*
 * A mutable bean describing one discovered host: its address, resource type, display name and
 * comment, plus optional identifiers and links. Discovery workers fill in the address, type, name
 * and comment, and clone gives a field-by-field copy.
 */
package com.melrotra.dp.xsb.api.discovery.task;

import java.util.Map;

import org.springframework.hateoas.Link;

/**
 * A server found by a discovery task. id and siteId are set when the host is already registered.
 */
public class Server implements Cloneable {

	private String id;
	private String siteId;
	private String name;
	private String comment;
	private String hostAddress;
	private String resourceType;
	/**
	 * This map is stored and returned as given. A clone shares the same map instance with the
	 * original.
	 */
	private Map<String, Link> links;

	public String getId() {
		return id;
	}

	public void setId(String id) {
		this.id = id;
	}

	public String getSiteId() {
		return siteId;
	}

	public void setSiteId(String siteId) {
		this.siteId = siteId;
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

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

	public String getResourceType() {
		return resourceType;
	}

	public void setResourceType(String resourceType) {
		this.resourceType = resourceType;
	}

	public Map<String, Link> getLinks() {
		return links;
	}

	public void setLinks(Map<String, Link> links) {
		this.links = links;
	}

	/**
	 * Object.clone copies each field, so strings are shared and the links map is the same instance
	 * in both copies. Replace the map rather than editing it when the copies must differ.
	 */
	@Override
	public Server clone() {
		try {
			return (Server) super.clone();
		} catch (CloneNotSupportedException e) {
			// This cannot run while the class implements Cloneable; it only turns the checked
			// exception into an unchecked one.
			throw new IllegalStateException(e);
		}
	}
}
