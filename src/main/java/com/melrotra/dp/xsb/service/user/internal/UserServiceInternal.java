package com.melrotra.dp.xsb.service.user.internal;

import com.melrotra.dp.xsb.persistence.dto.UserDTO;

import java.util.List;

import javax.validation.Valid;

public interface UserServiceInternal {

	void add(@Valid UserDTO user);

	void update(@Valid UserDTO user);

	/**
	 * Retrieve a user by its nickname
	 */
	UserDTO get(String nickname);

	/**
	 * Retrieve a user by its id
	 */
	UserDTO get(Long userId);

	List<UserDTO> list();

	/**
	 * Unlike UserService.delete, this takes the whole UserDTO rather than a username.
	 */
	void delete(UserDTO user);

}
