/*
 * Keeps every live session in one map from a generated token to its property store, and guards
 * each map access with the manager's own lock. createSession asks the token generator for an ID
 * and, for non-internal logins, schedules a repeating idle-session task on the injected timer. It
 * then seeds the store with SESSION_ACTIVE and the caller's attributes before registering it.
 * Reads, writes and destroys resolve the ID through the private lookups, which throw rather than
 * return null. getActiveSessions scans all stores for active ones that hold a requested property.
 */
package com.melrotra.dp.xsb.sessionmanager.impl;

import com.melrotra.dp.xsb.commons.SessionIdentifier;
import com.melrotra.dp.xsb.commons.UncaughtExceptionHandler;
import com.melrotra.dp.xsb.commons.XSBException;
import com.melrotra.dp.xsb.commons.XSBSessionDoesNotExistException;
import com.melrotra.dp.xsb.sessionmanager.SessionIdentifierStore;
import com.melrotra.dp.xsb.sessionmanager.SessionManager;
import com.melrotra.dp.xsb.sessionmanager.impl.token.TokenGenerator;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Timer;

import javax.annotation.PostConstruct;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Component;

/**
 * This class takes care of session creation, destruction and management by using individual session identifiers.
 */

@Component
public class SessionManagerImpl implements SessionManager {

    private static final Logger logger = LoggerFactory.getLogger(SessionManagerImpl.class);
    private final Timer sessionExpiryTimer;
    private final TokenGenerator tokenGenerator;
    /**
     * Live sessions are keyed by token in a plain HashMap, so each method that touches it is
     * synchronized on this manager.
     */
    private final Map<String, SessionIdentifierStore> hMap = new HashMap<String, SessionIdentifierStore>();
    /**
     * Idle time-to-live in seconds: 30 * 60 = 1800, converted to milliseconds when the expiry task
     * is scheduled.
     */
    private final int sessionTtl = 30 * 60; // 30 mins

    /**
     * Runs after construction and replaces the JVM-wide default uncaught exception handler, which
     * affects every thread without its own handler, not only session code.
     */
    @PostConstruct
    public void init() {
        logger.debug("Setting uncaught exception handler...");
        Thread.setDefaultUncaughtExceptionHandler(new UncaughtExceptionHandler());
    }

    @Autowired
    public SessionManagerImpl(final Timer sessionExpiryTimer, final TokenGenerator tokenGenerator) {
        this.sessionExpiryTimer = sessionExpiryTimer;
        this.tokenGenerator = tokenGenerator;
    }


    /**
     * A null identifier raises XSBException and an unknown ID raises
     * XSBSessionDoesNotExistException, so callers never receive a null store.
     */
    private SessionIdentifierStore getSessionIdentifierStore(SessionIdentifier identifier) {
        SessionIdentifierStore identifierStore = null;
        if (identifier != null) {
            identifierStore = hMap.get(identifier.getID());
            if (identifierStore == null) {
                throw new XSBSessionDoesNotExistException();
            }
            return identifierStore;
        } else {
            throw new XSBException("Session Identifier cannot be NULL");
        }
    }

    /**
     * Same lookup by raw ID string, with the same two failures.
     */
    private SessionIdentifierStore getSessionIdentifierStore(String sessionID) {
        SessionIdentifierStore identifierStore = null;
        if (sessionID != null) {
            identifierStore = hMap.get(sessionID);
            if (identifierStore == null) {
                throw new XSBSessionDoesNotExistException();
            }
            return identifierStore;
        } else {
            throw new XSBException("Session Identifier cannot be NULL");
        }
    }

    /**
     * The keys are copied under the lock, so callers can iterate the list while sessions are
     * created or destroyed.
     */
    public synchronized List<String> getSessionIDs() {
        return new ArrayList<String>(hMap.keySet());
    }

    public synchronized Object getSessionIdentifierProperty(SessionIdentifier identifier, String key) {
        SessionIdentifierStore identifierStore = getSessionIdentifierStore(identifier);
        return identifierStore.getProperty(key);
    }

    @Override
    public SessionIdentifier getSessionIdentifier(String sessionID) {
        return new SessionIdentifierImpl(sessionID);
    }

    @Override
    public synchronized Object getSessionIdentifierProperty(String identifier, String key) {
        SessionIdentifierStore identifierStore = getSessionIdentifierStore(identifier);
        return identifierStore.getProperty(key);
    }


    public synchronized void setSessionIdentifierProperty(SessionIdentifier identifier, String key, Object o) {
        SessionIdentifierStore ctxStore = getSessionIdentifierStore(identifier);
        ctxStore.setProperty(key, o);
    }

    @Override
    public synchronized void setSessionIdentifierProperty(String identifier, String key, Object o) {
        SessionIdentifierStore ctxStore = getSessionIdentifierStore(identifier);
        ctxStore.setProperty(key, o);
    }

    public synchronized boolean destroySession(SessionIdentifier identifier) {
        logger.debug("SessionManager: Destroying session with ID: " + identifier.getID());
        // The lookup runs first, so destroying an unknown ID throws rather than returning false;
        // the method returns true or throws.
        SessionIdentifierStore identifierStore = getSessionIdentifierStore(identifier);
        // Removes by the store's own ID, which equals the key it was registered under in
        // createSession.
        hMap.remove(identifierStore.getID());
        return true;
    }

    @Override
    public synchronized boolean destroySession(String identifier) {
        logger.debug("SessionManager: Destroying session with ID: " + identifier);
        SessionIdentifierStore identifierStore = getSessionIdentifierStore(identifier);
        hMap.remove(identifierStore.getID());
        return true;
    }


    public synchronized String[] getSessionIdentifierKeys(SessionIdentifier identifier) {
        SessionIdentifierStore identifierStore = getSessionIdentifierStore(identifier);
        return identifierStore.getKeys();
    }

    @Override
    public synchronized SessionIdentifier createSession(Map<String, Object> hAttributes) {
        // Delegates with internalLogin false, so ordinary sessions get an expiry task.
        return createSession(hAttributes, false);
    }

    @Override
    public synchronized SessionIdentifier createSession(Map<String, Object> hAttributes, boolean internalLogin) {
        String sessionId = tokenGenerator.generate();
        logger.debug("SessionManager: Creating new session with ID: " + sessionId);
        // Internal logins skip the timer, so no idle task is scheduled for them.
        if (!internalLogin) {
            scheduleSessionExpirationWatcher(sessionId);
        }
        SessionIdentifierStoreImpl userCtx = new SessionIdentifierStoreImpl(sessionId);
        /* Mark session as Active */
        userCtx.setProperty(SessionManager.SessionKeys.SESSION_ACTIVE.name(), true);
        // Caller attributes are copied after SESSION_ACTIVE is set, so a map containing that key
        // overrides the true flag; a null map leaves only the flag.
        if (hAttributes != null) {
            for (Map.Entry<String, Object> entry : hAttributes.entrySet()) {
                userCtx.setProperty(entry.getKey(), entry.getValue());
            }
        }
        // The store is registered only once fully populated; a repeated token would replace the
        // earlier session's store.
        hMap.put(sessionId, userCtx);
        // Returns a fresh identifier wrapper rather than the store, so callers reach properties
        // only through the manager's locked methods.
        return new SessionIdentifierImpl(sessionId);
    }

    private void scheduleSessionExpirationWatcher(String sessionId) {
        // One task is created per session and given that session's ID and this manager.
        IdleSessionTimerTask timerTask = new IdleSessionTimerTask(sessionId, this);
        long sessionTtlMillis = sessionTtl * 1000;
        // Fixed-delay schedule: the first run comes after 1800 * 1000 = 1,800,000 ms (30 minutes),
        // then again 30 minutes after each run.
        sessionExpiryTimer.schedule(timerTask, sessionTtlMillis, sessionTtlMillis);
    }

    public synchronized Map<String, Object> getActiveSessions(String property) {
        logger.debug("Received property is: {}", property);
        Map<String, Object> activeSessions = new HashMap<>(0);
        // Keeps stores whose SESSION_ACTIVE equals Boolean true (the string "true" would not
        // match) and whose requested property is non-null, mapping the session ID to that value.
        // For example, stores A {active=true, user=u1}, B {active=false, user=u2} and C
        // {active=true} with property "user" yield {A=u1}. A null property gives an empty map,
        // since getProperty(null) returns null.
        hMap.values().stream().filter(sessionIdentifierStore -> sessionIdentifierStore.getProperty(SessionManager.SessionKeys.SESSION_ACTIVE.name()) != null && sessionIdentifierStore.getProperty(SessionManager.SessionKeys.SESSION_ACTIVE.name()).equals(true) && sessionIdentifierStore.getProperty(property) != null).forEach(sessionIdentifierStore -> activeSessions.put(sessionIdentifierStore.getID(), sessionIdentifierStore.getProperty(property)));
        logger.debug("Returning active sessions are: {}", activeSessions);
        return activeSessions;
    }
}
