/*
 * Resolves the server-side session for an incoming request and checks its token and locale.
 * getSession with a request takes the session id from the first query value or else a header,
 * loads the session data from the manager and marks it active. It then checks an optional token
 * header against the request URI and stores a normalized locale on the session. The login context
 * kept by SessionData can also be set and cleared here, and setting is refused while one already
 * exists.
 */
package com.melrotra.dp.xsb.api.commons.util;

import com.melrotra.dp.xsb.api.commons.exception.InvalidSessionException;
import com.melrotra.dp.xsb.api.commons.exception.InvalidTokenException;
import com.melrotra.dp.xsb.api.commons.exception.LoginContextAlreadyExistsException;
import com.melrotra.dp.xsb.api.commons.exception.MissingSessionIdException;
import com.melrotra.dp.xsb.commons.XSBException;
import com.melrotra.dp.xsb.service.commons.SessionData;
import com.melrotra.dp.xsb.service.commons.TokenData;
import com.melrotra.dp.xsb.sessionmanager.SessionManager;

import java.io.IOException;
import java.util.HashSet;
import java.util.Set;

import javax.servlet.http.HttpServletRequest;

import org.springframework.util.StringUtils;

public class HttpSessionUtils 
{
    /**
     * Locales accepted by getLocaleHeaderValue, written in the upper-case, underscore form that
     * method produces; the static block fills them once.
     */
    public static final Set<String> SupportedLocale = new HashSet<String>();

    static {
    	SupportedLocale.add(Constants.DEFAULT_LOCALE_STR);
    	SupportedLocale.add("ES_ES");
    	SupportedLocale.add("FR_FR");
    	SupportedLocale.add("IT_IT");
    	SupportedLocale.add("JA_JP");
    	SupportedLocale.add("PT_BR");
    	SupportedLocale.add("DE_DE");
    	SupportedLocale.add("ZH_CN");
    	SupportedLocale.add("ZH_TW");
    }
    /**
     * Order matters: the session must resolve before its token can be checked, and the locale is
     * stored only after both steps succeed.
     */
    public static SessionData getSession(SessionManager manager, HttpServletRequest request) throws MissingSessionIdException, InvalidSessionException {
        SessionData sessionData = getSession(manager, getSessionId(request));
        validateApiToken(sessionData, request);
        sessionData.setUserLocale(getLocaleHeaderValue(request));
        return sessionData;
    }

    public static SessionData getSession(SessionManager manager, String sessionId) {
    	try {
    		SessionData session = (SessionData)manager.getSessionIdentifierProperty(sessionId, "USER_SESSION_DATA");
    		// A missing session and a manager failure both surface as InvalidSessionException
    		// carrying the same id.
    		if (session == null) throw new InvalidSessionException(sessionId);
    		// Every successful lookup marks the session as active again.
    		manager.setSessionIdentifierProperty(sessionId, SessionManager.SessionKeys.SESSION_ACTIVE.name(), Boolean.TRUE);
    		return session;
    	}
    	catch (XSBException e) {
    		throw new InvalidSessionException(sessionId);
    	}
    }

    /**
     * A defensive check to make sure we support only one session Id.
     * If multiple session Ids are sent as query parameters, only the first
     * is used; without a query parameter the session id header is used.
     *
     * @param request
     * @return
     * @throws MissingSessionIdException
     */
    private static String getSessionId(HttpServletRequest request) throws MissingSessionIdException{
        String sessionId = null;
        String[] sessionIDValues = request.getParameterValues(Constants.SESSIONID_QUERY_KEY);
        // If the query parameter is present, the header is never read, so an empty first query
        // value fails below instead of falling back.
        if (sessionIDValues != null && sessionIDValues.length != 0) {
            sessionId = sessionIDValues[0];
        } else {
          sessionId = request.getHeader(Constants.SESSIONID_HEADER);
        }
        // Null and empty string are treated the same way: both mean no session id.
        if(StringUtils.isEmpty(sessionId)) {
          throw new MissingSessionIdException();
        }
        return sessionId;
    }

    public static void setLoginContext(SessionData session) throws IOException {
    	SessionData loginContext = SessionData.getLoginContext();
        // Refuses to overwrite an existing context, so unsetLoginContext must run before another
        // session is set.
        if (loginContext != null) throw new LoginContextAlreadyExistsException(session);
        SessionData.setLoginContext(session);
    }

    public static void unsetLoginContext() {
        SessionData.setLoginContext(null);
    }

	public static String getLocaleHeaderValue(HttpServletRequest request) {
		String localeInfo = request.getHeader(Constants.LOCALE_HEADER);
        if (localeInfo != null) {
        	// A header of pt-br becomes PT_BR, which is in the supported set; a null or unlisted
        	// value gives the default locale.
        	localeInfo = localeInfo.replace("-", "_");
        	localeInfo= localeInfo.toUpperCase();
        }

        return SupportedLocale.contains(localeInfo)?localeInfo:Constants.DEFAULT_LOCALE_STR;
	}

	private static void validateApiToken(SessionData session, HttpServletRequest request) throws MissingSessionIdException {
    	String requestURI = request.getRequestURI();
    	String tokenId = request.getHeader(Constants.SESSION_TOKEN_HEADER);
    	// A request without a token header passes with no check; if the header is present, the
    	// token must exist in the session and allow the request URI.
    	if (tokenId != null) {
    		TokenData tokenData = session.getToken(tokenId);
    		if (tokenData == null) {
    			throw new InvalidTokenException(tokenId);
    		}

    		if (!tokenData.isTokenAccessible(requestURI)) {
    			throw new InvalidTokenException(tokenId);
    		}
    	}
	}
}
