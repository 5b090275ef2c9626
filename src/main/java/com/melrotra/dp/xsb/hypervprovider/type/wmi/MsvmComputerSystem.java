package com.melrotra.dp.xsb.hypervprovider.type.wmi;

import java.util.Date;

/**
 * Plain holder for one set of Msvm_ComputerSystem property values. Every field starts null and
 * stays null until its setter runs, and no setter checks, trims or converts its argument. Boxed
 * types keep an unset property apart from zero or false. Unboxing a getter result such as
 * getEnabledState() into an int throws NullPointerException when that property was never set. The
 * class keeps Object's equals and hashCode, so two instances holding the same values are still
 * different keys in a HashMap or HashSet. No field is volatile or synchronized, so an instance
 * filled on one thread and read on another needs outside synchronization to be seen consistently.
 */
public class MsvmComputerSystem
{
    private String caption;
    private String description;
    private String elementName;
    /**
     * The Date fields hold mutable java.util.Date objects by reference. Calling setTime on a Date
     * passed to a setter or returned by a getter changes this object's value too.
     */
    private Date installDate;
    /**
     * The array fields keep whatever array the setter received, null or empty included, and the
     * getters return that same array. Writing into it through the caller's reference or through a
     * getter result changes what this object holds.
     */
    private Integer[] operationalStatus;
    /**
     * Nothing ties this array's length or order to operationalStatus; each is set on its own.
     */
    private String[] statusDescriptions;
    private String status;
    private Integer healthState;
    private Integer enabledState;
    private String otherEnabledState;
    private Integer requestedState;
    private Integer enabledDefault;
    private Date timeOfLastStateChange;
    private String creationClassName;
    private String name;
    private String primaryOwnerName;
    private String primaryOwnerContact;
    private String[] roles;
    private String nameFormat;
    /**
     * Set independently of identifyingDescriptions; no length match between the two is enforced
     * here.
     */
    private String[] otherIdentifyingInfo;
    private String[] identifyingDescriptions;
    private Integer[] dedicated;
    /**
     * Set independently of dedicated; no length match between the two is enforced here.
     */
    private String[] otherDedicatedDescriptions;
    private Integer resetCapability;
    private Integer[] powerManagementCapabilities;
    /**
     * Held as Long rather than Integer because a millisecond count passes Integer.MAX_VALUE
     * (2,147,483,647) after about 24.8 days, for example 30 days is 2,592,000,000 ms.
     */
    private Long onTimeInMilliseconds;
    private Date timeOfLastConfigurationChange;
    private Integer processID;
    /**
     * This class spells the accessors getInstanceID and setInstanceID, while MsvmConcreteJob uses
     * getInstanceId and setInstanceId. Code that maps either class by property name must use each
     * class's own spelling.
     */
    private String instanceID;
    private Integer communicationStatus;
    private Integer detailedStatus;
    private Integer operatingStatus;
    private Integer primaryStatus;
    private Integer[] availableRequestedStates;
    private Integer transitioningToState;
    private Integer numberOfNumaNodes;
    private Integer replicationState;
    private Integer replicationHealth;
    private Integer replicationMode;
    private Integer failedOverReplicationType;
    private Integer lastReplicationType;
    private Date lastApplicationConsistentReplicationTime;
    private Date lastReplicationTime;
    private Date lastSuccessfulBackupTime;
    private Integer enhancedSessionModeState;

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
        // Returns the stored array itself, not a copy. Null means the property was never set,
        // while an empty array means it was set as empty.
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
     * Gets the value of the enabledState property.
     * 
     * @return
     *     possible object is
     *     {@link Integer }
     *     
     */
    public Integer getEnabledState() {
        return enabledState;
    }

    /**
     * Sets the value of the enabledState property.
     * 
     * @param value
     *     allowed object is
     *     {@link Integer }
     *     
     */
    public void setEnabledState(Integer value) {
        this.enabledState = value;
    }

    /**
     * Gets the value of the otherEnabledState property.
     * 
     * @return
     *     possible object is
     *     {@link String }
     *     
     */
    public String getOtherEnabledState() {
        return otherEnabledState;
    }

    /**
     * Sets the value of the otherEnabledState property.
     * 
     * @param value
     *     allowed object is
     *     {@link String }
     *     
     */
    public void setOtherEnabledState(String value) {
        this.otherEnabledState = value;
    }

    /**
     * Gets the value of the requestedState property.
     * 
     * @return
     *     possible object is
     *     {@link Integer }
     *     
     */
    public Integer getRequestedState() {
        return requestedState;
    }

    /**
     * Sets the value of the requestedState property.
     * 
     * @param value
     *     allowed object is
     *     {@link Integer }
     *     
     */
    public void setRequestedState(Integer value) {
        this.requestedState = value;
    }

    /**
     * Gets the value of the enabledDefault property.
     * 
     * @return
     *     possible object is
     *     {@link Integer }
     *     
     */
    public Integer getEnabledDefault() {
        return enabledDefault;
    }

    /**
     * Sets the value of the enabledDefault property.
     * 
     * @param value
     *     allowed object is
     *     {@link Integer }
     *     
     */
    public void setEnabledDefault(Integer value) {
        this.enabledDefault = value;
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
     * Gets the value of the creationClassName property.
     * 
     * @return
     *     possible object is
     *     {@link String }
     *     
     */
    public String getCreationClassName() {
        return creationClassName;
    }

    /**
     * Sets the value of the creationClassName property.
     * 
     * @param value
     *     allowed object is
     *     {@link String }
     *     
     */
    public void setCreationClassName(String value) {
        this.creationClassName = value;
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
     * Gets the value of the primaryOwnerName property.
     * 
     * @return
     *     possible object is
     *     {@link String }
     *     
     */
    public String getPrimaryOwnerName() {
        return primaryOwnerName;
    }

    /**
     * Sets the value of the primaryOwnerName property.
     * 
     * @param value
     *     allowed object is
     *     {@link String }
     *     
     */
    public void setPrimaryOwnerName(String value) {
        this.primaryOwnerName = value;
    }

    /**
     * Gets the value of the primaryOwnerContact property.
     * 
     * @return
     *     possible object is
     *     {@link String }
     *     
     */
    public String getPrimaryOwnerContact() {
        return primaryOwnerContact;
    }

    /**
     * Sets the value of the primaryOwnerContact property.
     * 
     * @param value
     *     allowed object is
     *     {@link String }
     *     
     */
    public void setPrimaryOwnerContact(String value) {
        this.primaryOwnerContact = value;
    }

    /**
     * Gets the value of the roles property.
     * 
     * @return
     *     possible object is
     *     {@link String[] }
     *     
     */
    public String[] getRoles() {
        return roles;
    }

    /**
     * Sets the value of the roles property.
     * 
     * @param value
     *     allowed object is
     *     {@link String[] }
     *     
     */
    public void setRoles(String[] value) {
        this.roles = value;
    }

    /**
     * Gets the value of the nameFormat property.
     * 
     * @return
     *     possible object is
     *     {@link String }
     *     
     */
    public String getNameFormat() {
        return nameFormat;
    }

    /**
     * Sets the value of the nameFormat property.
     * 
     * @param value
     *     allowed object is
     *     {@link String }
     *     
     */
    public void setNameFormat(String value) {
        this.nameFormat = value;
    }

    /**
     * Gets the value of the otherIdentifyingInfo property.
     * 
     * @return
     *     possible object is
     *     {@link String[] }
     *     
     */
    public String[] getOtherIdentifyingInfo() {
        return otherIdentifyingInfo;
    }

    /**
     * Sets the value of the otherIdentifyingInfo property.
     * 
     * @param value
     *     allowed object is
     *     {@link String[] }
     *     
     */
    public void setOtherIdentifyingInfo(String[] value) {
        this.otherIdentifyingInfo = value;
    }

    /**
     * Gets the value of the identifyingDescriptions property.
     * 
     * @return
     *     possible object is
     *     {@link String[] }
     *     
     */
    public String[] getIdentifyingDescriptions() {
        return identifyingDescriptions;
    }

    /**
     * Sets the value of the identifyingDescriptions property.
     * 
     * @param value
     *     allowed object is
     *     {@link String[] }
     *     
     */
    public void setIdentifyingDescriptions(String[] value) {
        this.identifyingDescriptions = value;
    }

    /**
     * Gets the value of the dedicated property.
     * 
     * @return
     *     possible object is
     *     {@link Integer[] }
     *     
     */
    public Integer[] getDedicated() {
        return dedicated;
    }

    /**
     * Sets the value of the dedicated property.
     * 
     * @param value
     *     allowed object is
     *     {@link Integer[] }
     *     
     */
    public void setDedicated(Integer[] value) {
        this.dedicated = value;
    }

    /**
     * Gets the value of the otherDedicatedDescriptions property.
     * 
     * @return
     *     possible object is
     *     {@link String[] }
     *     
     */
    public String[] getOtherDedicatedDescriptions() {
        return otherDedicatedDescriptions;
    }

    /**
     * Sets the value of the otherDedicatedDescriptions property.
     * 
     * @param value
     *     allowed object is
     *     {@link String[] }
     *     
     */
    public void setOtherDedicatedDescriptions(String[] value) {
        this.otherDedicatedDescriptions = value;
    }

    /**
     * Gets the value of the resetCapability property.
     * 
     * @return
     *     possible object is
     *     {@link Integer }
     *     
     */
    public Integer getResetCapability() {
        return resetCapability;
    }

    /**
     * Sets the value of the resetCapability property.
     * 
     * @param value
     *     allowed object is
     *     {@link Integer }
     *     
     */
    public void setResetCapability(Integer value) {
        this.resetCapability = value;
    }

    /**
     * Gets the value of the powerManagementCapabilities property.
     * 
     * @return
     *     possible object is
     *     {@link Integer[] }
     *     
     */
    public Integer[] getPowerManagementCapabilities() {
        return powerManagementCapabilities;
    }

    /**
     * Sets the value of the powerManagementCapabilities property.
     * 
     * @param value
     *     allowed object is
     *     {@link Integer[] }
     *     
     */
    public void setPowerManagementCapabilities(Integer[] value) {
        this.powerManagementCapabilities = value;
    }

    /**
     * Gets the value of the onTimeInMilliseconds property.
     * 
     * @return
     *     possible object is
     *     {@link Long }
     *     
     */
    public Long getOnTimeInMilliseconds() {
        // Returns null rather than 0 when unset, so unboxing into a long needs a null check first.
        return onTimeInMilliseconds;
    }

    /**
     * Sets the value of the onTimeInMilliseconds property.
     * 
     * @param value
     *     allowed object is
     *     {@link Long }
     *     
     */
    public void setOnTimeInMilliseconds(Long value) {
        this.onTimeInMilliseconds = value;
    }

    /**
     * Gets the value of the timeOfLastConfigurationChange property.
     * 
     * @return
     *     possible object is
     *     {@link Date }
     *     
     */
    public Date getTimeOfLastConfigurationChange() {
        return timeOfLastConfigurationChange;
    }

    /**
     * Sets the value of the timeOfLastConfigurationChange property.
     * 
     * @param value
     *     allowed object is
     *     {@link Date }
     *     
     */
    public void setTimeOfLastConfigurationChange(Date value) {
        this.timeOfLastConfigurationChange = value;
    }

    /**
     * Gets the value of the processID property.
     * 
     * @return
     *     possible object is
     *     {@link Integer }
     *     
     */
    public Integer getProcessID() {
        return processID;
    }

    /**
     * Sets the value of the processID property.
     * 
     * @param value
     *     allowed object is
     *     {@link Integer }
     *     
     */
    public void setProcessID(Integer value) {
        this.processID = value;
    }

    /**
     * Gets the value of the instanceID property.
     * 
     * @return
     *     possible object is
     *     {@link String }
     *     
     */
    public String getInstanceID() {
        return instanceID;
    }

    /**
     * Sets the value of the instanceID property.
     * 
     * @param value
     *     allowed object is
     *     {@link String }
     *     
     */
    public void setInstanceID(String value) {
        this.instanceID = value;
    }

    /**
     * Gets the value of the communicationStatus property.
     * 
     * @return
     *     possible object is
     *     {@link Integer }
     *     
     */
    public Integer getCommunicationStatus() {
        return communicationStatus;
    }

    /**
     * Sets the value of the communicationStatus property.
     * 
     * @param value
     *     allowed object is
     *     {@link Integer }
     *     
     */
    public void setCommunicationStatus(Integer value) {
        this.communicationStatus = value;
    }

    /**
     * Gets the value of the detailedStatus property.
     * 
     * @return
     *     possible object is
     *     {@link Integer }
     *     
     */
    public Integer getDetailedStatus() {
        return detailedStatus;
    }

    /**
     * Sets the value of the detailedStatus property.
     * 
     * @param value
     *     allowed object is
     *     {@link Integer }
     *     
     */
    public void setDetailedStatus(Integer value) {
        this.detailedStatus = value;
    }

    /**
     * Gets the value of the operatingStatus property.
     * 
     * @return
     *     possible object is
     *     {@link Integer }
     *     
     */
    public Integer getOperatingStatus() {
        return operatingStatus;
    }

    /**
     * Sets the value of the operatingStatus property.
     * 
     * @param value
     *     allowed object is
     *     {@link Integer }
     *     
     */
    public void setOperatingStatus(Integer value) {
        this.operatingStatus = value;
    }

    /**
     * Gets the value of the primaryStatus property.
     * 
     * @return
     *     possible object is
     *     {@link Integer }
     *     
     */
    public Integer getPrimaryStatus() {
        return primaryStatus;
    }

    /**
     * Sets the value of the primaryStatus property.
     * 
     * @param value
     *     allowed object is
     *     {@link Integer }
     *     
     */
    public void setPrimaryStatus(Integer value) {
        this.primaryStatus = value;
    }

    /**
     * Gets the value of the availableRequestedStates property.
     * 
     * @return
     *     possible object is
     *     {@link Integer[] }
     *     
     */
    public Integer[] getAvailableRequestedStates() {
        return availableRequestedStates;
    }

    /**
     * Sets the value of the availableRequestedStates property.
     * 
     * @param value
     *     allowed object is
     *     {@link Integer[] }
     *     
     */
    public void setAvailableRequestedStates(Integer[] value) {
        this.availableRequestedStates = value;
    }

    /**
     * Gets the value of the transitioningToState property.
     * 
     * @return
     *     possible object is
     *     {@link Integer }
     *     
     */
    public Integer getTransitioningToState() {
        return transitioningToState;
    }

    /**
     * Sets the value of the transitioningToState property.
     * 
     * @param value
     *     allowed object is
     *     {@link Integer }
     *     
     */
    public void setTransitioningToState(Integer value) {
        this.transitioningToState = value;
    }

    /**
     * Gets the value of the numberOfNumaNodes property.
     * 
     * @return
     *     possible object is
     *     {@link Integer }
     *     
     */
    public Integer getNumberOfNumaNodes() {
        return numberOfNumaNodes;
    }

    /**
     * Sets the value of the numberOfNumaNodes property.
     * 
     * @param value
     *     allowed object is
     *     {@link Integer }
     *     
     */
    public void setNumberOfNumaNodes(Integer value) {
        this.numberOfNumaNodes = value;
    }

    /**
     * Gets the value of the replicationState property.
     * 
     * @return
     *     possible object is
     *     {@link Integer }
     *     
     */
    public Integer getReplicationState() {
        return replicationState;
    }

    /**
     * Sets the value of the replicationState property.
     * 
     * @param value
     *     allowed object is
     *     {@link Integer }
     *     
     */
    public void setReplicationState(Integer value) {
        this.replicationState = value;
    }

    /**
     * Gets the value of the replicationHealth property.
     * 
     * @return
     *     possible object is
     *     {@link Integer }
     *     
     */
    public Integer getReplicationHealth() {
        return replicationHealth;
    }

    /**
     * Sets the value of the replicationHealth property.
     * 
     * @param value
     *     allowed object is
     *     {@link Integer }
     *     
     */
    public void setReplicationHealth(Integer value) {
        this.replicationHealth = value;
    }

    /**
     * Gets the value of the replicationMode property.
     * 
     * @return
     *     possible object is
     *     {@link Integer }
     *     
     */
    public Integer getReplicationMode() {
        return replicationMode;
    }

    /**
     * Sets the value of the replicationMode property.
     * 
     * @param value
     *     allowed object is
     *     {@link Integer }
     *     
     */
    public void setReplicationMode(Integer value) {
        this.replicationMode = value;
    }

    /**
     * Gets the value of the failedOverReplicationType property.
     * 
     * @return
     *     possible object is
     *     {@link Integer }
     *     
     */
    public Integer getFailedOverReplicationType() {
        return failedOverReplicationType;
    }

    /**
     * Sets the value of the failedOverReplicationType property.
     * 
     * @param value
     *     allowed object is
     *     {@link Integer }
     *     
     */
    public void setFailedOverReplicationType(Integer value) {
        this.failedOverReplicationType = value;
    }

    /**
     * Gets the value of the lastReplicationType property.
     * 
     * @return
     *     possible object is
     *     {@link Integer }
     *     
     */
    public Integer getLastReplicationType() {
        return lastReplicationType;
    }

    /**
     * Sets the value of the lastReplicationType property.
     * 
     * @param value
     *     allowed object is
     *     {@link Integer }
     *     
     */
    public void setLastReplicationType(Integer value) {
        this.lastReplicationType = value;
    }

    /**
     * Gets the value of the lastApplicationConsistentReplicationTime property.
     * 
     * @return
     *     possible object is
     *     {@link Date }
     *     
     */
    public Date getLastApplicationConsistentReplicationTime() {
        return lastApplicationConsistentReplicationTime;
    }

    /**
     * Sets the value of the lastApplicationConsistentReplicationTime property.
     * 
     * @param value
     *     allowed object is
     *     {@link Date }
     *     
     */
    public void setLastApplicationConsistentReplicationTime(Date value) {
        this.lastApplicationConsistentReplicationTime = value;
    }

    /**
     * Gets the value of the lastReplicationTime property.
     * 
     * @return
     *     possible object is
     *     {@link Date }
     *     
     */
    public Date getLastReplicationTime() {
        return lastReplicationTime;
    }

    /**
     * Sets the value of the lastReplicationTime property.
     * 
     * @param value
     *     allowed object is
     *     {@link Date }
     *     
     */
    public void setLastReplicationTime(Date value) {
        this.lastReplicationTime = value;
    }

    /**
     * Gets the value of the lastSuccessfulBackupTime property.
     * 
     * @return
     *     possible object is
     *     {@link Date }
     *     
     */
    public Date getLastSuccessfulBackupTime() {
        return lastSuccessfulBackupTime;
    }

    /**
     * Sets the value of the lastSuccessfulBackupTime property.
     * 
     * @param value
     *     allowed object is
     *     {@link Date }
     *     
     */
    public void setLastSuccessfulBackupTime(Date value) {
        this.lastSuccessfulBackupTime = value;
    }

    /**
     * Gets the value of the enhancedSessionModeState property.
     * 
     * @return
     *     possible object is
     *     {@link Integer }
     *     
     */
    public Integer getEnhancedSessionModeState() {
        return enhancedSessionModeState;
    }

    /**
     * Sets the value of the enhancedSessionModeState property.
     * 
     * @param value
     *     allowed object is
     *     {@link Integer }
     *     
     */
    public void setEnhancedSessionModeState(Integer value) {
        this.enhancedSessionModeState = value;
    }
}
