/*
 * Holds a permission assignment for either a resource pool or a resource path, together with sets
 * of role and permission IDs. Paths are canonicalized on entry, set operations copy the given
 * collections, and add operations merge them into the current sets.
 */
package com.melrotra.dp.xsb.persistence.dto;

import java.util.Collection;
import java.util.Collections;
import java.util.HashSet;
import java.util.Set;

/**
 * Permission assignment DTO. 
 */
public class PermissionAssignment {
	
	String resourcePoolId;
	
	/** The resource path, stored with the root:0 prefix. */
	String resourcePath;
	
	Set<String> roleIds = new HashSet<String>();
	
	Set<String> permissionIds = new HashSet<String>();

	
	public String getResourcePoolId() {
		return resourcePoolId;
	}

	public void setResourcePoolId(String resourcePoolId) {
		this.resourcePoolId = resourcePoolId;
	}


	/**
	 * Strips one leading slash, then prefixes "root:0/" unless the path already starts with
	 * "root:0": "/a:1" becomes "root:0/a:1", while "root:0/a:1" is unchanged; null and empty are
	 * returned as given.
	 */
	public static String getCanonicalResourcePath(String resourcePath) {
		if (resourcePath == null || resourcePath.isEmpty()) {
			return resourcePath;
		}
		
		if (resourcePath.startsWith("/")) {
			resourcePath = resourcePath.substring(1);
		}
		
		if ( ! resourcePath.startsWith("root:0")) {
			resourcePath ="root:0/" + resourcePath ;
		}
		
		return resourcePath;
	}
	
	public String getResourcePath() {
		return resourcePath;
	}

	public void setResourcePath(String resourcePath) {
		if (resourcePath != null) {
			resourcePath = getCanonicalResourcePath(resourcePath);
		}
		
		this.resourcePath = resourcePath;	
	}

	public Set<String> getRoleIds() {
		return roleIds;
	}

	/**
	 * A null argument keeps the current set; otherwise a new copy is stored.
	 */
	public void setRoleIds(Collection<String> roleIds) {
		if (roleIds != null) {
			this.roleIds = new HashSet<String>(roleIds);
		}
	}
	
	/**
	 * The empty set is immutable, so addRoleIds with a non-empty collection then throws until
	 * setRoleIds replaces it.
	 */
	public void removeRoleIds() {
		this.roleIds = Collections.emptySet();
	}
	
	public void addRoleIds(Collection<String> roleIds) {
		if (roleIds != null) {
			this.roleIds.addAll(roleIds);
		}
	}

	public Set<String> getPermissionIds() {
		return permissionIds;
	}

	public void setPermissionIds(Collection<String> permissionIds) {
		if (permissionIds != null) {
			this.permissionIds = new HashSet<String>(permissionIds);
		}
	}
	
	public void updatePermissionIds(Collection<String> permissionIds) {
		if (permissionIds != null) {
			this.permissionIds.addAll(permissionIds);
		}
	}

	/**
	 * True only for a non-null, non-empty pool ID.
	 */
	public boolean isPool() {
		if ( (resourcePoolId != null) && ( ! resourcePoolId.isEmpty())) {
			return true;
		}
		
		return false;
	}

}
