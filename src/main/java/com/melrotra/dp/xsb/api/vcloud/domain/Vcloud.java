/*
 * Carries one vCloud Director registration as a plain bean with a getter and setter per field, and
 * no checks or defaults beyond Java's own.
 */
package com.melrotra.dp.xsb.api.vcloud.domain;

/**
 * A registered vCloud Director: its address (host[:port]), the organization, user name and password to sign in with, and whether it speaks https.
 */
public class Vcloud {

	private String id;
	private String host;
	private String organization;
	private String username;
	/**
	 * Stored as given; this bean does not mask or encode it.
	 */
	private String password;
	/**
	 * Primitive, so it is false until set.
	 */
	private boolean ssl;
	private String comment;

	public String getId() {
		return id;
	}

	public void setId(String id) {
		this.id = id;
	}

	public String getHost() {
		return host;
	}

	public void setHost(String host) {
		this.host = host;
	}

	public String getOrganization() {
		return organization;
	}

	public void setOrganization(String organization) {
		this.organization = organization;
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

	public boolean isSsl() {
		return ssl;
	}

	public void setSsl(boolean ssl) {
		this.ssl = ssl;
	}

	public String getComment() {
		return comment;
	}

	public void setComment(String comment) {
		this.comment = comment;
	}
}
