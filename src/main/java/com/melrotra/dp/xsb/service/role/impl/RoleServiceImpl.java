/*
 * Serves role data by delegating reads to RoleDAO and turning any exception from them into a
 * user-mode exception through the inherited excTranslator. Spring creates it as a prototype bean,
 * so each lookup of "roleService" yields a new instance. Its DAO and security helper are set by
 * setter injection after construction.
 */
package com.melrotra.dp.xsb.service.role.impl;

import com.melrotra.dp.xsb.persistence.dao.RoleDAO;
import com.melrotra.dp.xsb.persistence.dto.RoleDTO;
import com.melrotra.dp.xsb.service.commons.ExceptionTranslator;
import com.melrotra.dp.xsb.service.commons.XSBBaseServiceImpl;
import com.melrotra.dp.xsb.service.commons.security.SecurityHelper;
import com.melrotra.dp.xsb.service.role.RoleService;
import com.melrotra.dp.xsb.sessionmanager.SessionManager;

import java.util.List;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.context.annotation.Scope;
import org.springframework.stereotype.Component;

@Component("roleService")
@Scope("prototype")
public class RoleServiceImpl extends XSBBaseServiceImpl implements RoleService {

	private RoleDAO roleDAO;
	private SecurityHelper securityHelper;

	/**
	 * Passes both collaborators to the inherited initialize method; setter injection runs after
	 * this constructor, so roleDAO is still null here.
	 */
	public RoleServiceImpl(SessionManager sessionManager, ExceptionTranslator excTranslator) {
		initialize(sessionManager, excTranslator);
	}

	@Autowired
	public void setRoleDAO(RoleDAO roleDAO) {
		this.roleDAO = roleDAO;
	}

	@Autowired
	public void setSecurityHelper(SecurityHelper securityHelper) {
		this.securityHelper = securityHelper;
	}
	
	/**
	 * Returns whatever listAll yields; any exception, checked or not, is rethrown as a user-mode
	 * exception.
	 */
	public List<RoleDTO> list() {
		try {
			return roleDAO.listAll();
		} catch (Exception e) {
			throw excTranslator.createUsermodeException(e);
		}
	}


	/**
	 * roleId goes to read unchanged, so a null or unknown id gets whatever the DAO returns or
	 * throws.
	 */
	@Override
	public RoleDTO get(Long roleId) {
		try {
			return roleDAO.read(roleId);
		} catch (Exception e) {
			throw excTranslator.createUsermodeException(e);
		}
	}

}
