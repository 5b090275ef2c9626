/*
 * Holds the inventory data for one node as a plain bean: identity and version fields, board and
 * CPU details, and cluster fields that point to nested holder objects and arrays. Nothing here
 * computes or validates; each setter stores its argument as given and each getter returns the
 * stored reference, so null marks a value that was never set. ClusterFailoverStatus,
 * ClusterNodeInfo and Clock are inner classes bound to an enclosing NetappNodeInfo, while
 * ClusterIdentityInfo and ClusterMemberNodeInfo are static and can be created alone. The outer
 * class and four of the nested types override toString with commons-lang reflective multi-line
 * output.
 */
package com.melrotra.dp.xsb.netappprovider.type;

import com.melrotra.dp.xsb.commons.annotations.ECSchemaProperty;
import com.melrotra.dp.xsb.persistence.dto.DTOProviderBase;

import org.apache.commons.lang.builder.ToStringBuilder;
import org.apache.commons.lang.builder.ToStringStyle;

@SuppressWarnings("serial")
public class NetappNodeInfo extends DTOProviderBase {

	
	/**
	 * Node identity and version fields; like every field here they start null and change only
	 * through their setters, which accept null and store values without checking them.
	 */
	private String nodeType;
	private String serialNumber;
	private String model;
	private String systemId;
	/**
	 * Wrapper types, so null means the value was not supplied, which is distinct from a count or
	 * size of zero.
	 */
	private Integer processorCount;
	private Long memorySize;
	private String vendorId;
	private String osVersion;
	private String apiVersion;
	private String revision;
	private String version;
	
	//NodeInfo
	private Integer boardSpeed;
	/**
	 * Board and CPU detail fields, all nullable in the same way as the identity fields above.
	 */
	private String boardType;
	private String controllerAddress;
	private String cpuFirmwareRelease;
	private Long cpuMicrocodeVersion;
	private String cpuPartNumber;
	private String cpuProcessorId;
	private String cpuProcessorType;
	private String cpuRevision;
	private String cpuSerialNumber;
	private String partnerSystemId;
	private String partnerSystemName;
	private Boolean supportsRaidArray;
	private String systemMachineType;
	
	//cluster properties
	
	private String clusterName;
	/**
	 * Inner (non-static) type, so an instance is created through an existing node, for example
	 * node.new ClusterFailoverStatus(); it keeps a hidden link to that creating node, which need
	 * not be the node it is later stored on.
	 */
	private ClusterFailoverStatus failoverStatusClust;
	/**
	 * Also an inner type, created the same way through a node instance.
	 */
	private ClusterNodeInfo nodeInfoClust;
	/**
	 * The setter stores the caller's array itself, so later writes to that array by the caller
	 * show up here and in toString output.
	 */
	private String[] clusterNodes;
	/**
	 * Static nested type, so it can be built with a plain new and shared without any enclosing
	 * node.
	 */
	private ClusterIdentityInfo clusterProperties;
	/**
	 * Whole-cluster limit kept apart from ClusterNodeInfo's maximumNumberOfVolumes; nothing in
	 * these classes copies one into the other.
	 */
	private Integer maxVolumes;
	/**
	 * Held as a String, unlike the Long maximumVolumeSize in ClusterNodeInfo, so any numeric use
	 * needs parsing by the caller.
	 */
	private String maxVolSize;
	/**
	 * The only outer field with a prompt-text annotation; the annotation changes nothing in this
	 * class's own getter, setter or toString.
	 */
	private @ECSchemaProperty(promptText="Maximum Aggregate Size") String maxAggrSize;
	/**
	 * Clock is an inner type as well, so its instances carry a link to the node that created them.
	 */
	private Clock clock;
	/**
	 * Static entries, each holding name, pk, model and sernum; the array is stored by reference
	 * like clusterNodes.
	 */
	private ClusterMemberNodeInfo[] memberNodes;
	
	
	/**
	 * Failover state for the node and its partner, held as nullable wrappers, Strings and arrays
	 * behind paired accessors; being an inner class it can only be created through an enclosing
	 * NetappNodeInfo instance.
	 */
	public class ClusterFailoverStatus{
		
		private Integer bootReceived;
		private Boolean isControlPartnerAggregate;
		private String currentMode;
		private Long currentTime;
		private String giveBackState;
		private String interConnectLinks;
		private String interConnectType;
		private Boolean isEnabled;
		private Boolean isInterConnectUp;
		private Boolean isKillPackets;
		private Long localFirmwareProgress;
		private String localFirmwareState;
		private Boolean localInHeadSwap;
		/**
		 * Both mailbox disk arrays are stored and returned as the same reference, never copied.
		 */
		private ClusterSFDiskInfo[] mailBoxDisks;
		private Integer logsUnsyncedCount;
		private Integer maxResourceTableIndex;
		private Integer newPartnerSysID;
		private String nodeState;
		private String partner;
		private String partnerFirmwareProgress;
		private String partnerFirmwareState;
		private Boolean partnerInHeadSwap;
		private ClusterSFDiskInfo[] partnerMailBoxDisks;
		private String partnerName;
		/**
		 * Capitalized field; setState assigns it without this because the lowercase parameter does
		 * not shadow it, and reflective toString prints it under the name State.
		 */
		private String State; 
		private Boolean takeOverByPartnerPossible;
		private Boolean takeOverPossible;
		private String takeOverState; 
		private ClusterTimeoutInfo timeout;
		private Long transitEventTime;
		/**
		 * Both NVRAM ids are Long in Java while their annotation declares the type string; the
		 * accessors pass the Long through unchanged.
		 */
		private @ECSchemaProperty(type="string") Long nvRamID;
		private @ECSchemaProperty(type="string") Long partnerNvRamID;
		private ClusterSFOptions sfOptions;

		public Integer getBootReceived() {
			return bootReceived;
		}
		public void setBootReceived(Integer bootReceived) {
			this.bootReceived = bootReceived;
		}
		public String getCurrentMode() {
			return currentMode;
		}
		public void setCurrentMode(String currentMode) {
			this.currentMode = currentMode;
		}
		public Long getCurrentTime() {
			return currentTime;
		}
		public void setCurrentTime(Long currentTime) {
			this.currentTime = currentTime;
		}
		public String getGiveBackState() {
			return giveBackState;
		}
		public void setGiveBackState(String giveBackState) {
			this.giveBackState = giveBackState;
		}
		public String getInterConnectLinks() {
			return interConnectLinks;
		}
		public void setInterConnectLinks(String interConnectLinks) {
			this.interConnectLinks = interConnectLinks;
		}
		public String getInterConnectType() {
			return interConnectType;
		}
		public void setInterConnectType(String interConnectType) {
			this.interConnectType = interConnectType;
		}
		public Long getLocalFirmwareProgress() {
			return localFirmwareProgress;
		}
		public void setLocalFirmwareProgress(Long localFirmwareProgress) {
			this.localFirmwareProgress = localFirmwareProgress;
		}
		public String getLocalFirmwareState() {
			return localFirmwareState;
		}
		public void setLocalFirmwareState(String localFirmwareState) {
			this.localFirmwareState = localFirmwareState;
		}
		public ClusterSFDiskInfo[] getMailBoxDisks() {
			return mailBoxDisks;
		}
		public void setMailBoxDisks(ClusterSFDiskInfo[] mailBoxDisks) {
			this.mailBoxDisks = mailBoxDisks;
		}
		public Integer getLogsUnsyncedCount() {
			return logsUnsyncedCount;
		}
		public void setLogsUnsyncedCount(Integer logsUnsyncedCount) {
			this.logsUnsyncedCount = logsUnsyncedCount;
		}
		public Integer getMaxResourceTableIndex() {
			return maxResourceTableIndex;
		}
		public void setMaxResourceTableIndex(Integer maxResourceTableIndex) {
			this.maxResourceTableIndex = maxResourceTableIndex;
		}
		public Integer getNewPartnerSysID() {
			return newPartnerSysID;
		}
		public void setNewPartnerSysID(Integer newPartnerSysID) {
			this.newPartnerSysID = newPartnerSysID;
		}
		public String getNodeState() {
			return nodeState;
		}
		public void setNodeState(String nodeState) {
			this.nodeState = nodeState;
		}
		public String getPartner() {
			return partner;
		}
		public void setPartner(String partner) {
			this.partner = partner;
		}
		public String getPartnerFirmwareProgress() {
			return partnerFirmwareProgress;
		}
		public void setPartnerFirmwareProgress(String partnerFirmwareProgress) {
			this.partnerFirmwareProgress = partnerFirmwareProgress;
		}
		public String getPartnerFirmwareState() {
			return partnerFirmwareState;
		}
		public void setPartnerFirmwareState(String partnerFirmwareState) {
			this.partnerFirmwareState = partnerFirmwareState;
		}
		public ClusterSFDiskInfo[] getPartnerMailBoxDisks() {
			return partnerMailBoxDisks;
		}
		public void setPartnerMailBoxDisks(ClusterSFDiskInfo[] partnerMailBoxDisks) {
			this.partnerMailBoxDisks = partnerMailBoxDisks;
		}
		public String getPartnerName() {
			return partnerName;
		}
		public void setPartnerName(String partnerName) {
			this.partnerName = partnerName;
		}
		public String getState() {
			return State;
		}
		public void setState(String state) {
			State = state;
		}
		public String getTakeOverState() {
			return takeOverState;
		}
		public void setTakeOverState(String takeOverState) {
			this.takeOverState = takeOverState;
		}
		public ClusterTimeoutInfo getTimeout() {
			return timeout;
		}
		public void setTimeout(ClusterTimeoutInfo timeout) {
			this.timeout = timeout;
		}
		public Long getTransitEventTime() {
			return transitEventTime;
		}
		public void setTransitEventTime(Long transitEventTime) {
			this.transitEventTime = transitEventTime;
		}
		public Long getNvRamID() {
			return nvRamID;
		}
		public void setNvRamID(Long nvRamID) {
			this.nvRamID = nvRamID;
		}
		public Long getPartnerNvRamID() {
			return partnerNvRamID;
		}
		public void setPartnerNvRamID(Long partnerNvRamID) {
			this.partnerNvRamID = partnerNvRamID;
		}
		/**
		 * Boolean getters here return the wrapper, so an unset field yields null and unboxing it,
		 * as in if (status.isEnabled()), throws NullPointerException; callers should test for null
		 * or compare with Boolean.TRUE.
		 */
		public Boolean isControlPartnerAggregate() {
			return isControlPartnerAggregate;
		}
		public void setIsControlPartnerAggregate(Boolean isControlPartnerAggregate) {
			this.isControlPartnerAggregate = isControlPartnerAggregate;
		}
		public Boolean isEnabled() {
			return isEnabled;
		}
		public void setIsEnabled(Boolean isEnabled) {
			this.isEnabled = isEnabled;
		}
		public Boolean isInterConnectUp() {
			return isInterConnectUp;
		}
		public void setIsInterConnectUp(Boolean isInterConnectUp) {
			this.isInterConnectUp = isInterConnectUp;
		}
		public Boolean isKillPackets() {
			return isKillPackets;
		}
		public void setIsKillPackets(Boolean isKillPackets) {
			this.isKillPackets = isKillPackets;
		}
		
		/**
		 * The field has no is prefix but the getter does: isLocalInHeadSwap pairs with
		 * setLocalInHeadSwap, and the partner and takeover flags below follow the same pattern.
		 */
		public Boolean isLocalInHeadSwap() {
			return localInHeadSwap;
		}
		public void setLocalInHeadSwap(Boolean localInHeadSwap) {
			this.localInHeadSwap = localInHeadSwap;
		}
		
		public Boolean isPartnerInHeadSwap() {
			return partnerInHeadSwap;
		}
		public void setPartnerInHeadSwap(Boolean partnerInHeadSwap) {
			this.partnerInHeadSwap = partnerInHeadSwap;
		}
		public Boolean isTakeOverByPartnerPossible() {
			return takeOverByPartnerPossible;
		}
		public void setTakeOverByPartnerPossible(Boolean takeOverByPartnerPossible) {
			this.takeOverByPartnerPossible = takeOverByPartnerPossible;
		}
		public Boolean isTakeOverPossible() {
			return takeOverPossible;
		}
		public void setTakeOverPossible(Boolean takeOverPossible) {
			this.takeOverPossible = takeOverPossible;
		}
		public ClusterSFOptions getSfOptions() {
			return sfOptions;
		}
		public void setSfOptions(ClusterSFOptions sfOptions) {
			this.sfOptions = sfOptions;
		}
		/**
		 * Builds the text with commons-lang reflection over the object's non-static, non-transient
		 * fields; the library skips field names containing '$', so the synthetic link to the
		 * enclosing node is not printed and no recursion into it occurs.
		 */
		@Override
		public String toString() {
			return ToStringBuilder.reflectionToString(this,
					ToStringStyle.MULTI_LINE_STYLE);
		}
		
		
	}
	
	
	/**
	 * Health, environment and capacity data for one cluster node; like ClusterFailoverStatus it is
	 * an inner class, so creation requires an enclosing node instance, and all of its fields are
	 * nullable.
	 */
	public class ClusterNodeInfo{
		
		private Boolean isClusterEligible;
		private Boolean isEpsilon;
		private Boolean isHealthy;
		private String uuid;
		private Integer envFanCount;
		private String	envFailedFanMessage;
		private Integer envFailedPowerSupplyCount;
		private String envFailedPowerSupplyMessage;
		private Boolean isEnvOverTemp;
		private Long nodeUpTime;
		private String nvRamBatteryStatus;
		private Long cpuBusytime;
		/**
		 * Separate from isEpsilon above: each has its own setter, and setting one leaves the other
		 * unchanged.
		 */
		private Boolean isEpsilonNode;
		/**
		 * Per-node limits kept independently of the outer maxVolumes and maxVolSize fields.
		 */
		private Integer maximumNumberOfVolumes;
		private Long maximumVolumeSize;
		private String nodeLocation;
		private Long nodeNvramId;
		private String nodeOwner;
		private String productVersion;
		
		public Integer getEnvFanCount() {
			return envFanCount;
		}
		public void setEnvFanCount(Integer envFanCount) {
			this.envFanCount = envFanCount;
		}
		public String getEnvFailedFanMessage() {
			return envFailedFanMessage;
		}
		public void setEnvFailedFanMessage(String envFailedFanMessage) {
			this.envFailedFanMessage = envFailedFanMessage;
		}
		public Integer getEnvFailedPowerSupplyCount() {
			return envFailedPowerSupplyCount;
		}
		public void setEnvFailedPowerSupplyCount(Integer envFailedPowerSupplyCount) {
			this.envFailedPowerSupplyCount = envFailedPowerSupplyCount;
		}
		public String getEnvFailedPowerSupplyMessage() {
			return envFailedPowerSupplyMessage;
		}
		public void setEnvFailedPowerSupplyMessage(String envFailedPowerSupplyMessage) {
			this.envFailedPowerSupplyMessage = envFailedPowerSupplyMessage;
		}
		public Long getNodeUpTime() {
			return nodeUpTime;
		}
		public void setNodeUpTime(Long nodeUpTime) {
			this.nodeUpTime = nodeUpTime;
		}
		public String getNvRamBatteryStatus() {
			return nvRamBatteryStatus;
		}
		public void setNvRamBatteryStatus(String nvRamBatteryStatus) {
			this.nvRamBatteryStatus = nvRamBatteryStatus;
		}
		public Boolean isClusterEligible() {
			return isClusterEligible;
		}
		/**
		 * Parameter isEligible differs from the field name, so the assignment needs no this
		 * qualifier.
		 */
		public void setIsClusterEligible(Boolean isEligible) {
			isClusterEligible = isEligible;
		}
		public Boolean isEpsilon() {
			return isEpsilon;
		}
		public void setIsEpsilon(Boolean isEpsilon) {
			this.isEpsilon = isEpsilon;
		}
		public Boolean isHealthy() {
			return isHealthy;
		}
		
		public void setIsHealthy(Boolean isHealthy) {
			this.isHealthy = isHealthy;
		}
		
		public String getUuid() {
			return uuid;
		}
		
		public void setUuid(String uuid) {
			this.uuid = uuid;
		}
		
		/**
		 * Same reflective multi-line output as the other nested types; its position among the
		 * accessors does not affect which fields are printed.
		 */
		@Override
		public String toString() {
			return ToStringBuilder.reflectionToString(this,
					ToStringStyle.MULTI_LINE_STYLE);
		}
		
		public Boolean isEnvOverTemp() {
			return isEnvOverTemp;
		}
		
		public void setIsEnvOverTemp(Boolean isEnvOverTemp) {
			this.isEnvOverTemp = isEnvOverTemp;
		}

		public Long getCpuBusytime() {
			return cpuBusytime;
		}
		
		public void setCpuBusytime(Long cpuBusytime) {
			this.cpuBusytime = cpuBusytime;
		}
		
		/**
		 * Uses the get prefix, unlike isEpsilon, so the two epsilon flags are read through
		 * differently shaped method names.
		 */
		public Boolean getIsEpsilonNode() {
			return isEpsilonNode;
		}
		
		public void setIsEpsilonNode(Boolean isEpsilonNode) {
			this.isEpsilonNode = isEpsilonNode;
		}
		
		public Integer getMaximumNumberOfVolumes() {
			return maximumNumberOfVolumes;
		}
		
		public void setMaximumNumberOfVolumes(Integer maximumNumberOfVolumes) {
			this.maximumNumberOfVolumes = maximumNumberOfVolumes;
		}
		
		public Long getMaximumVolumeSize() {
			return maximumVolumeSize;
		}
		
		public void setMaximumVolumeSize(Long maximumVolumeSize) {
			this.maximumVolumeSize = maximumVolumeSize;
		}
		
		public String getNodeLocation() {
			return nodeLocation;
		}
		
		public void setNodeLocation(String nodeLocation) {
			this.nodeLocation = nodeLocation;
		}
		
		public Long getNodeNvramId() {
			return nodeNvramId;
		}
		
		public void setNodeNvramId(Long nodeNvramId) {
			this.nodeNvramId = nodeNvramId;
		}
		
		public String getNodeOwner() {
			return nodeOwner;
		}
		
		public void setNodeOwner(String nodeOwner) {
			this.nodeOwner = nodeOwner;
		}
		
		public String getProductVersion() {
			return productVersion;
		}
		
		public void setProductVersion(String productVersion) {
			this.productVersion = productVersion;
		}

		
	}
	
	/**
	 * Static identity record for the cluster; its serialNumber and uuid are independent of the
	 * outer serialNumber and of ClusterNodeInfo's uuid, and nothing here keeps them consistent.
	 */
	public static class ClusterIdentityInfo{
		
		private String contact;
		private String location;
		private String serialNumber;
		private String uuid;
		private String rdbUUID;
		
		public String getContact() {
			return contact;
		}
		public void setContact(String contact) {
			this.contact = contact;
		}
		public String getLocation() {
			return location;
		}
		public void setLocation(String location) {
			this.location = location;
		}
		public String getSerialNumber() {
			return serialNumber;
		}
		public void setSerialNumber(String serialNumber) {
			this.serialNumber = serialNumber;
		}
		public String getUuid() {
			return uuid;
		}
		public void setUuid(String uuid) {
			this.uuid = uuid;
		}
		public String getRdbUUID() {
			return rdbUUID;
		}
		public void setRdbUUID(String rdbUUID) {
			this.rdbUUID = rdbUUID;
		}
		@Override
		public String toString() {
			return ToStringBuilder.reflectionToString(this,
					ToStringStyle.MULTI_LINE_STYLE);
		}
		
		
	}
	
	/**
	 * Time data as raw values: localTime and utcTime are Longs and the zone fields Strings, with
	 * no conversion between them, so the meaning of each number rests with whoever sets it.
	 */
	public class Clock{
		
		private String timeZone;
		private String timeZoneUTC;
		private Long localTime;
		private Long utcTime;
		
		public String getTimeZone() {
			return timeZone;
		}
		public void setTimeZone(String timeZone) {
			this.timeZone = timeZone;
		}
		public String getTimeZoneUTC() {
			return timeZoneUTC;
		}
		public void setTimeZoneUTC(String timeZoneUTC) {
			this.timeZoneUTC = timeZoneUTC;
		}
		public Long getLocalTime() {
			return localTime;
		}
		public void setLocalTime(Long localTime) {
			this.localTime = localTime;
		}
		public Long getUtcTime() {
			return utcTime;
		}
		public void setUtcTime(Long utcTime) {
			this.utcTime = utcTime;
		}
		
		@Override
		public String toString() {
			return ToStringBuilder.reflectionToString(this,
					ToStringStyle.MULTI_LINE_STYLE);
		}
		
		
	}
	
	
	/**
	 * Static summary of one member node, used for the outer memberNodes array; it has no toString
	 * override, so outer toString shows each entry in Object's default class-name-and-hash form.
	 */
	@SuppressWarnings("unused")
	public static class ClusterMemberNodeInfo{
		
		/**
		 * Leaves all four fields null, to be filled through setters.
		 */
		public ClusterMemberNodeInfo() {
			
		}
		
		/**
		 * Sets name, pk and model only; sernum stays null until setSernum is called.
		 */
		public ClusterMemberNodeInfo(String name, String pk, String model){
			 this.name = name;
			 this.pk = pk;
			 this.model = model;
		}
		
		private String name;
		private String pk;
		private String model;
		private String sernum;
		
		
		
		public String getName() {
			return name;
		}
		public void setName(String name) {
			this.name = name;
		}
		public String getPk() {
			return pk;
		}
		public void setPk(String pk) {
			this.pk = pk;
		}
		public String getModel() {
			return model;
		}
		public void setModel(String model) {
			this.model = model;
		}
		public String getSernum() {
			return sernum;
		}
		public void setSernum(String sernum) {
			this.sernum = sernum;
		}
		
		
		
		
	}

	/**
	 * Outer accessors store and return values as given; no setter validates, trims or converts,
	 * and null is accepted everywhere.
	 */
	public String getVersion() {
		return version;
	}

	public void setVersion(String version) {
		this.version = version;
	}

	public String getNodeType() {
		return nodeType;
	}

	public void setNodeType(String nodeType) {
		this.nodeType = nodeType;
	}

	public String getSerialNumber() {
		return serialNumber;
	}

	public void setSerialNumber(String serialNumber) {
		this.serialNumber = serialNumber;
	}

	public String getModel() {
		return model;
	}

	public void setModel(String model) {
		this.model = model;
	}

	public String getSystemId() {
		return systemId;
	}

	public void setSystemId(String systemId) {
		this.systemId = systemId;
	}

	public Integer getProcessorCount() {
		return processorCount;
	}

	public void setProcessorCount(Integer processorCount) {
		this.processorCount = processorCount;
	}

	public Long getMemorySize() {
		return memorySize;
	}

	public void setMemorySize(Long memorySize) {
		this.memorySize = memorySize;
	}

	public String getVendorId() {
		return vendorId;
	}

	public void setVendorId(String vendorId) {
		this.vendorId = vendorId;
	}

	public String getOsVersion() {
		return osVersion;
	}

	public void setOsVersion(String osVersion) {
		this.osVersion = osVersion;
	}

	/**
	 * apiVersion, osVersion, revision and version are four separate strings; nothing compares them
	 * or derives one from another.
	 */
	public String getApiVersion() {
		return apiVersion;
	}

	public void setApiVersion(String apiVersion) {
		this.apiVersion = apiVersion;
	}

	public String getRevision() {
		return revision;
	}

	public void setRevision(String revision) {
		this.revision = revision;
	}

	public Integer getBoardSpeed() {
		return boardSpeed;
	}

	public void setBoardSpeed(Integer boardSpeed) {
		this.boardSpeed = boardSpeed;
	}

	public String getBoardType() {
		return boardType;
	}

	public void setBoardType(String boardType) {
		this.boardType = boardType;
	}

	public String getControllerAddress() {
		return controllerAddress;
	}

	public void setControllerAddress(String controllerAddress) {
		this.controllerAddress = controllerAddress;
	}

	public String getCpuFirmwareRelease() {
		return cpuFirmwareRelease;
	}

	public void setCpuFirmwareRelease(String cpuFirmwareRelease) {
		this.cpuFirmwareRelease = cpuFirmwareRelease;
	}

	public Long getCpuMicrocodeVersion() {
		return cpuMicrocodeVersion;
	}

	public void setCpuMicrocodeVersion(Long cpuMicrocodeVersion) {
		this.cpuMicrocodeVersion = cpuMicrocodeVersion;
	}

	public String getCpuPartNumber() {
		return cpuPartNumber;
	}

	public void setCpuPartNumber(String cpuPartNumber) {
		this.cpuPartNumber = cpuPartNumber;
	}

	public String getCpuProcessorId() {
		return cpuProcessorId;
	}

	public void setCpuProcessorId(String cpuProcessorId) {
		this.cpuProcessorId = cpuProcessorId;
	}

	public String getCpuProcessorType() {
		return cpuProcessorType;
	}

	public void setCpuProcessorType(String cpuProcessorType) {
		this.cpuProcessorType = cpuProcessorType;
	}

	public String getCpuRevision() {
		return cpuRevision;
	}

	public void setCpuRevision(String cpuRevision) {
		this.cpuRevision = cpuRevision;
	}

	public String getCpuSerialNumber() {
		return cpuSerialNumber;
	}

	public void setCpuSerialNumber(String cpuSerialNumber) {
		this.cpuSerialNumber = cpuSerialNumber;
	}

	public String getPartnerSystemId() {
		return partnerSystemId;
	}

	public void setPartnerSystemId(String partnerSystemId) {
		this.partnerSystemId = partnerSystemId;
	}

	public String getPartnerSystemName() {
		return partnerSystemName;
	}

	public void setPartnerSystemName(String partnerSystemName) {
		this.partnerSystemName = partnerSystemName;
	}

	/**
	 * Boolean getter in the get form, unlike the is-prefixed ones in the nested classes; it
	 * returns null when unset.
	 */
	public Boolean getSupportsRaidArray() {
		return supportsRaidArray;
	}

	public void setSupportsRaidArray(Boolean supportsRaidArray) {
		this.supportsRaidArray = supportsRaidArray;
	}

	public String getSystemMachineType() {
		return systemMachineType;
	}

	public void setSystemMachineType(String systemMachineType) {
		this.systemMachineType = systemMachineType;
	}

	/**
	 * Prints the fields reflectively in multi-line style; nested holders are rendered through
	 * their own toString, arrays element by element, and unset fields as <null>.
	 */
	@Override
	public String toString() {
		return ToStringBuilder.reflectionToString(this,
				ToStringStyle.MULTI_LINE_STYLE);
	}

	public ClusterFailoverStatus getFailoverStatusClust() {
		return failoverStatusClust;
	}

	/**
	 * Accepts any ClusterFailoverStatus, including one created through a different NetappNodeInfo;
	 * the stored object keeps its original hidden outer link.
	 */
	public void setFailoverStatusClust(ClusterFailoverStatus failoverStatusClusterFailoverStatus) {
		this.failoverStatusClust = failoverStatusClusterFailoverStatus;
	}
	
	

	public String getClusterName() {
		return clusterName;
	}

	public void setClusterName(String clusterName) {
		this.clusterName = clusterName;
	}

	public ClusterNodeInfo getNodeInfoClust() {
		return nodeInfoClust;
	}

	public void setNodeInfoClust(ClusterNodeInfo nodeInfoClusterNodeInfo) {
		this.nodeInfoClust = nodeInfoClusterNodeInfo;
	}

	public String[] getClusterNodes() {
		return clusterNodes;
	}

	/**
	 * Array stored without copying; later writes by the caller change this node's data.
	 */
	public void setClusterNodes(String[] clusterNodes) {
		this.clusterNodes = clusterNodes;
	}

	public ClusterIdentityInfo getClusterProperties() {
		return clusterProperties;
	}

	/**
	 * Stores the static identity object by reference, so one instance set on several nodes is the
	 * same object on all of them.
	 */
	public void setClusterProperties(ClusterIdentityInfo clusterProperties) {
		this.clusterProperties = clusterProperties;
	}

	public Integer getMaxVolumes() {
		return maxVolumes;
	}

	/**
	 * Accepts null or any integer, negative included; there is no range check.
	 */
	public void setMaxVolumes(Integer maxVolumes) {
		this.maxVolumes = maxVolumes;
	}

	public String getMaxVolSize() {
		return maxVolSize;
	}

	public void setMaxVolSize(String maxVolSize) {
		this.maxVolSize = maxVolSize;
	}

	public String getMaxAggrSize() {
		return maxAggrSize;
	}

	public void setMaxAggrSize(String maxAggrSize) {
		this.maxAggrSize = maxAggrSize;
	}

	public Clock getClock() {
		return clock;
	}

	/**
	 * Same inner-class caveat as the failover setter: the clock keeps the outer link of the node
	 * that created it.
	 */
	public void setClock(Clock clock) {
		this.clock = clock;
	}

	public ClusterMemberNodeInfo[] getMemberNodes() {
		return memberNodes;
	}

	/**
	 * Stores the caller's array by reference; entries with a null sernum are allowed.
	 */
	public void setMemberNodes(ClusterMemberNodeInfo[] memberNodes) {
		this.memberNodes = memberNodes;
	}

	
}
