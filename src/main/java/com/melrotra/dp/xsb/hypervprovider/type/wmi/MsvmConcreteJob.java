package com.melrotra.dp.xsb.hypervprovider.type.wmi;

import java.util.Date;

/**
 * Plain holder for one set of Msvm_ConcreteJob property values, built the same way as
 * MsvmComputerSystem. Every field is null until its setter runs, and nothing is validated or
 * converted. Equality is identity only, and there is no synchronization. A job object updated by
 * one thread while another polls it needs outside locking to be seen consistently.
 */
public class MsvmConcreteJob
{
    private String caption;
    private String description;
    private String elementName;
    /**
     * The Date fields hold mutable java.util.Date objects by reference, so changing a passed-in or
     * returned Date changes this object's value.
     */
    private Date installDate;
    /**
     * As in MsvmComputerSystem, the array fields store and return the caller's array itself, and
     * null and empty stay distinct.
     */
    private Integer[] operationalStatus;
    /**
     * Nothing ties this array's length or order to operationalStatus; each is set on its own.
     */
    private String[] statusDescriptions;
    private String status;
    private Integer healthState;
    private String jobStatus;
    private Date timeSubmitted;
    private Date scheduledStartTime;
    private Date startTime;
    private Date elapsedTime;
    private Integer jobRunTimes;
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
     * Stored as given with no range check, so values outside 0 to 100, and null, pass through
     * unchanged.
     */
    private Integer percentComplete;
    /**
     * Boolean rather than boolean, so null here means never set. An if statement on
     * getDeleteOnCompletion() throws NullPointerException in that case.
     */
    private Boolean deleteOnCompletion;
    /**
     * A job with no code set returns null, not 0. A test such as getErrorCode() == 0 therefore
     * throws NullPointerException when the property is unset.
     */
    private Integer errorCode;
    private String errorDescription;
    private String errorSummaryDescription;
    private Integer recoveryAction;
    private String otherRecoveryAction;
    /**
     * This class spells the accessors getInstanceId and setInstanceId, while MsvmComputerSystem
     * uses getInstanceID and setInstanceID. Mapping code must match each spelling exactly.
     */
    private String instanceId;
    private String name;
    /**
     * Held as a raw Integer. Nothing in this class maps it to named states, so callers compare
     * numeric codes and must handle null.
     */
    private Integer jobState;
    private Date timeOfLastStateChange;
    private Date timeBeforeRemoval;
    /**
     * Boolean rather than boolean, so null means never set. Unboxing it directly in a condition
     * throws NullPointerException.
     */
    private Boolean cancellable;

    /**
     * Gets the value of the caption property.
     * 
     * @return
     *     possible object is
     *     {@link String }
     *     
     */
    public String getCaption() {
        return caption;
    }

    /**
     * Sets the value of the caption property.
     * 
     * @param value
     *     allowed object is
     *     {@link String }
     *     
     */
    public void setCaption(String value) {
        this.caption = value;
    }

    /**
     * Gets the value of the description property.
     * 
     * @return
     *     possible object is
     *     {@link String }
     *     
     */
    public String getDescription() {
        return description;
    }

    /**
     * Sets the value of the description property.
     * 
     * @param value
     *     allowed object is
     *     {@link String }
     *     
     */
    public void setDescription(String value) {
        this.description = value;
    }

    /**
     * Gets the value of the elementName property.
     * 
     * @return
     *     possible object is
     *     {@link String }
     *     
     */
    public String getElementName() {
        return elementName;
    }

    /**
     * Sets the value of the elementName property.
     * 
     * @param value
     *     allowed object is
     *     {@link String }
     *     
     */
    public void setElementName(String value) {
        this.elementName = value;
    }

    /**
     * Gets the value of the installDate property.
     * 
     * @return
     *     possible object is
     *     {@link Date }
     *     
     */
    public Date getInstallDate() {
        return installDate;
    }

    /**
     * Sets the value of the installDate property.
     * 
     * @param value
     *     allowed object is
     *     {@link Date }
     *     
     */
    public void setInstallDate(Date value) {
        this.installDate = value;
    }

    /**
     * Gets the value of the operationalStatus property.
     * 
     * @return
     *     possible object is
     *     {@link Integer[] }
     *     
     */
    public Integer[] getOperationalStatus() {
        // Returns the stored array, not a copy, so writes through the result change this object.
        return operationalStatus;
    }

    /**
     * Sets the value of the operationalStatus property.
     * 
     * @param value
     *     allowed object is
     *     {@link Integer[] }
     *     
     */
    public void setOperationalStatus(Integer[] value) {
        // Keeps the caller's reference, so later writes to that array show through this object.
        this.operationalStatus = value;
    }

    /**
     * Gets the value of the statusDescriptions property.
     * 
     * @return
     *     possible object is
     *     {@link String[] }
     *     
     */
    public String[] getStatusDescriptions() {
        return statusDescriptions;
    }

    /**
     * Sets the value of the statusDescriptions property.
     * 
     * @param value
     *     allowed object is
     *     {@link String[] }
     *     
     */
    public void setStatusDescriptions(String[] value) {
        this.statusDescriptions = value;
    }

    /**
     * Gets the value of the status property.
     * 
     * @return
     *     possible object is
     *     {@link String }
     *     
     */
    public String getStatus() {
        return status;
    }

    /**
     * Sets the value of the status property.
     * 
     * @param value
     *     allowed object is
     *     {@link String }
     *     
     */
    public void setStatus(String value) {
        this.status = value;
    }

    /**
     * Gets the value of the healthState property.
     * 
     * @return
     *     possible object is
     *     {@link Integer }
     *     
     */
    public Integer getHealthState() {
        return healthState;
    }

    /**
     * Sets the value of the healthState property.
     * 
     * @param value
     *     allowed object is
     *     {@link Integer }
     *     
     */
    public void setHealthState(Integer value) {
        this.healthState = value;
    }

    /**
     * Gets the value of the jobStatus property.
     * 
     * @return
     *     possible object is
     *     {@link String }
     *     
     */
    public String getJobStatus() {
        return jobStatus;
    }

    /**
     * Sets the value of the jobStatus property.
     * 
     * @param value
     *     allowed object is
     *     {@link String }
     *     
     */
    public void setJobStatus(String value) {
        this.jobStatus = value;
    }

    /**
     * Gets the value of the timeSubmitted property.
     * 
     * @return
     *     possible object is
     *     {@link Date }
     *     
     */
    public Date getTimeSubmitted() {
        return timeSubmitted;
    }

    /**
     * Sets the value of the timeSubmitted property.
     * 
     * @param value
     *     allowed object is
     *     {@link Date }
     *     
     */
    public void setTimeSubmitted(Date value) {
        this.timeSubmitted = value;
    }

    /**
     * Gets the value of the scheduledStartTime property.
     * 
     * @return
     *     possible object is
     *     {@link Date }
     *     
     */
    public Date getScheduledStartTime() {
        return scheduledStartTime;
    }

    /**
     * Sets the value of the scheduledStartTime property.
     * 
     * @param value
     *     allowed object is
     *     {@link Date }
     *     
     */
    public void setScheduledStartTime(Date value) {
        this.scheduledStartTime = value;
    }

    /**
     * Gets the value of the startTime property.
     * 
     * @return
     *     possible object is
     *     {@link Date }
     *     
     */
    public Date getStartTime() {
        return startTime;
    }

    /**
     * Sets the value of the startTime property.
     * 
     * @param value
     *     allowed object is
     *     {@link Date }
     *     
     */
    public void setStartTime(Date value) {
        this.startTime = value;
    }

    /**
     * Gets the value of the elapsedTime property.
     * 
     * @return
     *     possible object is
     *     {@link Date }
     *     
     */
    public Date getElapsedTime() {
        return elapsedTime;
    }

    /**
     * Sets the value of the elapsedTime property.
     * 
     * @param value
     *     allowed object is
     *     {@link Date }
     *     
     */
    public void setElapsedTime(Date value) {
        this.elapsedTime = value;
    }

    /**
     * Gets the value of the jobRunTimes property.
     * 
     * @return
     *     possible object is
     *     {@link Integer }
     *     
     */
    public Integer getJobRunTimes() {
        return jobRunTimes;
    }

    /**
     * Sets the value of the jobRunTimes property.
     * 
     * @param value
     *     allowed object is
     *     {@link Integer }
     *     
     */
    public void setJobRunTimes(Integer value) {
        this.jobRunTimes = value;
    }

    /**
     * Gets the value of the runMonth property.
     * 
     * @return
     *     possible object is
     *     {@link Integer }
     *     
     */
    public Integer getRunMonth() {
        return runMonth;
    }

    /**
     * Sets the value of the runMonth property.
     * 
     * @param value
     *     allowed object is
     *     {@link Integer }
     *     
     */
    public void setRunMonth(Integer value) {
        this.runMonth = value;
    }

    /**
     * Gets the value of the runDay property.
     * 
     * @return
     *     possible object is
     *     {@link Integer }
     *     
     */
    public Integer getRunDay() {
        return runDay;
    }

    /**
     * Sets the value of the runDay property.
     * 
     * @param value
     *     allowed object is
     *     {@link Integer }
     *     
     */
    public void setRunDay(Integer value) {
        this.runDay = value;
    }

    /**
     * Gets the value of the runDayOfWeek property.
     * 
     * @return
     *     possible object is
     *     {@link Integer }
     *     
     */
    public Integer getRunDayOfWeek() {
        return runDayOfWeek;
    }

    /**
     * Sets the value of the runDayOfWeek property.
     * 
     * @param value
     *     allowed object is
     *     {@link Integer }
     *     
     */
    public void setRunDayOfWeek(Integer value) {
        this.runDayOfWeek = value;
    }

    /**
     * Gets the value of the runStartInterval property.
     * 
     * @return
     *     possible object is
     *     {@link Date }
     *     
     */
    public Date getRunStartInterval() {
        return runStartInterval;
    }

    /**
     * Sets the value of the runStartInterval property.
     * 
     * @param value
     *     allowed object is
     *     {@link Date }
     *     
     */
    public void setRunStartInterval(Date value) {
        this.runStartInterval = value;
    }

    /**
     * Gets the value of the localOrUtcTime property.
     * 
     * @return
     *     possible object is
     *     {@link Integer }
     *     
     */
    public Integer getLocalOrUtcTime() {
        return localOrUtcTime;
    }

    /**
     * Sets the value of the localOrUtcTime property.
     * 
     * @param value
     *     allowed object is
     *     {@link Integer }
     *     
     */
    public void setLocalOrUtcTime(Integer value) {
        this.localOrUtcTime = value;
    }

    /**
     * Gets the value of the untilTime property.
     * 
     * @return
     *     possible object is
     *     {@link Date }
     *     
     */
    public Date getUntilTime() {
        return untilTime;
    }

    /**
     * Sets the value of the untilTime property.
     * 
     * @param value
     *     allowed object is
     *     {@link Date }
     *     
     */
    public void setUntilTime(Date value) {
        this.untilTime = value;
    }

    /**
     * Gets the value of the notify property.
     * 
     * @return
     *     possible object is
     *     {@link String }
     *     
     */
    public String getNotify() {
        return notify;
    }

    /**
     * Sets the value of the notify property.
     * 
     * @param value
     *     allowed object is
     *     {@link String }
     *     
     */
    public void setNotify(String value) {
        this.notify = value;
    }

    /**
     * Gets the value of the owner property.
     * 
     * @return
     *     possible object is
     *     {@link String }
     *     
     */
    public String getOwner() {
        return owner;
    }

    /**
     * Sets the value of the owner property.
     * 
     * @param value
     *     allowed object is
     *     {@link String }
     *     
     */
    public void setOwner(String value) {
        this.owner = value;
    }

    /**
     * Gets the value of the priority property.
     * 
     * @return
     *     possible object is
     *     {@link Integer }
     *     
     */
    public Integer getPriority() {
        return priority;
    }

    /**
     * Sets the value of the priority property.
     * 
     * @param value
     *     allowed object is
     *     {@link Integer }
     *     
     */
    public void setPriority(Integer value) {
        this.priority = value;
    }

    /**
     * Gets the value of the percentComplete property.
     * 
     * @return
     *     possible object is
     *     {@link Integer }
     *     
     */
    public Integer getPercentComplete() {
        // Returns null when unset, so progress arithmetic such as getPercentComplete() / 100.0
        // needs a null check first.
        return percentComplete;
    }

    /**
     * Sets the value of the percentComplete property.
     * 
     * @param value
     *     allowed object is
     *     {@link Integer }
     *     
     */
    public void setPercentComplete(Integer value) {
        this.percentComplete = value;
    }

    /**
     * Gets the value of the deleteOnCompletion property.
     * 
     * @return
     *     possible object is
     *     {@link Boolean }
     *     
     */
    public Boolean getDeleteOnCompletion() {
        // Boolean.TRUE.equals(getDeleteOnCompletion()) tests the flag without unboxing and treats
        // null as false.
        return deleteOnCompletion;
    }

    /**
     * Sets the value of the deleteOnCompletion property.
     * 
     * @param value
     *     allowed object is
     *     {@link Boolean }
     *     
     */
    public void setDeleteOnCompletion(Boolean value) {
        this.deleteOnCompletion = value;
    }

    /**
     * Gets the value of the errorCode property.
     * 
     * @return
     *     possible object is
     *     {@link Integer }
     *     
     */
    public Integer getErrorCode() {
        return errorCode;
    }

    /**
     * Sets the value of the errorCode property.
     * 
     * @param value
     *     allowed object is
     *     {@link Integer }
     *     
     */
    public void setErrorCode(Integer value) {
        this.errorCode = value;
    }

    /**
     * Gets the value of the errorDescription property.
     * 
     * @return
     *     possible object is
     *     {@link String }
     *     
     */
    public String getErrorDescription() {
        return errorDescription;
    }

    /**
     * Sets the value of the errorDescription property.
     * 
     * @param value
     *     allowed object is
     *     {@link String }
     *     
     */
    public void setErrorDescription(String value) {
        this.errorDescription = value;
    }

    /**
     * Gets the value of the errorSummaryDescription property.
     * 
     * @return
     *     possible object is
     *     {@link String }
     *     
     */
    public String getErrorSummaryDescription() {
        return errorSummaryDescription;
    }

    /**
     * Sets the value of the errorSummaryDescription property.
     * 
     * @param value
     *     allowed object is
     *     {@link String }
     *     
     */
    public void setErrorSummaryDescription(String value) {
        this.errorSummaryDescription = value;
    }

    /**
     * Gets the value of the recoveryAction property.
     * 
     * @return
     *     possible object is
     *     {@link Integer }
     *     
     */
    public Integer getRecoveryAction() {
        return recoveryAction;
    }

    /**
     * Sets the value of the recoveryAction property.
     * 
     * @param value
     *     allowed object is
     *     {@link Integer }
     *     
     */
    public void setRecoveryAction(Integer value) {
        this.recoveryAction = value;
    }

    /**
     * Gets the value of the otherRecoveryAction property.
     * 
     * @return
     *     possible object is
     *     {@link String }
     *     
     */
    public String getOtherRecoveryAction() {
        return otherRecoveryAction;
    }

    /**
     * Sets the value of the otherRecoveryAction property.
     * 
     * @param value
     *     allowed object is
     *     {@link String }
     *     
     */
    public void setOtherRecoveryAction(String value) {
        this.otherRecoveryAction = value;
    }

    /**
     * Gets the value of the instanceId property.
     * 
     * @return
     *     possible object is
     *     {@link String }
     *     
     */
    public String getInstanceId() {
        return instanceId;
    }

    /**
     * Sets the value of the instanceId property.
     * 
     * @param value
     *     allowed object is
     *     {@link String }
     *     
     */
    public void setInstanceId(String value) {
        this.instanceId = value;
    }

    /**
     * Gets the value of the name property.
     * 
     * @return
     *     possible object is
     *     {@link String }
     *     
     */
    public String getName() {
        return name;
    }

    /**
     * Sets the value of the name property.
     * 
     * @param value
     *     allowed object is
     *     {@link String }
     *     
     */
    public void setName(String value) {
        this.name = value;
    }

    /**
     * Gets the value of the jobState property.
     * 
     * @return
     *     possible object is
     *     {@link Integer }
     *     
     */
    public Integer getJobState() {
        return jobState;
    }

    /**
     * Sets the value of the jobState property.
     * 
     * @param value
     *     allowed object is
     *     {@link Integer }
     *     
     */
    public void setJobState(Integer value) {
        this.jobState = value;
    }

    /**
     * Gets the value of the timeOfLastStateChange property.
     * 
     * @return
     *     possible object is
     *     {@link Date }
     *     
     */
    public Date getTimeOfLastStateChange() {
        return timeOfLastStateChange;
    }

    /**
     * Sets the value of the timeOfLastStateChange property.
     * 
     * @param value
     *     allowed object is
     *     {@link Date }
     *     
     */
    public void setTimeOfLastStateChange(Date value) {
        this.timeOfLastStateChange = value;
    }

    /**
     * Gets the value of the timeBeforeRemoval property.
     * 
     * @return
     *     possible object is
     *     {@link Date }
     *     
     */
    public Date getTimeBeforeRemoval() {
        return timeBeforeRemoval;
    }

    /**
     * Sets the value of the timeBeforeRemoval property.
     * 
     * @param value
     *     allowed object is
     *     {@link Date }
     *     
     */
    public void setTimeBeforeRemoval(Date value) {
        this.timeBeforeRemoval = value;
    }

    /**
     * Gets the value of the cancellable property.
     * 
     * @return
     *     possible object is
     *     {@link Boolean }
     *     
     */
    public Boolean getCancellable() {
        // Boolean.TRUE.equals(getCancellable()) tests the flag without unboxing and treats null as
        // false.
        return cancellable;
    }

    /**
     * Sets the value of the cancellable property.
     * 
     * @param value
     *     allowed object is
     *     {@link Boolean }
     *     
     */
    public void setCancellable(Boolean value) {
        this.cancellable = value;
    }
}
