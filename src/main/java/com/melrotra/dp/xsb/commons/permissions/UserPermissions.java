package com.melrotra.dp.xsb.commons.permissions;

import java.text.MessageFormat;

/**
 * Static access to the user-specific permissions. Combines the type of
 * operation and the RBAC path.
 * 
 *
 */
public class UserPermissions {

    /**
	 * Permission for creating a user.
	 */
	public static final String CREATE = "user.create";
	
	/**
	 * Permission for viewing user data.
	 */
	public static final String VIEW = "user.view";
	
	/**
	 * Permission for editing user data.
	 */
	public static final String EDIT = "user.edit";
	
	/**
	 * Permission for deleting users.
	 */
	public static final String DELETE = "user.delete";
	
	/**
	 * Returns the RBAC-path for a user.
	 * 
	 * @param id User id
	 * @return User path
	 */
	public static String getRbacPath(long id) {
		// The "#" pattern formats without grouping separators, so id 12345 gives
		// "user:0/user:12345" rather than "user:0/user:12,345".
		return MessageFormat.format("user:0/user:{0,number,#}", id);
	}

}
