package com.melrotra.dp.xsb.service.user;

import com.melrotra.dp.xsb.persistence.dto.UserDTO;
import com.melrotra.dp.xsb.service.commons.XSBBaseService;

import java.util.List;

import javax.validation.Valid;

/**
 * User management service
 * 
 */
public interface UserService extends XSBBaseService {

	/**
	 * Add a user
	 * 
	 * @param user to be added
	 */
	void add(@Valid UserDTO user);

	/**
	 * Update user
	 * 
	 * @param user to be updated
	 */
	void update(@Valid UserDTO user);

	/**
	 * Retrieve a user by its nickname
	 * 
	 * @param nickname the user nickname
	 * @return the matching {@link UserDTO}
	 */
	UserDTO get(String nickname);

	/**
	 * Retrieve a user by its id
	 */
	UserDTO get(Long userId);

	/**
	 * Find user by its username
	 * 
	 * @param username to be searched
	 * @return the matching {@link UserDTO}
	 */
	UserDTO find(String username);

	/**
	 * List users
	 * 
	 * @return list of {@link UserDTO}
	 */
	List<UserDTO> list();

	/**
	 * Delete user by username
	 * 
	 * @param username to be deleted
	 */
	void delete(String username);
}
