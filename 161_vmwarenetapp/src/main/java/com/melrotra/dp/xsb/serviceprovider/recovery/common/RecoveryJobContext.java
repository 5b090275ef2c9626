package com.melrotra.dp.xsb.serviceprovider.recovery.common;

import com.fasterxml.jackson.annotation.JsonIgnore;
import com.fasterxml.jackson.annotation.JsonProperty;
import com.melrotra.dp.xsb.commons.UserContext;
import com.melrotra.dp.xsb.commons.context.EnumMessageSource;
import com.melrotra.dp.xsb.commons.policy.XSBStatus;
import com.melrotra.dp.xsb.job.JobAction;
import com.melrotra.dp.xsb.serviceprovider.recovery.netapp.Util;

import java.util.Set;

/**
 * The state of a recovery job that every kind of recovery keeps between its runs: who runs it, the
 * run's phase (resuming, stopping, ending), the status of the current task, and which of the job's
 * objects failed (its dependency graph). It is saved in the job session after each run.
 */
public abstract class RecoveryJobContext implements RecoveryContextPersistentObject {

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

	@JsonIgnore
	private Set<JobAction> jobActions;
	@JsonIgnore
	private EnumMessageSource baseMessageSource;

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

	public DependencyGraph getDependencyGraph() {
		return dependencyGraph;
	}

	public void addDependency(String key, Set<?> dependencies, Boolean isBlocking) {
		java.util.Set<String> keys = new java.util.HashSet<String>();
		for (Object dependency : dependencies) {
			keys.add(String.valueOf(dependency));
		}
		dependencyGraph.add(key, keys, isBlocking);
	}

	/**
	 * Marks the object failed, and everything that depends on it with it. The task ends FAILED when
	 * the object's failure is to fail the job, else PARTIAL.
	 */
	public void setDependencyFailed(DependencyGraph.Dependent<?> dependent, RecoveryJobException e) {
		String key = dependent.getDependencyKey();
		dependencyGraph.setFailed(key);
		setCurrentTaskStatus(dependencyGraph.isBlocking(key) ? e.getTaskStatus() : XSBStatus.PARTIAL);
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
		jobActions = null;
		baseMessageSource = null;
	}

	/** Before a resumed run: the run is no longer stopping. */
	@Override
	public void resumeExecution() {
		isStopping = false;
		isResuming = true;
	}
}
