/*
 * Adds the organization, user name, password and SSL flag needed to reach a vCloud Director to the
 * fields it inherits from VcloudResource.
 */
package com.melrotra.dp.xsb.api.vcloud.resource;

import com.fasterxml.jackson.annotation.JsonIgnore;

/**
 * Detail view of a registered vCloud Director; the password is taken in but never shown.
 */
public class VcloudDetailResource extends VcloudResource {

	private String organization;
	private String username;
	/**
	 * Held in whatever form the setter received, since nothing here transforms it.
	 */
	private String password;
	/**
	 * A primitive, so an absent value reads as false.
	 */
	private boolean ssl;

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

	@JsonIgnore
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
}
