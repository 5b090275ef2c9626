package com.melrotra.dp.xsb.service.user.impl;

import com.melrotra.dp.xsb.persistence.dao.RoleDAO;
import com.melrotra.dp.xsb.persistence.dao.UserDAO;
import com.melrotra.dp.xsb.persistence.dao.XSBRecordDoesNotExistException;
import com.melrotra.dp.xsb.persistence.dto.UserDTO;
import com.melrotra.dp.xsb.service.commons.ExceptionTranslator;
import com.melrotra.dp.xsb.service.commons.XSBBaseServiceImpl;
import com.melrotra.dp.xsb.service.user.UserService;
import com.melrotra.dp.xsb.service.user.internal.UserServiceInternal;
import com.melrotra.dp.xsb.sessionmanager.SessionManager;

import java.util.List;

import javax.validation.Valid;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.context.annotation.Scope;
import org.springframework.stereotype.Component;

/**
 * Each method delegates to userServiceInternal and passes any exception through excTranslator, so
 * callers only ever see the translated user-mode exception.
 */
@Component("userService")
@Scope("prototype")
public class UserServiceImpl extends XSBBaseServiceImpl implements UserService {
	
	private UserDAO userDAO;
	private RoleDAO roleDAO;
	private UserServiceInternal userServiceInternal;

	public UserServiceImpl(SessionManager sessionManager, ExceptionTranslator excTranslator) {
		initialize(sessionManager, excTranslator);
	}

	@Autowired
	public void setUserServiceInternal(UserServiceInternal userServiceInternal) {
		this.userServiceInternal = userServiceInternal;
	}

	@Autowired
	public void setRoleDAO(RoleDAO roleDAO) {
		this.roleDAO = roleDAO;
	}


	@Autowired
	public void setUserDAO(UserDAO userDAO) {
		this.userDAO = userDAO;
	}

	@Override
	public void add(@Valid UserDTO user) {
		try {
			userServiceInternal.add(user);
		} catch (Exception e) {
			throw excTranslator.createUsermodeException(e);
		}
	}

	@Override
	public void update(@Valid UserDTO user) {
		try {
			userServiceInternal.update(user);
		} catch (Exception e) {
			throw excTranslator.createUsermodeException(e);
		}
	}

	@Override
	public UserDTO get(String userName) {
		try {
			return userServiceInternal.get(userName);
		} catch (Exception e) {
			throw excTranslator.createUsermodeException(e);
		}
	}
	
	// Like get(String), but yields null when the user does not exist
	@Override
	public UserDTO find(String userName) {
		try {
			return userServiceInternal.get(userName);
		} catch (XSBRecordDoesNotExistException e) {
			return null;
		} catch (Exception e) {
			throw excTranslator.createUsermodeException(e);
		}
	}
	
	@Override
	public UserDTO get(Long userId) {
		try {
			return userServiceInternal.get(userId);
		} catch (Exception e) {
			throw excTranslator.createUsermodeException(e);
		}
	}

	@Override
	public List<UserDTO> list() {
		try {
			return userServiceInternal.list();
		} catch (Exception e) {
			throw excTranslator.createUsermodeException(e);
		}
	}
	

	@Override
	public void delete(String userName) {
		try {

			// The user is loaded first so the internal delete gets the full DTO it needs for the
			// native-admin check. A failed lookup here is translated like any other error.
			UserDTO user = userDAO.readByName(userName);
			userServiceInternal.delete(user);
			

		} catch (Exception e) {
			throw excTranslator.createUsermodeException(e);
		}
	}



}
