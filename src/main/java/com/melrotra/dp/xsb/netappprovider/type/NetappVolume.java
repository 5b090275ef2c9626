/*
 * Holds one storage volume's attributes as a data transfer object built on DTOProviderBase. The
 * data sits in flat top-level fields plus a set of static nested attribute groups, each attached
 * through its own field, along with plex, schedule and option collections. Apart from the two
 * constructors, every method is an accessor that stores or returns a field as given, with no
 * validation, conversion or derivation. Every field starts null except unicodeSupported, which
 * starts false, so callers must expect any attribute or group to be absent. Some values appear
 * both at the top level and inside a group; they are stored separately, and nothing here keeps
 * them in step.
 */
package com.melrotra.dp.xsb.netappprovider.type;

import com.melrotra.dp.xsb.commons.annotations.ECSchemaProperty;
import com.melrotra.dp.xsb.persistence.dto.DTOProviderBase;

import java.util.Map;

/**
 * Inherits setName and setHost, which the two-argument constructor calls. Every other piece of
 * state is declared in this class and reached only through its own getter and setter pair.
 */
public class NetappVolume extends DTOProviderBase{
		/**
		 * Free-form string stored exactly as set. No method compares it against a fixed set of
		 * values.
		 */
		private String volumeType;
		/**
		 * Top-level state string. It is independent of StateAttr.state, so setting one leaves the
		 * other unchanged.
		 */
		private String state;
		private Integer diskCount;
		/**
		 * sizeTotal, sizeUsed and sizeAvail are three separate Long values, and none is computed
		 * from the others. After setSizeTotal(200) and setSizeUsed(50), sizeAvail stays null until
		 * setSizeAvail is called. They are also separate from SpaceAttr.sizeTotal and
		 * SpaceAttr.sizeUsed.
		 */
		private Long sizeTotal;
		private Long sizeUsed;
		private Long sizeAvail;
		/**
		 * Held as given and never computed from sizeUsed and sizeTotal. With sizeUsed 50 and
		 * sizeTotal 200, pctUsed stays null until setPctUsed(25) is called explicitly. Nothing
		 * checks that a stored value lies between 0 and 100.
		 */
		@ECSchemaProperty(promptText = "Percentage of the volume size used")
		private Integer pctUsed;
		/**
		 * totalReserve, freeReserve and usedReserve are independent Longs. No code makes
		 * freeReserve equal totalReserve minus usedReserve.
		 */
		private Long totalReserve;
		private Long freeReserve;
		private Long usedReserve;
		/**
		 * A single aggregate string, kept apart from aggrList and containingAggregateUuid. Each of
		 * the three is set through its own setter.
		 */
		@ECSchemaProperty(promptText = "Aggregate")
		private String aggr;
		private String mirrorStatus;
		/**
		 * Boxed Boolean that is null until set. A caller writing if (volume.isReadOnly()) gets a
		 * NullPointerException on unboxing when it was never set.
		 */
		private Boolean readOnly;
		private String vserver;
		/**
		 * Written through setVserverUuid, whose parameter is named owningVserverUuid. The value is
		 * stored unchanged in this field.
		 */
		private String vserverUuid;
		
		private String owningVfiler;
		private String raidStatus;
		private String containingAggregateUuid;
		
		/**
		 * Integer held as given by setVolumeCreationTime, whose parameter is named creationTime.
		 * No unit conversion happens in this class.
		 */
		private Integer volumeCreationTime;

		/**
		 * The annotation declares type "string" while the field and its accessors use Double. Code
		 * reading the annotation therefore sees a different type from the one getDsid returns, so
		 * keep both in mind when changing either.
		 */
		@ECSchemaProperty(promptText = "FlexClone data set identifier", type = "string")
		private Double dsid;
		/**
		 * A string identifier with a prompt annotation. Unlike dsid and msid, its Java type
		 * matches a string schema type without an explicit type attribute.
		 */
		@ECSchemaProperty(promptText = "File System Identifier")
		private String fsid;

		private String junctionPath;
		/**
		 * Same pairing as dsid: the annotation states type "string" while the field is a Double,
		 * so both must be considered together if either changes.
		 */
		@ECSchemaProperty(promptText = "FlexClone master data set identifier", type = "string")
		private Double msid;
		private String nameOrdinal;
		private String provenanceUuid;

		private String ioType;

		/**
		 * uuid, instanceUuid and provenanceUuid are three unrelated strings. None is filled in
		 * from another.
		 */
		private String uuid;
		private String instanceUuid;

		/**
		 * One String rather than a collection. Whatever separators it contains are whatever the
		 * caller stored; no method here splits it.
		 */
		private String aggrList;

		private String styleExtended;
		/**
		 * The snapshot reserve percentage is an Integer, while the reserve figures below are
		 * Doubles. The similarly named SpaceAttr overwriteReserve values are Longs held in a
		 * separate object.
		 */
		private Integer snapshotPercentReserved;
		/**
		 * reserveRequired, reserve, reserveUsed and reserveUsedActual are stored independently. No
		 * relationship among them is enforced.
		 */
		private Double reserveRequired;
		private Double reserve;
		private Double reserveUsed;
		private Double reserveUsedActual;
		/**
		 * Integer value with a prompt annotation. No range is checked on set.
		 */
		@ECSchemaProperty(promptText = "Quota Initialization")
		private Integer quotaInit;
		private Boolean isSnaplock;
		/**
		 * These two Double capacities also exist in InodeAttr. Setting them here does not touch
		 * the InodeAttr copies, and the reverse holds too.
		 */
		private Double inodefilePublicCapacity;
		private Double inodefilePrivateCapacity;

		/**
		 * The compression flag, byte figure and percentage are separate.
		 * compressionSavedPercentage is never recomputed from compressedData, and SisAttr keeps
		 * its own compression savings values.
		 */
		private Boolean isCompressionEnabled;
		private Long compressedData;
		private Integer compressionSavedPercentage;

		/**
		 * spaceReserve (a string) and spaceReserveEnabled (a Boolean) are set independently.
		 * Changing one does not update the other.
		 */
		private String spaceReserve;
		private Boolean spaceReserveEnabled;
		private Integer raidSize;
		private String checksumStyle;
		private Boolean isChecksumEnabled;
		/**
		 * isInconsistent, isUnrecoverable and isInvalid duplicate StateAttr flags of the same
		 * names. The top-level isX() methods read these fields, not the StateAttr ones.
		 */
		private Boolean isInconsistent;
		private Boolean isUnrecoverable;
		private Boolean isInvalid;
		private Boolean isInSnapmirrorJumpahead;

		/**
		 * plexCount is not tied to the plexs array. Storing a two-element array leaves plexCount
		 * at whatever was last set, possibly null.
		 */
		private Integer plexCount; 
		/**
		 * Stored by reference: getPlexs returns this same array, so changing its elements changes
		 * this volume's data.
		 */
		private NetappVolumePlexInfo[] plexs;

		/**
		 * The dedupe values here are separate from SisAttr's deduplication fields.
		 * dedupePercentSaved is a Long, while SisAttr's percentages are Integers.
		 */
		private String dedupeState;
		private Long dedupePercentSaved;
		private Long dedupeSizeSaved;
		private Long dedupeSizeShared;
		
		/**
		 * Null until setOptions is called. Afterwards getOptions hands back the very map that was
		 * passed in, so edits made through either reference are shared.
		 */
		private Map<String,String> options;

		/**
		 * Static nested, so it can be created without a NetappVolume. It holds one policy string,
		 * attached through the antivirusAttr field.
		 */
		public static class AntivirusAttr{
			private String onAccessPolicy;

			public String getOnAccessPolicy() {
				return onAccessPolicy;
			}

			public void setOnAccessPolicy(String onAccessPolicy) {
				this.onAccessPolicy = onAccessPolicy;
			}
			
		}
		/**
		 * Thresholds are Integers and sizes are Longs, all stored as given. Nothing checks that
		 * minimumSize does not exceed maximumSize, or that the threshold percentages lie between 0
		 * and 100.
		 */
		public static class AutosizeAttr{
			private Integer growThresholdPercent;
			private Long 	incrementSize;
			private Boolean isEnabled;
			private Long 	maximumSize;
			private Long 	minimumSize;
			private String 	mode;
			private Integer shrinkThresholdPercent;
			public Integer getGrowThresholdPercent() {
				return growThresholdPercent;
			}
			public void setGrowThresholdPercent(Integer growThresholdPercent) {
				this.growThresholdPercent = growThresholdPercent;
			}
			public Long getIncrementSize() {
				return incrementSize;
			}
			public void setIncrementSize(Long incrementSize) {
				this.incrementSize = incrementSize;
			}
			/**
			 * The getter is isEnabled() and the setter is setIsEnabled(), so these names do not
			 * follow one shared prefix. Anything mapping accessors by name has to handle both
			 * forms.
			 */
			public Boolean isEnabled() {
				return isEnabled;
			}
			public void setIsEnabled(Boolean isEnabled) {
				this.isEnabled = isEnabled;
			}
			public Long getMaximumSize() {
				return maximumSize;
			}
			public void setMaximumSize(Long maximumSize) {
				this.maximumSize = maximumSize;
			}
			public Long getMinimumSize() {
				return minimumSize;
			}
			public void setMinimumSize(Long minimumSize) {
				this.minimumSize = minimumSize;
			}
			public String getMode() {
				return mode;
			}
			public void setMode(String mode) {
				this.mode = mode;
			}
			public Integer getShrinkThresholdPercent() {
				return shrinkThresholdPercent;
			}
			public void setShrinkThresholdPercent(Integer shrinkThresholdPercent) {
				this.shrinkThresholdPercent = shrinkThresholdPercent;
			}
			
		}
		/**
		 * Holds three directory settings. The Boolean is read through isI2pEnabled() and written
		 * through setI2pEnabled().
		 */
		public static class DirectoryAttr{
			private Boolean i2pEnabled;
			private Long 	maxDirSize;
			private String 	rootDirGen;
			public Boolean isI2pEnabled() {
				return i2pEnabled;
			}
			public void setI2pEnabled(Boolean i2pEnabled) {
				this.i2pEnabled = i2pEnabled;
			}
			public Long getMaxDirSize() {
				return maxDirSize;
			}
			public void setMaxDirSize(Long maxDirSize) {
				this.maxDirSize = maxDirSize;
			}
			public String getRootDirGen() {
				return rootDirGen;
			}
			public void setRootDirGen(String rootDirGen) {
				this.rootDirGen = rootDirGen;
			}
		}
		/**
		 * Holds one export policy string, attached through exportAttr.
		 */
		public static class ExportAttr{
			private String 	policy;
			public String getPolicy() {
				return policy;
			}
			public void setPolicy(String policy) {
				this.policy = policy;
			}
		}
		/**
		 * Holds one eligibility string, attached through hybridCacheAttr.
		 */
		public static class HybridCacheAttr{
			private String eligibility;

			public String getEligibility() {
				return eligibility;
			}

			public void setEligibility(String eligibility) {
				this.eligibility = eligibility;
			}
		}
		/**
		 * File counts are stored as Doubles. Nothing keeps filesUsed at or below filesTotal, and
		 * filesPrivateUsed is not derived from the others.
		 */
		public static class InodeAttr{
			private String 	blockType;
			private Double 	filesPrivateUsed;
			private Double 	filesTotal;
			private Double 	filesUsed;
			private Double 	inodefilePrivateCapacity;
			private Double 	inodefilePublicCapacity;
			public String getBlockType() {
				return blockType;
			}
			public void setBlockType(String blockType) {
				this.blockType = blockType;
			}
			public Double getFilesPrivateUsed() {
				return filesPrivateUsed;
			}
			public void setFilesPrivateUsed(Double filesPrivateUsed) {
				this.filesPrivateUsed = filesPrivateUsed;
			}
			public Double getFilesTotal() {
				return filesTotal;
			}
			public void setFilesTotal(Double filesTotal) {
				this.filesTotal = filesTotal;
			}
			public Double getFilesUsed() {
				return filesUsed;
			}
			public void setFilesUsed(Double filesUsed) {
				this.filesUsed = filesUsed;
			}
			/**
			 * These two capacity accessors mirror the top-level getInodefilePrivateCapacity and
			 * getInodefilePublicCapacity, but read this object's own fields.
			 */
			public Double getInodefilePrivateCapacity() {
				return inodefilePrivateCapacity;
			}
			public void setInodefilePrivateCapacity(Double inodefilePrivateCapacity) {
				this.inodefilePrivateCapacity = inodefilePrivateCapacity;
			}
			public Double getInodefilePublicCapacity() {
				return inodefilePublicCapacity;
			}
			public void setInodefilePublicCapacity(Double inodefilePublicCapacity) {
				this.inodefilePublicCapacity = inodefilePublicCapacity;
			}
		}
		/**
		 * Language values and the two conversion flags are stored independently. Setting language
		 * does not fill in languageCode or either character set.
		 */
		public static class LanguageAttr{
			private Boolean isConvertUcodeEnabled;
			private Boolean isCreateUcodeEnabled;
			private String 	language;
			private String 	languageCode;
			private String 	nfsCharacterSet;
			private String 	oemCharacterSet;
			public Boolean isConvertUcodeEnabled() {
				return isConvertUcodeEnabled;
			}
			public void setIsConvertUcodeEnabled(Boolean isConvertUcodeEnabled) {
				this.isConvertUcodeEnabled = isConvertUcodeEnabled;
			}
			public Boolean isCreateUcodeEnabled() {
				return isCreateUcodeEnabled;
			}
			public void setIsCreateUcodeEnabled(Boolean isCreateUcodeEnabled) {
				this.isCreateUcodeEnabled = isCreateUcodeEnabled;
			}
			public String getLanguage() {
				return language;
			}
			public void setLanguage(String language) {
				this.language = language;
			}
			public String getLanguageCode() {
				return languageCode;
			}
			public void setLanguageCode(String languageCode) {
				this.languageCode = languageCode;
			}
			public String getNfsCharacterSet() {
				return nfsCharacterSet;
			}
			public void setNfsCharacterSet(String nfsCharacterSet) {
				this.nfsCharacterSet = nfsCharacterSet;
			}
			public String getOemCharacterSet() {
				return oemCharacterSet;
			}
			public void setOemCharacterSet(String oemCharacterSet) {
				this.oemCharacterSet = oemCharacterSet;
			}
		}
		/**
		 * The four mirror-kind flags are independent Booleans. Nothing stops more than one being
		 * true, or all being null.
		 */
		public static class MirrorAttr{
			private Boolean isDataProtectionMirror;
			private Boolean isLoadSharingMirror;
			private Boolean isMoveMirror;
			private Boolean isReplicaVolume;
			private Boolean mirrorTransferInProgress;
			private Integer redirectSnapshotId;
			public Boolean isDataProtectionMirror() {
				return isDataProtectionMirror;
			}
			public void setIsDataProtectionMirror(Boolean isDataProtectionMirror) {
				this.isDataProtectionMirror = isDataProtectionMirror;
			}
			public Boolean isLoadSharingMirror() {
				return isLoadSharingMirror;
			}
			public void setIsLoadSharingMirror(Boolean isLoadSharingMirror) {
				this.isLoadSharingMirror = isLoadSharingMirror;
			}
			public Boolean isMoveMirror() {
				return isMoveMirror;
			}
			public void setIsMoveMirror(Boolean isMoveMirror) {
				this.isMoveMirror = isMoveMirror;
			}
			public Boolean isReplicaVolume() {
				return isReplicaVolume;
			}
			public void setIsReplicaVolume(Boolean isReplicaVolume) {
				this.isReplicaVolume = isReplicaVolume;
			}
			/**
			 * Unlike its siblings, the backing field here has no "is" prefix, while the getter
			 * keeps the isX form. The setter is setMirrorTransferInProgress, not
			 * setIsMirrorTransferInProgress.
			 */
			public Boolean isMirrorTransferInProgress() {
				return mirrorTransferInProgress;
			}
			public void setMirrorTransferInProgress(Boolean mirrorTransferInProgress) {
				this.mirrorTransferInProgress = mirrorTransferInProgress;
			}
			public Integer getRedirectSnapshotId() {
				return redirectSnapshotId;
			}
			public void setRedirectSnapshotId(Integer redirectSnapshotId) {
				this.redirectSnapshotId = redirectSnapshotId;
			}
		}
		/**
		 * extentEnabled and readRealloc are Strings even though their neighbours are Booleans.
		 * Callers must compare them as text.
		 */
		public static class PerformanceAttr{
			private String 	extentEnabled;
			private Boolean fcDelegsEnabled;
			private Boolean isAtimeUpdateEnabled;
			private Integer maxWriteAllocBlocks;
			private Boolean minimalReadAhead;
			private String 	readRealloc;
			public String getExtentEnabled() {
				return extentEnabled;
			}
			public void setExtentEnabled(String extentEnabled) {
				this.extentEnabled = extentEnabled;
			}
			public Boolean isFcDelegsEnabled() {
				return fcDelegsEnabled;
			}
			public void setFcDelegsEnabled(Boolean fcDelegsEnabled) {
				this.fcDelegsEnabled = fcDelegsEnabled;
			}
			public Boolean isAtimeUpdateEnabled() {
				return isAtimeUpdateEnabled;
			}
			public void setIsAtimeUpdateEnabled(Boolean isAtimeUpdateEnabled) {
				this.isAtimeUpdateEnabled = isAtimeUpdateEnabled;
			}
			public Integer getMaxWriteAllocBlocks() {
				return maxWriteAllocBlocks;
			}
			public void setMaxWriteAllocBlocks(Integer maxWriteAllocBlocks) {
				this.maxWriteAllocBlocks = maxWriteAllocBlocks;
			}
			public Boolean isMinimalReadAhead() {
				return minimalReadAhead;
			}
			public void setMinimalReadAhead(Boolean minimalReadAhead) {
				this.minimalReadAhead = minimalReadAhead;
			}
			public String getReadRealloc() {
				return readRealloc;
			}
			public void setReadRealloc(String readRealloc) {
				this.readRealloc = readRealloc;
			}
		}
		/**
		 * permissions is kept as a String with no parsing, and groupId and userId are Longs. None
		 * is validated against the others.
		 */
		public static class SecurityAttr{
			private String 	style;
			private Long 	groupId;
			private String 	permissions;
			private Long 	userId;
			public String getStyle() {
				return style;
			}
			public void setStyle(String style) {
				this.style = style;
			}
			public Long getGroupId() {
				return groupId;
			}
			public void setGroupId(Long groupId) {
				this.groupId = groupId;
			}
			public String getPermissions() {
				return permissions;
			}
			public void setPermissions(String permissions) {
				this.permissions = permissions;
			}
			public Long getUserId() {
				return userId;
			}
			public void setUserId(Long userId) {
				this.userId = userId;
			}
		}
		/**
		 * The totals are not derived. After setCompressionSpaceSaved(10) and
		 * setDeduplicationSpaceSaved(20), getTotalSpaceSaved() still returns whatever was last
		 * set, null by default, not 30. The same applies to percentageTotalSpaceSaved.
		 */
		public static class SisAttr{
			private Long 	compressionSpaceSaved;
			private Long 	deduplicationSpaceSaved;
			private Long 	deduplicationSpaceShared;
			private Boolean isSisLoggingEnabled;
			private Boolean isSisVolume;
			private Integer percentageCompressionSpaceSaved;
			private Integer percentageDeduplicationSpaceSaved;
			private Integer percentageTotalSpaceSaved;
			private Long 	totalSpaceSaved;
			public Long getCompressionSpaceSaved() {
				return compressionSpaceSaved;
			}
			public void setCompressionSpaceSaved(Long compressionSpaceSaved) {
				this.compressionSpaceSaved = compressionSpaceSaved;
			}
			public Long getDeduplicationSpaceSaved() {
				return deduplicationSpaceSaved;
			}
			public void setDeduplicationSpaceSaved(Long deduplicationSpaceSaved) {
				this.deduplicationSpaceSaved = deduplicationSpaceSaved;
			}
			public Long getDeduplicationSpaceShared() {
				return deduplicationSpaceShared;
			}
			public void setDeduplicationSpaceShared(Long deduplicationSpaceShared) {
				this.deduplicationSpaceShared = deduplicationSpaceShared;
			}
			public Boolean isSisLoggingEnabled() {
				return isSisLoggingEnabled;
			}
			public void setIsSisLoggingEnabled(Boolean isSisLoggingEnabled) {
				this.isSisLoggingEnabled = isSisLoggingEnabled;
			}
			public Boolean isSisVolume() {
				return isSisVolume;
			}
			public void setIsSisVolume(Boolean isSisVolume) {
				this.isSisVolume = isSisVolume;
			}
			public Integer getPercentageCompressionSpaceSaved() {
				return percentageCompressionSpaceSaved;
			}
			public void setPercentageCompressionSpaceSaved(
					Integer percentageCompressionSpaceSaved) {
				this.percentageCompressionSpaceSaved = percentageCompressionSpaceSaved;
			}
			public Integer getPercentageDeduplicationSpaceSaved() {
				return percentageDeduplicationSpaceSaved;
			}
			public void setPercentageDeduplicationSpaceSaved(
					Integer percentageDeduplicationSpaceSaved) {
				this.percentageDeduplicationSpaceSaved = percentageDeduplicationSpaceSaved;
			}
			public Integer getPercentageTotalSpaceSaved() {
				return percentageTotalSpaceSaved;
			}
			public void setPercentageTotalSpaceSaved(Integer percentageTotalSpaceSaved) {
				this.percentageTotalSpaceSaved = percentageTotalSpaceSaved;
			}
			public Long getTotalSpaceSaved() {
				return totalSpaceSaved;
			}
			public void setTotalSpaceSaved(Long totalSpaceSaved) {
				this.totalSpaceSaved = totalSpaceSaved;
			}
		}
		/**
		 * snapshotCount is an Integer held as given. It is not counted from any collection in this
		 * class.
		 */
		public static class SnapshotAttr{
			private Boolean autoSnapshotsEnabled;
			private Boolean snapdirAccessEnabled;
			private Boolean snapshotCloneDependencyEnabled;
			private Integer snapshotCount;
			private String 	snapshotPolicy;
			public Boolean isAutoSnapshotsEnabled() {
				return autoSnapshotsEnabled;
			}
			public void setAutoSnapshotsEnabled(Boolean autoSnapshotsEnabled) {
				this.autoSnapshotsEnabled = autoSnapshotsEnabled;
			}
			public Boolean isSnapdirAccessEnabled() {
				return snapdirAccessEnabled;
			}
			public void setSnapdirAccessEnabled(Boolean snapdirAccessEnabled) {
				this.snapdirAccessEnabled = snapdirAccessEnabled;
			}
			public Boolean isSnapshotCloneDependencyEnabled() {
				return snapshotCloneDependencyEnabled;
			}
			public void setSnapshotCloneDependencyEnabled(
					Boolean snapshotCloneDependencyEnabled) {
				this.snapshotCloneDependencyEnabled = snapshotCloneDependencyEnabled;
			}
			public Integer getSnapshotCount() {
				return snapshotCount;
			}
			public void setSnapshotCount(Integer snapshotCount) {
				this.snapshotCount = snapshotCount;
			}
			public String getSnapshotPolicy() {
				return snapshotPolicy;
			}
			public void setSnapshotPolicy(String snapshotPolicy) {
				this.snapshotPolicy = snapshotPolicy;
			}
		}
		/**
		 * Most settings here are Strings. Only isAutodeleteEnabled is a Boolean and
		 * targetFreeSpace an Integer, and no range is checked on targetFreeSpace.
		 */
		public static class SnapshotAutodeleteAttr{
			private String 	commitment;
			private String 	deferDelete;
			private String 	deleteOrder;
			private String 	destroyList;
			private Boolean isAutodeleteEnabled;
			private String 	prefix;
			private Integer targetFreeSpace;
			private String 	trigger;
			public String getCommitment() {
				return commitment;
			}
			public void setCommitment(String commitment) {
				this.commitment = commitment;
			}
			public String getDeferDelete() {
				return deferDelete;
			}
			public void setDeferDelete(String deferDelete) {
				this.deferDelete = deferDelete;
			}
			public String getDeleteOrder() {
				return deleteOrder;
			}
			public void setDeleteOrder(String deleteOrder) {
				this.deleteOrder = deleteOrder;
			}
			public String getDestroyList() {
				return destroyList;
			}
			public void setDestroyList(String destroyList) {
				this.destroyList = destroyList;
			}
			public Boolean isAutodeleteEnabled() {
				return isAutodeleteEnabled;
			}
			public void setIsAutodeleteEnabled(Boolean isAutodeleteEnabled) {
				this.isAutodeleteEnabled = isAutodeleteEnabled;
			}
			public String getPrefix() {
				return prefix;
			}
			public void setPrefix(String prefix) {
				this.prefix = prefix;
			}
			public Integer getTargetFreeSpace() {
				return targetFreeSpace;
			}
			public void setTargetFreeSpace(Integer targetFreeSpace) {
				this.targetFreeSpace = targetFreeSpace;
			}
			public String getTrigger() {
				return trigger;
			}
			public void setTrigger(String trigger) {
				this.trigger = trigger;
			}
		}
		/**
		 * The largest group, mixing Long sizes and Integer percentages.
		 * percentageSnapshotReserveUsed is a Long despite the Integer type of the other
		 * percentages. sizeTotal and sizeUsed here are separate from the top-level fields of the
		 * same names.
		 */
		public static class SpaceAttr{
			private Long 	filesystemSize;
			private Boolean isFilesysSizeFixed;
			private Boolean isSpaceGuaranteeEnabled;
			private Long 	overwriteReserve;
			private Long 	overwriteReserveRequired;
			private Long 	overwriteReserveUsed;
			private Long 	overwriteReserveUsedActual;
			private Integer percentageFractionalReserve;
			private Integer percentageSizeUsed;
			private Integer percentageSnapshotReserve;
			private Long 	percentageSnapshotReserveUsed;
			private Long 	size;
			private Long 	sizeAvailable;
			private Long 	sizeAvailableForSnapshots;
			private Long 	sizeTotal;
			private Long 	sizeUsed;
			private Long 	sizeUsedBySnapshots;
			private Long 	snapshotReserveSize;
			private Integer spaceFullThresholdPercent;
			private String 	spaceGuarantee;
			private String 	spaceMgmtOptionTryFirst;
			private Integer spaceNearlyFullThresholdPercent;
			public Long getFilesystemSize() {
				return filesystemSize;
			}
			public void setFilesystemSize(Long filesystemSize) {
				this.filesystemSize = filesystemSize;
			}
			public Boolean isFilesysSizeFixed() {
				return isFilesysSizeFixed;
			}
			public void setIsFilesysSizeFixed(Boolean isFilesysSizeFixed) {
				this.isFilesysSizeFixed = isFilesysSizeFixed;
			}
			public Boolean isSpaceGuaranteeEnabled() {
				return isSpaceGuaranteeEnabled;
			}
			public void setIsSpaceGuaranteeEnabled(Boolean isSpaceGuaranteeEnabled) {
				this.isSpaceGuaranteeEnabled = isSpaceGuaranteeEnabled;
			}
			public Long getOverwriteReserve() {
				return overwriteReserve;
			}
			public void setOverwriteReserve(Long overwriteReserve) {
				this.overwriteReserve = overwriteReserve;
			}
			public Long getOverwriteReserveRequired() {
				return overwriteReserveRequired;
			}
			public void setOverwriteReserveRequired(Long overwriteReserveRequired) {
				this.overwriteReserveRequired = overwriteReserveRequired;
			}
			public Long getOverwriteReserveUsed() {
				return overwriteReserveUsed;
			}
			public void setOverwriteReserveUsed(Long overwriteReserveUsed) {
				this.overwriteReserveUsed = overwriteReserveUsed;
			}
			public Long getOverwriteReserveUsedActual() {
				return overwriteReserveUsedActual;
			}
			public void setOverwriteReserveUsedActual(Long overwriteReserveUsedActual) {
				this.overwriteReserveUsedActual = overwriteReserveUsedActual;
			}
			public Integer getPercentageFractionalReserve() {
				return percentageFractionalReserve;
			}
			public void setPercentageFractionalReserve(Integer percentageFractionalReserve) {
				this.percentageFractionalReserve = percentageFractionalReserve;
			}
			public Integer getPercentageSizeUsed() {
				return percentageSizeUsed;
			}
			public void setPercentageSizeUsed(Integer percentageSizeUsed) {
				this.percentageSizeUsed = percentageSizeUsed;
			}
			public Integer getPercentageSnapshotReserve() {
				return percentageSnapshotReserve;
			}
			public void setPercentageSnapshotReserve(Integer percentageSnapshotReserve) {
				this.percentageSnapshotReserve = percentageSnapshotReserve;
			}
			/**
			 * Returns Long, not Integer like the neighbouring percentage getters. Callers
			 * assigning it to an Integer need a conversion.
			 */
			public Long getPercentageSnapshotReserveUsed() {
				return percentageSnapshotReserveUsed;
			}
			public void setPercentageSnapshotReserveUsed(Long percentageSnapshotReserveUsed) {
				this.percentageSnapshotReserveUsed = percentageSnapshotReserveUsed;
			}
			public Long getSize() {
				return size;
			}
			public void setSize(Long size) {
				this.size = size;
			}
			public Long getSizeAvailable() {
				return sizeAvailable;
			}
			public void setSizeAvailable(Long sizeAvailable) {
				this.sizeAvailable = sizeAvailable;
			}
			public Long getSizeAvailableForSnapshots() {
				return sizeAvailableForSnapshots;
			}
			public void setSizeAvailableForSnapshots(Long sizeAvailableForSnapshots) {
				this.sizeAvailableForSnapshots = sizeAvailableForSnapshots;
			}
			public Long getSizeTotal() {
				return sizeTotal;
			}
			public void setSizeTotal(Long sizeTotal) {
				this.sizeTotal = sizeTotal;
			}
			public Long getSizeUsed() {
				return sizeUsed;
			}
			public void setSizeUsed(Long sizeUsed) {
				this.sizeUsed = sizeUsed;
			}
			public Long getSizeUsedBySnapshots() {
				return sizeUsedBySnapshots;
			}
			public void setSizeUsedBySnapshots(Long sizeUsedBySnapshots) {
				this.sizeUsedBySnapshots = sizeUsedBySnapshots;
			}
			public Long getSnapshotReserveSize() {
				return snapshotReserveSize;
			}
			public void setSnapshotReserveSize(Long snapshotReserveSize) {
				this.snapshotReserveSize = snapshotReserveSize;
			}
			public Integer getSpaceFullThresholdPercent() {
				return spaceFullThresholdPercent;
			}
			public void setSpaceFullThresholdPercent(Integer spaceFullThresholdPercent) {
				this.spaceFullThresholdPercent = spaceFullThresholdPercent;
			}
			public String getSpaceGuarantee() {
				return spaceGuarantee;
			}
			public void setSpaceGuarantee(String spaceGuarantee) {
				this.spaceGuarantee = spaceGuarantee;
			}
			public String getSpaceMgmtOptionTryFirst() {
				return spaceMgmtOptionTryFirst;
			}
			public void setSpaceMgmtOptionTryFirst(String spaceMgmtOptionTryFirst) {
				this.spaceMgmtOptionTryFirst = spaceMgmtOptionTryFirst;
			}
			public Integer getSpaceNearlyFullThresholdPercent() {
				return spaceNearlyFullThresholdPercent;
			}
			public void setSpaceNearlyFullThresholdPercent(
					Integer spaceNearlyFullThresholdPercent) {
				this.spaceNearlyFullThresholdPercent = spaceNearlyFullThresholdPercent;
			}
		}
		/**
		 * Several members repeat top-level fields (state, isInconsistent, isInvalid,
		 * isUnrecoverable). Each object keeps its own copy, so reading one does not reflect a
		 * write to the other.
		 */
		public static class StateAttr{
			private Boolean becomeNodeRootAfterReboot;
			private Boolean ignoreInconsistent;
			private Boolean inNvfailedState;
			private Boolean isClusterVolume;
			private Boolean isConstituent;
			private Boolean isInconsistent;
			private Boolean isInvalid;
			private Boolean isMoving;
			private Boolean isNodeRoot;
			private Boolean isNvfailEnabled;
			private Boolean isQuiescedInMemory;
			private Boolean isQuiescedOnDisk;
			private Boolean isUnrecoverable;
			private Boolean isVolumeInCutover;
			private Boolean isVserverRoot;
			private Boolean isFlexGroup;
			private Boolean isJunctionActive;
			private String 	state;
			
			/**
			 * This accessor uses the get prefix (getIsFlexGroup), while every other Boolean in
			 * this group is read through an isX() method.
			 */
			public Boolean getIsFlexGroup() {
				return isFlexGroup;
			}
			public void setIsFlexGroup(Boolean isFlexGroup) {
				this.isFlexGroup = isFlexGroup;
			}
			public Boolean isBecomeNodeRootAfterReboot() {
				return becomeNodeRootAfterReboot;
			}
			public void setBecomeNodeRootAfterReboot(Boolean becomeNodeRootAfterReboot) {
				this.becomeNodeRootAfterReboot = becomeNodeRootAfterReboot;
			}
			public Boolean isIgnoreInconsistent() {
				return ignoreInconsistent;
			}
			public void setIgnoreInconsistent(Boolean ignoreInconsistent) {
				this.ignoreInconsistent = ignoreInconsistent;
			}
			public Boolean isInNvfailedState() {
				return inNvfailedState;
			}
			public void setInNvfailedState(Boolean inNvfailedState) {
				this.inNvfailedState = inNvfailedState;
			}
			public Boolean isClusterVolume() {
				return isClusterVolume;
			}
			public void setIsClusterVolume(Boolean isClusterVolume) {
				this.isClusterVolume = isClusterVolume;
			}
			public Boolean isConstituent() {
				return isConstituent;
			}
			public void setIsConstituent(Boolean isConstituent) {
				this.isConstituent = isConstituent;
			}
			public Boolean isInconsistent() {
				return isInconsistent;
			}
			public void setIsInconsistent(Boolean isInconsistent) {
				this.isInconsistent = isInconsistent;
			}
			public Boolean isInvalid() {
				return isInvalid;
			}
			public void setIsInvalid(Boolean isInvalid) {
				this.isInvalid = isInvalid;
			}
			public Boolean isMoving() {
				return isMoving;
			}
			public void setIsMoving(Boolean isMoving) {
				this.isMoving = isMoving;
			}
			public Boolean isNodeRoot() {
				return isNodeRoot;
			}
			public void setIsNodeRoot(Boolean isNodeRoot) {
				this.isNodeRoot = isNodeRoot;
			}
			public Boolean isNvfailEnabled() {
				return isNvfailEnabled;
			}
			public void setIsNvfailEnabled(Boolean isNvfailEnabled) {
				this.isNvfailEnabled = isNvfailEnabled;
			}
			public Boolean isQuiescedInMemory() {
				return isQuiescedInMemory;
			}
			public void setIsQuiescedInMemory(Boolean isQuiescedInMemory) {
				this.isQuiescedInMemory = isQuiescedInMemory;
			}
			public Boolean isQuiescedOnDisk() {
				return isQuiescedOnDisk;
			}
			public void setIsQuiescedOnDisk(Boolean isQuiescedOnDisk) {
				this.isQuiescedOnDisk = isQuiescedOnDisk;
			}
			public Boolean isUnrecoverable() {
				return isUnrecoverable;
			}
			public void setIsUnrecoverable(Boolean isUnrecoverable) {
				this.isUnrecoverable = isUnrecoverable;
			}
			public Boolean isVolumeInCutover() {
				return isVolumeInCutover;
			}
			public void setIsVolumeInCutover(Boolean isVolumeInCutover) {
				this.isVolumeInCutover = isVolumeInCutover;
			}
			public Boolean isVserverRoot() {
				return isVserverRoot;
			}
			public void setIsVserverRoot(Boolean isVserverRoot) {
				this.isVserverRoot = isVserverRoot;
			}
			public String getState() {
				return state;
			}
			public void setState(String state) {
				this.state = state;
			}
			/**
			 * Declared last among the accessors although the field isJunctionActive sits earlier.
			 * Order has no effect on behaviour.
			 */
			public Boolean isJunctionActive() {
				return isJunctionActive;
			}
			public void setIsJunctionActive(Boolean isJunctionActive) {
				this.isJunctionActive = isJunctionActive;
			}
		}
		/**
		 * Two Boolean flags and one behaviour string, all set independently.
		 */
		public static class TransitionAttr{
			private Boolean isCopiedForTransition;
			private Boolean isTransitioned;	
			private String 	transitionBehavior;
			public Boolean isCopiedForTransition() {
				return isCopiedForTransition;
			}
			public void setIsCopiedForTransition(Boolean isCopiedForTransition) {
				this.isCopiedForTransition = isCopiedForTransition;
			}
			public Boolean isTransitioned() {
				return isTransitioned;
			}
			public void setIsTransitioned(Boolean isTransitioned) {
				this.isTransitioned = isTransitioned;
			}
			public String getTransitionBehavior() {
				return transitionBehavior;
			}
			public void setTransitionBehavior(String transitionBehavior) {
				this.transitionBehavior = transitionBehavior;
			}
		}
		
		/**
		 * maxDataConstituentSize is a Long while maxNamespaceConstituentSize is a String, so the
		 * two limits cannot be compared without conversion. getEnableSnapdiff uses the get prefix,
		 * unlike isManagedByService.
		 */
		public static class InfinitevolAattr {
			private Boolean enableSnapdiff;
			private Boolean isManagedByService;
			private String 	constituentRole;
			private Long 	maxDataConstituentSize;
			private String 	maxNamespaceConstituentSize;
			private String 	storageService;
			public Boolean getEnableSnapdiff() {
				return enableSnapdiff;
			}
			public void setEnableSnapdiff(Boolean enableSnapdiff) {
				this.enableSnapdiff = enableSnapdiff;
			}
			public Boolean isManagedByService() {
				return isManagedByService;
			}
			public void setIsManagedByService(Boolean isManagedByService) {
				this.isManagedByService = isManagedByService;
			}
			public String getConstituentRole() {
				return constituentRole;
			}
			public void setConstituentRole(String constituentRole) {
				this.constituentRole = constituentRole;
			}
			public Long getMaxDataConstituentSize() {
				return maxDataConstituentSize;
			}
			public void setMaxDataConstituentSize(Long maxDataConstituentSize) {
				this.maxDataConstituentSize = maxDataConstituentSize;
			}
			public String getMaxNamespaceConstituentSize() {
				return maxNamespaceConstituentSize;
			}
			public void setMaxNamespaceConstituentSize(String maxNamespaceConstituentSize) {
				this.maxNamespaceConstituentSize = maxNamespaceConstituentSize;
			}
			public String getStorageService() {
				return storageService;
			}
			public void setStorageService(String storageService) {
				this.storageService = storageService;
			}
		}
		
		/**
		 * Element type of the plexs array. Each element carries its own name and two Boolean
		 * states, which are null until set.
		 */
		public static class NetappVolumePlexInfo{
			private String name;
			private Boolean isOnline;
			private Boolean isResyncing;
			public String getName() {
				return name;
			}
			public void setName(String name) {
				this.name = name;
			}
			public Boolean isOnline() {
				return isOnline;
			}
			public void setIsOnline(Boolean isOnline) {
				this.isOnline = isOnline;
			}
			public Boolean isResyncing() {
				return isResyncing;
			}
			public void setIsResyncing(Boolean isResyncing) {
				this.isResyncing = isResyncing;
			}
			 
		}
		/**
		 * cloneChildCount is stored as given. It is not checked against any list of children, and
		 * the parent names are plain strings.
		 */
		public static class VolumeClone{
			private Integer cloneChildCount;
			private String 	parentName;
			private String 	parentSnapshotName;
			public Integer getCloneChildCount() {
				return cloneChildCount;
			}
			public void setCloneChildCount(Integer cloneChildCount) {
				this.cloneChildCount = cloneChildCount;
			}
			public String getParentName() {
				return parentName;
			}
			public void setParentName(String parentName) {
				this.parentName = parentName;
			}
			public String getParentSnapshotName() {
				return parentSnapshotName;
			}
			public void setParentSnapshotName(String parentSnapshotName) {
				this.parentSnapshotName = parentSnapshotName;
			}
		}
		
		/**
		 * Each group field is null until its setter runs. A chained read such as
		 * getSpaceAttr().getSize() throws a NullPointerException when no SpaceAttr was attached.
		 */
		private AntivirusAttr 			antivirusAttr;
		private AutosizeAttr 			autosizeAttr;
		private DirectoryAttr 			directoryAttr;
		private ExportAttr 				exportAttr;
		private HybridCacheAttr 		hybridCacheAttr;
		private InodeAttr 				inodeAttr;
		private LanguageAttr 			languageAttr;
		private MirrorAttr 				mirrorAttr;
		private PerformanceAttr 		performanceAttr;
		private SecurityAttr 			securityAttr;
		private SisAttr 				sisAttr;
		private SnapshotAttr 			snapshotAttr;
		private SnapshotAutodeleteAttr 	snapshotAutodeleteAttr;
		private SpaceAttr 				spaceAttr;
		private StateAttr 				stateAttr;
		private TransitionAttr 			transitionAttr;
		/**
		 * The only field with an initializer, so a new volume reports false rather than null.
		 * Calling setUnicodeSupported(null) still stores null.
		 */
		private Boolean unicodeSupported = false;

		private InfinitevolAattr infinitevolAattr; 
		private VolumeClone volumeClone;
		
		/**
		 * One snapshot schedule object, while the two snapvault schedules below are arrays. All
		 * three are stored and returned by reference.
		 */
		private NetappSnapshotSchedule snapshotSchedule;
		private NetappSnapvaultPrimarySchedule[] snapvaultPrimarySchedule;
		/**
		 * The field name starts with a capital S, unlike its getter and setter. Both accessors
		 * reach it by this exact name.
		 */
		private NetappSnapvaultSecondarySchedule[] SnapvaultSecondarySchedule;
		
		public NetappSnapshotSchedule getSnapshotSchedule() {
			return snapshotSchedule;
		}

		public void setSnapshotSchedule(NetappSnapshotSchedule snapshotSchedule) {
			this.snapshotSchedule = snapshotSchedule;
		}

		public NetappSnapvaultPrimarySchedule[] getSnapvaultPrimarySchedule() {
			return snapvaultPrimarySchedule;
		}

		public void setSnapvaultPrimarySchedule(
				NetappSnapvaultPrimarySchedule[] snapvaultPrimarySchedule) {
			this.snapvaultPrimarySchedule = snapvaultPrimarySchedule;
		}

		public NetappSnapvaultSecondarySchedule[] getSnapvaultSecondarySchedule() {
			return SnapvaultSecondarySchedule;
		}

		/**
		 * The parameter differs from the field only in the case of its first letter, so the bare
		 * assignment below targets the field. Renaming either one to match the other would make
		 * the assignment write the parameter to itself.
		 */
		public void setSnapvaultSecondarySchedule(
				NetappSnapvaultSecondarySchedule[] snapvaultSecondarySchedule) {
			SnapvaultSecondarySchedule = snapvaultSecondarySchedule;
		}

		public String getAggrList() {
			return aggrList;
		}


		public void setAggrList(String aggrList) {
			this.aggrList = aggrList;
		}


		public String getStyleExtended() {
			return styleExtended;
		}


		public void setStyleExtended(String styleExtended) {
			this.styleExtended = styleExtended;
		}


		/**
		 * Leaves name and host unset and applies no prefix rewriting. Callers using this form must
		 * set the name themselves.
		 */
		public NetappVolume(){
			super();
		}
		/**
		 * A leading "cecx_" is rewritten to ConfigurationProperty.mirrorLabelPrefix, or a leading
		 * "ECX_" to ConfigurationProperty.FlexClonePrefix. The length checks run before substring,
		 * so a name shorter than the prefix, such as "abc", skips the test instead of throwing
		 * StringIndexOutOfBoundsException. A null name skips both tests. Matching is
		 * case-sensitive, so "CECX_a" and "ecx_a" are left alone. The branches are exclusive, so
		 * at most one prefix is replaced.
		 */
		public NetappVolume(String name, String host){
			super();
			
			//Replace the internal "cecx_" / "ECX_" name prefixes with the configured ones
			if ((name != null) && (name.length() >= 5) && (name.substring(0, 5).equals("cecx_")))
				name = name.replaceFirst("cecx_", ConfigurationProperty.mirrorLabelPrefix);
			else if ((name != null) && (name.length() >= 4) && (name.substring(0, 4).equals("ECX_")))
				name = name.replaceFirst("ECX_", ConfigurationProperty.FlexClonePrefix);
			
			// replaceFirst swaps only the first match, and the test above guarantees that match is
			// at index 0. So "cecx_cecx_a" becomes the mirror label prefix followed by "cecx_a".
			// The configured prefix is used as a regex replacement string, so any "$" or "\" in it
			// is interpreted rather than copied literally.
			this.setName(name);
			// The host is passed through unchanged. Only the name goes through the prefix step
			// above.
			this.setHost(host);
		}
		
		public String getVolumeType() {
			return volumeType;
		}

		/**
		 * Returns the top-level state field, not StateAttr.getState(). The two can differ if only
		 * one was set.
		 */
		public String getState() {
			return state;
		}

		public Integer getDiskCount() {
			return diskCount;
		}

		public Long getSizeTotal() {
			return sizeTotal;
		}

		public Long getSizeUsed() {
			return sizeUsed;
		}

		public Long getSizeAvail() {
			return sizeAvail;
		}

		/**
		 * Returns the stored value or null. It is not recalculated from getSizeUsed() and
		 * getSizeTotal().
		 */
		public Integer getPctUsed() {
			return pctUsed;
		}

		/**
		 * Long return type, unlike the Integer percentages in SisAttr. Convert explicitly when
		 * comparing the two.
		 */
		public Long getDedupePercentSaved() {
			return dedupePercentSaved;
		}

		public Long getDedupeSizeSaved() {
			return dedupeSizeSaved;
		}

		public Long getDedupeSizeShared() {
			return dedupeSizeShared;
		}

		public String getDedupeState() {
			return dedupeState;
		}

		public Long getTotalReserve() {
			return totalReserve;
		}

		public Long getUsedReserve() {
			return usedReserve;
		}

		public void setVolumeType(String volumeType) {
			this.volumeType = volumeType;
		}

		public void setState(String state) {
			this.state = state;
		}

		public void setDiskCount(Integer diskCount) {
			this.diskCount = diskCount;
		}

		public void setSizeTotal(Long sizeTotal) {
			this.sizeTotal = sizeTotal;
		}

		public void setSizeUsed(Long sizeUsed) {
			this.sizeUsed = sizeUsed;
		}

		public void setSizeAvail(Long sizeAvail) {
			this.sizeAvail = sizeAvail;
		}

		public void setPctUsed(Integer pctUsed) {
			this.pctUsed = pctUsed;
		}

		public void setDedupeState(String dedupeState) {
			this.dedupeState = dedupeState;
		}

		public void setDedupePercentSaved(Long dedupePercentSaved) {
			this.dedupePercentSaved = dedupePercentSaved;
		}

		public void setDedupeSizeSaved(Long dedupeSizeSaved) {
			this.dedupeSizeSaved = dedupeSizeSaved;
		}

		public void setDedupeSizeShared(Long dedupeSizeShared) {
			this.dedupeSizeShared = dedupeSizeShared;
		}

		public void setTotalReserve(Long totalReserve) {
			this.totalReserve = totalReserve;
		}

		public void setUsedReserve(Long usedReserve) {
			this.usedReserve = usedReserve;
		}

		public Long getFreeReserve() {
			return freeReserve;
		}

		public void setFreeReserve(Long freeReserve) {
			this.freeReserve = freeReserve;
		}
		
		


		public String getAggr() {
			return aggr;
		}

		public void setAggr(String aggr) {
			this.aggr = aggr;
		}

		public String getMirrorStatus() {
			return mirrorStatus;
		}

		public void setMirrorStatus(String mirrorStatus) {
			this.mirrorStatus = mirrorStatus;
		}

		/**
		 * May return null when never set. Test with Boolean.TRUE.equals(...) rather than unboxing
		 * directly.
		 */
		public Boolean isReadOnly() {
			return readOnly;
		}

		public void setReadOnly(Boolean readOnly) {
			this.readOnly = readOnly;
		}

		public String getVserver() {
			return vserver;
		}

		public void setVserver(String vserver) {
			this.vserver = vserver;
		}


		public String getRaidStatus() {
			return raidStatus;
		}

		public void setRaidStatus(String raidStatus) {
			this.raidStatus = raidStatus;
		}
		
		

		public String getContainingAggregateUuid() {
			return containingAggregateUuid;
		}

		public void setContainingAggregateUuid(String containingAggregateUuid) {
			this.containingAggregateUuid = containingAggregateUuid;
		}

		public Integer getVolumeCreationTime() {
			return volumeCreationTime;
		}

		/**
		 * Stores the Integer exactly as passed. No conversion to any time type happens here.
		 */
		public void setVolumeCreationTime(Integer creationTime) {
			this.volumeCreationTime = creationTime;
		}

		public Double getDsid() {
			return dsid;
		}

		public void setDsid(Double dsid) {
			this.dsid = dsid;
		}

		public String getFsid() {
			return fsid;
		}

		public void setFsid(String fsid) {
			this.fsid = fsid;
		}

		public String getJunctionPath() {
			return junctionPath;
		}

		public void setJunctionPath(String junctionPath) {
			this.junctionPath = junctionPath;
		}

		public Double getMsid() {
			return msid;
		}

		public void setMsid(Double msid) {
			this.msid = msid;
		}

		public String getNameOrdinal() {
			return nameOrdinal;
		}

		public void setNameOrdinal(String nameOrdinal) {
			this.nameOrdinal = nameOrdinal;
		}

		public String getVserverUuid() {
			return vserverUuid;
		}
		/**
		 * Writes the vserverUuid field. Only the parameter name mentions owning.
		 */
		public void setVserverUuid(String owningVserverUuid) {
			this.vserverUuid = owningVserverUuid;
		}

		public String getProvenanceUuid() {
			return provenanceUuid;
		}

		public void setProvenanceUuid(String provenanceUuid) {
			this.provenanceUuid = provenanceUuid;
		}

		public String getIoType() {
			return ioType;
		}

		public void setIoType(String ioType) {
			this.ioType = ioType;
		}

		public String getUuid() {
			return uuid;
		}

		public void setUuid(String uuid) {
			this.uuid = uuid;
		}

		public String getInstanceUuid() {
			return instanceUuid;
		}

		public void setInstanceUuid(String instanceUuid) {
			this.instanceUuid = instanceUuid;
		}

		public AntivirusAttr getAntivirusAttr() {
			return antivirusAttr;
		}

		public void setAntivirusAttr(AntivirusAttr antivirusAttr) {
			this.antivirusAttr = antivirusAttr;
		}

		public AutosizeAttr getAutosizeAttr() {
			return autosizeAttr;
		}

		public void setAutosizeAttr(AutosizeAttr autosizeAttr) {
			this.autosizeAttr = autosizeAttr;
		}

		public DirectoryAttr getDirectoryAttr() {
			return directoryAttr;
		}

		public void setDirectoryAttr(DirectoryAttr directoryAttr) {
			this.directoryAttr = directoryAttr;
		}

		public ExportAttr getExportAttr() {
			return exportAttr;
		}

		public void setExportAttr(ExportAttr exportAttr) {
			this.exportAttr = exportAttr;
		}

		public HybridCacheAttr getHybridCacheAttr() {
			return hybridCacheAttr;
		}

		public void setHybridCacheAttr(HybridCacheAttr hybridCacheAttr) {
			this.hybridCacheAttr = hybridCacheAttr;
		}

		public InodeAttr getInodeAttr() {
			return inodeAttr;
		}

		public void setInodeAttr(InodeAttr inodeAttr) {
			this.inodeAttr = inodeAttr;
		}

		public LanguageAttr getLanguageAttr() {
			return languageAttr;
		}

		public void setLanguageAttr(LanguageAttr languageAttr) {
			this.languageAttr = languageAttr;
		}

		public MirrorAttr getMirrorAttr() {
			return mirrorAttr;
		}

		public void setMirrorAttr(MirrorAttr mirrorAttr) {
			this.mirrorAttr = mirrorAttr;
		}

		public PerformanceAttr getPerformanceAttr() {
			return performanceAttr;
		}

		public void setPerformanceAttr(PerformanceAttr performanceAttr) {
			this.performanceAttr = performanceAttr;
		}

		public SecurityAttr getSecurityAttr() {
			return securityAttr;
		}

		public void setSecurityAttr(SecurityAttr securityAttr) {
			this.securityAttr = securityAttr;
		}

		public SisAttr getSisAttr() {
			return sisAttr;
		}

		public void setSisAttr(SisAttr sisAttr) {
			this.sisAttr = sisAttr;
		}

		public SnapshotAttr getSnapshotAttr() {
			return snapshotAttr;
		}

		public void setSnapshotAttr(SnapshotAttr snapshotAttr) {
			this.snapshotAttr = snapshotAttr;
		}

		public SnapshotAutodeleteAttr getSnapshotAutodeleteAttr() {
			return snapshotAutodeleteAttr;
		}

		public void setSnapshotAutodeleteAttr(
				SnapshotAutodeleteAttr snapshotAutodeleteAttr) {
			this.snapshotAutodeleteAttr = snapshotAutodeleteAttr;
		}

		public SpaceAttr getSpaceAttr() {
			return spaceAttr;
		}

		public void setSpaceAttr(SpaceAttr spaceAttr) {
			this.spaceAttr = spaceAttr;
		}

		public StateAttr getStateAttr() {
			return stateAttr;
		}

		public void setStateAttr(StateAttr stateAttr) {
			this.stateAttr = stateAttr;
		}

		public TransitionAttr getTransitionAttr() {
			return transitionAttr;
		}

		public void setTransitionAttr(TransitionAttr transitionAttr) {
			this.transitionAttr = transitionAttr;
		}

		public String getOwningVfiler() {
			return owningVfiler;
		}

		public void setOwningVfiler(String owningVfiler) {
			this.owningVfiler = owningVfiler;
		}

		public Integer getSnapshotPercentReserved() {
			return snapshotPercentReserved;
		}

		public void setSnapshotPercentReserved(Integer snapshotPercentReserved) {
			this.snapshotPercentReserved = snapshotPercentReserved;
		}

		public Double getReserveRequired() {
			return reserveRequired;
		}

		public void setReserveRequired(Double reserveRequired) {
			this.reserveRequired = reserveRequired;
		}

		public Double getReserve() {
			return reserve;
		}

		public void setReserve(Double reserve) {
			this.reserve = reserve;
		}

		public Double getReserveUsed() {
			return reserveUsed;
		}

		public void setReserveUsed(Double reserveUsed) {
			this.reserveUsed = reserveUsed;
		}

		public Double getReserveUsedActual() {
			return reserveUsedActual;
		}

		public void setReserveUsedActual(Double reserveUsedActual) {
			this.reserveUsedActual = reserveUsedActual;
		}

		public Integer getQuotaInit() {
			return quotaInit;
		}

		public void setQuotaInit(Integer quotaInit) {
			this.quotaInit = quotaInit;
		}

		/**
		 * Boxed and null by default, like the other isX() methods on this class.
		 */
		public Boolean isSnaplock() {
			return isSnaplock;
		}

		public void setIsSnaplock(Boolean isSnaplock) {
			this.isSnaplock = isSnaplock;
		}

		public Double getInodefilePublicCapacity() {
			return inodefilePublicCapacity;
		}

		public void setInodefilePublicCapacity(Double inodefilePublicCapacity) {
			this.inodefilePublicCapacity = inodefilePublicCapacity;
		}

		public Double getInodefilePrivateCapacity() {
			return inodefilePrivateCapacity;
		}

		public void setInodefilePrivateCapacity(Double inodefilePrivateCapacity) {
			this.inodefilePrivateCapacity = inodefilePrivateCapacity;
		}

		public Boolean isCompressionEnabled() {
			return isCompressionEnabled;
		}

		public void setIsCompressionEnabled(Boolean isCompressionEnabled) {
			this.isCompressionEnabled = isCompressionEnabled;
		}

		public Long getCompressedData() {
			return compressedData;
		}

		public void setCompressedData(Long compressedData) {
			this.compressedData = compressedData;
		}

		public Integer getCompressionSavedPercentage() {
			return compressionSavedPercentage;
		}

		public void setCompressionSavedPercentage(Integer compressionSavedPercentage) {
			this.compressionSavedPercentage = compressionSavedPercentage;
		}

		public String getSpaceReserve() {
			return spaceReserve;
		}

		public void setSpaceReserve(String spaceReserve) {
			this.spaceReserve = spaceReserve;
		}

		public Boolean isSpaceReserveEnabled() {
			return spaceReserveEnabled;
		}

		public void setSpaceReserveEnabled(Boolean spaceReserveEnabled) {
			this.spaceReserveEnabled = spaceReserveEnabled;
		}

		public Integer getRaidSize() {
			return raidSize;
		}

		public void setRaidSize(Integer raidSize) {
			this.raidSize = raidSize;
		}

		public String getChecksumStyle() {
			return checksumStyle;
		}

		public void setChecksumStyle(String checksumStyle) {
			this.checksumStyle = checksumStyle;
		}

		public Boolean isChecksumEnabled() {
			return isChecksumEnabled;
		}

		public void setIsChecksumEnabled(Boolean isChecksumEnabled) {
			this.isChecksumEnabled = isChecksumEnabled;
		}

		/**
		 * Reads the top-level flag only. StateAttr.isInconsistent() is a separate value.
		 */
		public Boolean isInconsistent() {
			return isInconsistent;
		}

		public void setIsInconsistent(Boolean isInconsistent) {
			this.isInconsistent = isInconsistent;
		}

		public Boolean isUnrecoverable() {
			return isUnrecoverable;
		}

		public void setIsUnrecoverable(Boolean isUnrecoverable) {
			this.isUnrecoverable = isUnrecoverable;
		}

		/**
		 * Same split as isInconsistent: StateAttr.isInvalid() is stored elsewhere and is not
		 * consulted here.
		 */
		public Boolean isInvalid() {
			return isInvalid;
		}

		public void setIsInvalid(Boolean isInvalid) {
			this.isInvalid = isInvalid;
		}

		public Boolean isInSnapmirrorJumpahead() {
			return isInSnapmirrorJumpahead;
		}

		public void setIsInSnapmirrorJumpahead(Boolean isInSnapmirrorJumpahead) {
			this.isInSnapmirrorJumpahead = isInSnapmirrorJumpahead;
		}

		public Integer getPlexCount() {
			return plexCount;
		}

		public void setPlexCount(Integer plexCount) {
			this.plexCount = plexCount;
		}

		/**
		 * Returns the stored array itself, or null. Its length is not guaranteed to match
		 * getPlexCount().
		 */
		public NetappVolumePlexInfo[] getPlexs() {
			return plexs;
		}

		public void setPlexs(NetappVolumePlexInfo[] plexs) {
			this.plexs = plexs;
		}

		/**
		 * Returns the stored map itself, or null when setOptions was never called.
		 */
		public Map<String, String> getOptions() {
			return options;
		}

		public void setOptions(Map<String, String> options) {
			this.options = options;
		}

		/**
		 * Returns false for a freshly built volume unless a setter has changed it. It may return
		 * null after setUnicodeSupported(null).
		 */
		public Boolean getUnicodeSupported() {
			return unicodeSupported;
		}

		public void setUnicodeSupported(Boolean unicodeSupported) {
			this.unicodeSupported = unicodeSupported;
		}

		/**
		 * Null until setInfinitevolAattr is called. The nested type's name is spelled
		 * InfinitevolAattr throughout, and lookups must use that exact spelling.
		 */
		public InfinitevolAattr getInfinitevolAattr() {
			return infinitevolAattr;
		}

		public void setInfinitevolAattr(InfinitevolAattr infinitevolAattr) {
			this.infinitevolAattr = infinitevolAattr;
		}

		/**
		 * Null for volumes where setVolumeClone was never called. Check for null before reading
		 * the parent names or child count.
		 */
		public VolumeClone getVolumeClone() {
			return volumeClone;
		}

		public void setVolumeClone(VolumeClone volumeClone) {
			this.volumeClone = volumeClone;
		}

}
