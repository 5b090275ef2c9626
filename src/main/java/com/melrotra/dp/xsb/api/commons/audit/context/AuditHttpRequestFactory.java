/*
 * Builds audit request wrappers. Each call loads the operation display names from a properties
 * file and resolves the session through the session manager, which may throw. POST requests get
 * the body-caching wrapper; other methods get the default one. The single-argument overload casts
 * a request that was already wrapped.
 */
package com.melrotra.dp.xsb.api.commons.audit.context;

import com.melrotra.dp.xsb.api.commons.exception.InvalidSessionException;
import com.melrotra.dp.xsb.api.commons.exception.InvalidTokenException;
import com.melrotra.dp.xsb.api.commons.exception.MissingSessionIdException;
import com.melrotra.dp.xsb.api.commons.util.HttpSessionUtils;
import com.melrotra.dp.xsb.service.commons.SessionData;
import com.melrotra.dp.xsb.service.commons.security.AuthorizationLib;
import com.melrotra.dp.xsb.sessionmanager.SessionManager;

import java.util.Optional;

import javax.servlet.ServletRequest;
import javax.servlet.http.HttpServletRequest;

public class AuditHttpRequestFactory {
	/**
	 * The request must already be an AuditHttpRequest, or the cast throws ClassCastException.
	 */
	public static AuditHttpRequest getRequest(ServletRequest request) {
		return (AuditHttpRequest) request;
	}

	public static AuditHttpRequest getRequest(HttpServletRequest request, SessionManager sessionManager, Optional<AuthorizationLib> authorizationLib)
			throws MissingSessionIdException, InvalidSessionException, InvalidTokenException {
		AuditOperations operations = PropertiesFileAuditOperations.relativeToProductionClasspath("com.melrotra.dp.xsb.api.commons.util.audit.operations.display.names.properties");
		SessionData session = HttpSessionUtils.getSession(sessionManager, request);
		// POST bodies are read for the resource name, so they are cached to stay readable by later
		// handlers.
		if (request.getMethod().equalsIgnoreCase("POST")) {
			return new ResettableAuditHttpRequest(request, session, authorizationLib, operations);
		} else {
			return new DefaultAuditHttpRequest(request, session, authorizationLib, operations);
		}
	}
}
