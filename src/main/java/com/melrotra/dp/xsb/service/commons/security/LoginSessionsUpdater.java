/*
 * Refreshes or removes live login sessions after accounts change, doing the work on a fixed pool
 * of two daemon threads so callers return at once. Each public method queues one task that walks
 * every session id from the session manager, loads its SessionData and skips sessions that ended
 * in the meantime. A permission update recomputes authorization for sessions holding any listed
 * principal. A removal destroys the account's own sessions and drops the account from other
 * sessions' group lists, destroying those left with no group. Two tasks may run at once, in any
 * order.
 */
package com.melrotra.dp.xsb.service.commons.security;

import com.melrotra.dp.xsb.commons.XSBSessionDoesNotExistException;
import com.melrotra.dp.xsb.service.commons.SessionData;
import com.melrotra.dp.xsb.sessionmanager.SessionManager;

import java.util.Collection;
import java.util.List;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.ThreadFactory;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicInteger;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Component;

@Component
public class LoginSessionsUpdater {
    private static final Logger logger = LoggerFactory.getLogger(LoginSessionsUpdater.class);
    private static final int NUM_THREADS = 2;

    /**
     * Core and maximum size are both two and the queue is unbounded, so submit never rejects a
     * task and the zero keep-alive has no effect.
     */
    private final ExecutorService executor = new ThreadPoolExecutor(NUM_THREADS, NUM_THREADS, 0L, TimeUnit.MILLISECONDS,
            new LinkedBlockingQueue<Runnable>(), new CustomThreadFactory());

    @Autowired
    private SessionManager sessionManager;

    static class CustomThreadFactory implements ThreadFactory {
        private final AtomicInteger threadNumber = new AtomicInteger(1);

        @Override
        public Thread newThread(Runnable r) {
            Thread t = new Thread(r, "login-session-updater-" + threadNumber.getAndIncrement());
            // Daemon threads do not hold the JVM open, so queued or running tasks can be cut off
            // at shutdown.
            t.setDaemon(true);
            return t;
        }
    }

    private void _updateLoginSessionPermissions(Collection<Long> accounts) {
        logger.debug("Updating session permissions for accounts: {}", accounts);
        for (String sessionID : sessionManager.getSessionIDs()) {
            logger.debug("Session id: {}", sessionID);

            SessionData sessData = getSessionData(sessionID);
            logger.debug("sessData value is: {}", sessData);
            if (sessData == null) {
                continue;
            }

            // Update session authorization data if any of the session's principals is among the given accounts.
            logger.debug("Principal ids in session id: {}, are: {}", sessData.getSessionId(), sessData.getPrincipalIDs());
            for (long principalId : sessData.getPrincipalIDs()) {
                logger.debug("Principal Id: {}", principalId);
                // The long is boxed to Long before contains is called, so the check matches by
                // value. For example, with accounts [7, 9] and principals [7, 9], the session is
                // recomputed once at 7.
                if (accounts.contains(principalId)) {
                    logger.debug("Principal id: {} is in accounts array.", principalId);
                    sessData.computeAuthorizationData();
                    logger.debug("Done updating session authorization for principal id: {}", principalId);
                    // Stops after the first match so a session is recomputed at most once.
                    break;
                }
            }
        }
    }

    /** The session's data, or null for a session that ended since the ids were listed. */
    private SessionData getSessionData(String sessionID) {
        try {
            return (SessionData) sessionManager.getSessionIdentifierProperty(sessionID, "USER_SESSION_DATA");
        } catch (XSBSessionDoesNotExistException e) {
            return null;
        }
    }

    private void destroySession(String sessionID) {
        /* The session may have expired. */
        try {
            sessionManager.destroySession(sessionID);
        } catch (XSBSessionDoesNotExistException e) {
            // ignore exception being thrown when session does not exist
        } catch (Exception e) {
            // Only logs, so one failing session does not stop the loop over the rest.
            logger.error("Error in deleting session: " + sessionID + ", reason: ", e);
        }
    }

    /*
     * Destroys the sessions of the account. Sessions that had the account among their group ids lose that group;
     * those left with no group are destroyed, the others get their authorization data recomputed.
     */
    private void _removeLoginSessions(long accountId) {
        for (String sessionID : sessionManager.getSessionIDs()) {
            SessionData sessData = getSessionData(sessionID);
            if (sessData == null) {
                continue;
            }

            long sessUserId = sessData.getUserId();
            // A user id of -1 never matches, even when accountId is -1.
            if (sessUserId != -1 && sessUserId == accountId) {
                destroySession(sessionID);
            } else {
                // remove(accountId) with a long boxes to Long and calls remove(Object), which
                // removes by value; the int index overload cannot take a long.
                List<Long> groupIds = sessData.getGroupIds();

                // The account is not one of the session's groups.
                if (!groupIds.remove(accountId))
                    continue;

                if (groupIds.isEmpty()) {
                    // No group is left for the session.
                    destroySession(sessionID);
                } else {
                    sessData.computeAuthorizationData();
                }
            }
        }
    }

    public void removeLoginSessionsForAccount(final long accountId) {
        // The returned Future is dropped, so run catches and logs its own exceptions, which would
        // otherwise go unseen.
        executor.submit(new Runnable() {
            @Override
            public void run() {
                try {
                    _removeLoginSessions(accountId);
                } catch (Exception e) {
                    logger.error("Error in removing login sessions for account: " + accountId + ", reason: ", e);
                }
            }
        });
    }

    /**
     * The caller's collection is read later on a pool thread, so changes made to it after this
     * call are visible to the task.
     */
    public void updateLoginSessionPermissionsForAccounts(final Collection<Long> accountIds) {
        executor.submit(new Runnable() {
            @Override
            public void run() {
                try {
                    _updateLoginSessionPermissions(accountIds);
                } catch (Exception e) {
                    logger.error("Error in updating login session permissions for accounts: " + accountIds + ", reason: ", e);
                }
            }
        });
    }
}
