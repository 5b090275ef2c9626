package com.melrotra.dp.xsb.serviceprovider.recovery.common;

import com.fasterxml.jackson.annotation.JsonIgnore;
import com.fasterxml.jackson.annotation.JsonProperty;
import com.fasterxml.jackson.databind.ObjectMapper;
import com.melrotra.dp.xsb.commons.UserContext;
import com.melrotra.dp.xsb.commons.context.EnumMessageSource;
import com.melrotra.dp.xsb.commons.policy.XSBStatus;
import com.melrotra.dp.xsb.job.JobAction;
import com.melrotra.dp.xsb.job.JobTaskParameters;
import com.melrotra.dp.xsb.job.JobsessionContext;
import com.melrotra.dp.xsb.job.TaskContext;
import com.melrotra.dp.xsb.serviceprovider.common.resourcelocker.ResourceLocker;
import com.melrotra.dp.xsb.serviceprovider.recovery.netapp.Util;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

/**
 * The state of a recovery job that every kind of recovery keeps between its runs: who runs it, the
 * run's phase (resuming, stopping, ending), the status of the current task, and which of the job's
 * objects failed (its dependency graph). It is saved in the job session after each run.
 */
public abstract class RecoveryJobContext implements RecoveryContextPersistentObject {

	private static final String CONTEXT = "context";
	private static final String CONTEXT_CLASS = "contextClass";

	@JsonProperty
	private boolean isCatalogLoaded;
	@JsonProperty
	private boolean isStopping;
	@JsonProperty
	private boolean isResuming;
	@JsonProperty
	private boolean isEnding;
	@JsonProperty
	private boolean isRevert;
	@JsonProperty
	private boolean isDebugRevertTesting;
	@JsonProperty
	private String jobId;
	@JsonProperty
	private String policyId;
	@JsonProperty
	private long sessionId;
	@JsonProperty
	private UserContext userId;
	@JsonProperty
	private XSBStatus currentTaskStatus;
	@JsonProperty
	private DependencyGraph dependencyGraph = new DependencyGraph();

	@JsonProperty
	private XSBStatus status;
	@JsonProperty
	private Long resumeTaskId;
	@JsonProperty
	private Long pendingSession;
	@JsonProperty
	private String postScriptState;
	@JsonProperty
	private String afterResult;
	@JsonProperty
	private String nextTaskName;
	@JsonProperty
	private String nextTaskType;
	@JsonProperty
	private List<String> previousJobActions;
	/** Whether the program started this run itself, to end the session before the policy's next one. */
	@JsonProperty
	private boolean isAutoScheduledCleanup;

	@JsonIgnore
	private Set<JobAction> jobActions;
	@JsonIgnore
	private EnumMessageSource baseMessageSource;
	/** The program's one locker, which no saved context holds (it holds the locks themselves). */
	private static ResourceLocker resourceLocker;

	/** The job session's context, rebuilt as its own class when it was read back from the store. */
	public static RecoveryJobContext getContext(JobsessionContext jsc) {
		Object context = jsc.getPersistentProperty(CONTEXT);
		if (context == null || context instanceof RecoveryJobContext) {
			return (RecoveryJobContext) context;
		}
		try {
			Class<?> type = Class.forName((String) jsc.getPersistentProperty(CONTEXT_CLASS));
			RecoveryJobContext rjc = (RecoveryJobContext) new ObjectMapper().convertValue(context, type);
			setContext(jsc, rjc);
			return rjc;
		} catch (ClassNotFoundException e) {
			throw new RecoveryJobException(e);
		}
	}

	public static RecoveryJobContext getContext(TaskContext tc) {
		return getContext(tc.getJobsessionContext());
	}

	public static void setContext(JobsessionContext jsc, RecoveryJobContext rjc) {
		jsc.setPersistentProperty(CONTEXT, rjc);
		jsc.setPersistentProperty(CONTEXT_CLASS, rjc.getClass().getName());
	}

	/** The message source of this kind of recovery's own messages. */
	public abstract EnumMessageSource getMessageSource();

	public XSBStatus getStatus() {
		return status;
	}

	/** The job status is merged: a worse status is kept. */
	public void setStatus(XSBStatus status) {
		this.status = this.status == null ? status : Util.getPriorityStatus(this.status, status);
	}

	public boolean isFailed() {
		return status == XSBStatus.FAILED;
	}

	public Long getResumeTaskId() {
		return resumeTaskId;
	}

	public void setResumeTaskId(Long resumeTaskId) {
		this.resumeTaskId = resumeTaskId;
	}

	public Long getPendingSession() {
		return pendingSession;
	}

	public void setPendingSession(Long pendingSession) {
		this.pendingSession = pendingSession;
	}

	/** The state the job's post script is told, set by the task that ran last. */
	public String getPostScriptState() {
		return postScriptState;
	}

	public void setPostScriptState(String postScriptState) {
		this.postScriptState = postScriptState;
	}

	/** The result a task gave before it handed on to a task that reports it at its end. */
	public String getAfterResult() {
		return afterResult;
	}

	public void setAfterResult(String afterResult) {
		this.afterResult = afterResult;
	}

	/** Keeps the task to run after an intermediate one. */
	public void setNextTask(String taskName, String taskType) {
		this.nextTaskName = taskName;
		this.nextTaskType = taskType;
	}

	/** Puts the kept next task into jp and forgets it; false when none is kept. */
	public boolean getNextTask(JobTaskParameters jp) {
		if (nextTaskType == null) {
			return false;
		}
		jp.setTaskType(nextTaskName);
		jp.setTaskExecutorType(nextTaskType);
		setNextTask(null, null);
		return true;
	}

	public boolean isCatalogLoaded() {
		return isCatalogLoaded;
	}

	public void setCatalogLoaded(boolean isCatalogLoaded) {
		this.isCatalogLoaded = isCatalogLoaded;
	}

	public boolean isStopping() {
		return isStopping;
	}

	public void setStopping(boolean isStopping) {
		this.isStopping = isStopping;
	}

	public boolean isResuming() {
		return isResuming;
	}

	public void setResuming(boolean isResuming) {
		this.isResuming = isResuming;
	}

	public boolean isEnding() {
		return isEnding;
	}

	public void setEnding(boolean isEnding) {
		this.isEnding = isEnding;
	}

	/** Whether the job reverts the production storage to the recovery point. */
	public boolean isRevert() {
		return isRevert;
	}

	public void setRevert(boolean isRevert) {
		this.isRevert = isRevert;
	}

	public boolean isDebugRevertTesting() {
		return isDebugRevertTesting;
	}

	public void setDebugRevertTesting(boolean isDebugRevertTesting) {
		this.isDebugRevertTesting = isDebugRevertTesting;
	}

	public String getJobId() {
		return jobId;
	}

	public void setJobId(String jobId) {
		this.jobId = jobId;
	}

	public String getPolicyId() {
		return policyId;
	}

	public void setPolicyId(String policyId) {
		this.policyId = policyId;
	}

	public long getSessionId() {
		return sessionId;
	}

	public void setSessionId(long sessionId) {
		this.sessionId = sessionId;
	}

	public UserContext getUserId() {
		return userId;
	}

	public void setUserId(UserContext userId) {
		this.userId = userId;
	}

	public XSBStatus getCurrentTaskStatus() {
		return currentTaskStatus;
	}

	/** The status is merged: a worse status (FAILED over PARTIAL) is kept. */
	public void setCurrentTaskStatus(XSBStatus status) {
		this.currentTaskStatus = currentTaskStatus == null ? status : Util.getPriorityStatus(currentTaskStatus, status);
	}

	public void resetCurrentTaskStatus() {
		this.currentTaskStatus = null;
	}

	public Set<JobAction> getJobActions() {
		return jobActions;
	}

	public void setJobActions(Set<JobAction> jobActions) {
		this.jobActions = jobActions;
	}

	/** The message source of the messages all recoveries share. */
	public EnumMessageSource getBaseMessageSource() {
		return baseMessageSource;
	}

	public void setBaseMessageSource(EnumMessageSource baseMessageSource) {
		this.baseMessageSource = baseMessageSource;
	}

	/** The program's locks of shared resources (VMs, datastore mounts). */
	public ResourceLocker getResourceLocker() {
		return resourceLocker;
	}

	public static void setResourceLocker(ResourceLocker locker) {
		resourceLocker = locker;
	}

	public DependencyGraph getDependencyGraph() {
		return dependencyGraph;
	}

	public void addDependency(String key, Set<?> dependencies, Boolean isBlocking) {
		Set<String> keys = new HashSet<String>();
		for (Object dependency : dependencies) {
			keys.add(String.valueOf(dependency));
		}
		dependencyGraph.add(key, keys, isBlocking);
	}

	/**
	 * Marks the object failed, and everything that depends on it with it. When the object's failure is
	 * to fail the job (the job does not continue on errors), the task and the job take the failure's
	 * statuses, else the task ends PARTIAL.
	 */
	public void setDependencyFailed(DependencyGraph.Dependent<?> dependent, RecoveryJobException e) {
		String key = dependent.getDependencyKey();
		dependencyGraph.setFailed(key);
		if (dependencyGraph.isBlocking(key)) {
			setCurrentTaskStatus(e.getTaskStatus());
			setStatus(e.getJobStatus());
		} else {
			setCurrentTaskStatus(XSBStatus.PARTIAL);
		}
	}

	public void setDependencyFailed(DependencyGraph.Dependent<?>[] dependents, RecoveryJobException e) {
		for (DependencyGraph.Dependent<?> dependent : dependents) {
			setDependencyFailed(dependent, e);
		}
	}

	public boolean isDependencyFailed(DependencyGraph.Dependent<?> dependent) {
		return dependencyGraph.isFailed(dependent.getDependencyKey());
	}

	public void setDependencySuccess(DependencyGraph.Dependent<?> dependent) {
		dependencyGraph.setSucceeded(dependent.getDependencyKey());
	}

	/** After a run: what is not saved is dropped. */
	@Override
	public void afterExecution() {
		if (jobActions != null) {
			previousJobActions = new ArrayList<String>();
			for (JobAction jobAction : jobActions) {
				previousJobActions.add(jobAction.getName());
			}
		} else {
			previousJobActions = null;
		}
		jobActions = null;
		baseMessageSource = null;
	}

	/** Before a resumed run: the run is no longer stopping. */
	@Override
	public void resumeExecution() {
		isStopping = false;
		isResuming = true;
		status = null;
	}

	public boolean isAutoScheduledCleanup() {
		return isAutoScheduledCleanup;
	}

	public void setAutoScheduledCleanup(boolean isAutoScheduledCleanup) {
		this.isAutoScheduledCleanup = isAutoScheduledCleanup;
	}

	/** Why the session may not be ended by the program for a new one (null: it may); a recovery tells. */
	public String getSessionOverwriteError() {
		return null;
	}

	/** The names of the job actions offered when the last run ended. */
	public List<String> getPreviousJobActions() {
		return previousJobActions;
	}
}
