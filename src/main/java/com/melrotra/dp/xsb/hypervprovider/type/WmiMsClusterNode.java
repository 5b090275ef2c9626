/*
 * Carries one node's properties as a flat, mutable record: a caller creates it empty, fills fields
 * through setters and reads them back through getters. Every field is a boxed number, string,
 * array or Date, so each one is null until its setter runs, and none is computed from another.
 * Numeric codes are stored as received, with no decoding or range checks.
 */
package com.melrotra.dp.xsb.hypervprovider.type;

import java.util.Date;

/**
 * No equals or hashCode override exists, so two instances with identical fields are still distinct
 * keys in a HashMap or HashSet; deduplicating needs a chosen field such as id.
 */
public class WmiMsClusterNode {
	
	private String caption; //Property for Node Name
	private String creationClassName;
	/**
	 * Array fields hold the reference passed to the setter, not a copy, and the getters return
	 * that same array, so writing into it changes this object.
	 */
	private String[] initialLoadInfo;
	/**
	 * Date is mutable and kept by reference, so a caller that later changes the Date it passed in
	 * also changes this value.
	 */
	private Date installDate;
	private String lastLoadInfo;
	private String name;
	private String nameFormat;
	private String[] otherIdentifyingInfo;
	private String[] identifyingDescriptions;
	private Integer[] dedicated;
	private Integer[] powerManagementCapabilities;
	/**
	 * Boxed Boolean with three states: true, false, and null when never set.
	 */
	private Boolean powerManagementSupported;
	private Integer powerState;
	private String primaryOwnerContact;
	private String primaryOwnerName;
	private Integer resetCapability;
	private String[] roles;
	/**
	 * status is a String while state below is an Integer; they are set separately and nothing
	 * keeps them consistent.
	 */
	private String status;
	private String description;
	/**
	 * nodeWeight and dynamicWeight are independent values; this class never recalculates one from
	 * the other.
	 */
	private Integer nodeWeight;
	private Integer dynamicWeight;
	private Integer nodeHighestVersion; //Property for Highest Supported Version
	private Integer nodeLowestVersion; //Property for Lowest Supported Version
	/**
	 * Major, minor, build and csd numbers are kept apart, with no combined form and no check
	 * against the highest and lowest version fields above.
	 */
	private Integer majorVersion;
	private Integer minorVersion;
	private Integer buildNumber;
	private Integer csdVersion;
	private String id;
	private String nodeInstanceID;
	private Integer nodeDrainStatus;
	private String nodeDrainTarget;
	private Integer enableEventLogReplication;
	private Integer state; //Property is for node status
	/**
	 * flags and characteristics hold raw Integer values; any bit testing is left to the caller.
	 */
	private Integer flags;
	private Integer characteristics;
	private Integer needsPreventQuorum;
	private String faultDomainId;
	private Integer statusInformation;
	
	/**
	 * Leaves every field null, since there are no primitive fields, so a reader must treat null as
	 * not set.
	 */
	public WmiMsClusterNode() {}

	public String getCaption() {
		return caption;
	}

	public void setCaption(String caption) {
		this.caption = caption;
	}

	public String getCreationClassName() {
		return creationClassName;
	}

	public void setCreationClassName(String creationClassName) {
		this.creationClassName = creationClassName;
	}

	public String[] getInitialLoadInfo() {
		return initialLoadInfo;
	}

	public void setInitialLoadInfo(String[] initialLoadInfo) {
		this.initialLoadInfo = initialLoadInfo;
	}

	public Date getInstallDate() {
		return installDate;
	}

	public void setInstallDate(Date installDate) {
		this.installDate = installDate;
	}

	public String getLastLoadInfo() {
		return lastLoadInfo;
	}

	public void setLastLoadInfo(String lastLoadInfo) {
		this.lastLoadInfo = lastLoadInfo;
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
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

	public Integer[] getPowerManagementCapabilities() {
		return powerManagementCapabilities;
	}

	public void setPowerManagementCapabilities(Integer[] powerManagementCapabilities) {
		this.powerManagementCapabilities = powerManagementCapabilities;
	}

	/**
	 * Returns the boxed value; using it directly in an if unboxes it and throws
	 * NullPointerException when the setter was never called, while Boolean.TRUE.equals on the
	 * result yields false for null.
	 */
	public Boolean isPowerManagementSupported() {
		return powerManagementSupported;
	}

	public void setPowerManagementSupported(Boolean powerManagementSupported) {
		this.powerManagementSupported = powerManagementSupported;
	}

	public Integer getPowerState() {
		return powerState;
	}

	public void setPowerState(Integer powerState) {
		this.powerState = powerState;
	}

	public String getPrimaryOwnerContact() {
		return primaryOwnerContact;
	}

	public void setPrimaryOwnerContact(String primaryOwnerContact) {
		this.primaryOwnerContact = primaryOwnerContact;
	}

	public String getPrimaryOwnerName() {
		return primaryOwnerName;
	}

	public void setPrimaryOwnerName(String primaryOwnerName) {
		this.primaryOwnerName = primaryOwnerName;
	}

	public Integer getResetCapability() {
		return resetCapability;
	}

	public void setResetCapability(Integer resetCapability) {
		this.resetCapability = resetCapability;
	}

	public String[] getRoles() {
		return roles;
	}

	public void setRoles(String[] roles) {
		this.roles = roles;
	}

	public String getStatus() {
		return status;
	}

	public void setStatus(String status) {
		this.status = status;
	}

	public String getDescription() {
		return description;
	}

	public void setDescription(String description) {
		this.description = description;
	}

	public Integer getNodeWeight() {
		return nodeWeight;
	}

	public void setNodeWeight(Integer nodeWeight) {
		this.nodeWeight = nodeWeight;
	}

	public Integer getDynamicWeight() {
		return dynamicWeight;
	}

	public void setDynamicWeight(Integer dynamicWeight) {
		this.dynamicWeight = dynamicWeight;
	}

	public Integer getNodeHighestVersion() {
		return nodeHighestVersion;
	}

	/**
	 * Stores the value as given; nothing checks that it is at least the lowest version.
	 */
	public void setNodeHighestVersion(Integer nodeHighestVersion) {
		this.nodeHighestVersion = nodeHighestVersion;
	}

	public Integer getNodeLowestVersion() {
		return nodeLowestVersion;
	}

	public void setNodeLowestVersion(Integer nodeLowestVersion) {
		this.nodeLowestVersion = nodeLowestVersion;
	}

	public Integer getMajorVersion() {
		return majorVersion;
	}

	public void setMajorVersion(Integer majorVersion) {
		this.majorVersion = majorVersion;
	}

	public Integer getMinorVersion() {
		return minorVersion;
	}

	public void setMinorVersion(Integer minorVersion) {
		this.minorVersion = minorVersion;
	}

	public Integer getBuildNumber() {
		return buildNumber;
	}

	public void setBuildNumber(Integer buildNumber) {
		this.buildNumber = buildNumber;
	}

	public Integer getCsdVersion() {
		return csdVersion;
	}

	public void setCsdVersion(Integer csdVersion) {
		this.csdVersion = csdVersion;
	}

	public String getId() {
		return id;
	}

	public void setId(String id) {
		this.id = id;
	}

	/**
	 * nodeInstanceID and id are separate strings; the class does not require them to match or to
	 * be non-null.
	 */
	public String getNodeInstanceID() {
		return nodeInstanceID;
	}

	public void setNodeInstanceID(String nodeInstanceID) {
		this.nodeInstanceID = nodeInstanceID;
	}

	public Integer getNodeDrainStatus() {
		return nodeDrainStatus;
	}

	public void setNodeDrainStatus(Integer nodeDrainStatus) {
		this.nodeDrainStatus = nodeDrainStatus;
	}

	public String getNodeDrainTarget() {
		return nodeDrainTarget;
	}

	/**
	 * nodeDrainTarget is a String while nodeDrainStatus is an Integer code; setting one does not
	 * clear or update the other.
	 */
	public void setNodeDrainTarget(String nodeDrainTarget) {
		this.nodeDrainTarget = nodeDrainTarget;
	}

	public Integer getEnableEventLogReplication() {
		return enableEventLogReplication;
	}

	public void setEnableEventLogReplication(Integer enableEventLogReplication) {
		this.enableEventLogReplication = enableEventLogReplication;
	}

	public Integer getState() {
		return state;
	}

	/**
	 * Accepts any Integer, including null or negative values, and stores it unchecked.
	 */
	public void setState(Integer state) {
		this.state = state;
	}

	public Integer getFlags() {
		return flags;
	}

	public void setFlags(Integer flags) {
		this.flags = flags;
	}

	public Integer getCharacteristics() {
		return characteristics;
	}

	public void setCharacteristics(Integer characteristics) {
		this.characteristics = characteristics;
	}

	public Integer getNeedsPreventQuorum() {
		return needsPreventQuorum;
	}

	public void setNeedsPreventQuorum(Integer needsPreventQuorum) {
		this.needsPreventQuorum = needsPreventQuorum;
	}

	public String getFaultDomainId() {
		return faultDomainId;
	}

	public void setFaultDomainId(String faultDomainId) {
		this.faultDomainId = faultDomainId;
	}

	/**
	 * statusInformation is a numeric code separate from status and state; all three can disagree.
	 */
	public Integer getStatusInformation() {
		return statusInformation;
	}

	public void setStatusInformation(Integer statusInformation) {
		this.statusInformation = statusInformation;
	}

}
