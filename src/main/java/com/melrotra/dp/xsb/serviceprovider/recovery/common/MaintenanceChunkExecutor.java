/*
 * Runs one maintenance pass for the service a subclass names: next hands out a single dummy item,
 * process does all the work on it, and afterExecution turns the counts and flags process left
 * behind into the task status. In process the resume helper finds pending sessions of deleted
 * policies, resumes them with the subclass's actions, polls until they finish, and then purges the
 * policies. Stop and cancel requests are checked between these steps and end the pass early.
 * beforeExecution must run first, since it sets the task context that every later step reads.
 */
package com.melrotra.dp.xsb.serviceprovider.recovery.common;

import com.melrotra.dp.xsb.commons.LogUtil;
import com.melrotra.dp.xsb.commons.UserContext;
import com.melrotra.dp.xsb.commons.context.EnumMessageSource;
import com.melrotra.dp.xsb.commons.env.XSBEnv;
import com.melrotra.dp.xsb.commons.policy.XSBStatus;
import com.melrotra.dp.xsb.job.JobTaskParameters;
import com.melrotra.dp.xsb.job.TaskContext;
import com.melrotra.dp.xsb.job.executor.ChunkExecutor;
import com.melrotra.dp.xsb.serviceprovider.commons.policy.PolicyUtils;
import com.melrotra.dp.xsb.serviceprovider.commons.policy.ResumePolicyHelper;
import com.melrotra.dp.xsb.serviceprovider.recovery.common.messages.LogMessages;
import com.melrotra.dp.xsb.serviceprovider.recovery.netapp.NetAppTaskContext;

import java.util.List;
import java.util.Set;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Autowired;

/**
 * The maintenance task of a kind of recovery: it ends the pending sessions of deleted policies of
 * the service with their resume actions (end, cancel), waits for them, and purges the policies.
 */
public abstract class MaintenanceChunkExecutor implements ChunkExecutor {

	private static final Logger logger = LoggerFactory.getLogger(MaintenanceChunkExecutor.class);

	@Autowired
	private EnumMessageSource messageSource;
	@Autowired
	private PolicyUtils policyUtils;

	private NetAppTaskContext tc;
	private String taskType;
	private UserContext userId;
	private boolean isProcessed = false;
	private boolean isException = false;
	private int deletedPolicySize = 0;
	private int purgedPolicySize = 0;

	/**
	 * Thrown by checkIfStopping to leave process early; process catches it separately, so a stop
	 * is logged as a warning and does not set isException.
	 */
	private static class StopException extends Exception {
		private static final long serialVersionUID = 1L;
	}

	public abstract String getServiceId(String taskType);

	public abstract Set<String> getResumeActions();

	@Override
	public void beforeExecution(TaskContext context) {
		tc = NetAppTaskContext.getContext(context);
		tc.resetStatus();
		taskType = context.getParameters().getTaskExecutorType();
		userId = context.getJobsessionContext().getRunAsUserContext();
	}

	@Override
	public Object next() {
		// Returns one item, then null once process has set isProcessed, so the chunk loop calls
		// process exactly once.
		return isProcessed ? null : new Object();
	}

	@Override
	public Object process(Object item) {
		isProcessed = true;
		String serviceId = getServiceId(taskType);
		try {
			ResumePolicyHelper rph = policyUtils.getResumePolicyHelper(serviceId, getResumeActions(), userId);
			checkIfStopping();
			List<String> pendingJobSessionNames = rph.findPendingJobSessions();
			List<String> deletedPolicyNames = rph.getDeletedPolicyNames();
			// Kept in a field so afterExecution can compare it with the purged count.
			deletedPolicySize = deletedPolicyNames.size();
			LogUtil.jobLog(logger, messageSource.getMessage(XSBEnv.getLogLocale(), LogMessages.INFO_FOUND_DELETED_POLICIES,
					deletedPolicySize, deletedPolicyNames, serviceId));
			if (!pendingJobSessionNames.isEmpty()) {
				checkIfStopping();
				LogUtil.jobLog(logger, messageSource.getMessage(XSBEnv.getLogLocale(), LogMessages.INFO_FOUND_PENDING_SESSIONS,
						pendingJobSessionNames.size(), serviceId));
				LogUtil.jobLog(logger, messageSource.getMessage(XSBEnv.getLogLocale(), LogMessages.INFO_RESUMING_SESSIONS, serviceId));
				rph.resumeJobPendingSessions();
				List<String> resumedPolicyNames = rph.getResumedPolicyNames();
				if (!resumedPolicyNames.isEmpty()) {
					LogUtil.jobLog(logger, messageSource.getMessage(XSBEnv.getLogLocale(), LogMessages.INFO_RESUMED_SESSIONS,
							resumedPolicyNames.size(), resumedPolicyNames, serviceId));
				}
				LogUtil.jobLog(logger, messageSource.getMessage(XSBEnv.getLogLocale(), LogMessages.INFO_WAITING_SESSIONS, serviceId));
				// Each false return means sessions are still running, so the loop polls again
				// after checking for stop or cancel. A stop or cancel request is the only way out
				// before every session completes.
				while (!rph.waitForJobSessionsToComplete()) {
					checkIfStopping();
				}
			}
			List<String> purgedPolicyNames = rph.purgePolicies();
			purgedPolicySize = purgedPolicyNames.size();
			LogUtil.jobLog(logger, messageSource.getMessage(XSBEnv.getLogLocale(), LogMessages.INFO_PURGED_DELETED_POLICIES,
					purgedPolicySize, purgedPolicyNames, serviceId));
		} catch (StopException e) {
			LogUtil.jobLogWarn(logger, messageSource.getMessage(XSBEnv.getLogLocale(), LogMessages.INFO_MAINTENANCE_TASK_STOPPING, serviceId));
		} catch (Exception e) {
			logger.error("Maintenance of " + serviceId + " failed", e);
			// Read by afterExecution to report FAILED even when some policies were purged.
			isException = true;
		}
		return null;
	}

	private void checkIfStopping() throws StopException {
		if (tc.isStopping() || tc.isCancelling()) {
			throw new StopException();
		}
	}

	@Override
	public List<JobTaskParameters> consume(Object item) {
		// No follow-up tasks are created.
		return null;
	}

	@Override
	public void afterExecution(XSBStatus status) {
		// Stop is checked before cancel, and both are checked before the counts. A stop during the
		// wait therefore reports STOPPED even though deletedPolicySize is already set and nothing
		// was purged.
		if (tc.isStopping()) {
			tc.setStatus(XSBStatus.STOPPED);
		} else if (tc.isCancelling()) {
			tc.setStatus(XSBStatus.CANCELLED);
		} else if (isException || (deletedPolicySize > 0 && purgedPolicySize == 0)) {
			tc.setStatus(XSBStatus.FAILED);
		} else if (purgedPolicySize < deletedPolicySize) {
			tc.setStatus(XSBStatus.PARTIAL);
		} else {
			tc.setStatus(XSBStatus.COMPLETED);
		}
		tc.setResult("");
	}
}
