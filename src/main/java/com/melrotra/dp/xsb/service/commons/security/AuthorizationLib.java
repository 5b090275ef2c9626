/*
 * Declares the authorization operations that services call. They cover setting and resetting an
 * authentication context, checking or asserting permissions on security resource paths, and
 * granting permissions to principals. They also rebuild security resource paths and login-session
 * permissions after entities or accounts change.
 */
package com.melrotra.dp.xsb.service.commons.security;

import com.melrotra.dp.xsb.persistence.dto.Entity;
import com.melrotra.dp.xsb.service.commons.SessionData;

import java.util.Collection;
import java.util.List;
import java.util.Set;

public interface AuthorizationLib {

	//Authentication Context methods
	void setAuthenticationContext(String context);
	boolean isAuthenticationContextSet();
	/**
	 * Clears the context that setAuthenticationContext stored and that isAuthenticationContextSet
	 * reports.
	 */
	void resetAuthenticationContext();

	//Permission and Access Control methods
	void assertPermission(String securityResourcePath, String permission);
	boolean hasPermission(String securityResourcePath, String permission);
	/**
	 * Checks against the session that is passed in, not the current one that hasPermission uses.
	 */
	boolean sessionHasPermission(SessionData sessionData, String securityResourcePath, String permission);
	void assertAnyPermissionOf(String securityResourcePath, String... possiblePermissions);
	boolean hasAnyPermissionOf(String securityResourcePath, String... possiblePermissions);
	void givePermissionsToCurrentPrincipal(String resourceType, String[] permissions);
	/**
	 * Same as givePermissionsToCurrentPrincipal, but for a principal given by its id.
	 */
	void givePermissionsToPrincipal(long principalId, String resourceType, String[] permissions);
	boolean isAuthorizationEnabled();
	Set<String> getResourcePoolNamesForResource(Entity resourceOwner);
	void deleteOwnershipPermissions(Entity resourceOwner);
	List<String> getRbacSelectionsForCurrentUser(String permission);
	List<String> getRbacSelectionsForCurrentUser(String resourceTypeName, String securityResourcePath);

	//Security resource path and login session management
	void updateAllSecurityResourcePaths();
	void updateSecurityResourcePathsForType(String entityType);
	void updateSecurityResourcePathsForEntity(Entity entity);
	/**
	 * The collection form covers several accounts in one call; the single-account form below takes
	 * one id.
	 */
	void updateLoginSessionPermissionsForAccounts(Collection<Long> accountIds);
	void updateLoginSessionPermissionsForAccount(long accountId);
	void removeLoginSessionsForAccount(long accountId);

}
