/*
 * Holds one record of cluster-wide properties as plain mutable state: a hundred private fields,
 * each reachable only through its own public getter and setter. Nothing here reads, computes or
 * validates a value; other code fills an instance through the setters and later reads it back
 * through the getters, and this class adds no logic in between. With only the implicit no-argument
 * constructor, every field starts as null, so a fresh object reports every property as absent
 * until a setter runs. There is no static state and no required call order: setters may run in any
 * sequence and any number of times, and the last call wins. Because equals and hashCode are
 * inherited from Object, two instances with identical field values are still unequal under equals.
 */
package com.melrotra.dp.xsb.hypervprovider.type;

import java.util.Date;

/**
 * Cluster wmi object class
 * 
 */
public class WmiMsClusterCluster {

    /**
     * Like every field below, this is a reference type rather than a primitive, so null is a legal
     * value meaning the property was never set or was set to null. Readers must check for null
     * before using it.
     */
    private String caption;
    /**
     * java.util.Date is mutable and the accessors pass the same instance in and out. Calling
     * setTime on a Date that was supplied to or received from this record therefore changes the
     * value the record reports.
     */
    private Date installDate;
    private String status;
    private String creationClassName;
    private String primaryOwnerContact;
    private String primaryOwnerName;
    /**
     * Array fields are stored by reference: the setter keeps the caller's array and the getter
     * hands that same array back. For example, after setRoles(a) with a = {"x"}, assigning a[0] =
     * "y" makes getRoles()[0] return "y" without any further setter call.
     */
    private String[] roles;
    private String nameFormat;
    /**
     * Each array here is independent of the others, and nothing checks that parallel-looking
     * arrays have the same length or line up element by element.
     */
    private String[] otherIdentifyingInfo;
    private String[] identifyingDescriptions;
    /**
     * Using Integer[] rather than int[] lets individual elements be null as well as the whole
     * array. A loop that unboxes each element throws NullPointerException on a null entry.
     */
    private Integer[] dedicated;
    /**
     * Unboxing a null Integer throws. On a fresh instance, int n = getMaxNumberOfNodes() fails
     * with NullPointerException, so compare against null or substitute a default first.
     */
    private Integer maxNumberOfNodes;
    /**
     * name and fqdn are separate fields. Setting one never updates the other, and nothing checks
     * that they agree.
     */
    private String name;
    private String fqdn;
    private String description;
    private String maintenanceFile;
    private String[] adminExtensions;
    private String[] groupAdminExtensions;
    private String[] nodeAdminExtensions;
    private String[] resourceAdminExtensions;
    private String[] resourceTypeAdminExtensions;
    private String[] networkAdminExtensions;
    private String[] networkInterfaceAdminExtensions;
    /**
     * Short[] allows per-element nulls, and each element is a boxed 16-bit signed value limited to
     * -32768 through 32767. Any larger number coming from a source must be narrowed before it can
     * be stored here.
     */
    private Short[] security;
    private Integer quorumLogFileSize;
    /**
     * quorumType and quorumTypeValue are stored separately. The class keeps no correspondence
     * between the text and the number, and each getter reports whatever was last set on its own
     * field.
     */
    private String quorumType;
    private String quorumPath;
    private Short quorumTypeValue;
    private String[] networkPriorities;
    private Integer defaultNetworkRole;
    private Integer enableEventLogReplication;
    /**
     * This array is distinct from security above. Both are plain Short[] references, and setting
     * one leaves the other untouched.
     */
    private Short[] securityDescriptor;
    /**
     * The max and min arbitration fields are set independently and never compared, so a record can
     * hold a minimum larger than its maximum if the source supplies one.
     */
    private Integer quorumArbitrationTimeMax;
    private Integer quorumArbitrationTimeMin;
    private Integer disableGroupPreferredOwnerRandomization;
    private Integer resourceDllDeadlockPeriod;
    private Integer clusSvcHangTimeout;
    private Integer clusSvcRegroupOpeningTimeout;
    private Integer plumbAllCrossSubnetRoutes;
    private Integer clusSvcRegroupStageTimeout;
    private Integer clusSvcRegroupPruningTimeout;
    private Integer clusSvcRegroupTickInMilliseconds;
    /**
     * Numeric settings such as this one are kept exactly as given, with no unit conversion, range
     * check or default. A zero or negative value passes through unchanged.
     */
    private Integer clusterLogSize;
    private Integer clusterLogLevel;
    private Integer logResourceControls;
    private Integer hangRecoveryAction;
    private Integer sameSubnetDelay;
    private Integer crossSubnetDelay;
    private Integer sameSubnetThreshold;
    private Integer crossSubnetThreshold;
    private Integer backupInProgress;
    private Integer requestReplyTimeout;
    private Integer witnessRestartInterval;
    private Integer securityLevel;
    private Integer witnessDatabaseWriteTimeout;
    private Integer addEvictDelay;
    private Integer fixQuorum;
    private Integer preventQuorum;
    private Integer ignorePersistentStateOnStartup;
    /**
     * Text values such as this are stored verbatim. An empty string and null are different states,
     * and the getter returns whichever was last set.
     */
    private String sharedVolumesRoot;
    private Integer witnessDynamicWeight;
    private Integer adminAccessPoint;
    private Integer clusterFunctionalLevel;
    private Integer resiliencyLevel;
    private Integer resiliencyDefaultPeriod;
    private Integer gracePeriodEnabled;
    private Integer gracePeriodTimeout;
    private Integer quarantineDuration;
    private Integer enableSharedVolumes;
    private Integer blockCacheSize;
    private Integer clusterEnforcedAntiAffinity;
    private Integer sharedVolumeVssWriterOperationTimeout;
    /**
     * Unlike the neighbouring numeric flags, this one is typed as String. A caller comparing it
     * with a numeric flag must parse it first, because this class does no conversion.
     */
    private String useClientAccessNetworksForSharedVolumes;
    private String[] sharedVolumeCompatibleFilters;
    private String[] sharedVolumeIncompatibleFilters;
    private Integer clusterGroupWaitDelay;
    private Integer minimumPreemptorPriority;
    private Integer minimumNeverPreemptPriority;
    private Integer shutdownTimeoutInMinutes;
    private Integer rootMemoryReserved;
    private Short[] sharedVolumeSecurityDescriptor;
    private Integer routeHistoryLength;
    /**
     * Long rather than Integer, so this field can carry values beyond the 32-bit range. Narrowing
     * it with intValue() keeps only the low 32 bits; for example, 4294967297 becomes 1.
     */
    private Long dumpPolicy;
    private Integer dynamicQuorumEnabled;
    /**
     * A time kept as text rather than as a Date like installDate. The class neither parses it nor
     * checks its format.
     */
    private String recentEventsResetTime;
    private Integer drainOnShutdown;
    private Integer databaseReadWriteMode;
    private Integer netftIPSecEnabled;
    private Integer csvBalancer;
    private Integer messageBufferLength;
    private Integer virtualStorageArrayNotificationInterval;
    private Integer virtualStorageArrayIOLatencyThreshold;
    private Integer virtualStorageArrayStorageOptFlags;
    private Integer virtualStorageArrayStorageBusTypes;
    private Integer virtualStorageArrayEnabled;
    private Integer dasModeEnabled;
    private Integer dasModeBusTypes;
    private Integer dasModeOptimizations;
    private Integer dasModeIOLatencyThreshold;
    /**
     * Last of the fields. Each field above has exactly one getter and one setter below, so adding
     * a property means adding all three in the same style.
     */
    private Integer lowerQuorumPriorityNodeId;

    /**
     * Getters do no lazy loading or defaulting. Each returns the field as it stands at the moment
     * of the call, null included.
     */
    public String getCaption() {
        return caption;
    }

    /**
     * Setters accept any value, including null, and overwrite the previous one with no validation
     * or notification. The final modifier only stops the method body from reassigning the
     * parameter.
     */
    public void setCaption(final String caption) {
        this.caption = caption;
    }

    /**
     * Returns the stored Date itself rather than a copy, so a reader that mutates it alters this
     * record.
     */
    public Date getInstallDate() {
        return installDate;
    }

    /**
     * Keeps the caller's Date object. Later changes the caller makes to that object show up
     * through getInstallDate.
     */
    public void setInstallDate(final Date installDate) {
        this.installDate = installDate;
    }

    public String getStatus() {
        return status;
    }

    public void setStatus(final String status) {
        this.status = status;
    }

    public String getCreationClassName() {
        return creationClassName;
    }

    public void setCreationClassName(final String creationClassName) {
        this.creationClassName = creationClassName;
    }

    public String getPrimaryOwnerContact() {
        return primaryOwnerContact;
    }

    public void setPrimaryOwnerContact(final String primaryOwnerContact) {
        this.primaryOwnerContact = primaryOwnerContact;
    }

    public String getPrimaryOwnerName() {
        return primaryOwnerName;
    }

    public void setPrimaryOwnerName(final String primaryOwnerName) {
        this.primaryOwnerName = primaryOwnerName;
    }

    /**
     * Returns the live array. A caller that wants to change it without affecting this object
     * should clone it first.
     */
    public String[] getRoles() {
        return roles;
    }

    /**
     * Stores the reference as given. A null argument clears the property, while an empty array is
     * kept as an empty array, which is a different state from null.
     */
    public void setRoles(final String[] roles) {
        this.roles = roles;
    }

    public String getNameFormat() {
        return nameFormat;
    }

    public void setNameFormat(final String nameFormat) {
        this.nameFormat = nameFormat;
    }

    public String[] getOtherIdentifyingInfo() {
        return otherIdentifyingInfo;
    }

    public void setOtherIdentifyingInfo(final String[] otherIdentifyingInfo) {
        this.otherIdentifyingInfo = otherIdentifyingInfo;
    }

    public String[] getIdentifyingDescriptions() {
        return identifyingDescriptions;
    }

    public void setIdentifyingDescriptions(final String[] identifyingDescriptions) {
        this.identifyingDescriptions = identifyingDescriptions;
    }

    /**
     * Returns the stored Integer[]. The array may be null, and so may any of its elements.
     */
    public Integer[] getDedicated() {
        return dedicated;
    }

    public void setDedicated(final Integer[] dedicated) {
        this.dedicated = dedicated;
    }

    /**
     * Returns a boxed Integer, so a caller needing an int must handle null before unboxing.
     */
    public Integer getMaxNumberOfNodes() {
        return maxNumberOfNodes;
    }

    public void setMaxNumberOfNodes(final Integer maxNumberOfNodes) {
        this.maxNumberOfNodes = maxNumberOfNodes;
    }

    /**
     * Returns the name exactly as set, with no trimming or case change.
     */
    public String getName() {
        return name;
    }

    public void setName(final String name) {
        this.name = name;
    }

    /**
     * Has no link to getName; the two can disagree or be null independently.
     */
    public String getFqdn() {
        return fqdn;
    }

    public void setFqdn(final String fqdn) {
        this.fqdn = fqdn;
    }

    public String getDescription() {
        return description;
    }

    public void setDescription(final String description) {
        this.description = description;
    }

    public String getMaintenanceFile() {
        return maintenanceFile;
    }

    public void setMaintenanceFile(final String maintenanceFile) {
        this.maintenanceFile = maintenanceFile;
    }

    public String[] getAdminExtensions() {
        return adminExtensions;
    }

    public void setAdminExtensions(final String[] adminExtensions) {
        this.adminExtensions = adminExtensions;
    }

    public String[] getGroupAdminExtensions() {
        return groupAdminExtensions;
    }

    public void setGroupAdminExtensions(final String[] groupAdminExtensions) {
        this.groupAdminExtensions = groupAdminExtensions;
    }

    public String[] getNodeAdminExtensions() {
        return nodeAdminExtensions;
    }

    public void setNodeAdminExtensions(final String[] nodeAdminExtensions) {
        this.nodeAdminExtensions = nodeAdminExtensions;
    }

    public String[] getResourceAdminExtensions() {
        return resourceAdminExtensions;
    }

    public void setResourceAdminExtensions(final String[] resourceAdminExtensions) {
        this.resourceAdminExtensions = resourceAdminExtensions;
    }

    public String[] getResourceTypeAdminExtensions() {
        return resourceTypeAdminExtensions;
    }

    public void setResourceTypeAdminExtensions(final String[] resourceTypeAdminExtensions) {
        this.resourceTypeAdminExtensions = resourceTypeAdminExtensions;
    }

    public String[] getNetworkAdminExtensions() {
        return networkAdminExtensions;
    }

    public void setNetworkAdminExtensions(final String[] networkAdminExtensions) {
        this.networkAdminExtensions = networkAdminExtensions;
    }

    public String[] getNetworkInterfaceAdminExtensions() {
        return networkInterfaceAdminExtensions;
    }

    public void setNetworkInterfaceAdminExtensions(final String[] networkInterfaceAdminExtensions) {
        this.networkInterfaceAdminExtensions = networkInterfaceAdminExtensions;
    }

    /**
     * Returns the same Short[] instance that was last passed to setSecurity, or null if none was.
     */
    public Short[] getSecurity() {
        return security;
    }

    public void setSecurity(final Short[] security) {
        this.security = security;
    }

    public Integer getQuorumLogFileSize() {
        return quorumLogFileSize;
    }

    public void setQuorumLogFileSize(final Integer quorumLogFileSize) {
        this.quorumLogFileSize = quorumLogFileSize;
    }

    public String getQuorumType() {
        return quorumType;
    }

    public void setQuorumType(final String quorumType) {
        this.quorumType = quorumType;
    }

    public String getQuorumPath() {
        return quorumPath;
    }

    public void setQuorumPath(final String quorumPath) {
        this.quorumPath = quorumPath;
    }

    /**
     * Returns the boxed Short. Unboxing it to short on a fresh instance throws
     * NullPointerException.
     */
    public Short getQuorumTypeValue() {
        return quorumTypeValue;
    }

    /**
     * Changes only the numeric quorum field; the String quorumType keeps its previous value.
     */
    public void setQuorumTypeValue(final Short quorumTypeValue) {
        this.quorumTypeValue = quorumTypeValue;
    }

    public String[] getNetworkPriorities() {
        return networkPriorities;
    }

    public void setNetworkPriorities(final String[] networkPriorities) {
        this.networkPriorities = networkPriorities;
    }

    public Integer getDefaultNetworkRole() {
        return defaultNetworkRole;
    }

    public void setDefaultNetworkRole(final Integer defaultNetworkRole) {
        this.defaultNetworkRole = defaultNetworkRole;
    }

    public Integer getEnableEventLogReplication() {
        return enableEventLogReplication;
    }

    public void setEnableEventLogReplication(final Integer enableEventLogReplication) {
        this.enableEventLogReplication = enableEventLogReplication;
    }

    public Short[] getSecurityDescriptor() {
        return securityDescriptor;
    }

    public void setSecurityDescriptor(final Short[] securityDescriptor) {
        this.securityDescriptor = securityDescriptor;
    }

    public Integer getQuorumArbitrationTimeMax() {
        return quorumArbitrationTimeMax;
    }

    /**
     * Writes the upper bound without reading the lower one, so the two setters can be called in
     * either order.
     */
    public void setQuorumArbitrationTimeMax(final Integer quorumArbitrationTimeMax) {
        this.quorumArbitrationTimeMax = quorumArbitrationTimeMax;
    }

    public Integer getQuorumArbitrationTimeMin() {
        return quorumArbitrationTimeMin;
    }

    /**
     * Writes the lower bound alone; no comparison with the maximum is made here or anywhere in
     * this class.
     */
    public void setQuorumArbitrationTimeMin(final Integer quorumArbitrationTimeMin) {
        this.quorumArbitrationTimeMin = quorumArbitrationTimeMin;
    }

    public Integer getDisableGroupPreferredOwnerRandomization() {
        return disableGroupPreferredOwnerRandomization;
    }

    public void setDisableGroupPreferredOwnerRandomization(final Integer disableGroupPreferredOwnerRandomization) {
        this.disableGroupPreferredOwnerRandomization = disableGroupPreferredOwnerRandomization;
    }

    public Integer getResourceDllDeadlockPeriod() {
        return resourceDllDeadlockPeriod;
    }

    public void setResourceDllDeadlockPeriod(final Integer resourceDllDeadlockPeriod) {
        this.resourceDllDeadlockPeriod = resourceDllDeadlockPeriod;
    }

    public Integer getClusSvcHangTimeout() {
        return clusSvcHangTimeout;
    }

    public void setClusSvcHangTimeout(final Integer clusSvcHangTimeout) {
        this.clusSvcHangTimeout = clusSvcHangTimeout;
    }

    public Integer getClusSvcRegroupOpeningTimeout() {
        return clusSvcRegroupOpeningTimeout;
    }

    public void setClusSvcRegroupOpeningTimeout(final Integer clusSvcRegroupOpeningTimeout) {
        this.clusSvcRegroupOpeningTimeout = clusSvcRegroupOpeningTimeout;
    }

    public Integer getPlumbAllCrossSubnetRoutes() {
        return plumbAllCrossSubnetRoutes;
    }

    public void setPlumbAllCrossSubnetRoutes(final Integer plumbAllCrossSubnetRoutes) {
        this.plumbAllCrossSubnetRoutes = plumbAllCrossSubnetRoutes;
    }

    public Integer getClusSvcRegroupStageTimeout() {
        return clusSvcRegroupStageTimeout;
    }

    public void setClusSvcRegroupStageTimeout(final Integer clusSvcRegroupStageTimeout) {
        this.clusSvcRegroupStageTimeout = clusSvcRegroupStageTimeout;
    }

    public Integer getClusSvcRegroupPruningTimeout() {
        return clusSvcRegroupPruningTimeout;
    }

    public void setClusSvcRegroupPruningTimeout(final Integer clusSvcRegroupPruningTimeout) {
        this.clusSvcRegroupPruningTimeout = clusSvcRegroupPruningTimeout;
    }

    /**
     * Returns the number as stored. The class applies no unit handling, whatever the name says.
     */
    public Integer getClusSvcRegroupTickInMilliseconds() {
        return clusSvcRegroupTickInMilliseconds;
    }

    public void setClusSvcRegroupTickInMilliseconds(final Integer clusSvcRegroupTickInMilliseconds) {
        this.clusSvcRegroupTickInMilliseconds = clusSvcRegroupTickInMilliseconds;
    }

    public Integer getClusterLogSize() {
        return clusterLogSize;
    }

    public void setClusterLogSize(final Integer clusterLogSize) {
        this.clusterLogSize = clusterLogSize;
    }

    public Integer getClusterLogLevel() {
        return clusterLogLevel;
    }

    public void setClusterLogLevel(final Integer clusterLogLevel) {
        this.clusterLogLevel = clusterLogLevel;
    }

    public Integer getLogResourceControls() {
        return logResourceControls;
    }

    public void setLogResourceControls(final Integer logResourceControls) {
        this.logResourceControls = logResourceControls;
    }

    public Integer getHangRecoveryAction() {
        return hangRecoveryAction;
    }

    public void setHangRecoveryAction(final Integer hangRecoveryAction) {
        this.hangRecoveryAction = hangRecoveryAction;
    }

    public Integer getSameSubnetDelay() {
        return sameSubnetDelay;
    }

    public void setSameSubnetDelay(final Integer sameSubnetDelay) {
        this.sameSubnetDelay = sameSubnetDelay;
    }

    public Integer getCrossSubnetDelay() {
        return crossSubnetDelay;
    }

    public void setCrossSubnetDelay(final Integer crossSubnetDelay) {
        this.crossSubnetDelay = crossSubnetDelay;
    }

    public Integer getSameSubnetThreshold() {
        return sameSubnetThreshold;
    }

    public void setSameSubnetThreshold(final Integer sameSubnetThreshold) {
        this.sameSubnetThreshold = sameSubnetThreshold;
    }

    public Integer getCrossSubnetThreshold() {
        return crossSubnetThreshold;
    }

    public void setCrossSubnetThreshold(final Integer crossSubnetThreshold) {
        this.crossSubnetThreshold = crossSubnetThreshold;
    }

    public Integer getBackupInProgress() {
        return backupInProgress;
    }

    public void setBackupInProgress(final Integer backupInProgress) {
        this.backupInProgress = backupInProgress;
    }

    public Integer getRequestReplyTimeout() {
        return requestReplyTimeout;
    }

    public void setRequestReplyTimeout(final Integer requestReplyTimeout) {
        this.requestReplyTimeout = requestReplyTimeout;
    }

    public Integer getWitnessRestartInterval() {
        return witnessRestartInterval;
    }

    public void setWitnessRestartInterval(final Integer witnessRestartInterval) {
        this.witnessRestartInterval = witnessRestartInterval;
    }

    public Integer getSecurityLevel() {
        return securityLevel;
    }

    public void setSecurityLevel(final Integer securityLevel) {
        this.securityLevel = securityLevel;
    }

    public Integer getWitnessDatabaseWriteTimeout() {
        return witnessDatabaseWriteTimeout;
    }

    public void setWitnessDatabaseWriteTimeout(final Integer witnessDatabaseWriteTimeout) {
        this.witnessDatabaseWriteTimeout = witnessDatabaseWriteTimeout;
    }

    /**
     * Returns the raw stored Integer, null until setAddEvictDelay runs.
     */
    public Integer getAddEvictDelay() {
        return addEvictDelay;
    }

    public void setAddEvictDelay(final Integer addEvictDelay) {
        this.addEvictDelay = addEvictDelay;
    }

    public Integer getFixQuorum() {
        return fixQuorum;
    }

    public void setFixQuorum(final Integer fixQuorum) {
        this.fixQuorum = fixQuorum;
    }

    public Integer getPreventQuorum() {
        return preventQuorum;
    }

    public void setPreventQuorum(final Integer preventQuorum) {
        this.preventQuorum = preventQuorum;
    }

    public Integer getIgnorePersistentStateOnStartup() {
        return ignorePersistentStateOnStartup;
    }

    public void setIgnorePersistentStateOnStartup(final Integer ignorePersistentStateOnStartup) {
        this.ignorePersistentStateOnStartup = ignorePersistentStateOnStartup;
    }

    /**
     * Returns the exact string last set, with no trimming or normalisation.
     */
    public String getSharedVolumesRoot() {
        return sharedVolumesRoot;
    }

    public void setSharedVolumesRoot(final String sharedVolumesRoot) {
        this.sharedVolumesRoot = sharedVolumesRoot;
    }

    public Integer getWitnessDynamicWeight() {
        return witnessDynamicWeight;
    }

    public void setWitnessDynamicWeight(final Integer witnessDynamicWeight) {
        this.witnessDynamicWeight = witnessDynamicWeight;
    }

    public Integer getAdminAccessPoint() {
        return adminAccessPoint;
    }

    public void setAdminAccessPoint(final Integer adminAccessPoint) {
        this.adminAccessPoint = adminAccessPoint;
    }

    public Integer getClusterFunctionalLevel() {
        return clusterFunctionalLevel;
    }

    public void setClusterFunctionalLevel(final Integer clusterFunctionalLevel) {
        this.clusterFunctionalLevel = clusterFunctionalLevel;
    }

    public Integer getResiliencyLevel() {
        return resiliencyLevel;
    }

    public void setResiliencyLevel(final Integer resiliencyLevel) {
        this.resiliencyLevel = resiliencyLevel;
    }

    public Integer getResiliencyDefaultPeriod() {
        return resiliencyDefaultPeriod;
    }

    public void setResiliencyDefaultPeriod(final Integer resiliencyDefaultPeriod) {
        this.resiliencyDefaultPeriod = resiliencyDefaultPeriod;
    }

    public Integer getGracePeriodEnabled() {
        return gracePeriodEnabled;
    }

    public void setGracePeriodEnabled(final Integer gracePeriodEnabled) {
        this.gracePeriodEnabled = gracePeriodEnabled;
    }

    public Integer getGracePeriodTimeout() {
        return gracePeriodTimeout;
    }

    public void setGracePeriodTimeout(final Integer gracePeriodTimeout) {
        this.gracePeriodTimeout = gracePeriodTimeout;
    }

    public Integer getQuarantineDuration() {
        return quarantineDuration;
    }

    public void setQuarantineDuration(final Integer quarantineDuration) {
        this.quarantineDuration = quarantineDuration;
    }

    /**
     * Returns an Integer flag as stored. The class does not restrict it to any particular set of
     * values.
     */
    public Integer getEnableSharedVolumes() {
        return enableSharedVolumes;
    }

    public void setEnableSharedVolumes(final Integer enableSharedVolumes) {
        this.enableSharedVolumes = enableSharedVolumes;
    }

    public Integer getBlockCacheSize() {
        return blockCacheSize;
    }

    public void setBlockCacheSize(final Integer blockCacheSize) {
        this.blockCacheSize = blockCacheSize;
    }

    public Integer getClusterEnforcedAntiAffinity() {
        return clusterEnforcedAntiAffinity;
    }

    public void setClusterEnforcedAntiAffinity(final Integer clusterEnforcedAntiAffinity) {
        this.clusterEnforcedAntiAffinity = clusterEnforcedAntiAffinity;
    }

    public Integer getSharedVolumeVssWriterOperationTimeout() {
        return sharedVolumeVssWriterOperationTimeout;
    }

    public void setSharedVolumeVssWriterOperationTimeout(final Integer sharedVolumeVssWriterOperationTimeout) {
        this.sharedVolumeVssWriterOperationTimeout = sharedVolumeVssWriterOperationTimeout;
    }

    /**
     * Returns a String, not an Integer like most flag getters here, so callers must not unbox it.
     */
    public String getUseClientAccessNetworksForSharedVolumes() {
        return useClientAccessNetworksForSharedVolumes;
    }

    public void setUseClientAccessNetworksForSharedVolumes(final String useClientAccessNetworksForSharedVolumes) {
        this.useClientAccessNetworksForSharedVolumes = useClientAccessNetworksForSharedVolumes;
    }

    public String[] getSharedVolumeCompatibleFilters() {
        return sharedVolumeCompatibleFilters;
    }

    public void setSharedVolumeCompatibleFilters(final String[] sharedVolumeCompatibleFilters) {
        this.sharedVolumeCompatibleFilters = sharedVolumeCompatibleFilters;
    }

    public String[] getSharedVolumeIncompatibleFilters() {
        return sharedVolumeIncompatibleFilters;
    }

    public void setSharedVolumeIncompatibleFilters(final String[] sharedVolumeIncompatibleFilters) {
        this.sharedVolumeIncompatibleFilters = sharedVolumeIncompatibleFilters;
    }

    public Integer getClusterGroupWaitDelay() {
        return clusterGroupWaitDelay;
    }

    public void setClusterGroupWaitDelay(final Integer clusterGroupWaitDelay) {
        this.clusterGroupWaitDelay = clusterGroupWaitDelay;
    }

    public Integer getMinimumPreemptorPriority() {
        return minimumPreemptorPriority;
    }

    public void setMinimumPreemptorPriority(final Integer minimumPreemptorPriority) {
        this.minimumPreemptorPriority = minimumPreemptorPriority;
    }

    public Integer getMinimumNeverPreemptPriority() {
        return minimumNeverPreemptPriority;
    }

    public void setMinimumNeverPreemptPriority(final Integer minimumNeverPreemptPriority) {
        this.minimumNeverPreemptPriority = minimumNeverPreemptPriority;
    }

    public Integer getShutdownTimeoutInMinutes() {
        return shutdownTimeoutInMinutes;
    }

    public void setShutdownTimeoutInMinutes(final Integer shutdownTimeoutInMinutes) {
        this.shutdownTimeoutInMinutes = shutdownTimeoutInMinutes;
    }

    public Integer getRootMemoryReserved() {
        return rootMemoryReserved;
    }

    public void setRootMemoryReserved(final Integer rootMemoryReserved) {
        this.rootMemoryReserved = rootMemoryReserved;
    }

    /**
     * Returns the live Short[] reference, so element changes made by a reader reach this record.
     */
    public Short[] getSharedVolumeSecurityDescriptor() {
        return sharedVolumeSecurityDescriptor;
    }

    public void setSharedVolumeSecurityDescriptor(final Short[] sharedVolumeSecurityDescriptor) {
        this.sharedVolumeSecurityDescriptor = sharedVolumeSecurityDescriptor;
    }

    public Integer getRouteHistoryLength() {
        return routeHistoryLength;
    }

    public void setRouteHistoryLength(final Integer routeHistoryLength) {
        this.routeHistoryLength = routeHistoryLength;
    }

    /**
     * Returns a Long. Because of the wider type, callers should not assume the value fits in an
     * int.
     */
    public Long getDumpPolicy() {
        return dumpPolicy;
    }

    /**
     * Stores any Long, including null and negative values, without checking it.
     */
    public void setDumpPolicy(final Long dumpPolicy) {
        this.dumpPolicy = dumpPolicy;
    }

    public Integer getDynamicQuorumEnabled() {
        return dynamicQuorumEnabled;
    }

    public void setDynamicQuorumEnabled(final Integer dynamicQuorumEnabled) {
        this.dynamicQuorumEnabled = dynamicQuorumEnabled;
    }

    /**
     * Returns the text as stored; converting it to a time is left to the caller.
     */
    public String getRecentEventsResetTime() {
        return recentEventsResetTime;
    }

    public void setRecentEventsResetTime(final String recentEventsResetTime) {
        this.recentEventsResetTime = recentEventsResetTime;
    }

    public Integer getDrainOnShutdown() {
        return drainOnShutdown;
    }

    public void setDrainOnShutdown(final Integer drainOnShutdown) {
        this.drainOnShutdown = drainOnShutdown;
    }

    /**
     * Returns the Integer as stored, null on a fresh instance.
     */
    public Integer getDatabaseReadWriteMode() {
        return databaseReadWriteMode;
    }

    public void setDatabaseReadWriteMode(final Integer databaseReadWriteMode) {
        this.databaseReadWriteMode = databaseReadWriteMode;
    }

    public Integer getNetftIPSecEnabled() {
        return netftIPSecEnabled;
    }

    public void setNetftIPSecEnabled(final Integer netftIPSecEnabled) {
        this.netftIPSecEnabled = netftIPSecEnabled;
    }

    public Integer getCsvBalancer() {
        return csvBalancer;
    }

    public void setCsvBalancer(final Integer csvBalancer) {
        this.csvBalancer = csvBalancer;
    }

    public Integer getMessageBufferLength() {
        return messageBufferLength;
    }

    public void setMessageBufferLength(final Integer messageBufferLength) {
        this.messageBufferLength = messageBufferLength;
    }

    public Integer getVirtualStorageArrayNotificationInterval() {
        return virtualStorageArrayNotificationInterval;
    }

    public void setVirtualStorageArrayNotificationInterval(final Integer virtualStorageArrayNotificationInterval) {
        this.virtualStorageArrayNotificationInterval = virtualStorageArrayNotificationInterval;
    }

    public Integer getVirtualStorageArrayIOLatencyThreshold() {
        return virtualStorageArrayIOLatencyThreshold;
    }

    public void setVirtualStorageArrayIOLatencyThreshold(final Integer virtualStorageArrayIOLatencyThreshold) {
        this.virtualStorageArrayIOLatencyThreshold = virtualStorageArrayIOLatencyThreshold;
    }

    public Integer getVirtualStorageArrayStorageOptFlags() {
        return virtualStorageArrayStorageOptFlags;
    }

    public void setVirtualStorageArrayStorageOptFlags(final Integer virtualStorageArrayStorageOptFlags) {
        this.virtualStorageArrayStorageOptFlags = virtualStorageArrayStorageOptFlags;
    }

    public Integer getVirtualStorageArrayStorageBusTypes() {
        return virtualStorageArrayStorageBusTypes;
    }

    public void setVirtualStorageArrayStorageBusTypes(final Integer virtualStorageArrayStorageBusTypes) {
        this.virtualStorageArrayStorageBusTypes = virtualStorageArrayStorageBusTypes;
    }

    public Integer getVirtualStorageArrayEnabled() {
        return virtualStorageArrayEnabled;
    }

    public void setVirtualStorageArrayEnabled(final Integer virtualStorageArrayEnabled) {
        this.virtualStorageArrayEnabled = virtualStorageArrayEnabled;
    }

    /**
     * Like the other flag getters, this returns whatever Integer was set. No meaning is attached
     * to particular values here.
     */
    public Integer getDasModeEnabled() {
        return dasModeEnabled;
    }

    public void setDasModeEnabled(final Integer dasModeEnabled) {
        this.dasModeEnabled = dasModeEnabled;
    }

    public Integer getDasModeBusTypes() {
        return dasModeBusTypes;
    }

    public void setDasModeBusTypes(final Integer dasModeBusTypes) {
        this.dasModeBusTypes = dasModeBusTypes;
    }

    public Integer getDasModeOptimizations() {
        return dasModeOptimizations;
    }

    public void setDasModeOptimizations(final Integer dasModeOptimizations) {
        this.dasModeOptimizations = dasModeOptimizations;
    }

    public Integer getDasModeIOLatencyThreshold() {
        return dasModeIOLatencyThreshold;
    }

    public void setDasModeIOLatencyThreshold(final Integer dasModeIOLatencyThreshold) {
        this.dasModeIOLatencyThreshold = dasModeIOLatencyThreshold;
    }

    /**
     * Last accessor pair. Like the others, this getter returns null until
     * setLowerQuorumPriorityNodeId runs.
     */
    public Integer getLowerQuorumPriorityNodeId() {
        return lowerQuorumPriorityNodeId;
    }

    /**
     * Overwrites the previous value, so after repeated calls only the last argument remains.
     */
    public void setLowerQuorumPriorityNodeId(final Integer lowerQuorumPriorityNodeId) {
        this.lowerQuorumPriorityNodeId = lowerQuorumPriorityNodeId;
    }

}
