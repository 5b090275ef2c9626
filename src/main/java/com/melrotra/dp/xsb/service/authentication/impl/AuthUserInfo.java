/*
 * Holds the state of a user who is being or has been authenticated: session id, user name, LDAP
 * flag, free-form properties and tenant data. Setting the name, including through the constructor,
 * trims it and derives the login name and tenant name from it, so those two have no setters of
 * their own. The tenant id starts at the default tenant id and is set on its own; nothing here
 * ties it to the tenant name.
 */
package com.melrotra.dp.xsb.service.authentication.impl;

import com.melrotra.dp.xsb.commons.SessionIdentifier;
import com.melrotra.dp.xsb.persistence.dto.TenantDTO;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 *  Used to store information for authenticated/authenticating user
 */
public class AuthUserInfo {
	
	public static String GROUP_KEY = "group";
	
	private SessionIdentifier sessionId = null;
	
	private String userName = null;
	
	private String userNameForLogin = null;
	
	private boolean ldapUser = false;

	/**
	 * Never null, because setProperties skips null; getProperties hands out this same map, so
	 * changes made by callers show up here.
	 */
	private Map<String, Object> properties = new HashMap<String,Object>();
	
	private Long tenantId = TenantDTO.DEFAULT_TENANT_ID;

	private String tenantName = null;
	
	static String TENANT_USERNAME_SEPARATOR = "/";
	
	/**
	 * Going through setUserName means the login name and tenant name are already derived once
	 * construction ends.
	 */
	public AuthUserInfo(String name) {
		setUserName(name);
	}

	public SessionIdentifier getSessionId() {
		return sessionId;
	}

	public void setSessionId(SessionIdentifier sessionId) {
		this.sessionId = sessionId;
	}

	public String getUserName() {
		return userName;
	}

	public void setUserName(String usrName) {
		// Trimming happens before the split, so leading spaces cannot move the separator away from
		// index 0.
		this.userName = (usrName != null)? usrName.trim() : null;		
		populateLoginAndTenantInfo();
	}

	public boolean isLdapUser() {
		return ldapUser;
	}

	public void setLdapUser(boolean ldapUser) {
		this.ldapUser = ldapUser;
	}

	public Map<String, Object> getProperties() {
		return properties;
	}

	public void setProperties(Map<String, Object> properties) {
		if (null != properties) {
			this.properties = properties;
		}
	}
	
	public void addProperties(String key, Object value) {
		properties.put(key, value);
	}

	public String getUserNameForLogin() {
		return userNameForLogin;
	}

	private void populateLoginAndTenantInfo() {
		String userNameForLogin = userName;
		String tenantName = null;
		if(userName != null) {
			int index = userName.indexOf(TENANT_USERNAME_SEPARATOR);
			// Only a separator after at least one character counts: "tenantA/ user1" gives tenant
			// "tenantA" and login "user1", while "/user1" or "user1" keep the whole name as login
			// with no tenant. Only the first separator splits, so "a/b/c" gives tenant "a" and
			// login "b/c".
			if(index > 0) {
				userNameForLogin = this.userName.substring(index+1).trim();
				tenantName = this.userName.substring(0,index).trim();
			}
		}
		// Both fields are overwritten on every call, so a new name without a tenant prefix clears
		// any earlier tenant name.
		this.tenantName = tenantName;
		this.userNameForLogin = userNameForLogin;
	}
	
	public Long getTenantId() {
		return tenantId;
	}

	// this returns the tenant as a list; empty when no tenant is set
	public List<Long> getTenantIdAsList() {
		List<Long> tenantList = new ArrayList<Long>();
		if(tenantId != null) {
			tenantList.add(tenantId);
		}
		return tenantList;
	}

	public void setTenantId(Long tenantId) {
		this.tenantId = tenantId;
	}

	public String getTenantName() {
		return tenantName;
	}
	

}
