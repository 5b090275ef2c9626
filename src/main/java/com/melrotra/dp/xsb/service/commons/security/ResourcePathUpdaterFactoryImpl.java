/*
 * Spring component that builds ResourcePathUpdater objects from its injected beans plus the
 * caller's resource type and id, so callers only have to supply those two strings.
 */
package com.melrotra.dp.xsb.service.commons.security;

import com.melrotra.dp.xsb.persistence.dao.RbacEntityDAO;
import com.melrotra.dp.xsb.persistence.dao.ResourcePoolDAO;
import com.melrotra.dp.xsb.persistence.dao.UserDAO;
import com.melrotra.dp.xsb.sessionmanager.SessionManager;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Component;

@Component
public class ResourcePathUpdaterFactoryImpl implements ResourcePathUpdaterFactory {

	@Autowired
	private LoginSessionsUpdater loginSessionsUpdater;
	@Autowired
	private UserDAO userDAO;
	@Autowired
	private RbacEntityDAO rbacEntityDAO;
	@Autowired
	private ResourcePoolDAO poolDAO;
	@Autowired
	private SessionManager sessionManager;
	@Autowired
	private SecurityResourceListener securityResourceListener;

	@Override
	public ResourcePathUpdater newInstance(String resType, String resId) {
		// A new updater is made on each call, and all of them share the same injected beans. The
		// constructor takes rbacEntityDAO after sessionManager, which is not the order the fields
		// are declared in.
		return new ResourcePathUpdater(loginSessionsUpdater, userDAO, poolDAO, sessionManager,
				rbacEntityDAO, securityResourceListener, resType, resId);
	}

}
