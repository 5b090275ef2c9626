/*
 * Mutable bean for one virtual machine, with a getter/setter pair per field and no logic beyond
 * storing values. Unlike HypervNetwork and HypervVmDisk it uses wrapper types (Integer, Long) for
 * numbers, so every unset numeric field is null rather than 0, which keeps an absent value apart
 * from a real zero code. The name, id and guid fields are set independently; nothing here derives
 * one from another or keeps them consistent. Date and array fields keep the caller's own
 * instances.
 */
package com.melrotra.dp.xsb.hypervprovider.type;

import java.util.Date;

/**
 * A virtual machine of a Hyper-V host as the API shows it: its id (the Msvm_ComputerSystem Name GUID), display name and state.
 */
public class HypervVm {

	/**
	 * Display name; set apart from id and guid, with no link kept among the three.
	 */
	private String name;
	private String id;
	/**
	 * Separate from id; both must be set if both are to be read, since neither is filled from the
	 * other.
	 */
	private String guid;
	/**
	 * Free-text status stored apart from the numeric enabledState; setting one does not update the
	 * other.
	 */
	private String status;
	/**
	 * Boxed Integer, so null means never set, distinct from a state code of 0.
	 */
	private Integer enabledState;
	private String caption;
	private String description;
	private Date installDate;
	/**
	 * Integer array in which both the array and each element may be null.
	 */
	private Integer[] operationalStatus;
	private String[] statusDescriptions;
	private Integer healthState;
	/**
	 * Null until set; holds the caller's Date instance rather than a copy.
	 */
	private Date timeOfLastStateChange;
	private String creationClassName;
	private String primaryOwnerName;
	private String primaryOwnerContact;
	private String[] roles;
	private String nameFormat;
	private String[] otherIdentifyingInfo;
	private String[] identifyingDescriptions;
	private Integer[] dedicated;
	private String[] otherDedicatedDescriptions;
	private Integer resetCapability;
	private Integer[] powerManagementCapabilities;
	/**
	 * Boxed Long; unboxing it to long while it is null throws NullPointerException.
	 */
	private Long onTimeInMilliseconds;
	private Date timeOfLastConfigurationChange;
	private Integer processID;
	private String instanceID;
	private Integer communicationStatus;
	private Integer detailedStatus;
	private Integer operatingStatus;
	private Integer primaryStatus;
	/**
	 * Array of state codes, kept by reference and null until set.
	 */
	private Integer[] availableRequestedStates;
	/**
	 * Boxed, so null is possible and must be checked before unboxing to int.
	 */
	private Integer transitioningToState;
	private Integer numberOfNumaNodes;
	private Integer replicationState;
	private Integer replicationHealth;
	private Integer replicationMode;
	private Integer failedOverReplicationType;
	private Integer lastReplicationType;
	/**
	 * The three replication and backup times are Dates that stay null until their setters run.
	 */
	private Date lastApplicationConsistentReplicationTime;
	private Date lastReplicationTime;
	private Date lastSuccessfulBackupTime;
	private Integer enhancedSessionModeState;

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public String getId() {
		return id;
	}

	public void setId(String id) {
		this.id = id;
	}

	public String getGuid() {
		return guid;
	}

	public void setGuid(String guid) {
		this.guid = guid;
	}

	public String getStatus() {
		return status;
	}

	public void setStatus(String status) {
		this.status = status;
	}

	/**
	 * Returns the boxed value; == between two Integers compares identity outside the small cached
	 * range, so compare with equals or unbox after a null check.
	 */
	public Integer getEnabledState() {
		return enabledState;
	}

	public void setEnabledState(Integer enabledState) {
		this.enabledState = enabledState;
	}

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

	public Date getInstallDate() {
		return installDate;
	}

	public void setInstallDate(Date installDate) {
		this.installDate = installDate;
	}

	/**
	 * Returns the stored array itself; its elements may be null and writes to it change this bean.
	 */
	public Integer[] getOperationalStatus() {
		return operationalStatus;
	}

	public void setOperationalStatus(Integer[] operationalStatus) {
		this.operationalStatus = operationalStatus;
	}

	public String[] getStatusDescriptions() {
		return statusDescriptions;
	}

	public void setStatusDescriptions(String[] statusDescriptions) {
		this.statusDescriptions = statusDescriptions;
	}

	public Integer getHealthState() {
		return healthState;
	}

	public void setHealthState(Integer healthState) {
		this.healthState = healthState;
	}

	public Date getTimeOfLastStateChange() {
		return timeOfLastStateChange;
	}

	public void setTimeOfLastStateChange(Date timeOfLastStateChange) {
		this.timeOfLastStateChange = timeOfLastStateChange;
	}

	public String getCreationClassName() {
		return creationClassName;
	}

	public void setCreationClassName(String creationClassName) {
		this.creationClassName = creationClassName;
	}

	public String getPrimaryOwnerName() {
		return primaryOwnerName;
	}

	public void setPrimaryOwnerName(String primaryOwnerName) {
		this.primaryOwnerName = primaryOwnerName;
	}

	public String getPrimaryOwnerContact() {
		return primaryOwnerContact;
	}

	public void setPrimaryOwnerContact(String primaryOwnerContact) {
		this.primaryOwnerContact = primaryOwnerContact;
	}

	public String[] getRoles() {
		return roles;
	}

	public void setRoles(String[] roles) {
		this.roles = roles;
	}

	public String getNameFormat() {
		return nameFormat;
	}

	public void setNameFormat(String nameFormat) {
		this.nameFormat = nameFormat;
	}

	public String[] getOtherIdentifyingInfo() {
		return otherIdentifyingInfo;
	}

	public void setOtherIdentifyingInfo(String[] otherIdentifyingInfo) {
		this.otherIdentifyingInfo = otherIdentifyingInfo;
	}

	public String[] getIdentifyingDescriptions() {
		return identifyingDescriptions;
	}

	public void setIdentifyingDescriptions(String[] identifyingDescriptions) {
		this.identifyingDescriptions = identifyingDescriptions;
	}

	public Integer[] getDedicated() {
		return dedicated;
	}

	public void setDedicated(Integer[] dedicated) {
		this.dedicated = dedicated;
	}

	public String[] getOtherDedicatedDescriptions() {
		return otherDedicatedDescriptions;
	}

	public void setOtherDedicatedDescriptions(String[] otherDedicatedDescriptions) {
		this.otherDedicatedDescriptions = otherDedicatedDescriptions;
	}

	public Integer getResetCapability() {
		return resetCapability;
	}

	public void setResetCapability(Integer resetCapability) {
		this.resetCapability = resetCapability;
	}

	public Integer[] getPowerManagementCapabilities() {
		return powerManagementCapabilities;
	}

	public void setPowerManagementCapabilities(Integer[] powerManagementCapabilities) {
		this.powerManagementCapabilities = powerManagementCapabilities;
	}

	/**
	 * May return null; assigning the result straight to a long throws NullPointerException in that
	 * case.
	 */
	public Long getOnTimeInMilliseconds() {
		return onTimeInMilliseconds;
	}

	public void setOnTimeInMilliseconds(Long onTimeInMilliseconds) {
		this.onTimeInMilliseconds = onTimeInMilliseconds;
	}

	public Date getTimeOfLastConfigurationChange() {
		return timeOfLastConfigurationChange;
	}

	public void setTimeOfLastConfigurationChange(Date timeOfLastConfigurationChange) {
		this.timeOfLastConfigurationChange = timeOfLastConfigurationChange;
	}

	public Integer getProcessID() {
		return processID;
	}

	public void setProcessID(Integer processID) {
		this.processID = processID;
	}

	public String getInstanceID() {
		return instanceID;
	}

	public void setInstanceID(String instanceID) {
		this.instanceID = instanceID;
	}

	public Integer getCommunicationStatus() {
		return communicationStatus;
	}

	public void setCommunicationStatus(Integer communicationStatus) {
		this.communicationStatus = communicationStatus;
	}

	public Integer getDetailedStatus() {
		return detailedStatus;
	}

	public void setDetailedStatus(Integer detailedStatus) {
		this.detailedStatus = detailedStatus;
	}

	public Integer getOperatingStatus() {
		return operatingStatus;
	}

	public void setOperatingStatus(Integer operatingStatus) {
		this.operatingStatus = operatingStatus;
	}

	public Integer getPrimaryStatus() {
		return primaryStatus;
	}

	public void setPrimaryStatus(Integer primaryStatus) {
		this.primaryStatus = primaryStatus;
	}

	/**
	 * Returns the array last set, not a copy, or null if setAvailableRequestedStates was never
	 * called.
	 */
	public Integer[] getAvailableRequestedStates() {
		return availableRequestedStates;
	}

	public void setAvailableRequestedStates(Integer[] availableRequestedStates) {
		this.availableRequestedStates = availableRequestedStates;
	}

	public Integer getTransitioningToState() {
		return transitioningToState;
	}

	public void setTransitioningToState(Integer transitioningToState) {
		this.transitioningToState = transitioningToState;
	}

	public Integer getNumberOfNumaNodes() {
		return numberOfNumaNodes;
	}

	public void setNumberOfNumaNodes(Integer numberOfNumaNodes) {
		this.numberOfNumaNodes = numberOfNumaNodes;
	}

	public Integer getReplicationState() {
		return replicationState;
	}

	public void setReplicationState(Integer replicationState) {
		this.replicationState = replicationState;
	}

	public Integer getReplicationHealth() {
		return replicationHealth;
	}

	public void setReplicationHealth(Integer replicationHealth) {
		this.replicationHealth = replicationHealth;
	}

	public Integer getReplicationMode() {
		return replicationMode;
	}

	public void setReplicationMode(Integer replicationMode) {
		this.replicationMode = replicationMode;
	}

	public Integer getFailedOverReplicationType() {
		return failedOverReplicationType;
	}

	public void setFailedOverReplicationType(Integer failedOverReplicationType) {
		this.failedOverReplicationType = failedOverReplicationType;
	}

	public Integer getLastReplicationType() {
		return lastReplicationType;
	}

	public void setLastReplicationType(Integer lastReplicationType) {
		this.lastReplicationType = lastReplicationType;
	}

	public Date getLastApplicationConsistentReplicationTime() {
		return lastApplicationConsistentReplicationTime;
	}

	public void setLastApplicationConsistentReplicationTime(Date lastApplicationConsistentReplicationTime) {
		this.lastApplicationConsistentReplicationTime = lastApplicationConsistentReplicationTime;
	}

	public Date getLastReplicationTime() {
		return lastReplicationTime;
	}

	public void setLastReplicationTime(Date lastReplicationTime) {
		this.lastReplicationTime = lastReplicationTime;
	}

	/**
	 * Returns the stored Date instance, so mutating it changes the value held here.
	 */
	public Date getLastSuccessfulBackupTime() {
		return lastSuccessfulBackupTime;
	}

	public void setLastSuccessfulBackupTime(Date lastSuccessfulBackupTime) {
		this.lastSuccessfulBackupTime = lastSuccessfulBackupTime;
	}

	/**
	 * Boxed Integer, null when never set.
	 */
	public Integer getEnhancedSessionModeState() {
		return enhancedSessionModeState;
	}

	public void setEnhancedSessionModeState(Integer enhancedSessionModeState) {
		this.enhancedSessionModeState = enhancedSessionModeState;
	}
}
