/*
 * Reads users of one tenant through UserDAO. Name lookups fetch the whole tenant list and compare
 * names exactly.
 */
package com.melrotra.dp.xsb.api.ldap.controller;

import com.melrotra.dp.xsb.persistence.dao.UserDAO;
import com.melrotra.dp.xsb.persistence.dao.XSBRecordDoesNotExistException;
import com.melrotra.dp.xsb.persistence.dto.UserDTO;
import com.melrotra.dp.xsb.persistence.dto.UserSearchCriteria;

import java.util.ArrayList;
import java.util.List;

public class UserHelperImpl implements UserHelper{
	
	private UserDAO userDAO;
	
	private Long tenantID;
	
	public UserHelperImpl(UserDAO userDAO, Long tenantID){
		this.userDAO = userDAO;
		this.tenantID = tenantID;
	}

	@Override
	public UserDTO get(String userName) {
		UserSearchCriteria sC = new UserSearchCriteria();
		List<Long> ids = new ArrayList<Long>();
		ids.add(this.tenantID);
		sC.setTenantIds(ids);
		List<UserDTO> userList = userDAO.searchUsers(sC);
		for (UserDTO dto : userList) {
			if (dto.getName().equals(userName)) {
				return dto;
			}
		}
		throw new XSBRecordDoesNotExistException();
	}

	@Override
	public UserDTO get(Long userId) {
		return userDAO.getUser(userId);
	}

	@Override
	public UserDTO find(String userName) {
		try{
			return get(userName);
		}catch(Exception e){
			return null;
		}
	}

	@Override
	public List<UserDTO> list() {
		UserSearchCriteria sC = new UserSearchCriteria();
		List<Long> ids = new ArrayList<Long>();
		ids.add(this.tenantID);
		sC.setTenantIds(ids);
		return userDAO.searchUsers(sC);
	}

}
