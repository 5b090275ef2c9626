/*
 * Carries the state of one Hyper-V job as private fields with getter and setter pairs that store
 * and return values unchanged, with no checks and no derived values. Every field has a reference
 * type, so an unset property reads as null, and no setter depends on another, so they may be
 * called in any order. Array and Date values are kept by reference, so the caller and this object
 * share them.
 */
package com.melrotra.dp.xsb.hypervprovider.type;

import java.util.Date;

public class HypervTaskState {

	/* Holds the state properties of a Hyper-V job
	 */

	private String caption;
	private String description;
	private String elementName;	
	private Date installDate;		
	/**
	 * Boxed elements, so entries may be null; the array itself is shared with whoever passed it to
	 * setOperationalStatus.
	 */
	private Integer operationalStatus[];

	/**
	 * Declared with the brackets on the type here but on the parameter name in
	 * setStatusDescriptions; both forms mean String[] in Java.
	 */
	private String[] statusDescriptions;
	private String status;
	private Integer healthState;
	private String jobStatus;
	/**
	 * Each Date field stores the caller's object; calling setTime on a Date passed in or handed
	 * back changes this job's stored time as well.
	 */
	private Date timeSubmitted;

	private Date scheduledStartTime;
	private Date startTime;
	/**
	 * elapsedTime is typed as Date like the point-in-time fields; this class converts nothing, so
	 * its meaning is set by the code that fills it.
	 */
	private Date elapsedTime;
	private Integer jobRunTimes;
	/**
	 * The run schedule fields here and below (month, day, day of week, local or UTC flag) are raw
	 * Integers with no range check, so values such as a month of 13, or null, are stored
	 * unchanged.
	 */
	private Integer runMonth;



	private Integer runDay;
	private Integer runDayOfWeek;
	private Date runStartInterval;
	private Integer localOrUtcTime;
	private Date untilTime;

	private String notify;
	private String owner;
	private Integer priority;
	/**
	 * No range check; any Integer, including values below 0 or above 100, or null, is stored.
	 */
	private Integer percentComplete;
	/**
	 * Its getter uses the get prefix, getDeleteOnCompletion(), as does getCancellable(), unlike
	 * the is-prefixed Boolean getters of HypervSnapshot; the result is null while unset, so
	 * unboxing it throws.
	 */
	private Boolean deleteOnCompletion;

	/**
	 * null means no code was ever set, which differs from an error code of 0; check for null
	 * before unboxing to int.
	 */
	private Integer errorCode;
	private String errorDescription;
	private String errorSummaryDescription;
	private Integer recoveryAction;
	private String otherRecoveryAction;

	private String instanceId;
	private String name;
	/**
	 * A raw Integer with no constants in this class; comparing two Integer values with == compares
	 * references, so use equals or intValue() instead.
	 */
	private Integer jobState;
	private Date timeOfLastStateChange;
	private Date timeBeforeRemoval;

	private Boolean cancellable;

	public String getCaption() {
		return caption;
	}
	public void setCaption(String caption) {
		this.caption = caption;
	}
	public String getDescription() {
		return description;
	}
	public void setDescription(String description) {
		this.description = description;
	}
	public String getElementName() {
		return elementName;
	}
	public void setElementName(String elementName) {
		this.elementName = elementName;
	}
	public Date getInstallDate() {
		return installDate;
	}
	public void setInstallDate(Date installDate) {
		this.installDate = installDate;
	}
	/**
	 * Returns the stored array itself, not a copy, or null when no array was set.
	 */
	public Integer[] getOperationalStatus() {
		return operationalStatus;
	}
	public void setOperationalStatus(Integer operationalStatus[]) {
		this.operationalStatus = operationalStatus;
	}
	public String[] getStatusDescriptions() {
		return statusDescriptions;
	}
	public void setStatusDescriptions(String statusDescriptions[]) {
		this.statusDescriptions = statusDescriptions;
	}
	public String getStatus() {
		return status;
	}
	public void setStatus(String status) {
		this.status = status;
	}
	public Integer getHealthState() {
		return healthState;
	}
	public void setHealthState(Integer healthState) {
		this.healthState = healthState;
	}
	public String getJobStatus() {
		return jobStatus;
	}
	public void setJobStatus(String jobStatus) {
		this.jobStatus = jobStatus;
	}
	public Date getTimeSubmitted() {
		return timeSubmitted;
	}
	public void setTimeSubmitted(Date timeSubmitted) {
		this.timeSubmitted = timeSubmitted;
	}
	public Date getScheduledStartTime() {
		return scheduledStartTime;
	}
	public void setScheduledStartTime(Date scheduledStartTime) {
		this.scheduledStartTime = scheduledStartTime;
	}
	public Date getStartTime() {
		return startTime;
	}
	public void setStartTime(Date startTime) {
		this.startTime = startTime;
	}
	public Date getElapsedTime() {
		return elapsedTime;
	}
	public void setElapsedTime(Date elapsedTime) {
		this.elapsedTime = elapsedTime;
	}
	public Integer getJobRunTimes() {
		return jobRunTimes;
	}
	public void setJobRunTimes(Integer jobRunTimes) {
		this.jobRunTimes = jobRunTimes;
	}
	public Integer getRunMonth() {
		return runMonth;
	}
	public void setRunMonth(Integer runMonth) {
		this.runMonth = runMonth;
	}
	public Integer getRunDay() {
		return runDay;
	}
	public void setRunDay(Integer runDay) {
		this.runDay = runDay;
	}
	public Integer getRunDayOfWeek() {
		return runDayOfWeek;
	}
	public void setRunDayOfWeek(Integer runDayOfWeek) {
		this.runDayOfWeek = runDayOfWeek;
	}
	public Date getRunStartInterval() {
		return runStartInterval;
	}
	public void setRunStartInterval(Date runStartInterval) {
		this.runStartInterval = runStartInterval;
	}
	public Integer getLocalOrUtcTime() {
		return localOrUtcTime;
	}
	public void setLocalOrUtcTime(Integer localOrUtcTime) {
		this.localOrUtcTime = localOrUtcTime;
	}
	public Date getUntilTime() {
		return untilTime;
	}
	public void setUntilTime(Date untilTime) {
		this.untilTime = untilTime;
	}
	public String getNotify() {
		return notify;
	}
	public void setNotify(String notify) {
		this.notify = notify;
	}
	public String getOwner() {
		return owner;
	}
	public void setOwner(String owner) {
		this.owner = owner;
	}
	public Integer getPriority() {
		return priority;
	}
	public void setPriority(Integer priority) {
		this.priority = priority;
	}
	
	public Integer getPercentComplete() {
		return percentComplete;
	}
	public void setPercentComplete(Integer percentComplete) {
		this.percentComplete = percentComplete;
	}
	public Boolean getDeleteOnCompletion() {
		return deleteOnCompletion;
	}
	public void setDeleteOnCompletion(Boolean deleteOnCompletion) {
		this.deleteOnCompletion = deleteOnCompletion;
	}
	public Integer getErrorCode() {
		return errorCode;
	}
	public void setErrorCode(Integer errorCode) {
		this.errorCode = errorCode;
	}
	public String getErrorDescription() {
		return errorDescription;
	}
	public void setErrorDescription(String errorDescription) {
		this.errorDescription = errorDescription;
	}
	public String getErrorSummaryDescription() {
		return errorSummaryDescription;
	}
	public void setErrorSummaryDescription(String errorSummaryDescription) {
		this.errorSummaryDescription = errorSummaryDescription;
	}
	public Integer getRecoveryAction() {
		return recoveryAction;
	}
	public void setRecoveryAction(Integer recoveryAction) {
		this.recoveryAction = recoveryAction;
	}
	public String getOtherRecoveryAction() {
		return otherRecoveryAction;
	}
	public void setOtherRecoveryAction(String otherRecoveryAction) {
		this.otherRecoveryAction = otherRecoveryAction;
	}
	public String getInstanceId() {
		return instanceId;
	}
	public void setInstanceId(String instanceId) {
		this.instanceId = instanceId;
	}
	public String getName() {
		return name;
	}
	public void setName(String name) {
		this.name = name;
	}

	public Integer getJobState() {
		return jobState;
	}
	public void setJobState(Integer jobState) {
		this.jobState = jobState;
	}
	public Date getTimeOfLastStateChange() {
		return timeOfLastStateChange;
	}
	public void setTimeOfLastStateChange(Date timeOfLastStateChange) {
		this.timeOfLastStateChange = timeOfLastStateChange;
	}
	public Date getTimeBeforeRemoval() {
		return timeBeforeRemoval;
	}
	public void setTimeBeforeRemoval(Date timeBeforeRemoval) {
		this.timeBeforeRemoval = timeBeforeRemoval;
	}
	public Boolean getCancellable() {
		return cancellable;
	}
	public void setCancellable(Boolean cancellable) {
		this.cancellable = cancellable;
	}	
}
