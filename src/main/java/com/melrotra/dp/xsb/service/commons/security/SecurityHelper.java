/*
 * Declares access to logged-in users' session data, both for the current request's session and for
 * sessions found by session id or user id.
 */
package com.melrotra.dp.xsb.service.commons.security;

import com.melrotra.dp.xsb.commons.SessionIdentifier;
import com.melrotra.dp.xsb.commons.UserContext;
import com.melrotra.dp.xsb.service.commons.SessionData;

import java.util.List;

public interface SecurityHelper {

    String getCurrentUserName();

    UserContext getCurrentUser();

    UserContext getUserContext(String sessionId);

    String getSessionId();

    boolean isNativeAdminUser();

    SessionData getSessionData();

    String getCurrentUserLocale();
    
    List<String> getActiveSessionIdsByUserId(long userId);
    
	public SessionData getSessionDatabySessionId(SessionIdentifier sessionIdentifier);

}
