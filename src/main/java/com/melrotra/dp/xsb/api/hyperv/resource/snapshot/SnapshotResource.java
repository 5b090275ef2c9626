package com.melrotra.dp.xsb.api.hyperv.resource.snapshot;

import com.melrotra.dp.xsb.api.commons.base.BaseResourceSupport;

/**
 * @ApiModel Snapshot resource info
 */
public class SnapshotResource extends BaseResourceSupport {
	/**
	 * Fixed type tag with no setter, so every instance, including SnapshotDetailResource, reports
	 * "snapshot".
	 */
	private final String resourceType = "snapshot";

	/**
	 * ID of the MS Hyper-V server
	 */
	private String hypervId;

	/**
	 * ID of the snapshot
	 */
	private String id;

        /**
         * The <b>Description</b> property of an object, which is
         * used to provide a user-friendly summary of the object.
         * This property is independent of the <b>Caption</b> property
         * and can have a different value.
         */
        private String description;

	/**
	 * ID of this instance.
	 */
	private String instanceId;

        /**
         * The <b>ElementName</b> property of an object, which is
         * used to provide a user-friendly name for the object.
         */
        private String name;

        /**
         * Specifies the ID of the parent resource.
         */
        private String parent;

        /**
         * The <b>Caption</b> property of an object, which is
         * used to provide a short textual description of the
         * object.
         */
        private String caption;

        /**
         * Specifies the type of an object.
         */
        private String virtualSystemType;

        /**
         * Specifies notes.
         */
        private String[] notes;

        /**
         * The time that the snapshot was created. Returned as UTC.
         */
        private Long creationTime;

        /**
         * Specifies the guid for the BIOS.
         */
        private String biosGuid;

        /**
         * Specifies the serial number for the BIOS.
         */
        private String biosSerialNumber;

        /** 
         * Specifies the serial number for the base board.
         */
        private String baseBoardSerialNumber;

        /**
         * Specifies the serial number for the chassis.
         */
        private String chassisSerialNumber;

        /**
         * Specifies the asset tag for the chassis.
         */
        private String chassisAssetTag;

        /**
         * true if the NumLock key is set to be on.
         */
        private Boolean biosNumLock;

        /**
         * Specifies the order of the boot drivers.
         */
        private Integer[] bootOrder;

        /**
         * Specifies the identifier of the configuration.
         */
        private String configurationID;

        /**
         * Specifies an absolute path for the xml files.
         */
        private String configurationDataRoot;

        /**
         * Specifies an absolute path for the xml files, joined with a relative path.
         */
        private String configurationFile;

        /**
         * Specifies an absolute path for the snapshot files.
         */
        private String snapshotDataRoot;

        /**
         * Specifies an absolute path for the suspend files.
         */
        private String suspendDataRoot;

        /**
         * Specifies an absolute path for the swap files.
         */
        private String swapFileDataRoot;

        /**
         * Specifies an absolute path for the logs.
         */
        private String logDataRoot;

        /**
         * Specifies the automatic start-up action that the guest virtual system performs automatically when the host physical system is powered on.
         */
        private Integer automaticStartupAction;

        /**
         * Specifies the delay that must elapse before the guest automatically starts.
         */
        private Long automaticStartupActionDelay;

        /**
         * Specifies the order in which a virtual machine starts relative to other virtual machines on the same host.
         */
        private Integer automaticStartupActionSequenceNumber;

        /**
         * Specifies the automatic shutdown action that the guest virtual system performs automatically when the host physical system is powered off.
         */
        private Integer automaticShutdownAction;

        /**
         * Specifies the automatic recovery action when the server is turned on.
         */
        private Integer automaticRecoveryAction;

        /**
         * Specifies an absolute path for the last recovery file.
         */
        private String recoveryFile;

        /**
         * Specifies an identifier of the virtual machine.
         */
        private String virtualSystemIdentifier;

        /**
         * true if settings were saved.
         */
        private Boolean isSaved;

        /**
         * Specifies additional recovery information.
         */
        private String additionalRecoveryInformation;

        /**
         * true if the virtual machine allows the full SCSI command set.
         */
        private Boolean allowFullSCSICommandSet;

        /**
         * Specifies the ID of the debugging channel. DebugPortEnabled must be true.
         */
        private Integer debugChannelId;
        
        /**
         * Specifies whether the debugging port is enabled.
         */
        private Integer debugPortEnabled;

        /**
         * Specifies the number of the debugging port. DebugPortEnabled must be true.
         */
        private Integer debugPort;

        /**
         *  Specifies a friendly name of the version of this resource.
         */
        private String version;

        /**
         * true if incremental backup is enabled. 
         */
        private Boolean incrementalBackupEnabled;

        /**
         * true if virtual NUMA is enabled. 
         */
        private Boolean virtualNumaEnabled;

        /**
         * true if FiberChannel is allowed to run with reduced redundancy. 
         */
        private Boolean allowReducedFcRedundancy;

        /**
         * Specifies the sub type of the virtual system. 
         */
        private String virtualSystemSubType;

        /**
         * Specifies an ordered sequence of devices that emulate boot devices.
         */
        private String[] bootSourceOrder;

	/**
	 * Resource class constructor
	 */
	public SnapshotResource() {
	}

	public String getResourceType() {
		return resourceType;
	}

	/**
	 * 
	 * @return MS Hyper-V ID
	 */
	public String getHypervId() {
		// Holds the server ID supplied by the assembler's caller, not a value read from the
		// snapshot; it is also the first path segment of every link built for this resource.
		return this.hypervId;
	}

	/**
	 * 
	 * @param hypervId
	 *            MS Hyper-V ID
	 */
	public void setHypervId(String hypervId) {
		this.hypervId = hypervId;
	}

	/**
	 * 
	 * @return snapshot ID
	 */
	public String getId() {
		// SnapshotResourceAssembler fills this from the snapshot's getId(); it is null if nothing
		// has set it.
		return this.id;
	}

	/**
	 * 
	 * @param id
	 *            Snapshot ID
	 */
	public void setId(String id) {
		this.id = id;
	}

	/**
	 * 
	 * @return description
	 */
	public String getDescription() {
		// Independent of name and caption; any of the three may be set without the others.
		return this.description;
	}

	/**
	 * 
	 * @param description
	 *            description
	 */
	public void setDescription(String description) {
		this.description = description;
	}
	
        /**
         * 
         * @return ID of this instance.
         */
        public String getInstanceId() {
                // SnapshotResourceAssembler builds its links from this value right after copying
                // it, so changing it later does not update links already built.
                return this.instanceId;
        }

        /**
         * 
         * @param instanceId
         *            ID of this instance.
         */
        public void setInstanceId(String instanceId) {
                this.instanceId = instanceId;
        }

        /**
         *
         * @return name
         */
        public String getName() {
                // Holds the source ElementName; the field is called name for clients, but the
                // value is the same.
                return this.name;
        }

        /**
         *
         * @param name
         *            corresponds with the <b>ElementName</b> property of an object, which is
         * used to provide a user-friendly name for the object. 
         */
        public void setName(String name) {
                this.name = name;
        }

        /**
         *
         * @return parent
         */
        public String getParent() {
                // Copied as-is; nothing here looks up or checks the parent it refers to.
                return this.parent;
        }

        /**
         *
         * @param parent
         *            parent
         */
        public void setParent(String parent) {
                this.parent = parent;
        }

        /**
         *
         * @return caption
         */
        public String getCaption() {
                return this.caption;
        }

        /**
         *
         * @param caption
         *            caption
         */
        public void setCaption(String caption) {
                this.caption = caption;
        }

        /**
         *
         * @return virtualSystemType
         */
        public String getVirtualSystemType() {
                return this.virtualSystemType;
        }

        /**
         *
         * @param virtualSystemType
         *            virtualSystemType
         */
        public void setVirtualSystemType(String virtualSystemType) {
                this.virtualSystemType = virtualSystemType;
        }

        /**
         *
         * @return notes
         */
        public String[] getNotes() {
                // Returns the stored array itself, not a copy, so changing its elements changes
                // this resource too.
                return this.notes;
        }

        /**
         *
         * @param notes
         *            
         */
        public void setNotes(String[] notes) {
                // Keeps the caller's array reference without copying; later changes to that array
                // show through here.
                this.notes = notes;
        }

        /**
         *
         * @return creationTime
         */
        public Long getCreationTime() {
                // null means the source had no creation time; it is never replaced by 0.
                return this.creationTime;
        }

        /**
         *
         * @param creationTime
         *            
         */
        public void setCreationTime(Long creationTime) {
                // Expects the getTime() value of the source time, not a formatted string.
                this.creationTime = creationTime;
        }

        /**
         *
         * @return biosGuid
         */
        public String getBiosGuid() {
                return this.biosGuid;
        }

        /**
         *
         * @param biosGuid
         *            
         */
        public void setBiosGuid(String biosGuid) {
                this.biosGuid = biosGuid;
        }

        /**
         *
         * @return biosSerialNumber
         */
        public String getBiosSerialNumber() {
                return this.biosSerialNumber;
        }

        /**
         *
         * @param biosSerialNumber
         *            
         */
        public void setBiosSerialNumber(String biosSerialNumber) {
                this.biosSerialNumber = biosSerialNumber;
        }

        /**
         *
         * @return baseBoardSerialNumber
         */
        public String getBaseBoardSerialNumber() {
                return this.baseBoardSerialNumber;
        }

        /**
         *
         * @param baseBoardSerialNumber
         *            
         */
        public void setBaseBoardSerialNumber(String baseBoardSerialNumber) {
                this.baseBoardSerialNumber = baseBoardSerialNumber;
        }

        /**
         *
         * @return chassisSerialNumber
         */
        public String getChassisSerialNumber() {
                return this.chassisSerialNumber;
        }

        /**
         *
         * @param chassisSerialNumber
         *            
         */
        public void setChassisSerialNumber(String chassisSerialNumber) {
                this.chassisSerialNumber = chassisSerialNumber;
        }

        /**
         *
         * @return chassisAssetTag
         */
        public String getChassisAssetTag() {
                return this.chassisAssetTag;
        }

        /**
         *
         * @param chassisAssetTag
         *            
         */
        public void setChassisAssetTag(String chassisAssetTag) {
                this.chassisAssetTag = chassisAssetTag;
        }

        /**
         *
         * @return biosNumLock
         */
        public Boolean isBiosNumLock() {
                // Boolean wrapper: this may return null, so unboxing it directly in a condition
                // throws NullPointerException.
                return this.biosNumLock;
        }

        /**
         *
         * @param biosNumLock
         *            
         */
        public void setBiosNumLock(Boolean biosNumLock) {
                // null is accepted and kept, so "unknown" stays distinct from false.
                this.biosNumLock = biosNumLock;
        }

        /**
         *
         * @return bootOrder
         */
        public Integer[] getBootOrder() {
                // Returns the stored array itself; the order of its entries is the boot order, so
                // callers must not sort it in place.
                return this.bootOrder;
        }

        /**
         *
         * @param bootOrder
         *            
         */
        public void setBootOrder(Integer[] bootOrder) {
                // Stores the reference without copying; the entry order is kept exactly as given.
                this.bootOrder = bootOrder;
        }

        /**
         *
         * @return configurationID
         */
        public String getConfigurationID() {
                return this.configurationID;
        }

        /**
         * Specifies the identifier of the configuration.
         * @param configurationID
         *            
         */
        public void setConfigurationID(String configurationID) {
                this.configurationID = configurationID;
        }

        /**
         *
         * @return configurationDataRoot
         */
        public String getConfigurationDataRoot() {
                return this.configurationDataRoot;
        }

        /**
         * Specifies an absolute path for the xml files.
         * @param configurationDataRoot
         *            
         */
        public void setConfigurationDataRoot(String configurationDataRoot) {
                this.configurationDataRoot = configurationDataRoot;
        }

        /**
         *
         * @return configurationFile
         */
        public String getConfigurationFile() {
                return this.configurationFile;
        }

        /**
         * Specifies an absolute path of the xml file.
         * @param configurationFile
         *            
         */
        public void setConfigurationFile(String configurationFile) {
                this.configurationFile = configurationFile;
        }

        /**
         *
         * @return snapshotDataRoot
         */
        public String getSnapshotDataRoot() {
                return this.snapshotDataRoot;
        }

        /**
         * Specifies an absolute path for the snapshot files.
         * @param snapshotDataRoot
         *            
         */
        public void setSnapshotDataRoot(String snapshotDataRoot) {
                this.snapshotDataRoot = snapshotDataRoot;
        }

        /**
         *
         * @return suspendDataRoot
         */
        public String getSuspendDataRoot() {
                return this.suspendDataRoot;
        }

        /**
         * Specifies an absolute path for the suspend files.
         * @param suspendDataRoot
         *            
         */
        public void setSuspendDataRoot(String suspendDataRoot) {
                this.suspendDataRoot = suspendDataRoot;
        }

        /**
         *
         * @return swapFileDataRoot
         */
        public String getSwapFileDataRoot() {
                return this.swapFileDataRoot;
        }

        /**
         * Specifies an absolute path for the swap files.
         * @param swapFileDataRoot
         *            
         */
        public void setSwapFileDataRoot(String swapFileDataRoot) {
                this.swapFileDataRoot = swapFileDataRoot;
        }

        /**
         *
         * @return logDataRoot
         */
        public String getLogDataRoot() {
                return this.logDataRoot;
        }

        /**
         * Specifies an absolute path for the logs.
         * @param logDataRoot
         *            
         */
        public void setLogDataRoot(String logDataRoot) {
                this.logDataRoot = logDataRoot;
        }

        /**
         *
         * @return automaticStartupAction
         */
        public Integer getAutomaticStartupAction() {
                // Integer code copied unchanged from the snapshot; it is not mapped to a name
                // here.
                return this.automaticStartupAction;
        }

        /**
         * Specifies the automatic start-up action that the guest virtual system performs automatically when the host physical system is powered on.
         * @param automaticStartupAction
         *            
         */
        public void setAutomaticStartupAction(Integer automaticStartupAction) {
                this.automaticStartupAction = automaticStartupAction;
        }

        /**
         *
         * @return automaticStartupActionDelay
         */
        public Long getAutomaticStartupActionDelay() {
                // Long from the source delay's getTime(); null when the source has none.
                return this.automaticStartupActionDelay;
        }

        /**
         * Specifies the delay that must elapse before the guest automatically starts.
         * @param automaticStartupActionDelay
         *            
         */
        public void setAutomaticStartupActionDelay(Long automaticStartupActionDelay) {
                this.automaticStartupActionDelay = automaticStartupActionDelay;
        }

        /**
         *
         * @return automaticStartupActionSequenceNumber
         */
        public Integer getAutomaticStartupActionSequenceNumber() {
                // Copied unchanged; nothing here checks it against the numbers of other virtual
                // machines.
                return this.automaticStartupActionSequenceNumber;
        }

        /**
         * Specifies the order in which a virtual machine starts relative to other virtual machines on the same host.
         * @param automaticStartupActionSequenceNumber
         *            
         */
        public void setAutomaticStartupActionSequenceNumber(Integer automaticStartupActionSequenceNumber) {
                this.automaticStartupActionSequenceNumber = automaticStartupActionSequenceNumber;
        }

        /**
         *
         * @return automaticShutdownAction
         */
        public Integer getAutomaticShutdownAction() {
                // Integer code copied unchanged from the snapshot; it is not mapped to a name
                // here.
                return this.automaticShutdownAction;
        }

        /**
         * Specifies the automatic shutdown action that the guest virtual system performs automatically.
         * @param automaticShutdownAction
         *            
         */
        public void setAutomaticShutdownAction(Integer automaticShutdownAction) {
                this.automaticShutdownAction = automaticShutdownAction;
        }

        /**
         *
         * @return automaticRecoveryAction
         */
        public Integer getAutomaticRecoveryAction() {
                // Integer code copied unchanged from the snapshot; it is not mapped to a name
                // here.
                return this.automaticRecoveryAction;
        }

        /**
         * Specifies the automatic recovery action when the server is turned on.
         * @param automaticRecoveryAction
         *            
         */
        public void setAutomaticRecoveryAction(Integer automaticRecoveryAction) {
                this.automaticRecoveryAction = automaticRecoveryAction;
        }

        /**
         *
         * @return recoveryFile
         */
        public String getRecoveryFile() {
                return this.recoveryFile;
        }

        /**
         * Specifies an absolute path for the last recovery file.
         * @param recoveryFile
         *            
         */
        public void setRecoveryFile(String recoveryFile) {
                this.recoveryFile = recoveryFile;
        }

        /**
         *
         * @return virtualSystemIdentifier
         */
        public String getVirtualSystemIdentifier() {
                return this.virtualSystemIdentifier;
        }

        /**
         * Specifies an identifier of the virtual machine.
         * @param virtualSystemIdentifier
         *            
         */
        public void setVirtualSystemIdentifier(String virtualSystemIdentifier) {
                this.virtualSystemIdentifier = virtualSystemIdentifier;
        }

        /**
         *
         * @return isSaved
         */
        public Boolean isSaved() {
                // Boolean wrapper that may be null; check for null before unboxing.
                return this.isSaved;
        }

        /**
         * true if settings were saved.
         * @param isSaved
         *            
         */
        public void setIsSaved(Boolean isSaved) {
                this.isSaved = isSaved;
        }

        /**
         *
         * @return additionalRecoveryInformation
         */
        public String getAdditionalRecoveryInformation() {
                return this.additionalRecoveryInformation;
        }

        /**
         * Specifies additional recovery information.
         * @param additionalRecoveryInformation
         *            
         */
        public void setAdditionalRecoveryInformation(String additionalRecoveryInformation) {
                this.additionalRecoveryInformation = additionalRecoveryInformation;
        }

        /**
         *
         * @return allowFullSCSICommandSet
         */
        public Boolean isAllowFullSCSICommandSet() {
                // Boolean wrapper that may be null; check for null before unboxing.
                return this.allowFullSCSICommandSet;
        }

        /**
         * true if the virtual machine allows the full SCSI command set.
         * @param allowFullSCSICommandSet
         */
        public void setAllowFullSCSICommandSet(Boolean allowFullSCSICommandSet) {
                this.allowFullSCSICommandSet = allowFullSCSICommandSet;
        }

        /**
         *
         * @return debugChannelId
         */
        public Integer getDebugChannelId() {
                // Stored whatever the value of debugPortEnabled; nothing here enforces the rule in
                // the field comment.
                return this.debugChannelId;
        }

        /**
         * Specifies the ID of the debugging channel. DebugPortEnabled must be true.
         * @param debugChannelId
         */
        public void setDebugChannelId(Integer debugChannelId) {
                this.debugChannelId = debugChannelId;
        }

        /**
         *
         * @return debugPortEnabled
         */
        public Integer getDebugPortEnabled() {
                // An Integer, not a Boolean: the numeric value from the source is kept as-is, so
                // compare it as a number.
                return this.debugPortEnabled;
        }

        /**
         * Specifies whether the debugging port is enabled.
         * @param debugPortEnabled
         */
        public void setDebugPortEnabled(Integer debugPortEnabled) {
                this.debugPortEnabled = debugPortEnabled;
        }

        /**
         *
         * @return debugPort
         */
        public Integer getDebugPort() {
                // Stored whatever the value of debugPortEnabled; nothing here enforces the rule in
                // the field comment.
                return this.debugPort;
        }

        /**
         * Specifies the number of the debugging port. DebugPortEnabled must be true.
         * @param debugPort
         */
        public void setDebugPort(Integer debugPort) {
                this.debugPort = debugPort;
        }

        /**
         *
         * @return version
         */
        public String getVersion() {
                return this.version;
        }

        /**
         *  Specifies a friendly name of the version of this resource.
         * @param version
         */
        public void setVersion(String version) {
                this.version = version;
        }

        /**
         *
         * @return incrementalBackupEnabled
         */
        public Boolean isIncrementalBackupEnabled() {
                // Boolean wrapper that may be null; check for null before unboxing.
                return this.incrementalBackupEnabled;
        }

        /**
         * true if incremental backup is enabled. 
         * @param incrementalBackupEnabled
         */
        public void setIncrementalBackupEnabled(Boolean incrementalBackupEnabled) {
                this.incrementalBackupEnabled = incrementalBackupEnabled;
        }

        /**
         *
         * @return virtualNumaEnabled
         */
        public Boolean isVirtualNumaEnabled() {
                // Boolean wrapper that may be null; check for null before unboxing.
                return this.virtualNumaEnabled;
        }

        /**
         * true if virtual NUMA is enabled. 
         * @param virtualNumaEnabled
         */
        public void setVirtualNumaEnabled(Boolean virtualNumaEnabled) {
                this.virtualNumaEnabled = virtualNumaEnabled;
        }

        /**
         *
         * @return allowReducedFcRedundancy
         */
        public Boolean isAllowReducedFcRedundancy() {
                // Boolean wrapper that may be null; check for null before unboxing.
                return this.allowReducedFcRedundancy;
        }

        /**
         *   true if FiberChannel is allowed to run with reduced redundancy. 
         * @param allowReducedFcRedundancy
         */
        public void setAllowReducedFcRedundancy(Boolean allowReducedFcRedundancy) {
                this.allowReducedFcRedundancy = allowReducedFcRedundancy;
        }

        /**
         *
         * @return virtualSystemSubType
         */
        public String getVirtualSystemSubType() {
                return this.virtualSystemSubType;
        }

        /**
         * Specifies the sub type of the virtual system. 
         * @param virtualSystemSubType
         */
        public void setVirtualSystemSubType(String virtualSystemSubType) {
                this.virtualSystemSubType = virtualSystemSubType;
        }

        /**
         *
         * @return bootSourceOrder
         */
        public String[] getBootSourceOrder() {
                // Returns the stored array itself; the entry order is the boot sequence, so do not
                // reorder it in place.
                return this.bootSourceOrder;
        }

        /**
         * Specifies an ordered sequence of devices that emulate boot devices.
         * @param bootSourceOrder
         */
        public void setBootSourceOrder(String[] bootSourceOrder) {
                // Keeps the caller's array reference and its order without copying.
                this.bootSourceOrder = bootSourceOrder;
        }


}
