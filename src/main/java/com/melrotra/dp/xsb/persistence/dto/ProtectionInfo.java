/*
 * Carries the data of one protection record as plain mutable fields. These cover policy and
 * sub-policy identity, snapshot and volume identifiers, destination and storage descriptors,
 * sizes, timings and flags. Every accessor reads or writes exactly one field, and getStorageInfo
 * is the only one that substitutes a value for null. Nested static classes and enums group
 * sub-records that hang off the outer object and are filled independently. No setter enforces an
 * order or checks its input, so any reference field may be null, and any primitive may still be
 * false or 0, when read.
 */
package com.melrotra.dp.xsb.persistence.dto;

import com.melrotra.dp.xsb.commons.annotations.ECJsonIgnoreNullValue;

import java.util.List;

/**
 * Instances own references to their nested objects, arrays and lists but never copy them: getters
 * hand back the stored reference and setters keep the one passed in. A caller that mutates a
 * returned array or list therefore changes this record, and the same object set on two records is
 * shared between them.
 */
public class ProtectionInfo {

    /**
     * Plain identification strings with no null or format checks; setters accept null and getters
     * return it unchanged.
     */
    private String        policyName;
    private String        subPolicyName;
	/**
	 * subPolicyId carries ECJsonIgnoreNullValue while the two name fields above it do not. The
	 * annotation is applied field by field, so a new field needs its own annotation if it should
	 * be treated the same way.
	 */
	@ECJsonIgnoreNullValue
	private String        subPolicyId;
    /**
     * Wrapper Long rather than long, so an unset profile id reads as null and stays distinct from
     * an id of 0.
     */
    @ECJsonIgnoreNullValue
    private Long          storageProfileId;
    @ECJsonIgnoreNullValue
    private String        storageProfileName;
    private String        subPolicyLabel;
    private String        subPolicyType;
    private String        subPolicySubType;
    /**
     * Stored alongside subPolicyType with no link between them; setting one never updates the
     * other, so code that changes the type must set both if both are read later.
     */
    private String        originalSubPolicyType;
    /**
     * Wrapper Long, so null means not yet recorded; callers that unbox it into a long must check
     * for null first.
     */
    private Long          protectionTime;
    private String        lastErrorMessage;
    private String        recoveryPoint;
    private String        mirrorLabel;
    /**
     * Held by reference; getSnapLabels returns this same list, so edits through the getter alter
     * the record.
     */
    private List<String>  snapLabels;
    private String        snapShotName;
    @ECJsonIgnoreNullValue
    private String[]      protectedVolumePks;
    @ECJsonIgnoreNullValue
    private String[]      snapshotIds;
    private String[]      cloudSnapshotIds;
    /**
     * Each element is a nested StorageSnapshotInfo whose contentType tells data snapshots from log
     * snapshots; the array may mix both kinds.
     */
    private StorageSnapshotInfo[] storageSnapshots;
    private AgentSnapshotInfo agentSnapshotInfo;
    private ObjectStorageInfo objectStorageInfo;
    private String[]      maskSnapshotIds;
    private String[]      storageSiteIds;
    @ECJsonIgnoreNullValue
    private OffloadInfo   offloadInfo;
    /**
     * Three-state Boolean: null, true or false. isPrimary returns the wrapper itself, so `if
     * (info.isPrimary())` throws NullPointerException while the field is unset.
     */
    private Boolean       primary;
    @ECJsonIgnoreNullValue
    private Boolean       baseBackup;
    @ECJsonIgnoreNullValue
    private VolumeInfo    primaryVolumeInfo;
    @ECJsonIgnoreNullValue
    private RetentionInfo retentionInfo;
    /**
     * Read and written only through getSkipVolumePks and setSkipVolumePks, whose names differ from
     * the field name; a rename must account for both the field and the accessor pair.
     */
    @ECJsonIgnoreNullValue
    private String[]      skippedVolumePks;
    @ECJsonIgnoreNullValue
    private Long          policySnapshotCost;
    @ECJsonIgnoreNullValue
    private ReplicationInfo replicationInfo;
    /**
     * Enum-typed fields are null until set; code that switches on them must handle null before the
     * switch, or it throws NullPointerException.
     */
    private ProtectionMethod protectionMethod;
    private LogBackupMethod logBackupMethod;
    private ResourceType  resourceType;
    private String        destinationPk;
    private DestinationInfo destinationInfo;
    /**
     * Holds plain strings; the nested StorageType enum is not its element type, so values here are
     * not limited to that enum's constants.
     */
    private String[]        storageType;
    private String        backupMetadata;
    private String        vssBackupMetaDataKey;
    private String        backupDocumentKey;
    private String        rmanTag;
    private String        recoveryTransactionId;
    /**
     * Primitive flags default to false, so an unset flag and one explicitly set to false cannot be
     * told apart.
     */
    private boolean       masked;
    private boolean       forceBase;
    private String        dbServerTime;
    /**
     * A primitive boolean can never be null, so this field always has a value (false until set)
     * even though it carries the annotation.
     */
    @ECJsonIgnoreNullValue
    private boolean       incrementalSnapshot;
    /**
     * Exposed as isIsCGCreatedByEcx and setIsCGCreatedByEcx, which keep the field's own "is"
     * prefix in the accessor names.
     */
    @ECJsonIgnoreNullValue
    private boolean       isCGCreatedByEcx;
    /**
     * Wrapper Longs, so null means unmeasured rather than zero; the unit is not fixed by this
     * code.
     */
    @ECJsonIgnoreNullValue
	private Long transferDuration;
    @ECJsonIgnoreNullValue
	private Long transferSize;
    @ECJsonIgnoreNullValue
	private Long cbtBaseBackupSize;
	@ECJsonIgnoreNullValue
	private String groupId;
	@ECJsonIgnoreNullValue
	private Long groupSize;
	/**
	 * Declared as Object but written only as a String through setStorageInfo, and read back as a
	 * String through getStorageInfo's toString.
	 */
	private Object storageInfo;
	@ECJsonIgnoreNullValue
	private String sppoSourceVmName;
	@ECJsonIgnoreNullValue
    private String        sppoBackupId;
	@ECJsonIgnoreNullValue
    private String        sppoDataCenter;
	@ECJsonIgnoreNullValue
    private String        sppoDataMover;
	/**
	 * Another primitive under the annotation: it always holds true or false, never null.
	 */
	@ECJsonIgnoreNullValue
    private boolean       sppoFromVSnap;
	@ECJsonIgnoreNullValue
    private String        sppoBackupTime;
	@ECJsonIgnoreNullValue
    private String        sppoTsmIp;
	@ECJsonIgnoreNullValue
    private String        sppoTsmPort;

	/**
	 * Both flags are primitive and default to false; a record is neither excluded nor a dummy
	 * unless a setter says so.
	 */
	@ECJsonIgnoreNullValue
    private boolean excludedFromBackup;
	@ECJsonIgnoreNullValue
	private boolean dummyObject;
	@ECJsonIgnoreNullValue
	private ApplicationBliDestinationInfo applicationBliDestinationInfo;
	@ECJsonIgnoreNullValue
	private List<BackupPathsInfo>         backupPathsInfos;
	/**
	 * Nullable Longs whose setters take a primitive long, so once set through the setter they can
	 * never return to null.
	 */
	@ECJsonIgnoreNullValue
    private Long baseBackupSize;
	@ECJsonIgnoreNullValue
	private Long combinedDelta;
	@ECJsonIgnoreNullValue
	private String downloadFilePath;
	/**
	 * Separate from AgentSnapshotInfo's own appMetadata field; setting one never fills the other.
	 */
	@ECJsonIgnoreNullValue
	private Object appMetadata;
	@ECJsonIgnoreNullValue
	private String groupType;

	/**
	 * Identifies one volume by name, primary key, node, vserver and site. All six strings are
	 * independent, nullable and unchecked.
	 */
	public static class VolumeInfo {
		private String name;
		private String primaryKey;
		private String nodeName;
		private String providerNodeId;
		private String vserverName;
		private String siteId;

		public String getName() {
			return name;
		}

		public void setName(String name) {
			this.name = name;
		}

		public String getPrimaryKey() {
			return primaryKey;
		}

		public void setPrimaryKey(String primaryKey) {
			this.primaryKey = primaryKey;
		}

		public String getNodeName() {
			return nodeName;
		}

		public void setNodeName(String nodeName) {
			this.nodeName = nodeName;
		}

		public String getProviderNodeId() {
			return providerNodeId;
		}

		public void setProviderNodeId(String providerNodeId) {
			this.providerNodeId = providerNodeId;
		}

		public String getVserverName() {
			return vserverName;
		}

		public void setVserverName(String vserverName) {
			this.vserverName = vserverName;
		}

		public String getSiteId() {
			return siteId;
		}

		public void setSiteId(String siteId) {
			this.siteId = siteId;
		}
	}

    public Long getGroupSize() {
		return groupSize;
	}

	public void setGroupSize(Long groupSize) {
		this.groupSize = groupSize;
	}

	public String getGroupType() {
		return groupType;
	}

	public void setGroupType(String groupType) {
		this.groupType = groupType;
	}

	/**
	 * Describes one agent-side snapshot. Its metadata accessors are named getMetadata and
	 * setMetadata, while the field they use is appMetadata.
	 */
	public static class AgentSnapshotInfo {
		private String name;
		private String primaryKey;
		/**
		 * Primitive long, so it reads 0 until set; this class does not fix a unit or epoch.
		 */
		private long   creationTime;
		private Object appMetadata;

		public String getName() {
			return name;
		}

		public void setName(String name) {
			this.name = name;
		}

		public String getPrimaryKey() {
			return primaryKey;
		}

		public void setPrimaryKey(String primaryKey) {
			this.primaryKey = primaryKey;
		}

		public long getCreationTime() {
			return creationTime;
		}

		public void setCreationTime(long creationTime) {
			this.creationTime = creationTime;
		}

		/**
		 * Returns the appMetadata field despite the accessor name; the value is an untyped Object,
		 * so callers cast it to whatever shape they expect.
		 */
		public Object getMetadata() {
			return appMetadata;
		}

		public void setMetadata(Object metadata) {
			this.appMetadata = metadata;
		}
	}

	/**
	 * Seven independent strings for an object-storage target; none is required or cross-checked
	 * against another, so a partly filled instance is accepted as is.
	 */
	public static class ObjectStorageInfo {
    	private String cloudRegistrationUrl;
    	private String cloudProviderId;
    	private String cloudServiceUrl;
    	private String cloudServiceType;
    	private String cloudServiceInterface;
		private String encPassPhraseUrl;
		private String bucket;

		public String getCloudServiceUrl() {
			return cloudServiceUrl;
		}

		public void setCloudServiceUrl(String cloudServiceUrl) {
			this.cloudServiceUrl = cloudServiceUrl;
		}

		public String getEncPassPhraseUrl() {
			return encPassPhraseUrl;
		}

		public void setEncPassPhraseUrl(String encPassPhraseUrl) {
			this.encPassPhraseUrl = encPassPhraseUrl;
		}

		public String getBucket() {
			return bucket;
		}

		public void setBucket(String bucket) {
			this.bucket = bucket;
		}

		public String getCloudServiceType() {
			return cloudServiceType;
		}

		public void setCloudServiceType(String cloudServiceType) {
			this.cloudServiceType = cloudServiceType;
		}

		public String getCloudServiceInterface() {
			return cloudServiceInterface;
		}

		public void setCloudServiceInterface(String cloudServiceInterface) {
			this.cloudServiceInterface = cloudServiceInterface;
		}

		public String getCloudRegistrationUrl() {
			return cloudRegistrationUrl;
		}

		public void setCloudRegistrationUrl(String cloudRegistrationUrl) {
			this.cloudRegistrationUrl = cloudRegistrationUrl;
		}

		public String getCloudProviderId() {
			return cloudProviderId;
		}

		public void setCloudProviderId(String cloudProviderId) {
			this.cloudProviderId = cloudProviderId;
		}
	}

	/**
	 * Four strings that tie a record to an offload provider and partner; all default to null.
	 */
	public static class OffloadInfo {

		private String offloadProviderId;
		private String offloadPartnerId;
		private String offloadProvider;
		private String offloadType;

		public String getOffloadProviderId() {
			return offloadProviderId;
		}

		public void setOffloadProviderId(String offloadProviderId) {
			this.offloadProviderId = offloadProviderId;
		}

		public String getOffloadPartnerId() {
			return offloadPartnerId;
		}

		public void setOffloadPartnerId(String offloadPartnerId) {
			this.offloadPartnerId = offloadPartnerId;
		}

		public String getOffloadProvider() {
			return offloadProvider;
		}

		public void setOffloadProvider(String offloadProvider) {
			this.offloadProvider = offloadProvider;
		}

		public String getOffloadType() {
			return offloadType;
		}

		public void setOffloadType(String offloadType) {
			this.offloadType = offloadType;
		}
	}

	/**
	 * Locates one snapshot on storage by type, snapshot, replication, version, storage and volume
	 * ids, plus the content kind it holds.
	 */
	public static class StorageSnapshotInfo {
		private String   storageType;
		private String   storageSnapshotId;
		private String   snapshotReplicationId;
		private String   snapshotVersionId;
		private String   storageId;
		private String   storageVolumeId;
		/**
		 * Null until set, which is a third state besides DATA and LOGS that readers have to
		 * handle.
		 */
		private ContentType contentType;

		/**
		 * Two constants; comparing them with == is reliable because enum constants are singletons.
		 */
		public static enum ContentType {
			DATA, LOGS
		}

		public String getStorageVolumeId() {
			return storageVolumeId;
		}

		public void setStorageVolumeId(String storageVolumeId) {
			this.storageVolumeId = storageVolumeId;
		}

		public String getStorageType() {
			return storageType;
		}

		public void setStorageType(String storageType) {
			this.storageType = storageType;
		}

		public String getStorageSnapshotId() {
			return storageSnapshotId;
		}

		public void setStorageSnapshotId(String storageSnapshotId) {
			this.storageSnapshotId = storageSnapshotId;
		}

		public String getSnapshotReplicationId() {
			return snapshotReplicationId;
		}

		public void setSnapshotReplicationId(String snapshotReplicationId) {
			this.snapshotReplicationId = snapshotReplicationId;
		}

		public String getStorageId() {
			return storageId;
		}

		public void setStorageId(String storageId) {
			this.storageId = storageId;
		}

		public String getSnapshotVersionId() {
			return snapshotVersionId;
		}

		public void setSnapshotVersionId(String snapshotVersionId) {
			this.snapshotVersionId = snapshotVersionId;
		}

		public ContentType getContentType() {
			return contentType;
		}

		public void setContentType(ContentType contentType) {
			this.contentType = contentType;
		}
	}

    public String getSubPolicyId() {
		return this.subPolicyId;
	}

	public void setSubPolicyId(final String subPolicyId) {
		this.subPolicyId = subPolicyId;
	}

	public String getPolicyName() {
		return this.policyName;
	}

	public void setPolicyName(final String policyName) {
		this.policyName = policyName;
	}

	public String getSubPolicyName() {
		return this.subPolicyName;
	}

	public void setSubPolicyName(final String subPolicyName) {
		this.subPolicyName = subPolicyName;
	}

	public String getSubPolicyType() {
		return this.subPolicyType;
	}

	public void setSubPolicyType(final String subPolicyType) {
		this.subPolicyType = subPolicyType;
	}

	public Long getProtectionTime() {
		return this.protectionTime;
	}

	public void setProtectionTime(final Long protectionTime) {
		this.protectionTime = protectionTime;
	}

	public String getLastErrorMessage() {
		return this.lastErrorMessage;
	}

	public void setLastErrorMessage(final String lastErrorMessage) {
		this.lastErrorMessage = lastErrorMessage;
	}

	public Boolean getBaseBackup() {
		return this.baseBackup;
	}

	public void setBaseBackup(final Boolean baseBackup) {
		this.baseBackup = baseBackup;
	}

	public String getRecoveryPoint() {
		return this.recoveryPoint;
	}

	public void setRecoveryPoint(final String recoveryPoint) {
		this.recoveryPoint = recoveryPoint;
	}

	public String getSnapShotName() {
		return this.snapShotName;
	}

	public void setSnapShotName(final String snapShotName) {
		this.snapShotName = snapShotName;
	}

	public String getMirrorLabel() {
		return this.mirrorLabel;
	}

	public void setMirrorLabel(final String mirrorLabel) {
		this.mirrorLabel = mirrorLabel;
	}

	public String[] getProtectedVolumePks() {
		return this.protectedVolumePks;
	}

	public void setProtectedVolumePks(final String[] protectedVolumePks) {
		this.protectedVolumePks = protectedVolumePks;
	}

	public String[] getSnapshotIds() {
		return this.snapshotIds;
	}

	public void setSnapshotIds(final String[] snapshotIds) {
		this.snapshotIds = snapshotIds;
	}

	/**
	 * Boolean wrapper behind an "is" name; a null result is possible and must be checked before
	 * unboxing.
	 */
	public Boolean isPrimary() {
		return this.primary;
	}

	public void setPrimary(final Boolean primary) {
		this.primary = primary;
	}

	public VolumeInfo getPrimaryVolumeInfo() {
		return this.primaryVolumeInfo;
	}

	public void setPrimaryVolumeInfo(final VolumeInfo primaryVolumeInfo) {
		this.primaryVolumeInfo = primaryVolumeInfo;
	}

	public Long getPolicySnapshotCost() {
		return this.policySnapshotCost;
	}

	public void setPolicySnapshotCost(final Long policySnapshotCost) {
		this.policySnapshotCost = policySnapshotCost;
	}

	public ReplicationInfo getReplicationInfo() {
		return this.replicationInfo;
	}

	public void setReplicationInfo(final ReplicationInfo replicationInfo) {
		this.replicationInfo = replicationInfo;
	}

	public String getSubPolicyLabel() {
		return this.subPolicyLabel;
	}

	public void setSubPolicyLabel(final String subPolicyLabel) {
		this.subPolicyLabel = subPolicyLabel;
	}

	public List<String> getSnapLabels() {
		return this.snapLabels;
	}

	/**
	 * Stores the caller's list itself rather than a copy, so later changes to that list show
	 * through getSnapLabels.
	 */
	public void setSnapLabels(final List<String> snapLabels) {
		this.snapLabels = snapLabels;
	}

	public ProtectionMethod getProtectionMethod() {
		return this.protectionMethod;
	}

	public void setProtectionMethod(final ProtectionMethod protectionMethod) {
		this.protectionMethod = protectionMethod;
	}

	public LogBackupMethod getLogBackupMethod() {
		return this.logBackupMethod;
	}

	public void setLogBackupMethod(final LogBackupMethod logBackupMethod) {
		this.logBackupMethod = logBackupMethod;
	}

	public ResourceType getResourceType() {
		return this.resourceType;
	}

	public void setResourceType(final ResourceType resourceType) {
		this.resourceType = resourceType;
	}

	public String getDestinationPk() {
		return this.destinationPk;
	}

	public void setDestinationPk(final String destinationPk) {
		this.destinationPk = destinationPk;
	}

	public DestinationInfo getDestinationInfo() {
		return this.destinationInfo;
	}

	public void setDestinationInfo(final DestinationInfo destinationInfo) {
		this.destinationInfo = destinationInfo;
	}

	public String[] getStorageType() {
		return this.storageType;
	}

	public void setStorageType(final String[] storageType) {
		this.storageType = storageType;
	}

    public String getSubPolicySubType() {
        return this.subPolicySubType;
    }

    public void setSubPolicySubType(final String subPolicySubType) {
        this.subPolicySubType = subPolicySubType;
    }

    public String[] getCloudSnapshotIds() {
        return this.cloudSnapshotIds;
    }

    public void setCloudSnapshotIds(final String[] cloudSnapshotIds) {
        this.cloudSnapshotIds = cloudSnapshotIds;
    }

    /**
     * Six constants; adding or reordering them changes ordinal() values, while name() and valueOf
     * keep working as long as the existing names stay.
     */
    public static enum ProtectionMethod {
		STORAGE_PRIMARY_SNAPSHOT, VMWARE_CBT, SPECTRUM_PROTECT_OFFLOAD, APPLICATION_BLI, APPLICATION_AGENT_SNAPSHOT, OBJECT_STORAGE_BACKUP
	}

    /**
     * Two constants; a null logBackupMethod field is a third state that readers must handle.
     */
    public static enum LogBackupMethod {
        ENABLE_LOG_BACKUP, LOG_BACKUP
    }

    /**
     * Holds one constant, so a non-null resourceType always equals CBT_TARGET.
     */
    public static enum ResourceType {
        CBT_TARGET
    }

    /**
     * Holds one constant.
     */
    public static enum StorageType {
        AWS
    }


    /**
     * Pairs one destination storage volume key with the list of paths recorded for it. The list is
     * held by reference and may be null.
     */
    public static class BackupPathsInfo {

		private String destStorageVolumePk;
		private List<String> backupPaths;

		public List<String> getBackupPaths() {
			return backupPaths;
		}

		public void setBackupPaths(List<String> backupPaths) {
			this.backupPaths = backupPaths;
		}

		public String getDestStorageVolumePk() {
			return destStorageVolumePk;
		}

		public void setDestStorageVolumePk(String destStorageVolumePk) {
			this.destStorageVolumePk = destStorageVolumePk;
		}
	}

	/**
	 * Two parallel trios of strings, one for data and one for logs, each holding a volume key, an
	 * OS volume key and a type. The two sides are set separately, so one may be filled while the
	 * other stays null.
	 */
	public static class ApplicationBliDestinationInfo {
		private String dataVolumePk;
		private String dataOsVolumePk;
		private String dataVolumeType;
		private String logVolumePk;
		private String logOsVolumePk;
		private String logVolumeType;

		public String getDataVolumePk() {
			return dataVolumePk;
		}

		public void setDataVolumePk(String dataVolumePk) {
			this.dataVolumePk = dataVolumePk;
		}

		public String getDataOsVolumePk() {
			return dataOsVolumePk;
		}

		public void setDataOsVolumePk(String dataOsVolumePk) {
			this.dataOsVolumePk = dataOsVolumePk;
		}

		public String getLogVolumePk() {
			return logVolumePk;
		}

		public void setLogVolumePk(String logVolumePk) {
			this.logVolumePk = logVolumePk;
		}

		public String getDataVolumeType() {
			return dataVolumeType;
		}

		public void setDataVolumeType(String dataVolumeType) {
			this.dataVolumeType = dataVolumeType;
		}

		public String getLogOsVolumePk() {
			return logOsVolumePk;
		}

		public void setLogOsVolumePk(String logOsVolumePk) {
			this.logOsVolumePk = logOsVolumePk;
		}

		public String getLogVolumeType() {
			return logVolumeType;
		}

		public void setLogVolumeType(String logVolumeType) {
			this.logVolumeType = logVolumeType;
		}
	}

	/**
	 * Eleven independent strings, several in file and backup-copy pairs. Setting one member of a
	 * pair never sets its partner.
	 */
	public static class DestinationInfo {
		private String destinationFileName;
		private String vmx;
		private String vmxf;
		private String vmxBackup;
		private String vmxfBackup;
		private String configFile;
		private String extendedConfigFile;
		private String configFileBackup;
		private String extendedConfigFileBackup;
		private String backupPath;
		private String destinationVolumeKey;

		public String getDestinationFileName() {
			return destinationFileName;
		}

		public void setDestinationFileName(String destinationFileName) {
			this.destinationFileName = destinationFileName;
		}

		public String getVmx() {
			return vmx;
		}

		public void setVmx(String vmx) {
			this.vmx = vmx;
		}

		public String getVmxf() {
			return vmxf;
		}

		public void setVmxf(String vmxf) {
			this.vmxf = vmxf;
		}

		public String getVmxBackup() {
			return vmxBackup;
		}

		public void setVmxBackup(String vmxBackup) {
			this.vmxBackup = vmxBackup;
		}

		public String getVmxfBackup() {
			return vmxfBackup;
		}

		public void setVmxfBackup(String vmxfBackup) {
			this.vmxfBackup = vmxfBackup;
		}

		public String getConfigFile() {
			return configFile;
		}

		public void setConfigFile(String configFile) {
			this.configFile = configFile;
		}

		public String getExtendedConfigFile() {
			return extendedConfigFile;
		}

		public void setExtendedConfigFile(String extendedConfigFile) {
			this.extendedConfigFile = extendedConfigFile;
		}

		public String getConfigFileBackup() {
			return configFileBackup;
		}

		public void setConfigFileBackup(String configFileBackup) {
			this.configFileBackup = configFileBackup;
		}

		public String getExtendedConfigFileBackup() {
			return extendedConfigFileBackup;
		}

		public void setExtendedConfigFileBackup(String extendedConfigFileBackup) {
			this.extendedConfigFileBackup = extendedConfigFileBackup;
		}

		public String getBackupPath() {
			return backupPath;
		}

		public void setBackupPath(String backupPath) {
			this.backupPath = backupPath;
		}

		public String getDestinationVolumeKey() {
			return destinationVolumeKey;
		}

		public void setDestinationVolumeKey(String destinationVolumeKey) {
			this.destinationVolumeKey = destinationVolumeKey;
		}
	}

    public String getOriginalSubPolicyType() {
        return this.originalSubPolicyType;
    }

    public void setOriginalSubPolicyType(final String originalSubPolicyType) {
        this.originalSubPolicyType = originalSubPolicyType;
    }

    public boolean isIncrementalSnapshot() {
        return this.incrementalSnapshot;
    }

    public void setIncrementalSnapshot(final boolean incrementalSnapshot) {
        this.incrementalSnapshot = incrementalSnapshot;
    }

    public boolean isIsCGCreatedByEcx() {
        return this.isCGCreatedByEcx;
    }

    public void setIsCGCreatedByEcx(final boolean isCGCreatedByEcx) {
        this.isCGCreatedByEcx = isCGCreatedByEcx;
    }


    /**
     * Returns the skippedVolumePks array itself, so changes to it alter this record.
     */
    public String[] getSkipVolumePks() {
        return this.skippedVolumePks;
    }

    public void setSkipVolumePks(final String[] skipVolumePks) {
        this.skippedVolumePks = skipVolumePks;
    }

    /**
     * count is a primitive int and reads 0 until set, whereas expiration is a Long and reads null
     * until set. Which of the two applies is not decided here; type is stored as a plain string.
     */
    public static class RetentionInfo {
        private String type;
        private int count;
        private Long expiration;

        public String getType() {
            return this.type;
        }
        public void setType(final String type) {
            this.type = type;
        }
        public int getCount() {
            return this.count;
        }
        public void setCount(final int count) {
            this.count = count;
        }
        public Long getExpiration() {
            return this.expiration;
        }
        public void setExpiration(final Long expiration) {
            this.expiration = expiration;
        }

    }

    public RetentionInfo getRetentionInfo() {
        return this.retentionInfo;
    }

    public void setRetentionInfo(final RetentionInfo retentionInfo) {
        this.retentionInfo = retentionInfo;
    }

	public Long getTransferDuration() {
		return transferDuration;
	}

	public void setTransferDuration(Long transferDuration) {
		this.transferDuration = transferDuration;
	}

	public Long getTransferSize() {
		return transferSize;
	}

	public void setTransferSize(Long transferSize) {
		this.transferSize = transferSize;
	}

	public Long getCbtBaseBackupSize() {
		return cbtBaseBackupSize;
	}

	public void setCbtBaseBackupSize(Long cbtBaseBackupSize) {
		this.cbtBaseBackupSize = cbtBaseBackupSize;
	}

	public Long getStorageProfileId() {
		return storageProfileId;
	}

	public void setStorageProfileId(Long storageProfileId) {
		this.storageProfileId = storageProfileId;
	}

	public String getStorageProfileName() {
		return storageProfileName;
	}

	public void setStorageProfileName(String storageProfileName) {
		this.storageProfileName = storageProfileName;
	}

    public String getBackupMetadata() {
        return this.backupMetadata;
    }

    public void setBackupMetadata(final String backupMetadata) {
        this.backupMetadata = backupMetadata;
    }

    public String getVssBackupMetaDataKey() {
        return this.vssBackupMetaDataKey;
    }

    public void setVssBackupMetaDataKey(final String vssBackupMetaDataKey) {
        this.vssBackupMetaDataKey = vssBackupMetaDataKey;
    }

    public String getBackupDocumentKey() {
    	return this.backupDocumentKey;
    }

    public void setBackupDocumentKey(final String backupDocumentKey) {
    	this.backupDocumentKey = backupDocumentKey;
    }

    public String getRmanTag() {
        return this.rmanTag;
    }

    public void setRmanTag(final String rmanTag) {
        this.rmanTag = rmanTag;
    }

    public String getRecoveryTransactionId() {
        return this.recoveryTransactionId;
    }

    public void setRecoveryTransactionId(final String recoveryTransactionId) {
        this.recoveryTransactionId = recoveryTransactionId;
    }

    public boolean isMasked() {
        return this.masked;
    }
    
    public void setMasked(final boolean masked) {
        this.masked = masked;
    }


	public boolean isForceBase() {
		return forceBase;
	}

	public void setForceBase(boolean forceBase) {
		this.forceBase = forceBase;
	}

	public String[] getMaskSnapshotIds() {
		return maskSnapshotIds;
	}

	public void setMaskSnapshotIds(String[] maskSnapshotIds) {
		this.maskSnapshotIds = maskSnapshotIds;
	}

	public String[] getStorageSiteIds() {
		return storageSiteIds;
	}

	public void setStorageSiteIds(String[] storageSiteIds) {
		this.storageSiteIds = storageSiteIds;
	}

    public StorageSnapshotInfo[] getStorageSnapshots() {
        return storageSnapshots;
    }

    public void setStorageSnapshots(final StorageSnapshotInfo[] storageSnapshots) {
        this.storageSnapshots = storageSnapshots;
    }

	public AgentSnapshotInfo getAgentSnapshotInfo() {
		return agentSnapshotInfo;
	}

	public void setAgentSnapshotInfo(AgentSnapshotInfo agentSnapshotInfo) {
		this.agentSnapshotInfo = agentSnapshotInfo;
	}

	public ObjectStorageInfo getObjectStorageInfo() {
		return objectStorageInfo;
	}

	public void setObjectStorageInfo(ObjectStorageInfo objectStorageInfo) {
		this.objectStorageInfo = objectStorageInfo;
	}

	public String getDbServerTime() {
		return dbServerTime;
	}

	public void setDbServerTime(String dbServerTime) {
		this.dbServerTime = dbServerTime;
	}

	/**
	 * Never returns null. A null field yields the two-character string "{}", and anything else
	 * yields its toString(); for example, after setStorageInfo("{\"a\":1}") this returns {"a":1}
	 * unchanged.
	 */
	public String getStorageInfo() {
		return storageInfo != null ? storageInfo.toString() : "{}";
	}

	/**
	 * Accepts null, which makes the getter fall back to "{}" instead of returning null.
	 */
	public void setStorageInfo(String storageInfo) {
		this.storageInfo = storageInfo;
	}

	public String getSppoBackupId() {
		return sppoBackupId;
	}

	public void setSppoBackupId(String sppoBackupId) {
		this.sppoBackupId = sppoBackupId;
	}

	public String getSppoDataCenter() {
		return sppoDataCenter;
	}

	public void setSppoDataCenter(String sppoDataCenter) {
		this.sppoDataCenter = sppoDataCenter;
	}

	public String getSppoDataMover() {
		return sppoDataMover;
	}

	public void setSppoDataMover(String sppoDataMover) {
		this.sppoDataMover = sppoDataMover;
	}

	public boolean isSppoFromVSnap() {
		return sppoFromVSnap;
	}

	public void setSppoFromVSnap(boolean sppoFromVSnap) {
		this.sppoFromVSnap = sppoFromVSnap;
	}

	public String getSppoBackupTime() {
		return sppoBackupTime;
	}

	public void setSppoBackupTime(String sppoBackupTime) {
		this.sppoBackupTime = sppoBackupTime;
	}

	public String getSppoTsmIp() {
		return sppoTsmIp;
	}

	public void setSppoTsmIp(String sppoTsmIp) {
		this.sppoTsmIp = sppoTsmIp;
	}

	public String getSppoTsmPort() {
		return sppoTsmPort;
	}

	public void setSppoTsmPort(String sppoTsmPort) {
		this.sppoTsmPort = sppoTsmPort;
	}

	public String getSppoSourceVmName() {
		return sppoSourceVmName;
	}

	public void setSppoSourceVmName(String sppoSourceVmName) {
		this.sppoSourceVmName = sppoSourceVmName;
	}

    public boolean isExcludedFromBackup() {
        return excludedFromBackup;
    }

    public void setExcludedFromBackup(boolean excludedFromBackup) {
        this.excludedFromBackup = excludedFromBackup;
    }

    public boolean isDummyObject() {
        return dummyObject;
    }

    public void setDummyObject(boolean dummyObject) {
        this.dummyObject = dummyObject;
    }

	public ApplicationBliDestinationInfo getApplicationBliDestinationInfo() {
		return applicationBliDestinationInfo;
	}

	public void setApplicationBliDestinationInfo(ApplicationBliDestinationInfo applicationBliDestinationInfo) {
		this.applicationBliDestinationInfo = applicationBliDestinationInfo;
	}

	public OffloadInfo getOffloadInfo() {
		return offloadInfo;
	}

	public void setOffloadInfo(OffloadInfo offloadInfo) {
		this.offloadInfo = offloadInfo;
	}

	public String getGroupId() {
		return groupId;
	}

	public void setGroupId(String groupId) {
		this.groupId = groupId;
	}

	public List<BackupPathsInfo> getBackupPathsInfos() {
		return backupPathsInfos;
	}

	/**
	 * Keeps the passed list reference under the field backupPathsInfos; no copy is made and null
	 * is accepted.
	 */
	public void setBackupPathsInfos(List<BackupPathsInfo> backupPathsInfoList) {
		this.backupPathsInfos = backupPathsInfoList;
	}

	public Long getBaseBackupSize() {
		return baseBackupSize;
	}

	/**
	 * The primitive parameter is autoboxed into the Long field, so this setter cannot clear the
	 * value back to null.
	 */
	public void setBaseBackupSize(long baseBackupSize) {
		this.baseBackupSize = baseBackupSize;
	}

	public Long getCombinedDelta() {
		return combinedDelta;
	}

	/**
	 * Same autoboxing as setBaseBackupSize: once called, getCombinedDelta never returns null
	 * again.
	 */
	public void setCombinedDelta(long combinedDelta) {
		this.combinedDelta = combinedDelta;
	}
    public String getDownloadFilePath() {
        return downloadFilePath;
    }

    public void setDownloadFilePath(String downloadFilePath) {
        this.downloadFilePath = downloadFilePath;
    }

	public Object getAppMetadata() {
		return appMetadata;
	}

	/**
	 * Writes only the outer record's appMetadata; a nested AgentSnapshotInfo keeps its own value.
	 */
	public void setAppMetadata(Object appMetadata) {
		this.appMetadata = appMetadata;
	}
}
