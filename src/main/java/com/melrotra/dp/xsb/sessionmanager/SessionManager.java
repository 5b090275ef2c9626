/*
 * Defines how sessions are created, read, written and destroyed. Each session can be addressed
 * either by an identifier object or by its raw ID string. Callers can also list the live IDs or
 * collect the active sessions that carry a given property.
 */
package com.melrotra.dp.xsb.sessionmanager;

import com.melrotra.dp.xsb.commons.SessionIdentifier;

import java.util.List;
import java.util.Map;

public interface SessionManager {

    SessionIdentifier createSession(Map<String, Object> hAttributes);

    SessionIdentifier createSession(Map<String, Object> hAttributes, boolean internalLogin);

    Object getSessionIdentifierProperty(SessionIdentifier identifier, String key);

    Object getSessionIdentifierProperty(String identifier, String key);

    SessionIdentifier getSessionIdentifier(String sessionID);

    void setSessionIdentifierProperty(SessionIdentifier identifier, String key, Object o);

    void setSessionIdentifierProperty(String identifier, String key, Object o);

    boolean destroySession(SessionIdentifier identifier);

    boolean destroySession(String identifier);

    String[] getSessionIdentifierKeys(SessionIdentifier identifier);

    List<String> getSessionIDs();

    Map<String, Object> getActiveSessions(String property);

    /**
     * These are names of well-known property keys. Implementations store each one under its name()
     * string, as the manager does for SESSION_ACTIVE when it creates a session.
     */
    enum SessionKeys {
        SESSION_LOCALE,
        SESSION_USER,
        SESSION_ACTIVE
    }

}
