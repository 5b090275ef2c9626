/*
 * Implements SecurityHelper in two ways. Current-user methods read SessionData.getLoginContext(),
 * while lookups by session id or user id go to the SessionManager, where each session's data is
 * stored under the "USER_SESSION_DATA" property. Only getSessionData and getUserContext check for
 * missing data. The other current-user methods dereference the login context directly and fail
 * with NullPointerException when none is set.
 */
package com.melrotra.dp.xsb.service.commons.security;

import com.melrotra.dp.xsb.commons.SessionIdentifier;
import com.melrotra.dp.xsb.commons.UserContext;
import com.melrotra.dp.xsb.commons.XSBException;
import com.melrotra.dp.xsb.service.commons.SessionData;
import com.melrotra.dp.xsb.sessionmanager.SessionManager;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Component;

@Component
public class SecurityHelperImpl implements SecurityHelper {

    private static final Logger logger = LoggerFactory.getLogger(SecurityHelperImpl.class);

    @Autowired
    private SessionManager sessionManager;

    public String getCurrentUserName() {
        return getCurrentUser().getName();
    }

    public String getSessionId() {
        SessionData sessData = SessionData.getLoginContext();
        return sessData.getSessionId();
    }

    public boolean isNativeAdminUser() {
        SessionData sessData = SessionData.getLoginContext();
        return sessData.isNativeAdminUser();
    }

	public SessionData getSessionData() {
        SessionData sessData = SessionData.getLoginContext();
        // Throws instead of returning null, so callers of this method never receive null.
        if (sessData == null) {
            throw new XSBException("Could not find session data.");
        }
        return sessData;
    }

	@Override
	public SessionData getSessionDatabySessionId(SessionIdentifier sessionIdentifier) {
		SessionData sessionData = (SessionData) sessionManager.getSessionIdentifierProperty(sessionIdentifier, 
				"USER_SESSION_DATA");
		return sessionData;
	}

    public UserContext getCurrentUser() {
        SessionData sessData = SessionData.getLoginContext();
        return sessData.getUserContext();
    }



    public UserContext getUserContext(String sessionID) {

		SessionData sessData = (SessionData) sessionManager.getSessionIdentifierProperty(sessionID,
                "USER_SESSION_DATA");

		if (sessData == null) {
            throw new XSBException("Could not find session for ID: "+sessionID);
        }

        return sessData.getUserContext();
    }

    public String getCurrentUserLocale() {
        // Missing session data surfaces as an XSBException from getSessionData, so this returns
        // null only if the stored locale is null.
        SessionData session = getSessionData();
        return session == null ? null : session.getUserLocale();
    }
    
    @Override
	public List<String> getActiveSessionIdsByUserId(long userId){
		logger.info("Active Session by id method called. UserId: {}", userId);
		List<String> activeSessionIds = new ArrayList<String>(0);
		Map<String, Object> activeSessions = sessionManager.getActiveSessions("USER_SESSION_DATA");
		logger.debug("Number of active sessions received from session manager: {}", activeSessions.size());
		
		activeSessions.entrySet().stream().forEach(activeSession -> {
			logger.debug("activeSession.getValue() instanceof SessionData: {}", (activeSession.getValue() instanceof SessionData));
			if(activeSession.getValue() instanceof SessionData) {
				logger.debug("((SessionData)activeSession.getValue()).getUserId(): {}", ((SessionData)activeSession.getValue()).getUserId());
			}
			if(activeSession.getValue() instanceof SessionData && ((SessionData)activeSession.getValue()).getUserId() == userId) {
				activeSessionIds.add(activeSession.getKey());
			}
		});
		logger.info("Number of active sessions against user id: {}, to be destroyed: {}",userId, activeSessionIds.size());
		return activeSessionIds;
	}
    

}
