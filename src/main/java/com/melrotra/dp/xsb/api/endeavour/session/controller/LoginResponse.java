/*
 * Mutable bean that carries the result of a login: the session id, the user, tenant details,
 * screens, user groups, the time zone and the account and password status flags. Callers fill it
 * through the constructors and setters, and readers use the getters. Most optional fields carry
 * ECJsonIgnoreNullValue, while sessionid, user, demo and timeZone do not.
 */
package com.melrotra.dp.xsb.api.endeavour.session.controller;

import com.melrotra.dp.xsb.api.screen.resource.ScreenResource;
import com.melrotra.dp.xsb.api.security.resource.UserResource;
import com.melrotra.dp.xsb.api.endeavour.session.domain.PreferenceResource;
import com.melrotra.dp.xsb.commons.annotations.ECJsonIgnoreNullValue;

import java.util.List;

public class LoginResponse {

	private String sessionid;
	private UserResource user;
	/**
	 * Boxed so that it stays null until setDemo is called, which isDemo then reports as false.
	 */
	private Boolean demo;
	private @ECJsonIgnoreNullValue PreferenceResource preferences;
	private @ECJsonIgnoreNullValue String tenantName;
	private @ECJsonIgnoreNullValue Boolean tenantAdmin;
    /**
     * Setters store the caller's list reference and getters hand back that same reference, so
     * changes to the list made elsewhere show up here.
     */
    private @ECJsonIgnoreNullValue List<ScreenResource> screens;
    private @ECJsonIgnoreNullValue List<String> userGroups;
	private String timeZone;
	/**
	 * These four flags start as false, but their setters accept a Boolean, so passing null makes
	 * the matching getter return null.
	 */
	private @ECJsonIgnoreNullValue Boolean useServerTime = false;
	private @ECJsonIgnoreNullValue Boolean passwordExpired = false;
	private @ECJsonIgnoreNullValue Boolean usernameExpired = false;
	private @ECJsonIgnoreNullValue Boolean accountDisabled = false;
	private @ECJsonIgnoreNullValue Integer passwordAge;
	private @ECJsonIgnoreNullValue Long passwordExpiresAt;
	
	public PreferenceResource getPreferences() {
		return preferences;
	}

	public void setPreferences(PreferenceResource preferences) {
		this.preferences = preferences;
	}

	public List<String> getUserGroups() {
		return userGroups;
	}

	public void setUserGroups(List<String> userGroups) {
		this.userGroups = userGroups;
	}

	public LoginResponse() {
		
	}
	
	/**
	 * Sets only the session id; every other field keeps its default of null, or false for the four
	 * status flags.
	 */
	public LoginResponse(final String sessionid) {
		this.sessionid = sessionid;
	}

	public String getSessionid() {
		return sessionid;
	}

	public void setSessionid(final String sessionid) {
		this.sessionid = sessionid;
	}

	public UserResource getUser() {
		return user;
	}

	public void setUser(final UserResource user) {
		this.user = user;
	}

	public boolean isDemo() {
		// demo is unset (null) until setDemo is called
		return Boolean.TRUE.equals(demo);
	}

	/**
	 * Takes a primitive, so once called, demo can no longer return to null.
	 */
	public void setDemo(final boolean demo) {
		this.demo = demo;
	}

	public List<ScreenResource> getScreens() {
		return screens;
	}

	public void setScreens(final List<ScreenResource> screens) {
		this.screens = screens;
	}

	public void setTenantAdmin(Boolean isTenantAdmin) {
		this.tenantAdmin = isTenantAdmin;
	}

	public void setTenantName(String tenantName) {
		this.tenantName = tenantName;
	}

	public String getTimeZone() {
		return timeZone;
	}

	public void setTimeZone(final String timeZone) {
		this.timeZone = timeZone;
	}

	public Boolean isUseServerTime() {
		return useServerTime;
	}

	public void setUseServerTime(Boolean useServerTime) {
		this.useServerTime = useServerTime;
	}

	/**
	 * Reads the passwordExpired field that setPasswordExpired writes.
	 */
	public Boolean isUsePasswordExpired() {
		return passwordExpired;
	}

	public void setPasswordExpired(Boolean isPasswordExpired) {
		this.passwordExpired = isPasswordExpired;
	}

	public Boolean isUsernameExpired() {
		return usernameExpired;
	}

	public void setUsernameExpired(Boolean isUsernameExpired) {
		this.usernameExpired = isUsernameExpired;
	}

	public Boolean isAccountDisabled() {
		return accountDisabled;
	}

	public void setAccountDisabled(Boolean isAccountDisabled) {
		this.accountDisabled = isAccountDisabled;
	}
	
	public Integer getPasswordAge() {
		return passwordAge;
	}

	public void setPasswordAge(Integer passwordAge) {
		this.passwordAge = passwordAge;
	}

	public Long getPasswordExpiresAt() {
		return passwordExpiresAt;
	}

	public void setPasswordExpiresAt(Long passwordExpiresAt) {
		this.passwordExpiresAt = passwordExpiresAt;
	}

	public String getTenantName() {
		return this.tenantName;
	}

	/**
	 * Returns null when setTenantAdmin was never called, so unboxing the result to a primitive
	 * boolean would throw a NullPointerException.
	 */
	public Boolean isTenantAdmin() {
		return this.tenantAdmin;
	}

}
