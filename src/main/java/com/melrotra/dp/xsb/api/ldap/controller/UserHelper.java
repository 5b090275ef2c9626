/*
 * Looks up tenant users by name or id, or lists them.
 */
package com.melrotra.dp.xsb.api.ldap.controller;

import com.melrotra.dp.xsb.persistence.dto.UserDTO;

import java.util.List;

public interface UserHelper {
	public UserDTO get(String userName);
	public UserDTO get(Long userId);
	public UserDTO find(String userName);
	public List<UserDTO> list();
}
