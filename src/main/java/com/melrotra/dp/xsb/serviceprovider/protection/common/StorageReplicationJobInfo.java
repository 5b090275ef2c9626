/*
 * Holds the state of one storage replication job as a three-level tree: the job carries policy
 * names, a job type, two Retention values and a list of VolumeReplicationInfo; each volume carries
 * its storage and provider details, a STATUS and a list of VolumeSnapshotInfo. No method computes
 * or checks anything. Each getter returns its field as stored and each setter overwrites it.
 * Callers build the tree by calling setters in any order and read it back later. Lists, sets and
 * Retention objects are shared with whoever passed them in.
 */
package com.melrotra.dp.xsb.serviceprovider.protection.common;

import com.melrotra.dp.xsb.serviceprovider.common.storage.catalog.StorageCatalogSnapshot;
import com.melrotra.dp.xsb.persistence.dto.ProtectionInfo;

import java.util.List;
import java.util.Set;

/**
 * Mutable holder for one storage replication job: the sub-policy it runs under, the source and
 * destination retention, and one VolumeReplicationInfo per volume. No constructor sets any field,
 * so every reference, including volumeReplicationInfo, stays null until its setter is called.
 */
public class StorageReplicationJobInfo{
	
	/**
	 * Age and instance count for one side of the replication. Both are plain ints with no range
	 * check, so zero or negative values are stored as given.
	 */
	public static class Retention {
		/**
		 * Both fields are package-private, so code in this package can change them without the
		 * setters. The only constructor takes both values, so a Retention cannot be created
		 * without giving age and instances.
		 */
		int age;
		int instances;

		public Retention(int age, int instances) {
			super();
			this.age = age;
			this.instances = instances;
		}

		public int getAge() {
			return age;
		}

		public void setAge(int age) {
			this.age = age;
		}

		public int getInstances() {
			return instances;
		}

		public void setInstances(int instances) {
			this.instances = instances;
		}
	}
	
	/**
	 * Per-volume replication state: source and destination storage, provider details, the overall
	 * STATUS and the snapshots replicated for that volume.
	 */
	public static  class VolumeReplicationInfo { 
		
	   /**
	    * State of one snapshot within a volume's replication. The replicated and
	    * unrecoverableError flags record the outcome per snapshot, apart from the volume's STATUS.
	    */
	   public static class VolumeSnapshotInfo { 
		   /**
		    * No code here keeps srcVolumeId equal to the enclosing VolumeReplicationInfo's
		    * volumeId. Each is set on its own and the two can disagree.
		    */
		   private String srcVolumeId;
		   private String srcSnapshotId;
		   private String dstVolumeId;
		   private String dstVolumeKey;
		   private Long protectionTime;
		   private String partnerId;
		   /**
		    * Both backupStorageId and backupStorageVolumeId also exist on VolumeReplicationInfo.
		    * Nothing copies one level's value to the other, so a snapshot's values stay null until
		    * set on the snapshot itself.
		    */
		   private String backupStorageId;
		   private String backupStorageVolumeId;
		   private String vsapReplicationSessionId;
		   /**
		    * logTemporary starts false and catalog starts true, so a snapshot counts as catalogued
		    * unless setCatalog(false) is called.
		    */
		   private boolean logTemporary=false;
		   private boolean catalog = true;
		   private String dstSnapshotId;
		   private String snapshotName;
		   
		   /**
		    * These are primitive longs, so an unset session id reads as 0 rather than null.
		    */
		   private long backupSessionId;
		   private long replicationSessionId;
		   
		   private String snapshotVersionId;
		   private String recoveryPoint;
		   
		   /**
		    * storageType is also kept separately on the enclosing volume. Reading it here does not
		    * fall back to the volume's value.
		    */
		   private String storageType;
		   private String lastMessage;
		   /**
		    * These are package-private, so classes in this package can set them without the
		    * setters. Both start false.
		    */
		   boolean replicated;
		   boolean unrecoverableError;
		   /**
		    * protectionInfo has no default and stays null until setProtectionInfo is called. Being
		    * package-private, it can also be assigned directly from this package.
		    */
		   ProtectionInfo protectionInfo;
		   
		   /**
		    * This is a boxed Long and is null until set; unboxing it then throws
		    * NullPointerException.
		    */
		   public Long getProtectionTime() {
			return protectionTime;
		}

		public void setProtectionTime(Long protectionTime) {
			this.protectionTime = protectionTime;
		}

		public String getRecoveryPoint() {
			return recoveryPoint;
		}

		public void setRecoveryPoint(String recoveryPoint) {
			this.recoveryPoint = recoveryPoint;
		}

		public String getDstVolumeKey() {
			return dstVolumeKey;
		}

		public void setDstVolumeKey(String dstVolumeKey) {
			this.dstVolumeKey = dstVolumeKey;
		}

		public ProtectionInfo getProtectionInfo() {
			return protectionInfo;
		}

		public void setProtectionInfo(ProtectionInfo protectionInfo) {
			this.protectionInfo = protectionInfo;
		}

		public String getDstVolumeId() {
			return dstVolumeId;
		}

		public void setDstVolumeId(String dstVolumeId) {
			this.dstVolumeId = dstVolumeId;
		}

		public String getSrcSnapshotId() {
			return srcSnapshotId;
		}

		/**
		 * The argument is stored as srcSnapshotId and read back through getSrcSnapshotId. Only the
		 * source id is set here; dstSnapshotId has its own setter.
		 */
		public void setSrcSnapshotId(String snapshotId) {
			this.srcSnapshotId = snapshotId;
		}

		public String getSnapshotVersionId() {
			return snapshotVersionId;
		}

		/**
		 * Whatever is passed here is stored in snapshotVersionId and returned by
		 * getSnapshotVersionId, whatever the parameter's name.
		 */
		public void setSnapshotVersionId(String snapshotReplicationId) {
			this.snapshotVersionId = snapshotReplicationId;
		}

		public boolean isReplicated() {
		    return replicated;
		}

		/**
		 * replicated and unrecoverableError are independent flags. Setting one never changes the
		 * other, so both can be true at once.
		 */
		public void setReplicated(boolean result) {
		    this.replicated = result;
		}

		public String getSnapshotName() {
			return snapshotName;
		}

		public void setSnapshotName(String snapshotName) {
			this.snapshotName = snapshotName;
		}

		public long getBackupSessionId() {
			return backupSessionId;
		}

		/**
		 * Because the field is a primitive, passing 0 cannot be told apart from never having
		 * called this setter. The same holds for setReplicationSessionId.
		 */
		public void setBackupSessionId(long sessionId) {
			this.backupSessionId = sessionId;
		}

		public String getDstSnapshotId() {
			return dstSnapshotId;
		}

		public void setDstSnapshotId(String dstSnapshotId) {
			this.dstSnapshotId = dstSnapshotId;
		}

		public long getReplicationSessionId() {
			return replicationSessionId;
		}

		public void setReplicationSessionId(long replicationSessionId) {
			this.replicationSessionId = replicationSessionId;
		}

		public String getSrcVolumeId() {
			return srcVolumeId;
		}

		public void setSrcVolumeId(String srcVolumeId) {
			this.srcVolumeId = srcVolumeId;
		}

		public String getLastMessage() {
			return lastMessage;
		}

		public void setLastMessage(String lastMessage) {
			this.lastMessage = lastMessage;
		}

		public boolean isUnrecoverableError() {
			return unrecoverableError;
		}

		public void setUnrecoverableError(boolean unrecoverableError) {
			this.unrecoverableError = unrecoverableError;
		}

		public String getStorageType() {
			return storageType;
		}

		public void setStorageType(String storageType) {
			this.storageType = storageType;
		}

		public String getPartnerId() {
			return partnerId;
		}

		public void setPartnerId(String partnerId) {
			this.partnerId = partnerId;
		}

		public String getBackupStorageId() {
			return backupStorageId;
		}

		public void setBackupStorageId(String backupStorageId) {
			this.backupStorageId = backupStorageId;
		}

		public String getBackupStorageVolumeId() {
			return backupStorageVolumeId;
		}

		public void setBackupStorageVolumeId(String backupStorageVolumeId) {
			this.backupStorageVolumeId = backupStorageVolumeId;
		}

		public boolean isLogTemporary() {
			return logTemporary;
		}

		public void setLogTemporary(boolean logTemporary) {
			this.logTemporary = logTemporary;
		}

		public boolean isCatalog() {
			return catalog;
		}

		/**
		 * Passing false is the only way to mark a snapshot as not catalogued, since the field
		 * starts true.
		 */
		public void setCatalog(boolean catalog) {
			this.catalog = catalog;
		}

		public String getVsapReplicationSessionId() {
			return vsapReplicationSessionId;
		}

		public void setVsapReplicationSessionId(String vsapReplicationSessionId) {
			this.vsapReplicationSessionId = vsapReplicationSessionId;
		}

	   }
	   
		/**
		 * volumeId identifies the volume on the job side. Nothing here checks it against the
		 * volume ids held by the snapshots in volumeSnapshotInfo.
		 */
		private String volumeId;
		/**
		 * The list is stored and returned by reference, with no copy. It is null until set, so
		 * callers that iterate it must check for null.
		 */
		private List<VolumeSnapshotInfo> volumeSnapshotInfo;
		private String srcStorageId;
		private String srcStorageServerId;
		private String dstStorageId;
		private String dstStorageServerId;
		private String storageType;
		private String backupStorageId;
		private String backupStorageVolumeId;
		/**
		 * This is null until set; no STATUS is assigned by default.
		 */
		private STATUS status;

		private String volumeName;
		private String targetVolumeName;
		private String providerId;
		private String providerURL;
		private String partnerId;
		/**
		 * Both base and volumeCondenseFailed are primitive booleans that start false. An unset
		 * value therefore reads the same as an explicit false.
		 */
		private boolean base;
		private String providerName;
		private String providerType;
		private String providerLogicalName;
		private String providerBucket;
		private String providerEndPoint;
		private boolean volumeCondenseFailed;
		/**
		 * This starts at 0L, so it is non-null unless setByteTransferred(null) is called.
		 */
		private Long byteTransferred = 0L;
		private String fsType;
		public String getVolumeId() {
			return volumeId;
		}
		public void setVolumeId(String volumeId) {
			this.volumeId = volumeId;
		}
		/**
		 * Returns the stored list itself. Adding or removing entries through the result changes
		 * this volume's snapshots directly.
		 */
		public List<VolumeSnapshotInfo> getVolumeSnapshotInfo() {
			return volumeSnapshotInfo;
		}
		/**
		 * Keeps the caller's list. Later changes the caller makes to it show up here, and passing
		 * null makes getVolumeSnapshotInfo return null again.
		 */
		public void setVolumeSnapshotInfo(List<VolumeSnapshotInfo> volumeSnapshotInfo) {
			this.volumeSnapshotInfo = volumeSnapshotInfo;
		}
		public String getSrcStorageId() {
			return srcStorageId;
		}
		public void setSrcStorageId(String srcStorageId) {
			this.srcStorageId = srcStorageId;
		}
		public String getSrcStorageServerId() {
			return srcStorageServerId;
		}
		public void setSrcStorageServerId(String srcServerId) {
			this.srcStorageServerId = srcServerId;
		}
		public String getDstStorageId() {
			return dstStorageId;
		}
		public void setDstStorageId(String dstStorageId) {
			this.dstStorageId = dstStorageId;
		}
		public String getDstStorageServerId() {
			return dstStorageServerId;
		}
		public void setDstStorageServerId(String dstServerId) {
			this.dstStorageServerId = dstServerId;
		}
		public String getStorageType() {
			return storageType;
		}
		public void setStorageType(String storageType) {
			this.storageType = storageType;
		}
		
		/**
		 * The result can be null, and a switch on a null enum throws NullPointerException. STATUS
		 * ordinals follow declaration order, NOTREPLICATED 0 through FAILED 4, so reordering the
		 * constants changes ordinal() and compareTo results.
		 */
		public STATUS getStatus() {
			return status;
		}
		public void setStatus(STATUS status) {
			this.status = status;
		}
		
		public String getVolumeName() {
			return volumeName;
		}
		public void setVolumeName(String volumeName) {
			this.volumeName = volumeName;
		}
		
		public String getProviderId() {
			return providerId;
		}
		public void setProviderId(String providerId) {
			this.providerId = providerId;
		}
		public String getProviderURL() {
			return providerURL;
		}
		public void setProviderURL(String providerURL) {
			this.providerURL = providerURL;
		}
		
		public String getPartnerId() {
			return partnerId;
		}
		public void setPartnerId(String partnerId) {
			this.partnerId = partnerId;
		}
		
		public String getProviderName() {
			return providerName;
		}
		public void setProviderName(String providerName) {
			this.providerName = providerName;
		}
		public String getProviderType() {
			return providerType;
		}
		public void setProviderType(String providerType) {
			this.providerType = providerType;
		}
		public String getProviderLogicalName() {
			return providerLogicalName;
		}
		public void setProviderLogicalName(String providerLogicalName) {
			this.providerLogicalName = providerLogicalName;
		}
		public String getProviderBucket() {
			return providerBucket;
		}
		public void setProviderBucket(String providerBucket) {
			this.providerBucket = providerBucket;
		}
		public boolean isBase() {
			return base;
		}
		public void setBase(boolean base) {
			this.base = base;
		}
		public String getProviderEndPoint() {
			return providerEndPoint;
		}
		public void setProviderEndPoint(String providerEndPoint) {
			this.providerEndPoint = providerEndPoint;
		}
		public boolean isVolumeCondenseFailed() {
			return volumeCondenseFailed;
		}
		public void setVolumeCondenseFailed(boolean volumeCondenseFailed) {
			this.volumeCondenseFailed = volumeCondenseFailed;
		}
		/**
		 * Unboxing the result into a long works for the default 0L but throws NullPointerException
		 * after setByteTransferred(null).
		 */
		public Long getByteTransferred() {
			return byteTransferred;
		}
		public void setByteTransferred(Long byteTransferred) {
			this.byteTransferred = byteTransferred;
		}
		public String getBackupStorageId() {
			return backupStorageId;
		}
		public void setBackupStorageId(String backupStorageId) {
			this.backupStorageId = backupStorageId;
		}
		public String getBackupStorageVolumeId() {
			return backupStorageVolumeId;
		}
		public void setBackupStorageVolumeId(String backupStorageVolumeId) {
			this.backupStorageVolumeId = backupStorageVolumeId;
		}
		public String getTargetVolumeName() {
			return targetVolumeName;
		}
		public void setTargetVolumeName(String targetVolumeName) {
			this.targetVolumeName = targetVolumeName;
		}
		public String getFsType() {
			return fsType;
		}
		public void setFsType(String fsType) {
			this.fsType = fsType;
		}
		/**
		 * This set is also stored by reference and is null until set.
		 */
		private Set<StorageCatalogSnapshot> catalogSnapshotToOffload;
		/**
		 * Returns the stored set itself, so changes through the result affect this volume. It is
		 * null until setCatalogSnapshotToOffload is called.
		 */
		public Set<StorageCatalogSnapshot> getCatalogSnapshotToOffload() {
			return catalogSnapshotToOffload;
		}
		public void setCatalogSnapshotToOffload(Set<StorageCatalogSnapshot> catalogSnapshotToOffload) {
			this.catalogSnapshotToOffload = catalogSnapshotToOffload;
		}
		
	}
	
	/**
	 * Outcome values for a volume's replication.
	 */
	public static enum STATUS{NOTREPLICATED, SKIPPED, COMPLETED, PARTIAL, FAILED};

	/**
	 * The job-level fields, apart from replicationSource, are package-private, so code in this
	 * package can read and assign them without the accessors. volumeReplicationInfo is held by
	 * reference like the lists inside each volume.
	 */
	List<VolumeReplicationInfo> volumeReplicationInfo;
	String backupSubPolicyName;
	String backupSubPolicyType;
	String subPolicyName;
	String subPolicyId;
	String jobType;
	/**
	 * Retention is mutable and held by reference. Calling setAge or setInstances on the object
	 * returned by getSourceRetention changes this job's retention too.
	 */
	Retention sourceRetention;
	Retention destinationRetention;
	/**
	 * replicationSource is the only private field at job level. It can be read or changed only
	 * through its getter and setter.
	 */
	private String replicationSource;
	/**
	 * This is a boxed Boolean with three states: null when never set, otherwise true or false.
	 * Code that unboxes getWormProtected() must handle null first.
	 */
	Boolean wormProtected;

	public List<VolumeReplicationInfo> getVolumeReplicationInfo() {
		return volumeReplicationInfo;
	}

	public void setVolumeReplicationInfo(List<VolumeReplicationInfo> volumeReplicationInfo) {
		this.volumeReplicationInfo = volumeReplicationInfo;
	}

	public String getBackupSubPolicyName() {
		return backupSubPolicyName;
	}

	public void setBackupSubPolicyName(String backupSubPolicyName) {
		this.backupSubPolicyName = backupSubPolicyName;
	}

	public Retention getSourceRetention() {
		return sourceRetention;
	}

	/**
	 * The Retention is stored as passed. Giving the same object to both setSourceRetention and
	 * setDestinationRetention makes the two sides share one age and instance count.
	 */
	public void setSourceRetention(Retention sourceRetention) {
		this.sourceRetention = sourceRetention;
	}
	public Retention getDestinationRetention() {
		return destinationRetention;
	}
	public void setDestinationRetention(Retention destinationRetention) {
		this.destinationRetention = destinationRetention;
	}
	public String getSubPolicyId() {
		return subPolicyId;
	}

	public void setSubPolicyId(String subPolicyId) {
		this.subPolicyId = subPolicyId;
	}

	public String getSubPolicyName() {
		return subPolicyName;
	}

	public void setSubPolicyName(String subPolicyName) {
		this.subPolicyName = subPolicyName;
	}

	public String getReplicationSource() {
		return replicationSource;
	}

	public void setReplicationSource(String replicationSource) {
		this.replicationSource = replicationSource;
	}

	public String getBackupSubPolicyType() {
		return backupSubPolicyType;
	}

	public void setBackupSubPolicyType(String backupSubPolicyType) {
		this.backupSubPolicyType = backupSubPolicyType;
	}

	public Boolean getWormProtected() {
		return wormProtected;
	}

	/**
	 * Passing null returns the flag to its unset state. Passing Boolean.FALSE stores an explicit
	 * false, so the two stay distinguishable.
	 */
	public void setWormProtected(Boolean wormProtected) {
		this.wormProtected = wormProtected;
	}

	public String getJobType() {
		return jobType;
	}

	/**
	 * The job type is a free-form string with no check against a fixed set of values. An unset job
	 * type reads as null.
	 */
	public void setJobType(String jobType) {
		this.jobType = jobType;
	}
}
