/*
 * Immutable value object for a user returned by the security service, carrying an id, a name and a
 * type string that is matched against the native-user and LDAP-group constants.
 */
package com.melrotra.dp.xsb.api.endeavour.log.domain;

public class AuditUser {
	
	public static final String NATIVE_USER_TYPE = "NATIVE_USER";
	public static final String LDAP_GROUP_TYPE = "LDAP_GROUP";
	
	private final Long userId;
	private final String userName;
	private final String type;
	
	public AuditUser(Long userId, String userName, String type) {
		super();
		this.userId = userId;
		this.userName = userName;
		this.type = type;
	}

	public Long getUserId() {
		return userId;
	}

	public String getUserName() {
		return userName;
	}

	public String getType() {
		return type;
	}
	
	/**
	 * Case is ignored, so a type of "ldap_group" also counts, and a null type gives false.
	 */
	public boolean isLdapUser() {
		return LDAP_GROUP_TYPE.equalsIgnoreCase(this.type);
	}
	
	public boolean isNativeUser() {
		return NATIVE_USER_TYPE.equalsIgnoreCase(this.type);
	}

}
