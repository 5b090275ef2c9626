/*
 * Drives one recovery job session through the job framework's calls. createJobTaskParameters
 * chooses the start action, either from the session's actionname property or the default, and
 * builds a fresh context. beforeExecution stores that context in the session, while
 * resumeExecution instead rebuilds the saved context and the keyed persistent objects.
 * createJobTasks turns a user action or RESUME into at most one task. afterExecution settles the
 * final status, which is PENDING whenever actions are offered, and strips unsaved state. The
 * fields hold the current session's state and are overwritten by each entry call.
 */
package com.melrotra.dp.xsb.serviceprovider.recovery.common;

import com.fasterxml.jackson.databind.ObjectMapper;
import com.melrotra.dp.xsb.commons.LogUtil;
import com.melrotra.dp.xsb.commons.context.EnumMessageSource;
import com.melrotra.dp.xsb.commons.env.XSBEnv;
import com.melrotra.dp.xsb.commons.policy.XSBStatus;
import com.melrotra.dp.xsb.job.ExecutionResult;
import com.melrotra.dp.xsb.job.JobAction;
import com.melrotra.dp.xsb.job.JobEvent;
import com.melrotra.dp.xsb.job.JobOptions;
import com.melrotra.dp.xsb.job.JobStats;
import com.melrotra.dp.xsb.job.JobStatus;
import com.melrotra.dp.xsb.job.JobTaskParameters;
import com.melrotra.dp.xsb.job.JobsessionContext;
import com.melrotra.dp.xsb.job.executor.JobExecutor;
import com.melrotra.dp.xsb.persistence.dto.EndeavourPolicyDTO;
import com.melrotra.dp.xsb.serviceprovider.common.resourcelocker.ResourceLocker;
import com.melrotra.dp.xsb.serviceprovider.commons.CommonJobLogs;
import com.melrotra.dp.xsb.serviceprovider.commons.JobCatalogStats;
import com.melrotra.dp.xsb.serviceprovider.commons.SummaryTaskInfo;
import com.melrotra.dp.xsb.serviceprovider.commons.policy.JobAndTaskContextUtils;
import com.melrotra.dp.xsb.serviceprovider.recovery.common.messages.LogMessages;
import com.melrotra.dp.xsb.serviceprovider.recovery.netapp.NetAppTaskContext;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Autowired;

/**
 * Runs a recovery job of one kind: its start (or the action a user took) starts a task, the job
 * context is kept in the job session between runs, and a job that offers actions at its end waits
 * PENDING for one of them (end, cancel, ...), which a resumed run then starts.
 */
public abstract class RecoveryJobExecutor<T extends RecoveryJobContext> implements JobExecutor {

	private static final Logger logger = LoggerFactory.getLogger(RecoveryJobExecutor.class);

	private static final String ACTIONNAME = "actionname";
	private static final String PENDING_JOBSESSIONS = "pendingJobsessions";
	private static final String INTERNAL_TRIGGER = "internalJobTrigger";
	private static final String RESUME = "RESUME";

	/**
	 * Handed to the static slot on RecoveryJobContext every time a context is built or resumed,
	 * since saved contexts do not carry it.
	 */
	@Autowired
	private ResourceLocker resourceLocker;

	private JobsessionContext sessionContext;
	private Long startTime;
	private RecoveryJobAction<T> startAction;
	private Long pendingSession;
	private T rjc;

	public abstract RecoveryJobAction<T> getActionByName(String name);

	public abstract RecoveryJobAction<T> getStartAction();

	public abstract RecoveryJobAction<T> getAutoCleanupAction(T rjc);

	public abstract RecoveryJobAction<T> getResumeAction();

	public abstract T getNewRecoveryJobContext();

	public abstract Class<T> getRecoveryJobContextClass();

	/** The actions a new job of the policy offers, or null. */
	public abstract Set<JobAction> getNotifyJobActions(EndeavourPolicyDTO policy);

	public abstract void setContextMessageSource(T rjc);

	public abstract EnumMessageSource getMessageSource();

	/** Other objects the job keeps in its session, by key, which are saved and resumed with it. */
	public abstract Map<String, Class<? extends RecoveryContextPersistentObject>> getContextKeyTypes();

	public abstract RecoveryJobAction.RecoveryJobActionGetter getJobActionGetter(T rjc);

	@Override
	public JobTaskParameters createJobTaskParameters(JobsessionContext jobContext) {
		this.sessionContext = jobContext;
		this.startTime = System.currentTimeMillis();
		CommonJobLogs.jobLogStart(logger, getMessageSource(), jobContext.getSessionId(), jobContext.getPolicySnapshot().getName());
		// Takes the first Long in the list that is not this session's own id. For example, [7, 9]
		// for session 7 gives 9; non-Long entries are skipped.
		Object pendingSessions = sessionContext.getProperty(PENDING_JOBSESSIONS);
		if (pendingSessions instanceof List<?>) {
			for (Object obj : (List<?>) pendingSessions) {
				if (obj instanceof Long && !sessionContext.getSessionId().equals(obj)) {
					this.pendingSession = (Long) obj;
					break;
				}
			}
		}
		// An action name that getActionByName does not know falls back to the start action, just
		// like a missing name.
		String actionName = (String) sessionContext.getProperty(ACTIONNAME);
		RecoveryJobAction<T> action = actionName != null ? getActionByName(actionName) : null;
		this.startAction = action != null ? action : getStartAction();
		// The context must exist before updateContext, and updateContext must run before getTask,
		// because the task's name and parameters are read from the updated context.
		this.rjc = newContext(jobContext);
		startAction.updateContext(jobContext, rjc);
		return JobAndTaskContextUtils.addPreScriptJobTask(jobContext, startAction.getTask(jobContext, rjc));
	}

	private T newContext(JobsessionContext jobContext) {
		T context = getNewRecoveryJobContext();
		setContextMessageSource(context);
		context.setBaseMessageSource(getMessageSource());
		RecoveryJobContext.setResourceLocker(resourceLocker);
		context.setUserId(jobContext.getRunAsUserContext());
		context.setJobId(jobContext.getJobId());
		context.setSessionId(jobContext.getSessionId());
		// The policy id is kept as a string, or null when the snapshot has no id.
		context.setPolicyId(jobContext.getPolicySnapshot().getId() == null ? null : jobContext.getPolicySnapshot().getId().toString());
		context.setPendingSession(pendingSession);
		return context;
	}

	@Override
	public ExecutionResult beforeExecution(JobsessionContext jobContext) {
		this.sessionContext = jobContext;
		// These are fresh per-run collectors that tasks fill and afterExecution reads for the
		// end-of-job logs.
		jobContext.setProperty("SUMMARY_TASK_INFO", new ArrayList<SummaryTaskInfo>(0));
		jobContext.setProperty("JOB_CATALOG_STATS", new JobCatalogStats());
		// Listing the options is only logging, so a failure here, such as a spec whose "option"
		// entry is not a map, is logged as a warning and the run goes on.
		try {
			@SuppressWarnings("unchecked")
			Map<String, Object> options = (Map<String, Object>) jobContext.getPolicySnapshot().getSpec().get("option");
			CommonJobLogs.jobLogListPolicyOptions(logger, jobContext.getSessionId(), options);
		} catch (Exception e) {
			logger.warn("Listing the policy options failed: " + e.getLocalizedMessage());
		}
		// Normally rjc was built by createJobTaskParameters; it is built here only if that call
		// did not come first.
		if (rjc == null) {
			rjc = newContext(jobContext);
		}
		// Stores the context with its class name so RecoveryJobContext.getContext can find and
		// rebuild it from the session inside tasks.
		RecoveryJobContext.setContext(jobContext, rjc);
		ExecutionResult result = new ExecutionResult();
		result.setResults(getMessageSource().getMessage(XSBEnv.getLogLocale(), LogMessages.INFO_SESSION_RESULT_STARTED));
		return result;
	}

	@Override
	public ExecutionResult resumeExecution(JobsessionContext jobContext) {
		this.sessionContext = jobContext;
		this.startTime = System.currentTimeMillis();
		// The saved context is either still the live object or, after being read back from the
		// store, an untyped form that convertValue rebuilds into the recovery's context class.
		Object context = jobContext.getPersistentProperty("context");
		this.rjc = getRecoveryJobContextClass().isInstance(context) ? getRecoveryJobContextClass().cast(context)
				: new ObjectMapper().convertValue(context, getRecoveryJobContextClass());
		// Stores it again so the session holds the typed object along with its class name.
		RecoveryJobContext.setContext(jobContext, rjc);
		// Message sources and the locker are not saved (afterExecution drops the message source),
		// so they are restored before the run.
		setContextMessageSource(rjc);
		rjc.setBaseMessageSource(getMessageSource());
		RecoveryJobContext.setResourceLocker(resourceLocker);
		// This clears stopping, marks the run as resuming and resets the job status, so this run's
		// statuses merge from scratch.
		rjc.resumeExecution();
		// Each keyed object that is present is rebuilt into its declared class, told to resume,
		// and put back under the same key; absent keys are skipped.
		for (Map.Entry<String, Class<? extends RecoveryContextPersistentObject>> e : getContextKeyTypes().entrySet()) {
			Object value = jobContext.getPersistentProperty(e.getKey());
			if (value != null) {
				RecoveryContextPersistentObject object = new ObjectMapper().convertValue(value, e.getValue());
				object.resumeExecution();
				jobContext.setPersistentProperty(e.getKey(), object);
			}
		}
		jobContext.setProperty("SUMMARY_TASK_INFO", new ArrayList<SummaryTaskInfo>(0));
		jobContext.setProperty("JOB_CATALOG_STATS", new JobCatalogStats());
		ExecutionResult result = new ExecutionResult();
		result.setResults(getMessageSource().getMessage(XSBEnv.getLogLocale(), LogMessages.INFO_SESSION_RESULT_STARTED));
		result.setActions(new HashSet<JobAction>());
		return result;
	}

	@Override
	public JobsessionContext getJobsessionContext() {
		return sessionContext;
	}

	@Override
	public ExecutionResult afterExecution(XSBStatus status) {
		ExecutionResult result = new ExecutionResult();
		Set<JobAction> jobActions = rjc.getJobActions();
		// A session the program may not end keeps the actions it offered.
		if ((jobActions == null || jobActions.isEmpty()) && rjc.isAutoScheduledCleanup() && rjc.isFailed()
				&& rjc.getPreviousJobActions() != null) {
			// The action names recorded by the previous run's afterExecution are turned back into
			// actions through the recovery's getter, so the failed automatic cleanup leaves the
			// session pending with the same choices.
			RecoveryJobAction.RecoveryJobActionGetter getter = getJobActionGetter(rjc);
			jobActions = new HashSet<JobAction>();
			for (String name : rjc.getPreviousJobActions()) {
				jobActions.add(getter.get(sessionContext, name));
			}
			rjc.setJobActions(jobActions);
		}
		// The flag is cleared on every run, so only the run that createJobTasks marked counts as
		// an automatic cleanup.
		rjc.setAutoScheduledCleanup(false);
		// The status is chosen in this order. Offered actions make the job PENDING. Otherwise a
		// job status set by the tasks wins, unless it is STOPPED. Otherwise a framework STOPPED
		// becomes COMPLETED, and any other framework status is kept. For example, a context status
		// PARTIAL with a framework COMPLETED gives PARTIAL.
		if (jobActions != null && !jobActions.isEmpty()) {
			status = XSBStatus.PENDING;
		} else if (rjc.getStatus() != null && rjc.getStatus() != XSBStatus.STOPPED) {
			status = rjc.getStatus();
		} else if (status == XSBStatus.STOPPED) {
			status = XSBStatus.COMPLETED;
		}
		// setStatus merges by priority with the status already held, so the stored job status can
		// be worse than the one returned.
		rjc.setStatus(status);
		result.setStatus(status);
		result.setActions(jobActions);
		// Failures while logging only warn, so the result is still returned.
		try {
			CommonJobLogs.jobLogTotalCatalogStats(logger, sessionContext.getSessionId(),
					(JobCatalogStats) sessionContext.getProperty("JOB_CATALOG_STATS"));
			@SuppressWarnings("unchecked")
			List<SummaryTaskInfo> sumTaskInfo = (List<SummaryTaskInfo>) sessionContext.getProperty("SUMMARY_TASK_INFO");
			CommonJobLogs.jobLogEnd(logger, sessionContext.getSessionId(), startTime,
					sessionContext.getPolicySnapshot().getName(), sumTaskInfo, status.toString());
		} catch (Exception e) {
			logger.warn("Job end logging failed: " + e.getLocalizedMessage());
		}
		// This comes after the actions are read and the logs are written, because it records the
		// action names for the next run and then drops the actions and the message source.
		rjc.afterExecution();
		// Each keyed object drops its unsaved state before the session is stored.
		for (String key : getContextKeyTypes().keySet()) {
			Object value = sessionContext.getPersistentProperty(key);
			if (value instanceof RecoveryContextPersistentObject) {
				((RecoveryContextPersistentObject) value).afterExecution();
			}
		}
		return result;
	}

	@Override
	public void notify(JobEvent jobEvent) {
		// Only create and update events refresh the job's actions; a null action set or an event
		// without a job leaves them as they are.
		if (JobEvent.CREATE_EVENT.equals(jobEvent.getEvent()) || JobEvent.UPDATE_EVENT.equals(jobEvent.getEvent())) {
			Set<JobAction> jobActions = getNotifyJobActions(jobEvent.getPolicy());
			if (jobActions != null && jobEvent.getJob() != null) {
				jobEvent.getJob().updateActions(jobActions);
			}
		}
	}

	@Override
	public JobStatus inquiry(Long jobId) {
		return null;
	}

	@Override
	public JobStats getJobStatistics(JobsessionContext jobContext) {
		return null;
	}

	@Override
	public JobOptions getJobOptions() {
		JobOptions jobOptions = new JobOptions();
		jobOptions.setLaunchMode(JobOptions.LaunchMode.SINGLEINSTANCE_RESTART);
		return jobOptions;
	}

	/**
	 * The task of the action a user took on a pending job: a resumed job that was started by the
	 * program itself (not a user) runs its automatic cleanup. A task of the type that did not end
	 * is resumed rather than started again.
	 */
	@Override
	public List<JobTaskParameters> createJobTasks(String actionString, int existingTaskCount) {
		// The post-job action passes the post-script state left by the last task to the
		// post-script task.
		if (JobExecutor.POSTJOB_ACTIONNAME.equals(actionString)) {
			sessionContext.setProperty("JOB_POSTSCRIPT_STATE", rjc.getPostScriptState());
			return JobAndTaskContextUtils.addPostScriptJobTask(sessionContext, true);
		}
		RecoveryJobAction<T> action = getActionByName(actionString);
		// A name that is neither a known action nor RESUME (in any case) is logged and fails the
		// call.
		if (action == null) {
			if (!RESUME.equalsIgnoreCase(actionString)) {
				LogUtil.jobLogError(logger, getMessageSource().getMessage(XSBEnv.getLogLocale(), LogMessages.ERROR_INVALID_ACTION));
				throw new RecoveryJobException();
			}
			// RESUME runs the automatic cleanup action only when the internalJobTrigger input is
			// Boolean.TRUE; otherwise it runs the resume action. That choice is kept for
			// afterExecution.
			Object internalTrigger = sessionContext.getInputParameters().get(INTERNAL_TRIGGER);
			action = Boolean.TRUE.equals(internalTrigger) ? getAutoCleanupAction(rjc) : getResumeAction();
			rjc.setAutoScheduledCleanup(Boolean.TRUE.equals(internalTrigger));
		}
		// updateContext comes first so the task is built from the updated context.
		action.updateContext(sessionContext, rjc);
		JobTaskParameters task = action.getTask(sessionContext, rjc);
		if (task != null) {
			// If the last task has the same executor type and did not complete, no new task is
			// added and its id is kept for resuming. For example, a FAILED last task with id 3
			// gives resumeTaskId 3 and a null return.
			NetAppTaskContext last = NetAppTaskContext.getLastContext(sessionContext, existingTaskCount);
			if (last != null && action.getTaskType().equals(last.getTaskType())
					&& last.getStatus() != XSBStatus.COMPLETED) {
				rjc.setResumeTaskId(last.getTaskId());
				return null;
			}
		}
		if (task == null) {
			return null;
		}
		// The new task takes the next position, existingTaskCount + 1, which is 4 when three tasks
		// exist.
		rjc.setResumeTaskId(Long.valueOf(existingTaskCount + 1));
		List<JobTaskParameters> tasks = new ArrayList<JobTaskParameters>(1);
		tasks.add(task);
		return tasks;
	}
}
