/*
 * Blocks a recovery until the job session recorded as pending has ended, by polling that job
 * session's REST resource through a session created for the job's user. A COMPLETED status ends
 * the wait, and so does a PARTIAL one whose last task is COMPLETED. Any other status that is not
 * RUNNING logs an error and fails the step. The created session is deleted on every exit from the
 * polling.
 */
package com.melrotra.dp.xsb.serviceprovider.recovery.common;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import com.melrotra.dp.xsb.commons.LogUtil;
import com.melrotra.dp.xsb.commons.SessionIdentifier;
import com.melrotra.dp.xsb.commons.env.XSBEnv;
import com.melrotra.dp.xsb.job.JobsessionContext;
import com.melrotra.dp.xsb.serviceprovider.recovery.common.messages.LogMessages;
import com.melrotra.dp.xsb.serviceprovider.recovery.netapp.Util;
import com.melrotra.dp.xsb.serviceprovider.recovery.netapp.messages.RecoveryStatusUpdater;
import com.melrotra.dp.xsb.service.authentication.AuthService;

import java.util.List;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.context.annotation.Scope;
import org.springframework.stereotype.Component;

/**
 * The first step of a recovery whose job still had a session pending when it started (its earlier
 * recovery not ended): it waits until that session has ended, and fails when it ended otherwise
 * than completed (a partial one whose last task completed counts as completed).
 */
@Component("RECOVERY_COMMON_waitForSessionStep")
@Scope("prototype")
public class WaitForSessionStep implements RecoveryJobStep<RecoveryJobContext> {

	private static final Logger logger = LoggerFactory.getLogger(WaitForSessionStep.class);

	private static final String SESSION_URL = "http://localhost:8082/api/endeavour/jobsession/";

	@Autowired
	private AuthService authService;

	@Override
	public String getStepName(JobsessionContext jc, RecoveryJobContext rjc) {
		return rjc.getBaseMessageSource().getMessage(XSBEnv.getLogLocale(), LogMessages.INFO_STEP_WAITFORSESSION);
	}

	@Override
	public void run(JobsessionContext jc, RecoveryJobContext rjc, RecoveryStatusUpdater statusUpdater) {
		Long pendingSession = rjc.getPendingSession();
		// No pending session means there is nothing to wait for, so the step ends at once without
		// creating a session.
		if (pendingSession == null) {
			return;
		}
		SessionIdentifier sessionId = null;
		try {
			sessionId = Util.createSession(authService, rjc.getUserId(), rjc.getBaseMessageSource());
			boolean isCompleted = false;
			// Stopping the job ends the loop without an exception, so the step returns normally
			// even though the pending session may still be running.
			while (!isCompleted && !rjc.isStopping()) {
				// The pause comes before each read, so even a session that has already completed
				// is checked only after one wait.
				Util.sleep(5000);
				Session session = Util.getRestObject(sessionId, SESSION_URL + pendingSession, Session.class,
						rjc.getBaseMessageSource());
				// Status checks ignore case. RUNNING keeps the loop going, and every other status
				// goes to the checks below.
				isCompleted = "COMPLETED".equalsIgnoreCase(session.status);
				if (!isCompleted && !"RUNNING".equalsIgnoreCase(session.status)) {
					if ("PARTIAL".equalsIgnoreCase(session.status)) {
						Tasks tasks = Util.getRestObject(sessionId, session.links.tasks.getHref(), Tasks.class, rjc.getBaseMessageSource());
						// Only the last task in the list decides. Tasks [FAILED, COMPLETED] count
						// as completed, while [COMPLETED, FAILED] or an empty list do not.
						isCompleted = !tasks.tasks.isEmpty()
								&& "COMPLETED".equalsIgnoreCase(tasks.tasks.get(tasks.tasks.size() - 1).status);
					}
					if (!isCompleted) {
						LogUtil.jobLogError(logger, rjc.getBaseMessageSource().getMessage(XSBEnv.getLogLocale(),
								LogMessages.ERROR_WAITFORSESSION_SESSION_DID_NOT_COMPLETE, new Object[] { session.status }));
						// Thrown after the error is logged, and the finally block still deletes
						// the REST session.
						throw new RecoveryJobException();
					}
				}
			}
		} finally {
			// Runs on every exit, including when createSession failed and sessionId is still null.
			Util.deleteSession(authService, sessionId);
		}
	}

	@Override
	public List<String> addExtraSteps() {
		return null;
	}

	@Override
	public boolean isProgress() {
		return true;
	}

	/**
	 * Unknown JSON fields are ignored, so only the status and the tasks link of a job session are
	 * bound.
	 */
	@JsonIgnoreProperties(ignoreUnknown = true)
	public static class Session {
		public String status;
		public Links links;

		@JsonIgnoreProperties(ignoreUnknown = true)
		public static class Links {
			public Catalog.Link tasks;
		}
	}

	/**
	 * Only the order of this list matters here, since the step reads just its last element's
	 * status.
	 */
	@JsonIgnoreProperties(ignoreUnknown = true)
	public static class Tasks {
		public List<Task> tasks;

		@JsonIgnoreProperties(ignoreUnknown = true)
		public static class Task {
			public String status;
		}
	}
}
