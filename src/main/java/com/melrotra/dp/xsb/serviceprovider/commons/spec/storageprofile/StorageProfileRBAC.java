package com.melrotra.dp.xsb.serviceprovider.commons.spec.storageprofile;

import com.melrotra.dp.xsb.persistence.dto.StorageProfileDTO;

/**
 * Builds RBAC paths for storage profiles and checks the current user's permissions on them. The
 * assert methods throw on denial, while the has methods return false instead.
 */
public interface StorageProfileRBAC {

	/**
	 * Permission names passed to the assert, has and giveOwnershipPermissions methods.
	 */
	public static final String PERM_CREATE = "storageprofile.create";
	public static final String PERM_VIEW = "storageprofile.view";
	public static final String PERM_EDIT = "storageprofile.edit";
	public static final String PERM_DELETE = "storageprofile.delete";

	/**
	 * returns base rbacpath of storageprofile "root:0/storageprofile:0"; it has
	 * no leaf: storageprofile:0 represents the whole storageprofile subsystem
	 * 
	 * @return the base rbacpath of storageprofile
	 */
	public String getRbacPath();

	/**
	 * Returns the path of a profile type under the base path. A null type becomes the segment
	 * "dummy".
	 */
	public String getStorageProfileTypeRbacPath(String storageProfileTypeStr);

	/**
	 * Reads the profile by id to learn its type, so the id must parse as a number.
	 */
	public String getRbacPath(String storageProfileId);

	/**
	 * asserts that the current user has the given permission on the given
	 * storageprofile
	 * 
	 * @param storageProfile
	 * @param permission
	 */

	public void assertPermission(StorageProfile storageProfile, String permission);

	/**
	 * asserts that the current user has the given permission on the given
	 * storageprofile type
	 * 
	 * @param storageProfileType
	 * @param permission
	 */
	public void assertPermission(String storageProfileType, String permission);

	public void assertPermission(StorageProfileDTO storageProfileDTO, String permission);

	/**
	 * returns true if the current user has the given permission on the base
	 * storageprofile rbacpath, otherwise false
	 * 
	 * @param permission
	 */
	public boolean hasPermissionStorageProfile(String permission);

	/**
	 * returns true if the current user has the given permission on the given
	 * rbacpath, otherwise false
	 * 
	 * @param rbacPath
	 * @param permission
	 */
	public boolean hasPermissionRbacPath(String rbacPath, String permission);


	/**
	 * returns true if the current user has the given permission on the
	 * storageprofile with the given id, otherwise false
	 * 
	 * @param storageProfileId
	 * @param permission
	 */
	public boolean hasPermission(String storageProfileId, String permission);

	public boolean hasPermission(StorageProfileDTO storageProfileDTO, String permission);

	public boolean hasPermission(StorageProfile storageProfile, String permission);

	/**
	 * gives the current principal the view, edit and delete permissions on the
	 * given storageprofile
	 * 
	 * @param storageProfile
	 */
	public void giveOwnershipPermissions(StorageProfile storageProfile);

}
