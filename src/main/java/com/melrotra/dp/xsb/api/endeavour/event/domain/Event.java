/*
 * A plain mutable bean holding an incoming event, with the same twenty-three fields as
 * EventDetailResource but no links. Nothing here validates or defaults a value, so every field
 * stays null until its setter runs.
 */
package com.melrotra.dp.xsb.api.endeavour.event.domain;

/**
 * An event as a client sends it: the event time is milliseconds since the epoch.
 */
public class Event {

	/**
	 * Kept apart from eventId; neither value is derived from the other.
	 */
	private String id;
	private String eventId;
	private String name;
	/**
	 * A boxed Long, so an event sent without a time keeps null rather than 0.
	 */
	private Long eventTime;
	private String category;
	private String type;
	private String sessionId;
	private String threadId;
	private String policyId;
	/**
	 * Boxed as well; calling code that unboxes an unset priority throws NullPointerException.
	 */
	private Long priority;
	/**
	 * The three job numbers are stored independently, and nothing checks that the task and session
	 * belong to the job.
	 */
	private Long jobId;
	private Long jobsessionTaskId;
	private Long jobsessionId;
	private String operation;
	private String status;
	private String module;
	private String user;
	private String server;
	private String host;
	private String source;
	private String target;
	private String info;
	/**
	 * Kept as text, so a numeric code is not parsed or range-checked here.
	 */
	private String rc;

	public String getId() {
		return id;
	}

	public void setId(String id) {
		this.id = id;
	}

	public String getEventId() {
		return eventId;
	}

	public void setEventId(String eventId) {
		this.eventId = eventId;
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	/**
	 * Returns the stored Long unchanged; no conversion to or from another time unit happens in
	 * this class.
	 */
	public Long getEventTime() {
		return eventTime;
	}

	/**
	 * Accepts any value, including null and negatives.
	 */
	public void setEventTime(Long eventTime) {
		this.eventTime = eventTime;
	}

	public String getCategory() {
		return category;
	}

	public void setCategory(String category) {
		this.category = category;
	}

	public String getType() {
		return type;
	}

	public void setType(String type) {
		this.type = type;
	}

	public String getSessionId() {
		return sessionId;
	}

	public void setSessionId(String sessionId) {
		this.sessionId = sessionId;
	}

	public String getThreadId() {
		return threadId;
	}

	public void setThreadId(String threadId) {
		this.threadId = threadId;
	}

	public String getPolicyId() {
		return policyId;
	}

	public void setPolicyId(String policyId) {
		this.policyId = policyId;
	}

	public Long getPriority() {
		return priority;
	}

	public void setPriority(Long priority) {
		this.priority = priority;
	}

	public Long getJobId() {
		return jobId;
	}

	public void setJobId(Long jobId) {
		this.jobId = jobId;
	}

	public Long getJobsessionTaskId() {
		return jobsessionTaskId;
	}

	public void setJobsessionTaskId(Long jobsessionTaskId) {
		this.jobsessionTaskId = jobsessionTaskId;
	}

	public Long getJobsessionId() {
		return jobsessionId;
	}

	public void setJobsessionId(Long jobsessionId) {
		this.jobsessionId = jobsessionId;
	}

	public String getOperation() {
		return operation;
	}

	public void setOperation(String operation) {
		this.operation = operation;
	}

	public String getStatus() {
		return status;
	}

	public void setStatus(String status) {
		this.status = status;
	}

	public String getModule() {
		return module;
	}

	public void setModule(String module) {
		this.module = module;
	}

	public String getUser() {
		return user;
	}

	public void setUser(String user) {
		this.user = user;
	}

	public String getServer() {
		return server;
	}

	public void setServer(String server) {
		this.server = server;
	}

	public String getHost() {
		return host;
	}

	public void setHost(String host) {
		this.host = host;
	}

	public String getSource() {
		return source;
	}

	public void setSource(String source) {
		this.source = source;
	}

	public String getTarget() {
		return target;
	}

	public void setTarget(String target) {
		this.target = target;
	}

	public String getInfo() {
		return info;
	}

	public void setInfo(String info) {
		this.info = info;
	}

	public String getRc() {
		return rc;
	}

	public void setRc(String rc) {
		this.rc = rc;
	}
}
