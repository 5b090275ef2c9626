/*
 * Spring component that builds SessionData objects. It passes the caller's session, user, group
 * and tenant arguments to the SessionData constructor along with its injected DAOs and resource
 * provider listener.
 */
package com.melrotra.dp.xsb.service.commons;

import com.melrotra.dp.xsb.persistence.dao.LogDAO;
import com.melrotra.dp.xsb.persistence.dao.ResourcePoolDAO;
import com.melrotra.dp.xsb.persistence.dao.RoleDAO;
import com.melrotra.dp.xsb.persistence.dao.UserDAO;
import com.melrotra.dp.xsb.persistence.dto.UserDTO;

import java.util.List;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Component;

@Component
public class SessionDataFactoryImpl implements SessionDataFactory {

	@Autowired
	private UserDAO userDAO;
	@Autowired
	private RoleDAO roleDAO;
	@Autowired
	private ResourcePoolDAO poolDAO;
	@Autowired
	private LogDAO logDAO;
	@Autowired
	ResourceProviderListener resProviders;
 
	@Override
	public SessionData newSessionData(String sessionId, String userName, UserDTO user,
									List<UserDTO> groups, Long tenantId, SessionData tenantSessData) {
		// Each call creates a new SessionData, but all of them receive the same injected
		// collaborators. The argument order here must match the SessionData constructor.
		return new SessionData(sessionId,userName, user, groups, userDAO, roleDAO, poolDAO, logDAO,resProviders,tenantId,tenantSessData);
	}	
}
