/*
 * Holds the inventory data for one vSphere virtual machine as a plain bean that only stores and
 * returns values. It keeps the vim25 objects for capability, guest, runtime, quick stats, config
 * and storage beside flat strings, timestamps and arrays for host, datastore, network and folder
 * placement. No method computes anything or checks its argument, so each getter returns the
 * reference its setter last stored. If a field was never set, its getter returns null, except
 * onNetappStorage, which returns false. Arrays and the vendor set are kept by reference, so later
 * changes a caller makes to them show through this object.
 */
package com.melrotra.dp.xsb.serviceprovider.helper.vmware.type;

import com.melrotra.dp.xsb.commons.annotations.ECJsonIgnoreNullValue;
import com.melrotra.dp.xsb.commons.annotations.ECSchemaProperty;
import com.melrotra.dp.xsb.persistence.dto.DTOProviderBase;
import com.vmware.vim25.GuestNicInfo;
import com.vmware.vim25.GuestStackInfo;
import com.vmware.vim25.VirtualMachineCapability;
import com.vmware.vim25.VirtualMachineConfigSummary;
import com.vmware.vim25.VirtualMachineFileLayoutExFileInfo;
import com.vmware.vim25.VirtualMachineGuestSummary;
import com.vmware.vim25.VirtualMachineQuickStats;
import com.vmware.vim25.VirtualMachineRuntimeInfo;
import com.vmware.vim25.VirtualMachineStorageInfo;
import com.vmware.vim25.VirtualMachineStorageSummary;

import java.util.Date;
import java.util.Set;
import java.util.TimeZone;

public class VsphereVM extends DTOProviderBase {

	/**
	 * The vim25 objects are held whole rather than flattened into fields of this class, so callers
	 * read their details through the vim25 types themselves.
	 */
	private VirtualMachineCapability capability;
	private VirtualMachineGuestSummary guestInfo;
	private VirtualMachineRuntimeInfo runTimeInfo;
	private VirtualMachineQuickStats stats;
	private VirtualMachineConfigSummary config;
	private VirtualMachineStorageSummary storageSummary;
	private String overallStatus;
	/**
	 * The field name starts with a capital letter, unlike its siblings. setDatacenter can assign
	 * it without this because Java names are case-sensitive, and the accessor pair still gives the
	 * property the name datacenter.
	 */
	private String Datacenter;
	private String mor;
	private String configVersion;
	private String esxHostName;
	private String fcmId;
	private String fcmBackupId;
	/**
	 * The instant and its zone are two separate fields that are set independently, so a reader
	 * wanting local time must combine them and must handle either one being null.
	 */
	private Date lastUpdatedateTime;
	private TimeZone lastUpdatetimeZone;
	
	
	@ECSchemaProperty(promptText = "ESX Server")
	private String esxServer;
	
	/**
	 * The three power timestamps are boxed Long, so each stays null until set instead of reading 0
	 * as a primitive would. The annotation declares them as dates with a minimum of 0, but their
	 * setters do not enforce that bound.
	 */
	@ECSchemaProperty(type = "date", minValue="0")
	private Long lastPowerOnTime;
	
	@ECSchemaProperty(type = "date", minValue="0")
	private Long lastPowerOffTime;
	
	@ECSchemaProperty(type = "date", minValue="0")
	private Long lastSuspendedTime;
	
	/**
	 * Nothing in this class ties this array to dataStorePks, so matching length or order between
	 * the two is left to whoever sets them.
	 */
	private String[] dataStores;
	
	/**
	 * Only this array carries ECJsonIgnoreNullValue, so its handling when unset may differ from
	 * that of dataStores and networks.
	 */
	@ECJsonIgnoreNullValue
	private String[] dataStorePks;
	
	private VirtualMachineStorageInfo storageInfo;
	
	private String resourcePool;
	
	@ECSchemaProperty(promptText = "Parent Path")
	private String path;
	
	@ECSchemaProperty(promptText = "Parent Path Type")
	private String pathType;
	


	@ECSchemaProperty(promptText = "VM Folder Id")
	private String parentVmFolderId;
	
	private String[] networks;
	
	private VirtualMachineFileLayoutExFileInfo[] files;
	
	/**
	 * This is a primitive, so it reads false until setOnNetappStorage is called. It is stored
	 * apart from storageVendors and is not derived from it here.
	 */
	private boolean onNetappStorage;
	
	/**
	 * Being a Set, it holds each vendor at most once under the set's own equality, and the
	 * instance passed to the setter is the one kept.
	 */
	private Set<String> storageVendors;

	/**
	 * The accessor pair for this field is named in the singular, getGuestNicInfo and
	 * setGuestNicInfo, so code that finds properties through accessors sees guestNicInfo rather
	 * than guestNicInfos. The same holds for guestStackInfos.
	 */
	private GuestNicInfo[] guestNicInfos;
	
	private GuestStackInfo[] guestStackInfos;
	
	public VirtualMachineCapability getCapability() {
		return capability;
	}

	public void setCapability(VirtualMachineCapability capability) {
		this.capability = capability;
	}

	public VirtualMachineGuestSummary getGuestInfo() {
		return guestInfo;
	}

	public void setGuestInfo(VirtualMachineGuestSummary guestInfo) {
		this.guestInfo = guestInfo;
	}

	public VirtualMachineRuntimeInfo getRunTimeInfo() {
		return runTimeInfo;
	}

	public void setRunTimeInfo(VirtualMachineRuntimeInfo runTimeInfo) {
		this.runTimeInfo = runTimeInfo;
	}

	public VirtualMachineQuickStats getStats() {
		return stats;
	}

	public void setStats(VirtualMachineQuickStats stats) {
		this.stats = stats;
	}

	public VirtualMachineConfigSummary getConfig() {
		return config;
	}

	public void setConfig(VirtualMachineConfigSummary config) {
		this.config = config;
	}

	public String getOverallStatus() {
		return overallStatus;
	}

	public void setOverallStatus(String overallStatus) {
		this.overallStatus = overallStatus;
	}

	public String getEsxServer() {
		return esxServer;
	}

	public void setEsxServer(String esxServer) {
		this.esxServer = esxServer;
	}

	public Long getLastPowerOnTime() {
		return lastPowerOnTime;
	}

	public void setLastPowerOnTime(Long lastPowerOnTime) {
		this.lastPowerOnTime = lastPowerOnTime;
	}

	public Long getLastPowerOffTime() {
		return lastPowerOffTime;
	}

	public void setLastPowerOffTime(Long lastPowerOffTime) {
		this.lastPowerOffTime = lastPowerOffTime;
	}

	public Long getLastSuspendedTime() {
		return lastSuspendedTime;
	}

	public void setLastSuspendedTime(Long lastSuspendedTime) {
		this.lastSuspendedTime = lastSuspendedTime;
	}

	public String[] getDataStores() {
		return dataStores;
	}

	public void setDataStores(String[] dataStores) {
		this.dataStores = dataStores;
	}
	
	public String[] getDataStorePks() {
		return dataStorePks;
	}

	public void setDataStorePks(String[] pks) {
		this.dataStorePks = pks;
	}

	public VirtualMachineStorageInfo getStorageInfo() {
		return storageInfo;
	}

	public void setStorageInfo(VirtualMachineStorageInfo storageInfo) {
		this.storageInfo = storageInfo;
	}

	public VirtualMachineStorageSummary getStorageSummary() {
		return storageSummary;
	}

	public void setStorageSummary(VirtualMachineStorageSummary storageSummary) {
		this.storageSummary = storageSummary;
	}

	public String getResourcePool() {
		return resourcePool;
	}

	public void setResourcePool(String resourcePool) {
		this.resourcePool = resourcePool;
	}

	public String[] getNetworks() {
		return networks;
	}

	public void setNetworks(String[] networks) {
		this.networks = networks;
	}

	public VirtualMachineFileLayoutExFileInfo[] getFiles() {
		return files;
	}

	public void setFiles(VirtualMachineFileLayoutExFileInfo[] files) {
		this.files = files;
	}

	public String getDatacenter() {
		return Datacenter;
	}

	public void setDatacenter(String datacenter) {
		Datacenter = datacenter;
	}

	public String getPath() {
		return path;
	}

	public void setPath(String path) {
		this.path = path;
	}

	public String getPathType() {
		return pathType;
	}

	public void setPathType(String pathType) {
		this.pathType = pathType;
	}

	public String getMor() {
		return mor;
	}

	public void setMor(String mor) {
		this.mor = mor;
	}

	/**
	 * The is prefix is the JavaBeans getter form for a primitive boolean, so the property reads as
	 * onNetappStorage.
	 */
	public boolean isOnNetappStorage() {
		return onNetappStorage;
	}

	public void setOnNetappStorage(boolean netapp) {
		this.onNetappStorage = netapp;
	}

	public Set<String> getStorageVendors() {
		return storageVendors;
	}

	public void setStorageVendors(Set<String> vendors) {
		this.storageVendors = vendors;
	}

	public String getParentVmFolderId() {
		return parentVmFolderId;
	}

	public void setParentVmFolderId(String folderId) {
		this.parentVmFolderId = folderId;
	}
	
	public String getConfigVersion() {
		return configVersion;
	}

	public void setConfigVersion(String configVersion) {
		this.configVersion = configVersion;
	}

	public String getEsxHostName() {
		return esxHostName;
	}

	public void setEsxHostName(String esxHostName) {
		this.esxHostName = esxHostName;
	}

	public String getFcmId() {
		return fcmId;
	}

	public void setFcmId(String fcmId) {
		this.fcmId = fcmId;
	}

	public String getFcmBackupId() {
		return fcmBackupId;
	}

	public void setFcmBackupId(String fcmBackupId) {
		this.fcmBackupId = fcmBackupId;
	}

	public GuestNicInfo[] getGuestNicInfo() {
		return guestNicInfos;
	}

	public void setGuestNicInfo(GuestNicInfo[] nicInfos) {
		this.guestNicInfos = nicInfos;
	}

	public GuestStackInfo[] getGuestStackInfo() {
		return guestStackInfos;
	}

	public void setGuestStackInfo(GuestStackInfo[] stackInfos) {
		this.guestStackInfos = stackInfos;
	}

	public Date getLastUpdatedateTime() {
		return lastUpdatedateTime;
	}

	public TimeZone getLastUpdatetimeZone() {
		return lastUpdatetimeZone;
	}

	/**
	 * Each of these two setters changes only its own field, so if only one is called, a date and a
	 * zone from different updates can sit together.
	 */
	public void setLastUpdatedateTime(Date lastUpdatedateTime) {
		this.lastUpdatedateTime = lastUpdatedateTime;
	}

	public void setLastUpdatetimeZone(TimeZone lastUpdatetimeZone) {
		this.lastUpdatetimeZone = lastUpdatetimeZone;
	}	
}
