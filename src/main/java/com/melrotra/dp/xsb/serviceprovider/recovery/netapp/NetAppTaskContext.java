/*
 * Holds per-task state (status, result, stop and cancel flags) in the job session's persistent
 * properties under task_context_ followed by a number. Each lookup first casts the stored value;
 * if the value is held in another form, a ClassCastException sends it through Jackson conversion,
 * and the typed object is written back so later reads can cast directly. Unknown JSON properties
 * are ignored during conversion.
 */
package com.melrotra.dp.xsb.serviceprovider.recovery.netapp;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import com.fasterxml.jackson.annotation.JsonProperty;
import com.fasterxml.jackson.databind.ObjectMapper;
import com.melrotra.dp.xsb.commons.policy.XSBStatus;
import com.melrotra.dp.xsb.job.JobsessionContext;
import com.melrotra.dp.xsb.job.TaskContext;

@JsonIgnoreProperties(ignoreUnknown = true)
public class NetAppTaskContext {

	@JsonProperty
	private XSBStatus status;
	@JsonProperty
	private String result;
	// id of task associated with this context - needed to get
	// appropriate task context from job session context
	@JsonProperty
	private long taskId;
	// task name (type)
	@JsonProperty
	private String taskType;

	// stopping and cancelling flags
	@JsonProperty
	private boolean isStopping;
	@JsonProperty
	private boolean isCancelling;
	
	/**
	 * Walks down from existingTaskCount until a context is found: with count 3 and only
	 * task_context_1 stored, it tries 3, then 2, then 1 and returns that one; if nothing is found
	 * down to 0, it returns null.
	 */
	public static NetAppTaskContext getLastContext(JobsessionContext jc, int existingTaskCount) {
		NetAppTaskContext rtc = getContext(jc, existingTaskCount);
		if (rtc == null && existingTaskCount > 0) {
			rtc = getLastContext(jc, existingTaskCount - 1);
		}
		return rtc;
	}
	
	public static NetAppTaskContext getContext(JobsessionContext jc, int existingTaskCount) {
		String key = "task_context_" + existingTaskCount;
		NetAppTaskContext ntc = null;
		try {
			ntc = (NetAppTaskContext)jc.getPersistentProperty(key);
		} catch (ClassCastException e) {
			ntc = getContextFromJson(jc, key);
		}
		return ntc;
	}
	
	/**
	 * Keyed by the task id rather than by a count, and creates and stores a fresh context with
	 * that id and executor type when none is stored.
	 */
	public static NetAppTaskContext getContext(TaskContext tc) {
		JobsessionContext jc = tc.getJobsessionContext();
		String key = "task_context_" + tc.getTaskId();
		NetAppTaskContext ntc = null;
		try {
			ntc = (NetAppTaskContext) jc.getPersistentProperty(key);
		} catch (ClassCastException e) {
			ntc = getContextFromJson(jc, key);
		}
		if (ntc == null) {
			ntc = new NetAppTaskContext();
			ntc.taskId = tc.getTaskId();
			ntc.taskType = tc.getParameters().getTaskExecutorType();
			jc.setPersistentProperty(key, ntc);
		}
		return ntc;
	}
	
	/**
	 * Replaces the stored property with the converted object, so the next lookup for this key
	 * casts directly.
	 */
	public static NetAppTaskContext getContextFromJson(JobsessionContext jc, String key) {
		ObjectMapper mapper = new ObjectMapper();
		Object context = jc.getPersistentProperty(key);
		NetAppTaskContext vntc = mapper.convertValue(context, NetAppTaskContext.class);
		jc.setPersistentProperty(key, vntc);
		return vntc;
	}
	
	public XSBStatus getStatus() {
		return status;
	}

	public void setStatus(XSBStatus status) {
		// The stored value is whatever Util.getPriorityStatus picks from the old and the new
		// status, so a call may leave the status unchanged; resetStatus is the way to clear it.
		this.status = Util.getPriorityStatus(this.status, status);
	}

	public void resetStatus() {
		status = null;
	}

	public String getResult() {
		return result;
	}

	public void setResult(String result) {
		this.result = result;
	}

	public long getTaskId() {
		return taskId;
	}

	public String getTaskType() {
		return taskType;
	}

	public boolean isStopping() {
		return isStopping;
	}

	public void setStopping(boolean isStopping) {
		this.isStopping = isStopping;
	}

	public boolean isCancelling() {
		return isCancelling;
	}

	public void setCancelling(boolean isCancelling) {
		this.isCancelling = isCancelling;
	}

}
