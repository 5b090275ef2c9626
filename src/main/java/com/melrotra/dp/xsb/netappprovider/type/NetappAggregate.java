/*
 * Holds one storage aggregate's reported properties as a mutable bean: capacity and inode figures,
 * RAID and plex layout, snapshot and deduplication figures, flags, and the names of the nodes that
 * own it. The data sits in three field groups: plain, fs-prefixed and snapshot-prefixed. Each
 * field is set and read on its own, and no setter derives or checks one value against another.
 * Plex details and node names go in arrays of two inner classes, PlexInfo and
 * NetappAggregateNodeName. Name, host and UUID also reach the DTOProviderBase parent: the
 * name/host constructor forwards the first two, and setUuid forwards the third. toString prints
 * every instance field by reflection.
 */
package com.melrotra.dp.xsb.netappprovider.type;

import com.melrotra.dp.xsb.commons.annotations.ECSchemaProperty;
import com.melrotra.dp.xsb.persistence.dto.DTOProviderBase;

import org.apache.commons.lang.builder.ToStringBuilder;
import org.apache.commons.lang.builder.ToStringStyle;

/** This class is used to store aggregate info. */

public class NetappAggregate extends DTOProviderBase
{
    /**
     * Type tag that getResourceType returns through resourceType. Because it is static,
     * reflectionToString leaves it out of the printed output.
     */
    private static final String AGGREGATE = "aggregate";
    /**
     * This class's own copy of the identifier. setUuid writes it here and also passes it to the
     * base class through setUUID, so the two copies match only when the value arrives through
     * setUuid.
     */
    private String              uuid;
    private String              aggregateType;
    private String              state;
    /**
     * Stored exactly as given and never computed from sizeUsed and sizeTotal. For example, after
     * setSizeTotal(200.0) and setSizeUsed(50.0) this field is still null until
     * setSizePercentageUsed(25) is called.
     */
    private Integer             sizePercentageUsed;
    private Integer             volumeCount;
    /**
     * setVolumes keeps a reference to the caller's array, not a copy, so later edits to that array
     * show up here. Its length is not tied to volumeCount: an array of three names leaves
     * volumeCount unchanged.
     */
    private String[]            volumes;
    /**
     * Flags are Boolean wrappers, so null can stand for "not set". Using an unset flag directly in
     * an if condition unboxes null and throws a NullPointerException.
     */
    private Boolean             isSnaplock;
    private String              blockType;
    private String              raidStatus;
    private Integer             raidSize;
    private String              mirrorStatus;
    /**
     * Two accessor pairs read and write this one field: hasLocalroot/setHasLocalroot and
     * getHasLocalRoot/setHasLocalRoot. A write through either pair is seen by both getters.
     */
    private Boolean             hasLocalRoot;
    private Boolean             isHybrid;
    private Boolean             isHybridEnabled;
    private String              striping;
    private String              homeName;
    private String              ownerName;
    /**
     * Elements are PlexInfo, an inner non-static class, so each one needs an enclosing aggregate,
     * for example agg.new PlexInfo(). plexCount is set separately and does not follow this array's
     * length.
     */
    private PlexInfo[]          plexes;
    private String              freeSpaceRealloc;
    private Boolean             hasPartnerRoot;
    private Boolean             isChecksumEnabled;
    private Boolean             isInconsistent;
    private String              mountState;
    private String              raidLostWriteState;
    private String              snapLockType;
    private String              haPolicy;
    /**
     * Only some fields carry an ECSchemaProperty promptText. The annotation does not change how
     * this class's getters and setters read or write the field.
     */
    @ECSchemaProperty(promptText = "File System Identifier")
    private Long                fsid;
    private Long                homeId;
    private Long                ownerId;
    private Double              inodefilePrivateCapacity;
    private Double              inodefilePublicCapacity;
    private Double              snapshotMaxfilesAvailable;
    private Double              snapshotMaxfilesPossible;
    private Double              snapshotMaxfilesUsed;
    private Integer             snapshotPercentInodeUsedCapacity;
    private Integer             snapshotPercentUsedCapacity;
    private Double              snapshotSizeAvailable;
    private Double              snapshotSizeTotal;
    private Double              snapshotSizeUsed;
    /**
     * The plain, fs-prefixed and snapshot-prefixed groups are separate fields. setFilesTotal does
     * not touch fsFilesTotal or snapshotFilesTotal, so a reader has to use whichever group was
     * actually filled in.
     */
    private Double              filesTotal;
    private Double              filesUsed;
    private Double              maxfilesAvailable;
    private Double              maxfilesPossible;
    private Double              maxfilesUsed;
    private Double              hybridCacheSizeTotal;
    /**
     * Sizes are held as Double, which stores whole numbers exactly only up to 2^53, that is
     * 9,007,199,254,740,992. Above that, neighbouring values round to the same number.
     */
    private Double              sizeAvailable;
    private Double              sizeTotal;
    private Double              sizeUsed;
    private Double              totalReservedSpace;
    private String              checksumStatus;
    private String              checksumStyle;
    private Double              filesPrivateUsed;
    private Integer             volumeCountStriped;
    private Integer             volumeCountCollective;
    @ECSchemaProperty (promptText = "The number of data protection(dp) snapmiror destination volumes")
    private Integer             dpSnapmirrorDestinations;
    @ECSchemaProperty (promptText = "The number of data protection(dp) qtree snapmirror destination volumes")
    private Integer             dpQtreeSnapmirrorDestinations;
    @ECSchemaProperty (promptText = "Total cache size (in bytes) in a hybrid aggregate")
    private Double              fsHybridCacheSizeTotal;
    /**
     * The promptText gives this in bytes. It is separate from sizeTotal, and nothing checks that
     * fsSizeUsed plus fsSizeAvailable adds up to it.
     */
    @ECSchemaProperty (promptText = "Total size(in bytes) of the file system")
    private Double              fsSizeTotal;
    @ECSchemaProperty (promptText = "Number of bytes used in the file system")
    private Double              fsSizeUsed;
    @ECSchemaProperty (promptText = "Number of bytes availabe in the file system")
    private Double              fsSizeAvailable;
    /**
     * An Integer percentage supplied by the caller. It is not derived from fsSizeUsed divided by
     * fsSizeTotal, so the fraction is never rounded here.
     */
    @ECSchemaProperty (promptText = "Percentage disk space in used")
    private Integer             fsPercentUsedCapacity;
    @ECSchemaProperty (promptText = "Total user-visible file(inode) count")
    private Double              fsFilesTotal;
    @ECSchemaProperty (promptText = "Number of user-visible files(inodes) used in the file system")
    private Double              fsFilesUsed;
    @ECSchemaProperty (promptText = "Percentage inode used in the file system")
    private Integer             fsPercentInodeUsedCapacity;
    @ECSchemaProperty (promptText = "Maximum number of files allowable")
    private Double              fsMaxfilesAvailable;
    @ECSchemaProperty (promptText = "Maximum number of files used")
    private Double              fsMaxfilesUsed;
    @ECSchemaProperty (promptText = "The largest value can be used for maximum files")
    private Double              fsMaxfilesPossible;
    @ECSchemaProperty (promptText = "Number of system files used")
    private Double              fsFilesPrivateUsed;
    @ECSchemaProperty (promptText = "Number of indes can be stored for user-visible files")
    private Double              fsInodefilePublicCapacity;
    @ECSchemaProperty (promptText = "Number of inodes can be stored for system files")
    private Double              fsInodefilePrivateCapacity;
    @ECSchemaProperty (promptText = "Percentage of space saved")
    private Integer             fsSisPercentSaved;
    @ECSchemaProperty (promptText = "Amount of data(in bytes) shared")
    private Double              fsSisSharedSpace;
    @ECSchemaProperty (promptText = "Amount of data(in bytes) saved")
    private Double              fsSisSavedSpace;
    @ECSchemaProperty (promptText = "Total space(in bytes) reserved")
    private Double              fsTotalReservedSpace;
    private Double              snapshotFilesTotal;
    private Double              snapshotFilesUsed;
    private Integer             snapshotSisPercentSaved;
    private Double              snapshotSisSharedSpace;
    private Double              snapshotSisSavedSpace;
    private Boolean             isBitUpgradeInProgress;
    private Integer             percentInodeUsedCapacity;
    private Integer             maxWriteAllocBlocks;
    private Long                diskCount;
    private Long                plexCount;
    private String              raidType;
    private Boolean             isSnapshotAutoCreateEnabled;
    private Boolean             isSnapshotAutoDeleteEnabled;
    private Integer             snapshotReservePercent;
    private Double              aggregateMetadata;
    private Double              usedIncludingSnapshotReserve;
    private Double              volumeFootprints;
    @ECSchemaProperty(promptText = "Flex Volume Count")
    private Integer flexvolCount;
    @ECSchemaProperty(promptText = "Flex Volume Count Collective")
    private Integer flexvolCountCollective;
    @ECSchemaProperty(promptText = "Flex Volume Count Striped")
    private Integer flexvolCountStriped;
    /**
     * A string kept apart from striping. Each has its own setter, and setting one leaves the other
     * as it was.
     */
    private String stripingType;
    
    /**
     * A per-plex record kept in the plexes array. As an inner class it holds a hidden reference to
     * the aggregate that created it. All its fields start as null.
     */
    public class PlexInfo
    {
        private Boolean       isOnline;
        private Boolean       isResyncing;
        private String        name;
        private String        plexStatus;
        private Integer       pool;
        /**
         * Stored by reference through setRaidGroups, so the caller's array and this field are the
         * same object.
         */
        private RaidGroupInfo[] raidGroups;
        private Integer       resyncLevel;
        private Integer       resyncingPercentage;
        
        /**
         * Returns the Boolean wrapper, which may be null. Callers that need a plain boolean should
         * test for null first.
         */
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
        /**
         * Set on its own; nothing ties it to isResyncing, so a plex can hold a percentage while
         * isResyncing is false or null.
         */
        public Integer getResyncingPercentage() {
            return resyncingPercentage;
        }
        public void setResyncingPercentage(Integer resyncingPercentage) {
            this.resyncingPercentage = resyncingPercentage;
        }
        public String getName() {
            return name;
        }
        public void setName(String name) {
            this.name = name;
        }
        public RaidGroupInfo[] getRaidGroups() {
            return raidGroups;
        }
        public void setRaidGroups(RaidGroupInfo[] raidGroups) {
            this.raidGroups = raidGroups;
        }
        @Override
        public String toString() {
            // Reads each instance field by reflection instead of calling the getters and prints
            // one field per line. Array fields such as raidGroups are printed element by element.
            return ToStringBuilder.reflectionToString(
                    this, ToStringStyle.MULTI_LINE_STYLE);
        }
        public String getPlexStatus() {
            return plexStatus;
        }
        public void setPlexStatus(String plexStatus) {
            this.plexStatus = plexStatus;
        }
        public Integer getPool() {
            return pool;
        }
        public void setPool(Integer pool) {
            this.pool = pool;
        }
        public Integer getResyncLevel() {
            return resyncLevel;
        }
        public void setResyncLevel(Integer resyncLevel) {
            this.resyncLevel = resyncLevel;
        }
    }

    /**
     * An inner non-static class holding one node name for the nodes array. Like PlexInfo, it has
     * to be created through an existing aggregate instance.
     */
    public class NetappAggregateNodeName {

		/**
		 * Package-private, so code in the same package can read or write it directly without the
		 * accessors.
		 */
		String nodeName;

		public String getNodeName() {
			return nodeName;
		}

		public void setNodeName(String nodeName) {
			this.nodeName = nodeName;
		}
    	
    }
    /**
     * Initialised from AGGREGATE in both constructors. This initializer is its only assignment in
     * the class, which has no setter for it.
     */
    private String resourceType = AGGREGATE;
    
    /**
     * The array of owning nodes, stored by reference through setNodes. It is null until that
     * setter is called.
     */
    private NetappAggregateNodeName[] nodes;
    
    /**
     * Leaves every field except resourceType at null. Callers then fill the object through the
     * setters in any order, since no setter depends on another.
     */
    public NetappAggregate()
    {
        super();
    }

    public String getState()
    {
        return state;
    }

    public Double getSizeTotal()
    {
        return sizeTotal;
    }

    public Double getSizeUsed()
    {
        return sizeUsed;
    }

    public Double getSizeAvailable()
    {
        return sizeAvailable;
    }

    /**
     * Returns only what setSizePercentageUsed stored. When that was never called the result is
     * null, whatever the size fields hold.
     */
    public Integer getSizePercentageUsed()
    {
        return sizePercentageUsed;
    }

    public Integer getVolumeCount()
    {
        return volumeCount;
    }
    
    public Long getDiskCount()
    {
        return diskCount;
    }

    /**
     * The base constructor runs first, then resourceType is initialised, then name and host are
     * passed to the base class. The uuid field stays null until setUuid is called.
     */
    public NetappAggregate(String name, String host)
    {
        setName(name);
        setHost(host);

    }

    public void setState(String state)
    {
        this.state = state;
    }

    public void setSizeTotal(Double sizeTotal)
    {
        this.sizeTotal = sizeTotal;
    }

    public void setSizeUsed(Double sizeUsed)
    {
        this.sizeUsed = sizeUsed;
    }

    public void setSizeAvailable(Double sizeAvailable)
    {
        this.sizeAvailable = sizeAvailable;
    }

    /**
     * The parameter is named pctUsed, but the value goes straight into sizePercentageUsed without
     * any range check. A value such as 150 is stored unchanged.
     */
    public void setSizePercentageUsed(Integer pctUsed)
    {
        this.sizePercentageUsed = pctUsed;
    }

    public void setVolumeCount(Integer volumeCount)
    {
        this.volumeCount = volumeCount;
    }
    
    public void setDiskCount(Long diskCount)
    {
        this.diskCount = diskCount;
    }
    
    /**
     * The plain file-count getter. It does not fall back to fsFilesTotal when this field is null.
     */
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
     * Independent of the plexes array. After setPlexes with two elements, this still returns
     * whatever setPlexCount last stored, or null.
     */
    public Long getPlexCount() {
        return plexCount;
    }

    public void setPlexCount(Long plexCount) {
        this.plexCount = plexCount;
    }
    
   

    /**
     * Returns the stored reference itself, so a caller who changes an element also changes this
     * aggregate's data.
     */
    public String[] getVolumes()
    {
        return volumes;
    }

    public void setVolumes(String[] volumes)
    {
        this.volumes = volumes;
    }

    public String getBlockType()
    {
        return blockType;
    }

    public void setBlockType(String blockType)
    {
        this.blockType = blockType;
    }

    public String getRaidStatus()
    {
        return raidStatus;
    }

    public void setRaidStatus(String raidStatus)
    {
        this.raidStatus = raidStatus;
    }

    public Integer getRaidSize()
    {
        return raidSize;
    }

    public void setRaidSize(Integer raidSize)
    {
        this.raidSize = raidSize;
    }

    public String getMirrorStatus()
    {
        return mirrorStatus;
    }

    public void setMirrorStatus(String mirrorStatus)
    {
        this.mirrorStatus = mirrorStatus;
    }

    public String getOwnerName()
    {
        return ownerName;
    }

    public void setOwnerName(String ownerName)
    {
        this.ownerName = ownerName;
    }

    public String getHomeName()
    {
        return homeName;
    }

    public void setHomeName(String homeName)
    {
        this.homeName = homeName;
    }

    public String getStriping()
    {
        return striping;
    }

    public void setStriping(String striping)
    {
        this.striping = striping;
    }

    /**
     * The lower-case-r name pair. It shares its field with getHasLocalRoot and setHasLocalRoot
     * below.
     */
    public Boolean hasLocalroot()
    {
        return hasLocalRoot;
    }

    public void setHasLocalroot(Boolean hasLocalroot)
    {
        this.hasLocalRoot = hasLocalroot;
    }

    public Long getHomeId()
    {
        return homeId;
    }

    public void setHomeId(Long homeId)
    {
        this.homeId = homeId;
    }

    public Long getOwnerId()
    {
        return ownerId;
    }

    public void setOwnerId(Long ownerId)
    {
        this.ownerId = ownerId;
    }

    /**
     * Returns the stored array, which may be null, so iterating over it without a check can throw.
     */
    public PlexInfo[] getPlexes()
    {
        return plexes;
    }

    public void setPlexes(PlexInfo[] plexes)
    {
        this.plexes = plexes;
    }

    public String getChecksumStatus() {
        return checksumStatus;
    }

    public void setChecksumStatus(String checksumStatus) {
        this.checksumStatus = checksumStatus;
    }

    public String getChecksumStyle() {
        return checksumStyle;
    }

    public void setChecksumStyle(String checksumStyle) {
        this.checksumStyle = checksumStyle;
    }

    public Double getFilesPrivateUsed() {
        return filesPrivateUsed;
    }

    public void setFilesPrivateUsed(Double filesPrivateUsed) {
        this.filesPrivateUsed = filesPrivateUsed;
    }

    public String getFreeSpaceRealloc() {
        return freeSpaceRealloc;
    }

    public void setFreeSpaceRealloc(String freeSpaceRealloc) {
        this.freeSpaceRealloc = freeSpaceRealloc;
    }

    public Boolean hasPartnerRoot() {
        return hasPartnerRoot;
    }

    public void setHasPartnerRoot(Boolean hasPartnerRoot) {
        this.hasPartnerRoot = hasPartnerRoot;
    }

    public String getMountState() {
        return mountState;
    }

    public void setMountState(String mountState) {
        this.mountState = mountState;
    }

    public String getRaidLostWriteState() {
        return raidLostWriteState;
    }

    public void setRaidLostWriteState(String raidLostWriteState) {
        this.raidLostWriteState = raidLostWriteState;
    }

    public String getSnapLockType() {
        return snapLockType;
    }

    public void setSnapLockType(String snapLockType) {
        this.snapLockType = snapLockType;
    }

    public Boolean isHybrid() {
        return isHybrid;
    }

    public void setIsHybrid(Boolean isHybrid) {
        this.isHybrid = isHybrid;
    }

    public Boolean isHybridEnabled() {
        return isHybridEnabled;
    }

    public void setIsHybridEnabled(Boolean isHybridEnabled) {
        this.isHybridEnabled = isHybridEnabled;
    }   

    /**
     * Prints the fields inherited from DTOProviderBase as well as those declared here. Static
     * fields such as AGGREGATE are left out. Nested PlexInfo elements are printed through their
     * own toString.
     */
    @Override
    public String toString() {
        return ToStringBuilder.reflectionToString(
                this, ToStringStyle.MULTI_LINE_STYLE);
    }    
   
    /**
     * The second accessor pair over hasLocalRoot. A value written with setHasLocalroot is returned
     * here too.
     */
    public Boolean getHasLocalRoot() {
        return hasLocalRoot;
    }

    public void setHasLocalRoot(Boolean hasLocalRoot) {
        this.hasLocalRoot = hasLocalRoot;
    }

    public Boolean isBitUpgradeInProgress() {
        return isBitUpgradeInProgress;
    }

    public void setIsBitUpgradeInProgress(Boolean isBitUpgradeInProgress) {
        this.isBitUpgradeInProgress = isBitUpgradeInProgress;
    }
    
    public Long getFsid() {
        return fsid;
    }

    public void setFsid(Long fsid) {
        this.fsid = fsid;
    }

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

    public Double getMaxfilesAvailable() {
        return maxfilesAvailable;
    }

    public void setMaxfilesAvailable(Double maxfilesAvailable) {
        this.maxfilesAvailable = maxfilesAvailable;
    }

    public Double getMaxfilesPossible() {
        return maxfilesPossible;
    }

    public void setMaxfilesPossible(Double maxfilesPossible) {
        this.maxfilesPossible = maxfilesPossible;
    }

    public Double getMaxfilesUsed() {
        return maxfilesUsed;
    }

    public void setMaxfilesUsed(Double maxfilesUsed) {
        this.maxfilesUsed = maxfilesUsed;
    }

    public Integer getPercentInodeUsedCapacity() {
        return percentInodeUsedCapacity;
    }

    public void setPercentInodeUsedCapacity(Integer percentInodeUsedCapacity) {
        this.percentInodeUsedCapacity = percentInodeUsedCapacity;
    }

    public Integer getMaxWriteAllocBlocks() {
        return maxWriteAllocBlocks;
    }

    public void setMaxWriteAllocBlocks(Integer maxWriteAllocBlocks) {
        this.maxWriteAllocBlocks = maxWriteAllocBlocks;
    }

    public String getHaPolicy() {
        return haPolicy;
    }

    public void setHaPolicy(String haPolicy) {
        this.haPolicy = haPolicy;
    }

    public Boolean isChecksumEnabled() {
        return isChecksumEnabled;
    }

    public void setIsChecksumEnabled(Boolean isChecksumEnabled) {
        this.isChecksumEnabled = isChecksumEnabled;
    }

    public Boolean isInconsistent() {
        return isInconsistent;
    }

    public void setIsInconsistent(Boolean isInconsistent) {
        this.isInconsistent = isInconsistent;
    }

    public String getRaidType()
    {
        return raidType;
    }

    public void setRaidType(String raidType)
    {
        this.raidType = raidType;
    }
    
    public Boolean isSnaplock()
    {
        return isSnaplock;
    }
    
    public void setIsSnaplock(Boolean isSnaplock)
    {
        this.isSnaplock = isSnaplock;
    }
    
    public Double getSnapshotFilesTotal() {
        return snapshotFilesTotal;
    }

    public void setSnapshotFilesTotal(Double snapshotFilesTotal) {
        this.snapshotFilesTotal = snapshotFilesTotal;
    }

    public Double getSnapshotFilesUsed() {
        return snapshotFilesUsed;
    }

    public void setSnapshotFilesUsed(Double snapshotFilesUsed) {
        this.snapshotFilesUsed = snapshotFilesUsed;
    }    

    public Boolean isSnapshotAutoCreateEnabled() {
        return isSnapshotAutoCreateEnabled;
    }

    public void setIsSnapshotAutoCreateEnabled(
            Boolean isSnapshotAutoCreateEnabled) {
        this.isSnapshotAutoCreateEnabled = isSnapshotAutoCreateEnabled;
    }

    public Boolean isSnapshotAutoDeleteEnabled() {
        return isSnapshotAutoDeleteEnabled;
    }

    public void setIsSnapshotAutoDeleteEnabled(
            Boolean isSnapshotAutoDeleteEnabled) {
        this.isSnapshotAutoDeleteEnabled = isSnapshotAutoDeleteEnabled;
    }

    public Double getSnapshotMaxfilesAvailable() {
        return snapshotMaxfilesAvailable;
    }

    public void setSnapshotMaxfilesAvailable(Double snapshotMaxfilesAvailable) {
        this.snapshotMaxfilesAvailable = snapshotMaxfilesAvailable;
    }

    public Double getSnapshotMaxfilesPossible() {
        return snapshotMaxfilesPossible;
    }

    public void setSnapshotMaxfilesPossible(Double snapshotMaxfilesPossible) {
        this.snapshotMaxfilesPossible = snapshotMaxfilesPossible;
    }

    public Double getSnapshotMaxfilesUsed() {
        return snapshotMaxfilesUsed;
    }

    public void setSnapshotMaxfilesUsed(Double snapshotMaxfilesUsed) {
        this.snapshotMaxfilesUsed = snapshotMaxfilesUsed;
    }

    public Integer getSnapshotPercentInodeUsedCapacity() {
        return snapshotPercentInodeUsedCapacity;
    }

    public void setSnapshotPercentInodeUsedCapacity(
            Integer snapshotPercentInodeUsedCapacity) {
        this.snapshotPercentInodeUsedCapacity = snapshotPercentInodeUsedCapacity;
    }

    public Integer getSnapshotPercentUsedCapacity() {
        return snapshotPercentUsedCapacity;
    }

    public void setSnapshotPercentUsedCapacity(Integer snapshotPercentUsedCapacity) {
        this.snapshotPercentUsedCapacity = snapshotPercentUsedCapacity;
    }

    public Double getSnapshotSizeAvailable() {
        return snapshotSizeAvailable;
    }

    public void setSnapshotSizeAvailable(Double snapshotSizeAvailable) {
        this.snapshotSizeAvailable = snapshotSizeAvailable;
    }

    public Double getSnapshotSizeTotal() {
        return snapshotSizeTotal;
    }

    public void setSnapshotSizeTotal(Double snapshotSizeTotal) {
        this.snapshotSizeTotal = snapshotSizeTotal;
    }

    public Double getSnapshotSizeUsed() {
        return snapshotSizeUsed;
    }

    public void setSnapshotSizeUsed(Double snapshotSizeUsed) {
        this.snapshotSizeUsed = snapshotSizeUsed;
    }
    
    public Integer getSnapshotReservePercent() {
        return snapshotReservePercent;
    }

    public void setSnapshotReservePercent(Integer snapshotReservePercent) {
        this.snapshotReservePercent = snapshotReservePercent;
    }

    public Double getAggregateMetadata() {
        return aggregateMetadata;
    }

    public void setAggregateMetadata(Double aggregateMetadata) {
        this.aggregateMetadata = aggregateMetadata;
    }

    public Double getHybridCacheSizeTotal() {
        return hybridCacheSizeTotal;
    }

    public void setHybridCacheSizeTotal(Double hybridCacheSizeTotal) {
        this.hybridCacheSizeTotal = hybridCacheSizeTotal;
    }

    public Double getTotalReservedSpace() {
        return totalReservedSpace;
    }
    
    public void setTotalReservedSpace(Double totalReservedSpace) {
        this.totalReservedSpace = totalReservedSpace;
    }

    public Double getUsedIncludingSnapshotReserve() {
        return usedIncludingSnapshotReserve;
    }

    public void setUsedIncludingSnapshotReserve(
            Double usedIncludingSnapshotReserve) {
        this.usedIncludingSnapshotReserve = usedIncludingSnapshotReserve;
    }

    public Double getVolumeFootprints() {
        return volumeFootprints;
    }

    public void setVolumeFootprints(Double volumeFootprints) {
        this.volumeFootprints = volumeFootprints;
    }
    
    public Integer getFlexvolCount() {
        return flexvolCount;
    }
    public void setFlexvolCount(Integer flexvolCount) {
        this.flexvolCount = flexvolCount;
    }
    public Integer getFlexvolCountCollective() {
        return flexvolCountCollective;
    }
    public void setFlexvolCountCollective(Integer flexvolCountCollective) {
        this.flexvolCountCollective = flexvolCountCollective;
    }
    public Integer getFlexvolCountStriped() {
        return flexvolCountStriped;
    }
    public void setFlexvolCountStriped(Integer flexvolCountStriped) {
        this.flexvolCountStriped = flexvolCountStriped;
    }

	/**
	 * Only delegates to the base class. The override keeps the name readable through this class
	 * while the value is stored in DTOProviderBase.
	 */
	@Override
	public String getName() {

		return super.getName();
	}

	/**
	 * Also only delegates to the base class. The name/host constructor calls it, so a subclass
	 * overriding it would be called during construction.
	 */
	@Override
	public void setName(String name) {

		super.setName(name);
	}

	public String getUuid() {
		return uuid;
	}

	/**
	 * Updates the local field first, then the base class. Calling the inherited setUUID directly
	 * would leave this field, and so getUuid, holding the previous value.
	 */
	public void setUuid(String uuid) {
		this.uuid = uuid;
		super.setUUID(uuid);
	}

	public String getStripingType() {
		return stripingType;
	}

	public void setStripingType(String stripingType) {
		this.stripingType = stripingType;
	}

	public NetappAggregateNodeName[] getNodes() {
		return nodes;
	}

	/**
	 * Keeps the caller's array as given. An empty array and null are both stored unchanged.
	 */
	public void setNodes(NetappAggregateNodeName[] nodes) {
		this.nodes = nodes;
	}

	public String getAggregateType() {
		return aggregateType;
	}
	
	public void setAggregateType(String aggregateType) {
		this.aggregateType = aggregateType;
	}

	public Integer getVolumeCountStriped() {
		return volumeCountStriped;
	}

	public void setVolumeCountStriped(Integer volumeCountStriped) {
		this.volumeCountStriped = volumeCountStriped;
	}

	public Integer getVolumeCountCollective() {
		return volumeCountCollective;
	}

	public void setVolumeCountCollective(Integer volumeCountCollective) {
		this.volumeCountCollective = volumeCountCollective;
	}

	public Integer getDpSnapmirrorDestinations() {
		return dpSnapmirrorDestinations;
	}

	public void setDpSnapmirrorDestinations(Integer dpSnapmirrorDestinations) {
		this.dpSnapmirrorDestinations = dpSnapmirrorDestinations;
	}

	public Integer getDpQtreeSnapmirrorDestinations() {
		return dpQtreeSnapmirrorDestinations;
	}

	public void setDpQtreeSnapmirrorDestinations(
			Integer dpQtreeSnapmirrorDestinations) {
		this.dpQtreeSnapmirrorDestinations = dpQtreeSnapmirrorDestinations;
	}
	
	public Integer getFsSisPercentSaved() {
		return fsSisPercentSaved;
	}

	public void setFsSisPercentSaved(Integer fsSisPercentSaved) {
		this.fsSisPercentSaved = fsSisPercentSaved;
	}
	
	public Double getFsSisSharedSpace() {
		return fsSisSharedSpace;
	}

	public void setFsSisSharedSpace(Double fsSisSharedSpace) {
		this.fsSisSharedSpace = fsSisSharedSpace;
	}	
	
	public Double getFsSisSavedSpace() {
		return fsSisSavedSpace;
	}

	public void setFsSisSavedSpace(Double fsSisSavedSpace) {
		this.fsSisSavedSpace = fsSisSavedSpace;
	}
	
	public Integer getSnapshotSisPercentSaved() {
		return snapshotSisPercentSaved;
	}

	public void setSnapshotSisPercentSaved(Integer snapshotSisPercentSaved) {
		this.snapshotSisPercentSaved = snapshotSisPercentSaved;
	}
	
	public Double getSnapshotSisSharedSpace() {
		return snapshotSisSharedSpace;
	}

	public void setSnapshotSisSharedSpace(Double snapshotSisSharedSpace) {
		this.snapshotSisSharedSpace = snapshotSisSharedSpace;
	}	
	
	public Double getSnapshotSisSavedSpace() {
		return snapshotSisSavedSpace;
	}

	public void setSnapshotSisSavedSpace(Double snapshotSisSavedSpace) {
		this.snapshotSisSavedSpace = snapshotSisSavedSpace;
	}

	public Double getFsSizeAvailable() {
		return fsSizeAvailable;
	}

	public void setFsSizeAvailable(Double fsSizeAvailable) {
		this.fsSizeAvailable = fsSizeAvailable;
	}

	public Integer getFsPercentUsedCapacity() {
		return fsPercentUsedCapacity;
	}

	public void setFsPercentUsedCapacity(Integer fsPercentUsedCapacity) {
		this.fsPercentUsedCapacity = fsPercentUsedCapacity;
	}

	public Double getFsFilesTotal() {
		return fsFilesTotal;
	}

	public void setFsFilesTotal(Double fsFilesTotal) {
		this.fsFilesTotal = fsFilesTotal;
	}

	public Double getFsFilesUsed() {
		return fsFilesUsed;
	}

	public void setFsFilesUsed(Double fsFilesUsed) {
		this.fsFilesUsed = fsFilesUsed;
	}

	public Integer getFsPercentInodeUsedCapacity() {
		return fsPercentInodeUsedCapacity;
	}

	public void setFsPercentInodeUsedCapacity(Integer fsPercentInodeUsedCapacity) {
		this.fsPercentInodeUsedCapacity = fsPercentInodeUsedCapacity;
	}

	public Double getFsMaxfilesAvailable() {
		return fsMaxfilesAvailable;
	}

	public void setFsMaxfilesAvailable(Double fsMaxfilesAvailable) {
		this.fsMaxfilesAvailable = fsMaxfilesAvailable;
	}

	public Double getFsMaxfilesUsed() {
		return fsMaxfilesUsed;
	}

	public void setFsMaxfilesUsed(Double fsMaxfilesUsed) {
		this.fsMaxfilesUsed = fsMaxfilesUsed;
	}

	public Double getFsMaxfilesPossible() {
		return fsMaxfilesPossible;
	}

	public void setFsMaxfilesPossible(Double fsMaxfilesPossible) {
		this.fsMaxfilesPossible = fsMaxfilesPossible;
	}

	public Double getFsFilesPrivateUsed() {
		return fsFilesPrivateUsed;
	}

	public void setFsFilesPrivateUsed(Double fsFilesPrivateUsed) {
		this.fsFilesPrivateUsed = fsFilesPrivateUsed;
	}

	public Double getFsInodefilePublicCapacity() {
		return fsInodefilePublicCapacity;
	}

	public void setFsInodefilePublicCapacity(Double fsInodefilePublicCapacity) {
		this.fsInodefilePublicCapacity = fsInodefilePublicCapacity;
	}

	public Double getFsInodefilePrivateCapacity() {
		return fsInodefilePrivateCapacity;
	}

	public void setFsInodefilePrivateCapacity(Double fsInodefilePrivateCapacity) {
		this.fsInodefilePrivateCapacity = fsInodefilePrivateCapacity;
	}

	public Double getFsTotalReservedSpace() {
		return fsTotalReservedSpace;
	}

	/**
	 * The parameter name differs from the field's, but the value is stored in
	 * fsTotalReservedSpace. totalReservedSpace, the plain group's field, is left as it was.
	 */
	public void setFsTotalReservedSpace(Double totalFSReservedSpace) {
		this.fsTotalReservedSpace = totalFSReservedSpace;
	}

	public Double getFsHybridCacheSizeTotal() {
		return fsHybridCacheSizeTotal;
	}

	public void setFsHybridCacheSizeTotal(Double fsHybridCacheSizeTotal) {
		this.fsHybridCacheSizeTotal = fsHybridCacheSizeTotal;
	}

	public Double getFsSizeTotal() {
		return fsSizeTotal;
	}

	public void setFsSizeTotal(Double fsSizeTotal) {
		this.fsSizeTotal = fsSizeTotal;
	}

	public Double getFsSizeUsed() {
		return fsSizeUsed;
	}

	public void setFsSizeUsed(Double fsSizeUsed) {
		this.fsSizeUsed = fsSizeUsed;
	}

	/**
	 * Always returns "aggregate", the value set by the field initializer.
	 */
	public String getResourceType() {		
		return resourceType;
	}
	
} // end of NetappAggregate
