/*
 * Holds the state of one job-session task as mutable fields with plain accessors, with no logic
 * linking them. Most fields are protected so subclasses can read and write them directly, while
 * logParsed is private and changes only through setLogParsed. The start and end times begin at
 * Long.MAX_VALUE rather than null, and every other reference field begins null.
 */
package com.melrotra.dp.xsb.persistence.dto;

import java.util.Map;

/**
 * One task of a job session: its ids, run times (epoch millis), status, progress percent and
 * weight, results and statistics. JobsessionDTO builds on it.
 */
public class TaskDTO extends DTOBase {
	protected Long taskId;
	protected Long sessionId;
	/**
	 * Long.MAX_VALUE marks a time that was never set, so it compares greater than any real
	 * epoch-millis value; setStart(null) or setEnd(null) still replaces it with null.
	 */
	protected Long start = Long.MAX_VALUE;
	protected Long end = Long.MAX_VALUE;
	protected Long update;
	protected Long retention;
	protected String retentionUnit;
	protected String status;
	protected String message;
	protected String description;
	protected Integer percent;
	protected Long weight;
	/**
	 * Results and actions are typed Object, so callers must know the concrete type they stored;
	 * nothing here casts or checks it.
	 */
	protected Object results;
	protected String resourceId;
	protected String trackingId;
	protected Map<String, Object> statistics;
	protected Map<String, Object> properties;
	protected Object actions;
	/**
	 * Primitive, so it starts false and can never be null, unlike the boxed fields.
	 */
	protected boolean expired;
	private boolean logParsed;

	/**
	 * Stores the string as given, with no mapping or check, so null stays null.
	 */
	@Override
	public void setType(String type) {
		this.type = type;
	}

	public Long getTaskId() {
		return taskId;
	}

	public void setTaskId(Long taskId) {
		this.taskId = taskId;
	}

	public Long getSessionId() {
		return sessionId;
	}

	public void setSessionId(Long sessionId) {
		this.sessionId = sessionId;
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

	public Long getUpdate() {
		return update;
	}

	public void setUpdate(Long update) {
		this.update = update;
	}

	public Long getRetention() {
		return retention;
	}

	public void setRetention(Long retention) {
		this.retention = retention;
	}

	public String getRetentionUnit() {
		return retentionUnit;
	}

	public void setRetentionUnit(String retentionUnit) {
		this.retentionUnit = retentionUnit;
	}

	public String getStatus() {
		return status;
	}

	public void setStatus(String status) {
		this.status = status;
	}

	public String getMessage() {
		return message;
	}

	public void setMessage(String message) {
		this.message = message;
	}

	public String getDescription() {
		return description;
	}

	public void setDescription(String description) {
		this.description = description;
	}

	public Integer getPercent() {
		return percent;
	}

	/**
	 * Stored as given; nothing here keeps it within 0 to 100.
	 */
	public void setPercent(Integer percent) {
		this.percent = percent;
	}

	public Long getWeight() {
		return weight;
	}

	public void setWeight(Long weight) {
		this.weight = weight;
	}

	public Object getResults() {
		return results;
	}

	public void setResults(Object results) {
		this.results = results;
	}

	public String getResourceId() {
		return resourceId;
	}

	public void setResourceId(String resourceId) {
		this.resourceId = resourceId;
	}

	public String getTrackingId() {
		return trackingId;
	}

	public void setTrackingId(String trackingId) {
		this.trackingId = trackingId;
	}

	public Map<String, Object> getStatistics() {
		return statistics;
	}

	public void setStatistics(Map<String, Object> statistics) {
		this.statistics = statistics;
	}

	public Map<String, Object> getProperties() {
		return properties;
	}

	public void setProperties(Map<String, Object> properties) {
		this.properties = properties;
	}

	public Object getActions() {
		return actions;
	}

	public void setActions(Object actions) {
		this.actions = actions;
	}

	public boolean isExpired() {
		return expired;
	}

	public void setExpired(boolean expired) {
		this.expired = expired;
	}

	/** True once the session's job log has been parsed (condensed) by log maintenance. */
	public boolean isLogParsed() {
		return logParsed;
	}

	/**
	 * Takes no argument and only sets the flag to true; nothing in this class clears it.
	 */
	public void setLogParsed() {
		this.logParsed = true;
	}
}
