package com.melrotra.dp.xsb.service.user.internal.impl;

import com.melrotra.dp.xsb.persistence.dao.RoleDAO;
import com.melrotra.dp.xsb.persistence.dao.UserDAO;
import com.melrotra.dp.xsb.persistence.dto.UserDTO;
import com.melrotra.dp.xsb.service.commons.XSBAuthorizationException;
import com.melrotra.dp.xsb.service.commons.security.SecurityHelper;
import com.melrotra.dp.xsb.service.user.internal.UserServiceInternal;

import java.util.List;

import javax.validation.Valid;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Component;

/**
 * This class does no exception translation. DAO exceptions and the authorization refusal reach the
 * caller as they are.
 */
@Component
public class UserServiceInternalImpl implements UserServiceInternal {

	private UserDAO userDAO;
	private RoleDAO roleDAO;
	private SecurityHelper securityHelper;
	
	@Autowired
	public void setRoleDAO(RoleDAO roleDAO) {
		this.roleDAO = roleDAO;
	}

	@Autowired
	public void setUserDAO(UserDAO userDAO) {
		this.userDAO = userDAO;
	}

	@Autowired
	public void setSecurityHelper(SecurityHelper securityHelper) {
		this.securityHelper = securityHelper;
	}

	@Override
	public void add(@Valid UserDTO user) {
		userDAO.create(user);
	}

	@Override
	public void update(@Valid UserDTO user) {
		userDAO.update(user);

	}

	@Override
	public UserDTO get(String userName) {
		return userDAO.readByName(userName);
	}
	
	@Override
	public UserDTO get(Long userId) {
		return userDAO.read(userId);
	}

	@Override
	public List<UserDTO> list() {
		return userDAO.listAll();
	}

	@Override
	public void delete(UserDTO user) {
		
		// The native admin user must never be deleted
		if (user.isNativeAdminUser()) {
			throw new XSBAuthorizationException();
		}
		// The check runs before this call, so a refused delete leaves the record untouched.
		// Deletion goes by user name, not by id.
		userDAO.deleteByName(user.getUserName());
		
	}

}
