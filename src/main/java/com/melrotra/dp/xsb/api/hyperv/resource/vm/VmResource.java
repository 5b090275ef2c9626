/*
 * Holds one VM's state as a flat set of fields that a builder fills through setters and a response
 * reads back through getters. No setter checks or converts its argument, and every getter returns
 * its field as stored except getOnTimeInMilliseconds, which turns a null field into 0L. Most
 * fields are wrapper types, so a value that was not supplied stays null; enabledState is the one
 * primitive status field and reads 0 when unset. Array fields share the caller's array in both
 * directions, so neither side should change one after handing it over.
 */
package com.melrotra.dp.xsb.api.hyperv.resource.vm;

import com.melrotra.dp.xsb.api.commons.base.BaseResourceSupport;

/**
 * REST representation of a Hyper-V VM. Most WMI values are kept as raw codes, and times are epoch
 * milliseconds.
 */
public class VmResource extends BaseResourceSupport {
    /**
     * Final and without a setter, so every serialized VM reports the resource type "vm".
     */
    private final String resourceType = "vm";

    /**
     * Id of the Hyper-V host this VM was read from. It is set by the assembler, not taken from
     * WMI.
     */
    private String hypervId;
    /**
     * id, guid and instanceID are three independent strings; each has its own setter, and nothing
     * here derives one from another or checks that they match.
     */
    private String id;
    private String name;
    private String guid;                                 // Universal Unique Identifier

    /**
     * status is a free-text string, unlike the numeric state and status codes that follow; no
     * value is checked or mapped here.
     */
    private String status;
    /**
     * A primitive int, unlike the other status fields. It reads 0 when never set and can never be
     * null.
     */
    private int enabledState;
    /**
     * caption and description are free text, kept exactly as set.
     */
    private String caption;
    private String description;
    /**
     * Epoch milliseconds taken from a Date. Null means the source had no value.
     */
    private Long installDate;
    /**
     * Array fields are stored as passed in, so later changes to the caller's array show up here.
     */
    private Integer[] operationalStatus;
    /**
     * statusDescriptions is stored independently of operationalStatus, so nothing keeps the two
     * arrays the same length or in the same order.
     */
    private String[] statusDescriptions;
    /**
     * From here on the single-value codes are Integer wrappers, so a missing value stays null
     * instead of becoming 0 as enabledState does.
     */
    private Integer healthState;
    private String otherEnabledState;
    /**
     * requestedState, transitioningToState and enabledState are stored separately, and nothing
     * here keeps them in agreement, so a resource can report a requested state that differs from
     * its enabled state.
     */
    private Integer requestedState;
    private Integer enabledDefault;
    /**
     * Epoch milliseconds. Null means the source had no value.
     */
    private Long timeOfLastStateChange;
    private String creationClassName;
    private String primaryOwnerName;
    private String primaryOwnerContact;
    /**
     * Array fields may be null or empty as supplied; no getter puts an empty array in place of
     * null, so readers must handle both.
     */
    private String[] roles;
    private String nameFormat;
    /**
     * otherIdentifyingInfo and identifyingDescriptions are separate arrays, with no length check
     * between them.
     */
    private String[] otherIdentifyingInfo;
    private String[] identifyingDescriptions;
    /**
     * dedicated holds codes and otherDedicatedDescriptions holds free text; their lengths are not
     * checked against each other.
     */
    private Integer[] dedicated;
    private String[] otherDedicatedDescriptions;
    private Integer resetCapability;
    private Integer[] powerManagementCapabilities;
    /**
     * Held as a nullable Long, so an unset value stays null in the field itself.
     */
    private Long onTimeInMilliseconds;
    /**
     * Epoch milliseconds. Null means the source had no value.
     */
    private Long timeOfLastConfigurationChange;
    /**
     * processID is a nullable Integer, so a missing process id stays null rather than reading 0.
     */
    private Integer processID;
    private String instanceID;
    private Integer communicationStatus;
    private Integer detailedStatus;
    private Integer operatingStatus;
    private Integer primaryStatus;
    /**
     * The power links in VmResourceLinks.buildLinks are chosen from its int enabledState argument
     * alone, not from this array of allowed states.
     */
    private Integer[] availableRequestedStates;
    private Integer transitioningToState;
    /**
     * numberOfNumaNodes is a nullable count, so an unset value stays null rather than 0.
     */
    private Integer numberOfNumaNodes;


    /**
     * The five replication codes are independent nullable values; nothing here checks that mode,
     * state, health and the two type fields fit together.
     */
    private Integer replicationState;
    private Integer replicationHealth;
    private Integer replicationMode;
    private Integer failedOverReplicationType;
    private Integer lastReplicationType;
    /**
     * The three replication and backup times are epoch milliseconds, and null means the source had
     * no value.
     */
    private Long lastApplicationConsistentReplicationTime;
    private Long lastReplicationTime;
    private Long lastSuccessfulBackupTime;

    private Integer enhancedSessionModeState;

    /**
     * There is no matching setter, so the value cannot be changed from outside.
     */
    public String getResourceType() {
        return resourceType;
    }

    public String getHypervId() {
        return hypervId;
    }

    /**
     * Nothing else in this class fills hypervId, so a resource whose builder skips this setter
     * carries null.
     */
    public void setHypervId(String hypervId) {
        this.hypervId = hypervId;
    }

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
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
     * Returns 0 for a resource whose state was never set; passed to VmResourceLinks.buildLinks, 0
     * is not 3, so such a VM gets turnOff and shutdown links instead of start.
     */
    public int getEnabledState() {
        return enabledState;
    }

    /**
     * Takes a primitive int, so a caller that holds an Integer must unbox it and cannot pass null.
     */
    public void setEnabledState(int enabledState) {
        // Stores any int, including 3, other known codes or unknown ones, without a range check.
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

    /**
     * Returns the stored epoch milliseconds without conversion, or null; a caller that wants a
     * Date builds one from the long.
     */
    public Long getInstallDate() {
        return installDate;
    }

    public void setInstallDate(Long installDate) {
        this.installDate = installDate;
    }

    /**
     * Returns the stored array itself, not a copy, so writing to an element of the result changes
     * this resource as well.
     */
    public Integer[] getOperationalStatus() {
        return operationalStatus;
    }

    /**
     * Stores the given array itself rather than a copy.
     */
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

    public String getOtherEnabledState() {
        return otherEnabledState;
    }

    public void setOtherEnabledState(String otherEnabledState) {
        this.otherEnabledState = otherEnabledState;
    }

    public Integer getRequestedState() {
        return requestedState;
    }

    public void setRequestedState(Integer requestedState) {
        this.requestedState = requestedState;
    }

    public Integer getEnabledDefault() {
        return enabledDefault;
    }

    public void setEnabledDefault(Integer enabledDefault) {
        this.enabledDefault = enabledDefault;
    }

    public Long getTimeOfLastStateChange() {
        return timeOfLastStateChange;
    }

    public void setTimeOfLastStateChange(Long timeOfLastStateChange) {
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

    /**
     * Stores the caller's roles array by reference, as every array setter here does.
     */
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
     * Returns a primitive long although the field and the setter use Long, so null is never handed
     * out: a stored 5000L returns 5000 and a null field returns 0. A value that was never set and
     * a stored 0 both read 0 here.
     */
    public long getOnTimeInMilliseconds() {
        // The null check comes first because unboxing a null Long would throw
        // NullPointerException.
        return onTimeInMilliseconds == null ? 0L : onTimeInMilliseconds;
    }

    /**
     * Takes a Long, so null is accepted and stored.
     */
    public void setOnTimeInMilliseconds(Long onTimeInMilliseconds) {
        this.onTimeInMilliseconds = onTimeInMilliseconds;
    }

    public Long getTimeOfLastConfigurationChange() {
        return timeOfLastConfigurationChange;
    }

    public void setTimeOfLastConfigurationChange(Long timeOfLastConfigurationChange) {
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
     * Like the other array getters, returns the stored array rather than a copy.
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

    /**
     * Returns the nullable epoch-millisecond value as stored; unlike getOnTimeInMilliseconds, a
     * missing time comes back as null, not 0.
     */
    public Long getLastApplicationConsistentReplicationTime() {
        return lastApplicationConsistentReplicationTime;
    }

    public void setLastApplicationConsistentReplicationTime(Long lastApplicationConsistentReplicationTime) {
        this.lastApplicationConsistentReplicationTime = lastApplicationConsistentReplicationTime;
    }

    /**
     * Returns null when no replication time was supplied; no default is put in its place.
     */
    public Long getLastReplicationTime() {
        return lastReplicationTime;
    }

    public void setLastReplicationTime(Long lastReplicationTime) {
        this.lastReplicationTime = lastReplicationTime;
    }

    /**
     * Returns null when no backup time was supplied; no default is put in its place.
     */
    public Long getLastSuccessfulBackupTime() {
        return lastSuccessfulBackupTime;
    }

    public void setLastSuccessfulBackupTime(Long lastSuccessfulBackupTime) {
        this.lastSuccessfulBackupTime = lastSuccessfulBackupTime;
    }

    /**
     * Returned as the raw nullable code; no mapping to a named state is done here.
     */
    public Integer getEnhancedSessionModeState() {
        return enhancedSessionModeState;
    }

    public void setEnhancedSessionModeState(Integer enhancedSessionModeState) {
        this.enhancedSessionModeState = enhancedSessionModeState;
    }
}
