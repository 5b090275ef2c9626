/*
 * Holds one log entry as a plain bean of 28 fields with getters and setters and no base class, so
 * it carries no links. The fields cover the entry's identity and time, its job linkage, the
 * message with its name, id, parameters and language type, the context identifiers, and the user
 * and requester. Each field is a wrapper or reference type, so any field that is never set reads
 * null, and no setter validates or copies what it is given.
 */
package com.melrotra.dp.xsb.api.endeavour.log.domain;

import java.util.List;

/**
 * A log entry as a client sends it: the log time is milliseconds since the epoch.
 */
public class Log {

	private String logId;
	private String name;
	/**
	 * Boxed, so an entry may have no time at all, and null is distinct from 0, which is the epoch
	 * itself.
	 */
	private Long logTime;
	private String category;
	private String type;
	private String status;
	/**
	 * The job identifiers are numeric, while sessionId, threadId, policyId and resourceId below
	 * are text, and this class does not relate jobsessionId to sessionId.
	 */
	private Long jobsessionId;
	private Long jobId;
	private Long jobsessionTaskId;
	private String modName;
	private String message;
	private String messageName;
	private String messageId;
	private String detail;
	/**
	 * Parameters can be of any type, and nothing checks that their number or order fits message,
	 * messageName or messageId.
	 */
	private List<Object> messageParams;
	/**
	 * A free string with no check against any set of language types.
	 */
	private String messageLangType;
	private String sessionId;
	private String threadId;
	private String policyId;
	private String resourceId;
	/**
	 * Properties are kept as a single string rather than a map, so any structure must be encoded
	 * into text by whoever sets it.
	 */
	private String properties;
	private String operation;
	private String description;
	/**
	 * The user name, the numeric userId and the groups are set separately, and no check keeps them
	 * consistent with each other.
	 */
	private String user;
	private Long userId;
	private List<String> groups;
	private String info;
	/**
	 * Stored as plain text, with no check of the address format.
	 */
	private String requesterIp;

	public String getLogId() {
		return logId;
	}

	public void setLogId(String logId) {
		this.logId = logId;
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public Long getLogTime() {
		return logTime;
	}

	public void setLogTime(Long logTime) {
		this.logTime = logTime;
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

	public String getStatus() {
		return status;
	}

	public void setStatus(String status) {
		this.status = status;
	}

	public Long getJobsessionId() {
		return jobsessionId;
	}

	public void setJobsessionId(Long jobsessionId) {
		this.jobsessionId = jobsessionId;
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

	public String getModName() {
		return modName;
	}

	public void setModName(String modName) {
		this.modName = modName;
	}

	public String getMessage() {
		return message;
	}

	public void setMessage(String message) {
		this.message = message;
	}

	public String getMessageName() {
		return messageName;
	}

	public void setMessageName(String messageName) {
		this.messageName = messageName;
	}

	public String getMessageId() {
		return messageId;
	}

	public void setMessageId(String messageId) {
		this.messageId = messageId;
	}

	public String getDetail() {
		return detail;
	}

	public void setDetail(String detail) {
		this.detail = detail;
	}

	public List<Object> getMessageParams() {
		return messageParams;
	}

	public void setMessageParams(List<Object> messageParams) {
		this.messageParams = messageParams;
	}

	public String getMessageLangType() {
		return messageLangType;
	}

	public void setMessageLangType(String messageLangType) {
		this.messageLangType = messageLangType;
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

	public String getResourceId() {
		return resourceId;
	}

	public void setResourceId(String resourceId) {
		this.resourceId = resourceId;
	}

	public String getProperties() {
		return properties;
	}

	public void setProperties(String properties) {
		this.properties = properties;
	}

	public String getOperation() {
		return operation;
	}

	public void setOperation(String operation) {
		this.operation = operation;
	}

	public String getDescription() {
		return description;
	}

	public void setDescription(String description) {
		this.description = description;
	}

	public String getUser() {
		return user;
	}

	public void setUser(String user) {
		this.user = user;
	}

	public Long getUserId() {
		return userId;
	}

	public void setUserId(Long userId) {
		this.userId = userId;
	}

	public List<String> getGroups() {
		return groups;
	}

	/**
	 * Keeps the given list itself, so later changes by the caller show in this entry.
	 */
	public void setGroups(List<String> groups) {
		this.groups = groups;
	}

	public String getInfo() {
		return info;
	}

	public void setInfo(String info) {
		this.info = info;
	}

	public String getRequesterIp() {
		return requesterIp;
	}

	public void setRequesterIp(String requesterIp) {
		this.requesterIp = requesterIp;
	}
}
