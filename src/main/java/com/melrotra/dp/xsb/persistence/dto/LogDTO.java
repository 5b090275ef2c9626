/*
 * Carries one log entry for storage and for query results, mapped to the store through Spring Data
 * annotations. The log name has no field of its own: getLogName and setLogName use the inherited
 * name. No value is derived from another here, so setting retention leaves expiresAt untouched and
 * callers set both.
 */
package com.melrotra.dp.xsb.persistence.dto;

import com.melrotra.dp.xsb.commons.Queueable;

import java.util.Date;
import java.util.List;

import org.springframework.data.annotation.Transient;
import org.springframework.data.mongodb.core.mapping.Field;

/**
 * One job log or access (audit) log entry. The base name is the log name. Job log entries expire
 * after retention days (expiresAt); page and total describe the query page the entry came from
 * and are not stored.
 */
public class LogDTO extends DTOBase implements Queueable {
	private Date logTime;
	private String modName;
	/**
	 * Ids are boxed Long, so null marks an unset id, unlike retention, which reads 0 when unset.
	 */
	private Long jobsessionId;
	private Long jobId;
	private Long jobsessionTaskId;
	private String resourceId;
	/**
	 * sessionId and threadId are strings, while jobsessionId is a Long; the two session ids are
	 * separate fields.
	 */
	private String sessionId;
	private String threadId;
	private String policyId;
	private String detail;
	private String message;
	private String messageId;
	private String messageName;
	private String messageLangType;
	/**
	 * Parameters for the message, kept as untyped objects in the caller's own list.
	 */
	private List<Object> messageParams;
	private String properties;
	private String category;
	/**
	 * Stored under the key level, so queries against the store must use level, not logLevel; a new
	 * object starts at 0 rather than null.
	 */
	@Field("level")
	private Integer logLevel = 0;
	private String logClass;
	private String operation;
	private String description;
	private String user;
	private Long userId;
	/**
	 * Kept as the caller's list, so later changes to that list show here.
	 */
	private List<String> groups;
	private String requesterIp;
	private String info;
	private String status;
	/**
	 * event, source and status are free strings; nothing here checks them against a fixed set.
	 */
	private String event;
	private String source;
	/**
	 * Primitive, so unset reads 0; a retention of 7 days still leaves expiresAt null until a
	 * caller sets it.
	 */
	private long retention;
	private Date expiresAt;
	@Transient
	private Integer page;
	@Transient
	private Long total;

	@Override
	public void setType(String type) {
		this.type = type;
	}

	public String getLogName() {
		// Same value as getName: setting either the log name or the name overwrites the other.
		return super.getName();
	}

	public void setLogName(String name) {
		super.setName(name);
	}

	/** The log category is the category under another name. */
	public void setLogCategory(String category) {
		// Writes the same field as setCategory, so whichever is called last wins.
		this.category = category;
	}

	public Date getLogTime() {
		return logTime;
	}

	/**
	 * Stored as passed, not copied, so changing the caller's Date later also changes this entry's
	 * time.
	 */
	public void setLogTime(Date logTime) {
		this.logTime = logTime;
	}

	public String getModName() {
		return modName;
	}

	public void setModName(String modName) {
		this.modName = modName;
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

	public String getResourceId() {
		return resourceId;
	}

	public void setResourceId(String resourceId) {
		this.resourceId = resourceId;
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

	public String getDetail() {
		return detail;
	}

	public void setDetail(String detail) {
		this.detail = detail;
	}

	public String getMessage() {
		return message;
	}

	public void setMessage(String message) {
		this.message = message;
	}

	public String getMessageId() {
		return messageId;
	}

	public void setMessageId(String messageId) {
		this.messageId = messageId;
	}

	public String getMessageName() {
		return messageName;
	}

	public void setMessageName(String messageName) {
		this.messageName = messageName;
	}

	public String getMessageLangType() {
		return messageLangType;
	}

	public void setMessageLangType(String messageLangType) {
		this.messageLangType = messageLangType;
	}

	public List<Object> getMessageParams() {
		return messageParams;
	}

	public void setMessageParams(List<Object> messageParams) {
		this.messageParams = messageParams;
	}

	public String getProperties() {
		return properties;
	}

	public void setProperties(String properties) {
		this.properties = properties;
	}

	public String getCategory() {
		return category;
	}

	public void setCategory(String category) {
		this.category = category;
	}

	public Integer getLogLevel() {
		return logLevel;
	}

	public void setLogLevel(Integer logLevel) {
		// Accepts null, which replaces the 0 default.
		this.logLevel = logLevel;
	}

	public String getLogClass() {
		return logClass;
	}

	public void setLogClass(String logClass) {
		this.logClass = logClass;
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

	public void setGroups(List<String> groups) {
		this.groups = groups;
	}

	public String getRequesterIp() {
		return requesterIp;
	}

	public void setRequesterIp(String requesterIp) {
		this.requesterIp = requesterIp;
	}

	public String getInfo() {
		return info;
	}

	public void setInfo(String info) {
		this.info = info;
	}

	public String getStatus() {
		return status;
	}

	public void setStatus(String status) {
		this.status = status;
	}

	public String getEvent() {
		return event;
	}

	public void setEvent(String event) {
		this.event = event;
	}

	public String getSource() {
		return source;
	}

	public void setSource(String source) {
		this.source = source;
	}

	public long getRetention() {
		return retention;
	}

	public void setRetention(long retention) {
		// No check on sign or range, and expiresAt is not recomputed.
		this.retention = retention;
	}

	public Date getExpiresAt() {
		return expiresAt;
	}

	public void setExpiresAt(Date expiresAt) {
		// Stored as passed, not copied, as with logTime.
		this.expiresAt = expiresAt;
	}

	public Integer getPage() {
		return page;
	}

	public void setPage(Integer page) {
		this.page = page;
	}

	public Long getTotal() {
		return total;
	}

	public void setTotal(Long total) {
		this.total = total;
	}
}
