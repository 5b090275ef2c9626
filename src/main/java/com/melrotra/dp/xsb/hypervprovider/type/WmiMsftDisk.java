package com.melrotra.dp.xsb.hypervprovider.type;

/**
 * Holder for one disk's properties. The lowercase name and source type are given above each field.
 * Unsigned source types map to signed Java types of the same width: uint16 to Short, uint32 to
 * Integer, uint64 to Long. Every field starts null.
 */
public class WmiMsftDisk
{
    //objectid string Unique identifier and path to disk object
    private String objectId;
    
    /**
     * Set independently of objectId, whose source comment also speaks of a path. Nothing here
     * keeps the two in step.
     */
    private String path;

    //location string Location on storage controller
    private String location;

    //friendlyname string Friendly name for the disk
    private String friendlyName;

    //uniqueid string ID of the disk as a hex string
    private String uniqueId;

    //uniqueidformat uint16 Format of the ID of the disk {Vendor Specific,Vendor Id,FCP-4 Name Identifier,EUI-64,Unknown,Mask}
    private Short uniqueIdFormat;

    //number uint32 Number for the disk
    private Integer number;

    //serialnumber string Disk serial number
    private String serialNumber;

    //firmwareversion string Firmware version
    private String firmwareVersion;

    //manufacturer string Disk manufacturer
    private String manufacturer;

    //model string Disk model
    private String model;

    //size uint64 Size (bytes)
    private Long size;

    //allocatedsize uint64 Allocated size (bytes)
    private Long allocatedSize;

    //logicalsectorsize uint32 Logical bytes per sector
    private Integer logicalSectorSize;

    //physicalsectorsize uint32 Physical bytes per sector
    private Integer physicalSectorSize;

    //largestfreeextent uint64 Largest free extent
    private Long largestFreeExtent;

    //numberofpartitions uint32 Number of partitions
    private Integer numberOfPartitions;

    //provisioningtype uint16 Provisioning type {Unknown,Thin,Fixed,Unspecified}
    private Short provisioningType;

    //operationalstatus uint16 Operational status {Unknown,Other,OK,Degraded,Stressed,Predictive Failure,Error,Non-Recoverable Error,Starting,Stopping,Stopped,In Service,No Contact,Lost Communication,Aborted,Dormant,Supporting Entity In Error,Completed,Power Mode,DMTF Reserved,Vendor Reserved}
    private Short operationalStatus;

    //healthstatus uint16 Health status {Unknown,Healthy,Warning,Unhealthy}
    private Short healthStatus;

    //bustype uint16 Bus for the disk {Unknown,SCSI,ATAPI,ATA,1394,SSA,Fibre Channel,USB,RAID,iSCSI,SAS,SATA,SD,MMC,Virtual,File-Backed Virtual,Storage Spaces,NVMe}
    private Short busType;

    //partitionstyle uint16 Partition table style {Unknown,Linux,RAID,GPT,MBR}
    private Short partitionStyle;

    //signature uint32 32-bit integer MBR signature for the disk
    private Integer signature;

    //guid string GUID for the disk
    private String guid;

    //isoffline boolean Is the disk offline
    private Boolean isOffline;

    //offlinereason uint16 Offline reason {Unknown,Policy,Redundant Path,Snapshot,Collision,Unsupported,Cluster,Borrowed}
    private Short offlineReason;

    //isreadonly boolean Is the disk read-only
    private Boolean isReadOnly;

    //issystem boolean Is the system disk
    private Boolean isSystem;

    //isclustered boolean Is the disk part of MSCS
    private Boolean isClustered;

    //isboot boolean Is the boot disk
    private Boolean isBoot;

    //bootfromdisk boolean Is the disk the boot disk
    private Boolean bootFromDisk;
    
	public String getPath() {
		return path;
	}
	public void setPath(String path) {
		this.path = path;
	}
	public String getLocation() {
		return location;
	}
	public void setLocation(String location) {
		this.location = location;
	}
	public String getFriendlyName() {
		return friendlyName;
	}
	public void setFriendlyName(String friendlyName) {
		this.friendlyName = friendlyName;
	}
	public String getUniqueId() {
		return uniqueId;
	}
	public void setUniqueId(String uniqueId) {
		this.uniqueId = uniqueId;
	}
	/**
	 * Short is signed. uint16 codes from 0 to 32767 fit as they are, while codes from 32768 to
	 * 65535 only fit as negatives, e.g. 65535 as -1. The same holds for every Short getter in this
	 * class.
	 */
	public Short getUniqueIdFormat() {
		return uniqueIdFormat;
	}
	public void setUniqueIdFormat(Short uniqueIdFormat) {
		this.uniqueIdFormat = uniqueIdFormat;
	}
	public Integer getNumber() {
		return number;
	}
	public void setNumber(Integer number) {
		this.number = number;
	}
	public String getSerialNumber() {
		return serialNumber;
	}
	public void setSerialNumber(String serialNumber) {
		this.serialNumber = serialNumber;
	}
	public String getFirmwareVersion() {
		return firmwareVersion;
	}
	public void setFirmwareVersion(String firmwareVersion) {
		this.firmwareVersion = firmwareVersion;
	}
	public String getManufacturer() {
		return manufacturer;
	}
	public void setManufacturer(String manufacturer) {
		this.manufacturer = manufacturer;
	}
	public String getModel() {
		return model;
	}
	public void setModel(String model) {
		this.model = model;
	}
	/**
	 * Size in bytes, held as a Long that is null when unset. Arithmetic or comparison on it needs
	 * a null check first.
	 */
	public Long getSize() {
		return size;
	}
	public void setSize(Long size) {
		this.size = size;
	}
	public Long getAllocatedSize() {
		return allocatedSize;
	}
	public void setAllocatedSize(Long allocatedSize) {
		this.allocatedSize = allocatedSize;
	}
	/**
	 * Logical and physical sector sizes are stored separately. Neither is derived from the other
	 * here.
	 */
	public Integer getLogicalSectorSize() {
		return logicalSectorSize;
	}
	public void setLogicalSectorSize(Integer logicalSectorSize) {
		this.logicalSectorSize = logicalSectorSize;
	}
	public Integer getPhysicalSectorSize() {
		return physicalSectorSize;
	}
	public void setPhysicalSectorSize(Integer physicalSectorSize) {
		this.physicalSectorSize = physicalSectorSize;
	}
	public Long getLargestFreeExtent() {
		return largestFreeExtent;
	}
	public void setLargestFreeExtent(Long largestFreeExtent) {
		this.largestFreeExtent = largestFreeExtent;
	}
	public Integer getNumberOfPartitions() {
		return numberOfPartitions;
	}
	public void setNumberOfPartitions(Integer numberOfPartitions) {
		this.numberOfPartitions = numberOfPartitions;
	}
	public Short getProvisioningType() {
		return provisioningType;
	}
	public void setProvisioningType(Short provisioningType) {
		this.provisioningType = provisioningType;
	}
	public Short getOperationalStatus() {
		return operationalStatus;
	}
	public void setOperationalStatus(Short operationalStatus) {
		this.operationalStatus = operationalStatus;
	}
	public Short getHealthStatus() {
		return healthStatus;
	}
	public void setHealthStatus(Short healthStatus) {
		this.healthStatus = healthStatus;
	}
	public Short getBusType() {
		return busType;
	}
	public void setBusType(Short busType) {
		this.busType = busType;
	}
	public Short getPartitionStyle() {
		return partitionStyle;
	}
	public void setPartitionStyle(Short partitionStyle) {
		this.partitionStyle = partitionStyle;
	}
	/**
	 * Integer is signed. A uint32 signature with its top bit set only fits as a negative value,
	 * e.g. 0x80000000 as -2147483648.
	 */
	public Integer getSignature() {
		return signature;
	}
	public void setSignature(Integer signature) {
		this.signature = signature;
	}
	public String getGuid() {
		return guid;
	}
	public void setGuid(String guid) {
		this.guid = guid;
	}
	/**
	 * Wrapper Boolean that is null when unset, so if (disk.isOffline()) then throws
	 * NullPointerException. The getter is isOffline while the setter is setOffline, both backed by
	 * the field isOffline.
	 */
	public Boolean isOffline() {
		return isOffline;
	}
	public void setOffline(Boolean isOffline) {
		this.isOffline = isOffline;
	}
	public Short getOfflineReason() {
		return offlineReason;
	}
	public void setOfflineReason(Short offlineReason) {
		this.offlineReason = offlineReason;
	}
	public Boolean isReadOnly() {
		return isReadOnly;
	}
	public void setReadOnly(Boolean isReadOnly) {
		this.isReadOnly = isReadOnly;
	}
	public Boolean isSystem() {
		return isSystem;
	}
	public void setSystem(Boolean isSystem) {
		this.isSystem = isSystem;
	}
	public Boolean isClustered() {
		return isClustered;
	}
	public void setClustered(Boolean isClustered) {
		this.isClustered = isClustered;
	}
	public Boolean isBoot() {
		return isBoot;
	}
	public void setBoot(Boolean isBoot) {
		this.isBoot = isBoot;
	}
	/**
	 * Reads the field bootFromDisk, which is set apart from isBoot. The two flags can disagree,
	 * since nothing here ties them together.
	 */
	public Boolean isBootFromDisk() {
		return bootFromDisk;
	}
	public void setBootFromDisk(Boolean bootFromDisk) {
		this.bootFromDisk = bootFromDisk;
	}
	public String getObjectId() {
		return objectId;
	}
	public void setObjectId(String objectId) {
		this.objectId = objectId;
	}
	
}
