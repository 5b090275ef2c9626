/*
 * Holds one settings record as a flat set of fields, filled through the setters and read back
 * through the getters with no checks, conversion or links between fields. Wrapper types are used
 * throughout, so any property that was never set is null, and the is-prefixed getters return
 * Boolean rather than boolean. Array and Date fields are stored and returned by reference, so the
 * holder and its caller share the same objects.
 */
package com.melrotra.dp.xsb.hypervprovider.type.wmi;

/**
 * Msvm_VirtualSystemSettingData: the settings of a VM or of one of its snapshots.
 */
public class MsvmVirtualSystemSettingData {

	/**
	 * elementName and instanceId are independent strings; nothing here keeps them unique or
	 * consistent with each other.
	 */
	private String elementName;
	private String instanceId;
	/**
	 * parent is kept as a plain string; nothing in this class resolves it to another
	 * MsvmVirtualSystemSettingData object.
	 */
	private String parent;
	private String description;
	private String caption;
	private String virtualSystemType;
	/**
	 * setNotes keeps the array it is given without copying it, and getNotes returns that same
	 * array. Writing notes[0] through either reference therefore changes what the other one sees.
	 */
	private String[] notes;
	/**
	 * java.util.Date is mutable and is kept by reference, so calling setTime on the object
	 * returned by getCreationTime changes the stored value too.
	 */
	private java.util.Date creationTime;
	private String biosGuid;
	private String biosSerialNumber;
	private String baseBoardSerialNumber;
	private String chassisSerialNumber;
	private String chassisAssetTag;
	private Boolean biosNumLock;
	/**
	 * Integer[] rather than int[], so single entries may be null. Code that loops over it with an
	 * int variable must check each element before unboxing.
	 */
	private Integer[] bootOrder;
	private String configurationID;
	/**
	 * The fields ending in DataRoot, and configurationFile, are plain path strings; nothing checks
	 * that they exist or are well formed.
	 */
	private String configurationDataRoot;
	private String configurationFile;
	private String snapshotDataRoot;
	private String suspendDataRoot;
	private String swapFileDataRoot;
	private String logDataRoot;
	/**
	 * The automatic startup, shutdown and recovery actions are raw Integer codes. This class gives
	 * them no names and does not check their range.
	 */
	private Integer automaticStartupAction;
	/**
	 * The delay is typed as a Date, not as a duration or a number. This class does no conversion,
	 * so callers get back exactly the Date they stored.
	 */
	private java.util.Date automaticStartupActionDelay;
	private Integer automaticStartupActionSequenceNumber;
	private Integer automaticShutdownAction;
	private Integer automaticRecoveryAction;
	private String recoveryFile;
	/**
	 * virtualSystemIdentifier is separate from instanceId and configurationID; this class never
	 * derives one from another.
	 */
	private String virtualSystemIdentifier;
	private Boolean isSaved;
	private String additionalRecoveryInformation;
	private Boolean allowFullSCSICommandSet;
	private Integer debugChannelId;
	/**
	 * Held as an Integer; the class passes the value through unchanged and gives its codes no
	 * meaning.
	 */
	private Integer debugPortEnabled;
	private Integer debugPort;
	private String version;
	private Boolean incrementalBackupEnabled;
	private Boolean virtualNumaEnabled;
	private Boolean allowReducedFcRedundancy;
	private String virtualSystemSubType;
	/**
	 * A second boot-order field, a String array alongside the Integer array bootOrder. The two are
	 * not kept in step, so setting one leaves the other as it was.
	 */
	private String[] bootSourceOrder;

	public String getElementName() {
		return elementName;
	}

	public void setElementName(String elementName) {
		this.elementName = elementName;
	}

	public String getInstanceId() {
		return instanceId;
	}

	public void setInstanceId(String instanceId) {
		this.instanceId = instanceId;
	}

	public String getParent() {
		return parent;
	}

	public void setParent(String parent) {
		this.parent = parent;
	}

	public String getDescription() {
		return description;
	}

	public void setDescription(String description) {
		this.description = description;
	}

	public String getCaption() {
		return caption;
	}

	public void setCaption(String caption) {
		this.caption = caption;
	}

	public String getVirtualSystemType() {
		return virtualSystemType;
	}

	public void setVirtualSystemType(String virtualSystemType) {
		this.virtualSystemType = virtualSystemType;
	}

	public String[] getNotes() {
		return notes;
	}

	public void setNotes(String[] notes) {
		this.notes = notes;
	}

	public java.util.Date getCreationTime() {
		return creationTime;
	}

	public void setCreationTime(java.util.Date creationTime) {
		this.creationTime = creationTime;
	}

	public String getBiosGuid() {
		return biosGuid;
	}

	public void setBiosGuid(String biosGuid) {
		this.biosGuid = biosGuid;
	}

	public String getBiosSerialNumber() {
		return biosSerialNumber;
	}

	public void setBiosSerialNumber(String biosSerialNumber) {
		this.biosSerialNumber = biosSerialNumber;
	}

	public String getBaseBoardSerialNumber() {
		return baseBoardSerialNumber;
	}

	public void setBaseBoardSerialNumber(String baseBoardSerialNumber) {
		this.baseBoardSerialNumber = baseBoardSerialNumber;
	}

	public String getChassisSerialNumber() {
		return chassisSerialNumber;
	}

	public void setChassisSerialNumber(String chassisSerialNumber) {
		this.chassisSerialNumber = chassisSerialNumber;
	}

	public String getChassisAssetTag() {
		return chassisAssetTag;
	}

	public void setChassisAssetTag(String chassisAssetTag) {
		this.chassisAssetTag = chassisAssetTag;
	}

	/**
	 * Returns Boolean, which may be null. Using it directly in a condition such as if
	 * (s.isBiosNumLock()) throws NullPointerException when the flag was never set.
	 */
	public Boolean isBiosNumLock() {
		return biosNumLock;
	}

	public void setBiosNumLock(Boolean biosNumLock) {
		this.biosNumLock = biosNumLock;
	}

	public Integer[] getBootOrder() {
		return bootOrder;
	}

	/**
	 * Stores the caller's array itself, so later changes the caller makes to that array show
	 * through getBootOrder.
	 */
	public void setBootOrder(Integer[] bootOrder) {
		this.bootOrder = bootOrder;
	}

	public String getConfigurationID() {
		return configurationID;
	}

	public void setConfigurationID(String configurationID) {
		this.configurationID = configurationID;
	}

	public String getConfigurationDataRoot() {
		return configurationDataRoot;
	}

	public void setConfigurationDataRoot(String configurationDataRoot) {
		this.configurationDataRoot = configurationDataRoot;
	}

	public String getConfigurationFile() {
		return configurationFile;
	}

	public void setConfigurationFile(String configurationFile) {
		this.configurationFile = configurationFile;
	}

	public String getSnapshotDataRoot() {
		return snapshotDataRoot;
	}

	public void setSnapshotDataRoot(String snapshotDataRoot) {
		this.snapshotDataRoot = snapshotDataRoot;
	}

	public String getSuspendDataRoot() {
		return suspendDataRoot;
	}

	public void setSuspendDataRoot(String suspendDataRoot) {
		this.suspendDataRoot = suspendDataRoot;
	}

	public String getSwapFileDataRoot() {
		return swapFileDataRoot;
	}

	public void setSwapFileDataRoot(String swapFileDataRoot) {
		this.swapFileDataRoot = swapFileDataRoot;
	}

	public String getLogDataRoot() {
		return logDataRoot;
	}

	public void setLogDataRoot(String logDataRoot) {
		this.logDataRoot = logDataRoot;
	}

	public Integer getAutomaticStartupAction() {
		return automaticStartupAction;
	}

	public void setAutomaticStartupAction(Integer automaticStartupAction) {
		this.automaticStartupAction = automaticStartupAction;
	}

	public java.util.Date getAutomaticStartupActionDelay() {
		return automaticStartupActionDelay;
	}

	/**
	 * Stores the Date reference as given, null included.
	 */
	public void setAutomaticStartupActionDelay(java.util.Date automaticStartupActionDelay) {
		this.automaticStartupActionDelay = automaticStartupActionDelay;
	}

	public Integer getAutomaticStartupActionSequenceNumber() {
		return automaticStartupActionSequenceNumber;
	}

	public void setAutomaticStartupActionSequenceNumber(Integer automaticStartupActionSequenceNumber) {
		this.automaticStartupActionSequenceNumber = automaticStartupActionSequenceNumber;
	}

	public Integer getAutomaticShutdownAction() {
		return automaticShutdownAction;
	}

	public void setAutomaticShutdownAction(Integer automaticShutdownAction) {
		this.automaticShutdownAction = automaticShutdownAction;
	}

	public Integer getAutomaticRecoveryAction() {
		return automaticRecoveryAction;
	}

	public void setAutomaticRecoveryAction(Integer automaticRecoveryAction) {
		this.automaticRecoveryAction = automaticRecoveryAction;
	}

	public String getRecoveryFile() {
		return recoveryFile;
	}

	public void setRecoveryFile(String recoveryFile) {
		this.recoveryFile = recoveryFile;
	}

	public String getVirtualSystemIdentifier() {
		return virtualSystemIdentifier;
	}

	public void setVirtualSystemIdentifier(String virtualSystemIdentifier) {
		this.virtualSystemIdentifier = virtualSystemIdentifier;
	}

	/**
	 * Getter for the isSaved field; its matching setter is setIsSaved. Like the other Boolean
	 * getters, it can return null.
	 */
	public Boolean isSaved() {
		return isSaved;
	}

	public void setIsSaved(Boolean isSaved) {
		this.isSaved = isSaved;
	}

	public String getAdditionalRecoveryInformation() {
		return additionalRecoveryInformation;
	}

	public void setAdditionalRecoveryInformation(String additionalRecoveryInformation) {
		this.additionalRecoveryInformation = additionalRecoveryInformation;
	}

	public Boolean isAllowFullSCSICommandSet() {
		return allowFullSCSICommandSet;
	}

	public void setAllowFullSCSICommandSet(Boolean allowFullSCSICommandSet) {
		this.allowFullSCSICommandSet = allowFullSCSICommandSet;
	}

	public Integer getDebugChannelId() {
		return debugChannelId;
	}

	public void setDebugChannelId(Integer debugChannelId) {
		this.debugChannelId = debugChannelId;
	}

	public Integer getDebugPortEnabled() {
		return debugPortEnabled;
	}

	public void setDebugPortEnabled(Integer debugPortEnabled) {
		this.debugPortEnabled = debugPortEnabled;
	}

	public Integer getDebugPort() {
		return debugPort;
	}

	public void setDebugPort(Integer debugPort) {
		this.debugPort = debugPort;
	}

	public String getVersion() {
		return version;
	}

	public void setVersion(String version) {
		this.version = version;
	}

	public Boolean isIncrementalBackupEnabled() {
		return incrementalBackupEnabled;
	}

	public void setIncrementalBackupEnabled(Boolean incrementalBackupEnabled) {
		this.incrementalBackupEnabled = incrementalBackupEnabled;
	}

	/**
	 * Returns the stored Boolean as it is, so null here means the value was never set, not false.
	 */
	public Boolean isVirtualNumaEnabled() {
		return virtualNumaEnabled;
	}

	public void setVirtualNumaEnabled(Boolean virtualNumaEnabled) {
		this.virtualNumaEnabled = virtualNumaEnabled;
	}

	public Boolean isAllowReducedFcRedundancy() {
		return allowReducedFcRedundancy;
	}

	public void setAllowReducedFcRedundancy(Boolean allowReducedFcRedundancy) {
		this.allowReducedFcRedundancy = allowReducedFcRedundancy;
	}

	public String getVirtualSystemSubType() {
		return virtualSystemSubType;
	}

	public void setVirtualSystemSubType(String virtualSystemSubType) {
		this.virtualSystemSubType = virtualSystemSubType;
	}

	public String[] getBootSourceOrder() {
		return bootSourceOrder;
	}

	/**
	 * As with the other array setters, no copy is made and null is accepted.
	 */
	public void setBootSourceOrder(String[] bootSourceOrder) {
		this.bootSourceOrder = bootSourceOrder;
	}
}
