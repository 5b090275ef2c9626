/*
 * Expires idle sessions with a two-step check run on a timer: each run clears the session's
 * SESSION_ACTIVE flag if set, and destroys the session if the flag is still clear from the
 * previous run. The task cancels itself once the session is destroyed or reported missing.
 */
package com.melrotra.dp.xsb.sessionmanager.impl;

import com.melrotra.dp.xsb.commons.XSBSessionDoesNotExistException;
import com.melrotra.dp.xsb.sessionmanager.SessionManager;

import java.util.TimerTask;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * IdleSessionTimerTask.
 * 
 *
 */
public class IdleSessionTimerTask extends TimerTask {

	private final static Logger logger = LoggerFactory.getLogger(IdleSessionTimerTask.class);

	private String sessionID;

	private SessionManager sessionManager;

	/**
	 * @param sessionID
	 * @param sessionManager
	 */
	public IdleSessionTimerTask(String sessionID, SessionManager sessionManager) {
		this.sessionID = sessionID;
		this.sessionManager = sessionManager;
	}

	private boolean isSessionActive() {
		return Boolean.class
				.cast(this.sessionManager.getSessionIdentifierProperty(this.sessionID, SessionManager.SessionKeys.SESSION_ACTIVE.name()));
	}

	private void markSessionInactive() {
		this.sessionManager.setSessionIdentifierProperty(this.sessionID, SessionManager.SessionKeys.SESSION_ACTIVE.name(),
				Boolean.FALSE);		
	}
	
	@Override
	public void run() {
		try {
			// Activity since the last run: clear the flag so the next run can detect idleness.
			if (this.isSessionActive()) {
				markSessionInactive();
			} else {				
				logger.info("Session ID " + this.sessionID + " is idle, deleting it.");
				this.sessionManager.destroySession(sessionID);
				// Stops further runs once the session is gone.
				this.cancel();
			}
		} catch (XSBSessionDoesNotExistException e) {
			logger.info("Session ID " + this.sessionID + " is invalid, cancelling the timer task...");
			this.cancel();			
		}		
	}
}
