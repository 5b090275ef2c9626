package com.melrotra.dp.xsb.serviceprovider.protection.common;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;

/**
 * An access key of the identity API (`/api/identity/key/{id}`) as a cloud provider registration names it: its
 * id, name and access key; the secret is read apart (IdentityKeyMisc).
 */
@JsonIgnoreProperties(ignoreUnknown = true)
public class IdentityKey {

	private String id;
	private String name;
	private String access;
	private String secret;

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

	public String getAccess() {
		return access;
	}

	public void setAccess(String access) {
		this.access = access;
	}

	public String getSecret() {
		return secret;
	}

	public void setSecret(String secret) {
		this.secret = secret;
	}
}
