/*
 * Closes the LDAP user paginators held in a session just before that session is deleted. It reads
 * the map stored under LdapController's paginator key through the SessionManager and closes each
 * value, logging any failure.
 */
package com.melrotra.dp.xsb.api.ldap.controller;

import com.melrotra.dp.xsb.service.authentication.SessionDeleteCallback;
import com.melrotra.dp.xsb.sessionmanager.SessionManager;

import java.util.Map;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Component;

@Component
public class LdapContextCleanup implements SessionDeleteCallback {

	private static final Logger logger = LoggerFactory.getLogger(LdapContextCleanup.class);
	
	private SessionManager sessionManager;

	@Autowired
	public void setSessionManager(SessionManager sessionManager) {
		this.sessionManager = sessionManager;
	}
	
	@Override
	public void beforeSessionDelete(String sessionID) {
		// The cast is unchecked, so a value of another type stored under this key would fail only
		// when it is used.
		@SuppressWarnings("unchecked")
		Map<String, LdapUserPaginator> userPaginators = (Map<String, LdapUserPaginator>) sessionManager
				.getSessionIdentifierProperty(sessionID, LdapController.LDAP_USER_PAGINATORS_KEY);
		
		// Nothing to clean when no paginators were ever stored for this session.
		if (userPaginators == null) {
			return;
		}
		
		for (LdapUserPaginator paginator : userPaginators.values()) {
			// Each close has its own try, so one failing paginator does not stop the rest from
			// closing.
			try {
				logger.info("Ldap cleanup: closing paginator " + paginator.hashCode());
				paginator.close();
			} catch (Exception e) {
				logger.error("Exception in paginator close: ", e);
			}
		}
	}
}
