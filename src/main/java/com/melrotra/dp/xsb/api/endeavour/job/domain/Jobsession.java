/*
 * Carries one job run's fields as plain properties with no logic of its own.
 * Converter.toJobsession fills it from a JobsessionDTO, and getLastJobsession returns it, or null
 * when no completed run exists.
 */
package com.melrotra.dp.xsb.api.endeavour.job.domain;

import com.melrotra.dp.xsb.api.endeavour.jobsession.resource.PolicySnapshot;

import java.util.Map;

/**
 * A jobsession as the job API shows it: the last or last successful run of a job.
 */
public class Jobsession {

	/**
	 * Set by toJobsession from the DTO's session id through toString().
	 */
	private String sessionId;
	private String jobName;
	private String type;
	private String subType;
	private String serviceId;
	private String status;
	/**
	 * Typed as Object, so whatever structure the session DTO holds passes through as is.
	 */
	private Object results;
	private Integer percent;
	/**
	 * Boxed so that null means unset: toJobsession leaves start and end null when the stored value
	 * is at or above the bound it checks.
	 */
	private Long start;
	private Long end;
	/**
	 * When the stored duration is missing or too large and the session is RUNNING, toJobsession
	 * uses now minus start, so start 1000 and now 4000 give 3000. A negative result leaves it
	 * null.
	 */
	private Long duration;
	private Long lastUpdate;
	private Long numTasks;
	private Long previousLastTask;
	/**
	 * The setter keeps the given map itself, so later changes to that map show through here.
	 */
	private Map<String, Object> properties;
	/**
	 * Built fresh by toJobsession from the session's policy. Its spec is the stored map or the
	 * parsed JSON, and it is left unset if parsing fails.
	 */
	private PolicySnapshot policySnapshot;

	public String getSessionId() {
		return sessionId;
	}

	public void setSessionId(String sessionId) {
		this.sessionId = sessionId;
	}

	public String getJobName() {
		return jobName;
	}

	public void setJobName(String jobName) {
		this.jobName = jobName;
	}

	public String getType() {
		return type;
	}

	public void setType(String type) {
		this.type = type;
	}

	public String getSubType() {
		return subType;
	}

	public void setSubType(String subType) {
		this.subType = subType;
	}

	public String getServiceId() {
		return serviceId;
	}

	public void setServiceId(String serviceId) {
		this.serviceId = serviceId;
	}

	public String getStatus() {
		return status;
	}

	public void setStatus(String status) {
		this.status = status;
	}

	public Object getResults() {
		return results;
	}

	public void setResults(Object results) {
		this.results = results;
	}

	public Integer getPercent() {
		return percent;
	}

	public void setPercent(Integer percent) {
		this.percent = percent;
	}

	public Long getStart() {
		return start;
	}

	public void setStart(Long start) {
		this.start = start;
	}

	public Long getEnd() {
		return end;
	}

	public void setEnd(Long end) {
		this.end = end;
	}

	public Long getDuration() {
		return duration;
	}

	public void setDuration(Long duration) {
		this.duration = duration;
	}

	public Long getLastUpdate() {
		return lastUpdate;
	}

	public void setLastUpdate(Long lastUpdate) {
		this.lastUpdate = lastUpdate;
	}

	public Long getNumTasks() {
		return numTasks;
	}

	public void setNumTasks(Long numTasks) {
		this.numTasks = numTasks;
	}

	public Long getPreviousLastTask() {
		return previousLastTask;
	}

	public void setPreviousLastTask(Long previousLastTask) {
		this.previousLastTask = previousLastTask;
	}

	public Map<String, Object> getProperties() {
		return properties;
	}

	public void setProperties(Map<String, Object> properties) {
		this.properties = properties;
	}

	public PolicySnapshot getPolicySnapshot() {
		return policySnapshot;
	}

	public void setPolicySnapshot(PolicySnapshot policySnapshot) {
		this.policySnapshot = policySnapshot;
	}
}
