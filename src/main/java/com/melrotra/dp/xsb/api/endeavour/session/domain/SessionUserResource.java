package com.melrotra.dp.xsb.api.endeavour.session.domain;

import com.melrotra.dp.xsb.api.security.resource.UserResource;

import java.util.Map;

/**
 * The signed-in user with the metadata stored under its metadata key; an LDAP user also carries
 * its LDAP server and group id.
 */
public class SessionUserResource extends UserResource {

	private String metadataKey;
	private Map<String, Object> metadata;
	private Long ldapServerId;
	private String userId;

	public String getMetadataKey() {
		return metadataKey;
	}

	public void setMetadataKey(String metadataKey) {
		this.metadataKey = metadataKey;
	}

	public Map<String, Object> getMetadata() {
		return metadata;
	}

	public void setMetadata(Map<String, Object> metadata) {
		this.metadata = metadata;
	}

	public Long getLdapServerId() {
		return ldapServerId;
	}

	public void setLdapServerId(Long ldapServerId) {
		this.ldapServerId = ldapServerId;
	}

	public String getUserId() {
		return userId;
	}

	public void setUserId(String userId) {
		this.userId = userId;
	}
}
