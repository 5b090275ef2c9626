/*
 * Holds the properties of one computer system record as fields with plain accessors: setters store
 * their argument as given and getters return it, with no validation, defaults or derived values.
 * All scalar fields use wrapper types, so a property that was never set stays null; the Boolean
 * getters use the is prefix but still return Boolean, which can be null. Array and Date fields are
 * kept by reference, not copied. Its caption, csName and osArchitecture fields repeat those on
 * Win32OperatingSystem, but the two holders are not linked, so filling one leaves the other empty.
 */
package com.melrotra.dp.xsb.hypervprovider.type.wmi;

/**
 * Win32_ComputerSystem: the host computer.
 */
public class Win32ComputerSystem {

	/**
	 * The string fields hold text as given; none is trimmed or case-normalised here.
	 */
	private String caption;
	private String csName;
	private String osArchitecture;
	private String description;
	private String dnsHostName;
	/**
	 * The Integer status and state fields in this class are kept as raw codes. The class attaches
	 * no meaning to them and checks no range.
	 */
	private Integer adminPasswordStatus;
	private Boolean automaticManagedPagefile;
	private Boolean automaticResetBootOption;
	private Boolean automaticResetCapability;
	private Integer bootOptionOnLimit;
	private Integer bootOptionOnWatchDog;
	private Boolean bootROMSupported;
	private String bootupState;
	private Integer chassisBootupState;
	private String creationClassName;
	/**
	 * Integer, so a negative value keeps its sign; no conversion to a java.time offset is made
	 * here.
	 */
	private Integer currentTimeZone;
	private Boolean daylightInEffect;
	/**
	 * domain, workgroup and partOfDomain are independent fields. Setting partOfDomain to true
	 * neither requires nor fills domain, and setting workgroup does not clear domain.
	 */
	private String domain;
	private Integer domainRole;
	private Boolean enableDaylightSavingsTime;
	private Integer frontPanelResetStatus;
	private Boolean infraredSupported;
	private String initialLoadInfo;
	/**
	 * Unlike the string timestamps in WmiWin32Directory, this is a java.util.Date. It is mutable
	 * and shared with the caller by reference, so altering the returned Date alters the stored
	 * one.
	 */
	private java.util.Date installDate;
	private Integer keyboardPasswordStatus;
	private String lastLoadInfo;
	private String manufacturer;
	private String model;
	private String name;
	private String nameFormat;
	private Boolean networkServerModeEnabled;
	/**
	 * numberOfLogicalProcessors and numberOfProcessors are set separately, and no rule such as
	 * logical >= physical is enforced. A caller may store 4 logical and 8 physical without any
	 * error.
	 */
	private Integer numberOfLogicalProcessors;
	private Integer numberOfProcessors;
	/**
	 * Integer[] rather than int[] or byte[]: each element is boxed and may be null, so loops that
	 * unbox must check each one.
	 */
	private Integer[] oemLogoBitmap;
	private String[] oemStringArray;
	private Boolean partOfDomain;
	/**
	 * Long rather than Integer, so a value above Integer.MAX_VALUE (2147483647) fits. The class
	 * neither converts nor checks its unit.
	 */
	private Long pauseAfterReset;
	private Integer pcSystemType;
	private Integer[] powerManagementCapabilities;
	private Boolean powerManagementSupported;
	private Integer powerOnPasswordStatus;
	private Integer powerState;
	private Integer powerSupplyState;
	/**
	 * primaryOwnerContact and primaryOwnerName are free text stored as received, null and empty
	 * strings included.
	 */
	private String primaryOwnerContact;
	private String primaryOwnerName;
	private Integer resetCapability;
	private Integer resetCount;
	private Integer resetLimit;
	/**
	 * roles and the other String arrays may be null or empty, or may hold null elements; none of
	 * these cases is rejected.
	 */
	private String[] roles;
	private String status;
	private String[] supportContactDescription;
	/**
	 * systemStartupDelay is boxed, so null means not set while 0 is a stored value; the two must
	 * be checked apart.
	 */
	private Integer systemStartupDelay;
	private String[] systemStartupOptions;
	private Integer systemStartupSetting;
	private String systemType;
	private Integer thermalState;
	/**
	 * Long, so a value such as 17179869184, which is above Integer.MAX_VALUE (2147483647), fits;
	 * storing it in an int would overflow.
	 */
	private Long totalPhysicalMemory;
	/**
	 * userName is a plain String; an empty or null value is stored without any check.
	 */
	private String userName;
	private Integer wakeUpType;
	private String workgroup;

	public String getCaption() {
		return caption;
	}

	public void setCaption(String caption) {
		this.caption = caption;
	}

	public String getCsName() {
		return csName;
	}

	public void setCsName(String csName) {
		this.csName = csName;
	}

	public String getOsArchitecture() {
		return osArchitecture;
	}

	public void setOsArchitecture(String osArchitecture) {
		this.osArchitecture = osArchitecture;
	}

	public String getDescription() {
		return description;
	}

	public void setDescription(String description) {
		this.description = description;
	}

	public String getDnsHostName() {
		return dnsHostName;
	}

	public void setDnsHostName(String dnsHostName) {
		this.dnsHostName = dnsHostName;
	}

	public Integer getAdminPasswordStatus() {
		return adminPasswordStatus;
	}

	public void setAdminPasswordStatus(Integer adminPasswordStatus) {
		this.adminPasswordStatus = adminPasswordStatus;
	}

	/**
	 * Like every is-prefixed getter in this class, this returns the stored Boolean, null included.
	 * if (cs.isAutomaticManagedPagefile()) throws NullPointerException when the flag is unset,
	 * while Boolean.TRUE.equals(...) treats null as false.
	 */
	public Boolean isAutomaticManagedPagefile() {
		return automaticManagedPagefile;
	}

	public void setAutomaticManagedPagefile(Boolean automaticManagedPagefile) {
		this.automaticManagedPagefile = automaticManagedPagefile;
	}

	public Boolean isAutomaticResetBootOption() {
		return automaticResetBootOption;
	}

	public void setAutomaticResetBootOption(Boolean automaticResetBootOption) {
		this.automaticResetBootOption = automaticResetBootOption;
	}

	public Boolean isAutomaticResetCapability() {
		return automaticResetCapability;
	}

	public void setAutomaticResetCapability(Boolean automaticResetCapability) {
		this.automaticResetCapability = automaticResetCapability;
	}

	public Integer getBootOptionOnLimit() {
		return bootOptionOnLimit;
	}

	public void setBootOptionOnLimit(Integer bootOptionOnLimit) {
		this.bootOptionOnLimit = bootOptionOnLimit;
	}

	public Integer getBootOptionOnWatchDog() {
		return bootOptionOnWatchDog;
	}

	public void setBootOptionOnWatchDog(Integer bootOptionOnWatchDog) {
		this.bootOptionOnWatchDog = bootOptionOnWatchDog;
	}

	public Boolean isBootROMSupported() {
		return bootROMSupported;
	}

	public void setBootROMSupported(Boolean bootROMSupported) {
		this.bootROMSupported = bootROMSupported;
	}

	public String getBootupState() {
		return bootupState;
	}

	public void setBootupState(String bootupState) {
		this.bootupState = bootupState;
	}

	public Integer getChassisBootupState() {
		return chassisBootupState;
	}

	public void setChassisBootupState(Integer chassisBootupState) {
		this.chassisBootupState = chassisBootupState;
	}

	public String getCreationClassName() {
		return creationClassName;
	}

	public void setCreationClassName(String creationClassName) {
		this.creationClassName = creationClassName;
	}

	public Integer getCurrentTimeZone() {
		return currentTimeZone;
	}

	public void setCurrentTimeZone(Integer currentTimeZone) {
		this.currentTimeZone = currentTimeZone;
	}

	public Boolean isDaylightInEffect() {
		return daylightInEffect;
	}

	public void setDaylightInEffect(Boolean daylightInEffect) {
		this.daylightInEffect = daylightInEffect;
	}

	public String getDomain() {
		return domain;
	}

	public void setDomain(String domain) {
		this.domain = domain;
	}

	public Integer getDomainRole() {
		return domainRole;
	}

	public void setDomainRole(Integer domainRole) {
		this.domainRole = domainRole;
	}

	public Boolean isEnableDaylightSavingsTime() {
		return enableDaylightSavingsTime;
	}

	public void setEnableDaylightSavingsTime(Boolean enableDaylightSavingsTime) {
		this.enableDaylightSavingsTime = enableDaylightSavingsTime;
	}

	public Integer getFrontPanelResetStatus() {
		return frontPanelResetStatus;
	}

	public void setFrontPanelResetStatus(Integer frontPanelResetStatus) {
		this.frontPanelResetStatus = frontPanelResetStatus;
	}

	public Boolean isInfraredSupported() {
		return infraredSupported;
	}

	public void setInfraredSupported(Boolean infraredSupported) {
		this.infraredSupported = infraredSupported;
	}

	public String getInitialLoadInfo() {
		return initialLoadInfo;
	}

	public void setInitialLoadInfo(String initialLoadInfo) {
		this.initialLoadInfo = initialLoadInfo;
	}

	/**
	 * Returns the stored Date itself, not a copy.
	 */
	public java.util.Date getInstallDate() {
		return installDate;
	}

	/**
	 * Keeps the caller's Date object, so changing that object afterwards changes this field too.
	 */
	public void setInstallDate(java.util.Date installDate) {
		this.installDate = installDate;
	}

	public Integer getKeyboardPasswordStatus() {
		return keyboardPasswordStatus;
	}

	public void setKeyboardPasswordStatus(Integer keyboardPasswordStatus) {
		this.keyboardPasswordStatus = keyboardPasswordStatus;
	}

	public String getLastLoadInfo() {
		return lastLoadInfo;
	}

	public void setLastLoadInfo(String lastLoadInfo) {
		this.lastLoadInfo = lastLoadInfo;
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

	public Boolean isNetworkServerModeEnabled() {
		return networkServerModeEnabled;
	}

	public void setNetworkServerModeEnabled(Boolean networkServerModeEnabled) {
		this.networkServerModeEnabled = networkServerModeEnabled;
	}

	public Integer getNumberOfLogicalProcessors() {
		return numberOfLogicalProcessors;
	}

	public void setNumberOfLogicalProcessors(Integer numberOfLogicalProcessors) {
		this.numberOfLogicalProcessors = numberOfLogicalProcessors;
	}

	/**
	 * Both processor counts are boxed, so unboxing an unset count to int throws
	 * NullPointerException; for example, int n = cs.getNumberOfProcessors() fails when nothing was
	 * stored.
	 */
	public Integer getNumberOfProcessors() {
		return numberOfProcessors;
	}

	public void setNumberOfProcessors(Integer numberOfProcessors) {
		this.numberOfProcessors = numberOfProcessors;
	}

	public Integer[] getOemLogoBitmap() {
		return oemLogoBitmap;
	}

	/**
	 * Keeps the caller's array, so later writes to it are seen through getOemLogoBitmap.
	 */
	public void setOemLogoBitmap(Integer[] oemLogoBitmap) {
		this.oemLogoBitmap = oemLogoBitmap;
	}

	public String[] getOemStringArray() {
		return oemStringArray;
	}

	public void setOemStringArray(String[] oemStringArray) {
		this.oemStringArray = oemStringArray;
	}

	public Boolean isPartOfDomain() {
		return partOfDomain;
	}

	public void setPartOfDomain(Boolean partOfDomain) {
		this.partOfDomain = partOfDomain;
	}

	public Long getPauseAfterReset() {
		return pauseAfterReset;
	}

	public void setPauseAfterReset(Long pauseAfterReset) {
		this.pauseAfterReset = pauseAfterReset;
	}

	public Integer getPcSystemType() {
		return pcSystemType;
	}

	public void setPcSystemType(Integer pcSystemType) {
		this.pcSystemType = pcSystemType;
	}

	/**
	 * Returns the array reference held in the field. It is null when no capabilities were set,
	 * which is different from an empty array.
	 */
	public Integer[] getPowerManagementCapabilities() {
		return powerManagementCapabilities;
	}

	public void setPowerManagementCapabilities(Integer[] powerManagementCapabilities) {
		this.powerManagementCapabilities = powerManagementCapabilities;
	}

	public Boolean isPowerManagementSupported() {
		return powerManagementSupported;
	}

	public void setPowerManagementSupported(Boolean powerManagementSupported) {
		this.powerManagementSupported = powerManagementSupported;
	}

	public Integer getPowerOnPasswordStatus() {
		return powerOnPasswordStatus;
	}

	public void setPowerOnPasswordStatus(Integer powerOnPasswordStatus) {
		this.powerOnPasswordStatus = powerOnPasswordStatus;
	}

	public Integer getPowerState() {
		return powerState;
	}

	public void setPowerState(Integer powerState) {
		this.powerState = powerState;
	}

	public Integer getPowerSupplyState() {
		return powerSupplyState;
	}

	public void setPowerSupplyState(Integer powerSupplyState) {
		this.powerSupplyState = powerSupplyState;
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

	public Integer getResetCount() {
		return resetCount;
	}

	public void setResetCount(Integer resetCount) {
		this.resetCount = resetCount;
	}

	public Integer getResetLimit() {
		return resetLimit;
	}

	public void setResetLimit(Integer resetLimit) {
		this.resetLimit = resetLimit;
	}

	/**
	 * Returns the stored array itself, so a caller that changes an element changes it for everyone
	 * holding this object.
	 */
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

	public String[] getSupportContactDescription() {
		return supportContactDescription;
	}

	public void setSupportContactDescription(String[] supportContactDescription) {
		this.supportContactDescription = supportContactDescription;
	}

	public Integer getSystemStartupDelay() {
		return systemStartupDelay;
	}

	public void setSystemStartupDelay(Integer systemStartupDelay) {
		this.systemStartupDelay = systemStartupDelay;
	}

	public String[] getSystemStartupOptions() {
		return systemStartupOptions;
	}

	public void setSystemStartupOptions(String[] systemStartupOptions) {
		this.systemStartupOptions = systemStartupOptions;
	}

	public Integer getSystemStartupSetting() {
		return systemStartupSetting;
	}

	public void setSystemStartupSetting(Integer systemStartupSetting) {
		this.systemStartupSetting = systemStartupSetting;
	}

	public String getSystemType() {
		return systemType;
	}

	public void setSystemType(String systemType) {
		this.systemType = systemType;
	}

	public Integer getThermalState() {
		return thermalState;
	}

	public void setThermalState(Integer thermalState) {
		this.thermalState = thermalState;
	}

	public Long getTotalPhysicalMemory() {
		return totalPhysicalMemory;
	}

	/**
	 * Stores the value as given with no check; negative values and null are accepted.
	 */
	public void setTotalPhysicalMemory(Long totalPhysicalMemory) {
		this.totalPhysicalMemory = totalPhysicalMemory;
	}

	public String getUserName() {
		return userName;
	}

	public void setUserName(String userName) {
		this.userName = userName;
	}

	public Integer getWakeUpType() {
		return wakeUpType;
	}

	public void setWakeUpType(Integer wakeUpType) {
		this.wakeUpType = wakeUpType;
	}

	/**
	 * workgroup may be set alongside domain; this class does not enforce that only one of them is
	 * filled.
	 */
	public String getWorkgroup() {
		return workgroup;
	}

	public void setWorkgroup(String workgroup) {
		this.workgroup = workgroup;
	}
}
