package com.melrotra.dp.xsb.serviceprovider.protection.vmware.nativesnap;

import com.melrotra.dp.xsb.serviceprovider.helper.vmware.type.VsphereDatastore;
import com.melrotra.dp.xsb.serviceprovider.helper.vmware.type.VsphereDatastore.DataStoreHostInfo;
import com.melrotra.dp.xsb.serviceprovider.protection.common.vmware.DatastoreStorageInfo;
import com.melrotra.dp.xsb.serviceprovider.protection.common.vmware.SourceVmInfo;
import com.melrotra.dp.xsb.serviceprovider.protection.common.vmware.SourceVmInfo.DatastoreInfo;
import com.melrotra.dp.xsb.serviceprovider.protection.vmware.VSphereVms.VSphereVm;
import com.melrotra.dp.xsb.serviceprovider.protection.vmware.VsphereDatastores.Datastore;

import java.util.Map;
import java.util.Map.Entry;
import java.util.Set;

/**
 * Static counters over maps of sets. Every count sums the sets across all keys.
 */
public class VmsAndDatastotresUtils {
	public static int getTotalVmsCount(
			Map<String, Set<SourceVmInfo>> vmsToBackup) {
		int totalCount = 0;
		for (Entry<String, Set<SourceVmInfo>> sourceInfoEntry : vmsToBackup
				.entrySet()) {
			totalCount += sourceInfoEntry.getValue().size();
		}
		return totalCount;
	}

	public static int getProtectedVmsCount(
			Map<String, Set<SourceVmInfo>> vmsToBackup) {
		int protectedVmsCount = 0;
		for (Entry<String, Set<SourceVmInfo>> sourceInfoEntry : vmsToBackup
				.entrySet()) {
			Set<SourceVmInfo> sourceVms = sourceInfoEntry.getValue();
			for (SourceVmInfo sourceVm : sourceVms) {
				if (sourceVm.isProtected()) {
					protectedVmsCount++;
				}
			}
		}
		return protectedVmsCount;
	}

	/**
	 * doNotCatalog is checked first, so such a VM is never counted as unprotected even if it is
	 * not protected.
	 */
	public static int getUnProtectedVmsCount(
			Map<String, Set<SourceVmInfo>> vmsToBackup) {
		int unProtectedVmsCount = 0;
		for (Entry<String, Set<SourceVmInfo>> sourceInfoEntry : vmsToBackup
				.entrySet()) {
			Set<SourceVmInfo> sourceVms = sourceInfoEntry.getValue();
			for (SourceVmInfo sourceVm : sourceVms) {
				if (sourceVm.isDoNotCatalog()) {
					continue;
				}
				if (sourceVm.isProtected()) {
					continue;
				}
				unProtectedVmsCount++;
			}
		}
		return unProtectedVmsCount;
	}

	/**
	 * Counts doNotCatalog VMs whether or not they are protected, so a protected VM can be counted
	 * here and in getProtectedVmsCount.
	 */
	public static int getSkippedVmsCount(
			Map<String, Set<SourceVmInfo>> vmsToBackup) {
		int skippedVmsCount = 0;
		for (Entry<String, Set<SourceVmInfo>> sourceInfoEntry : vmsToBackup
				.entrySet()) {
			Set<SourceVmInfo> sourceVms = sourceInfoEntry.getValue();
			for (SourceVmInfo sourceVm : sourceVms) {
				if (sourceVm.isDoNotCatalog()) {
					skippedVmsCount++;
				}
			}
		}
		return skippedVmsCount;
	}

	/**
	 * A datastore with null storage info counts as not protected.
	 */
	public static int getProtectedDatastoresCount(
			Map<String, Set<DatastoreInfo>> datastoresToBackup) {
		int protectedDatastoresCount = 0;
		for (Entry<String, Set<DatastoreInfo>> datastoreInfoEntry : datastoresToBackup
				.entrySet()) {

			Set<DatastoreInfo> datastores = datastoreInfoEntry.getValue();
			for (DatastoreInfo datastore : datastores) {
				if (datastore.getDatastoreStorgaeInfo() != null
						&& datastore.getDatastoreStorgaeInfo().isProtected()) {
					protectedDatastoresCount++;
				}
			}
		}

		return protectedDatastoresCount;
	}

	public static int getTotalDatastoresCount(
			Map<String, Set<DatastoreInfo>> datastoresToBackup) {
		int totalCount = 0;
		for (Entry<String, Set<DatastoreInfo>> datastoreInfoEntry : datastoresToBackup
				.entrySet()) {
			totalCount += datastoreInfoEntry.getValue().size();
		}
		return totalCount;
	}

	/**
	 * Excludes datastores whose storage info is protectable by CBT, and then protected ones. Null
	 * storage info falls through to the datastore's own protected flag.
	 */
	public static int getUnProtectedDatastoresCount(
			Map<String, Set<DatastoreInfo>> datastoresToBackup) {
		int unProtectedDatastoresCount = 0;
		for (Entry<String, Set<DatastoreInfo>> datastoreInfoEntry : datastoresToBackup
				.entrySet()) {
			Set<DatastoreInfo> datastores = datastoreInfoEntry.getValue();
			for (DatastoreInfo datastore : datastores) {
				DatastoreStorageInfo dsStorageInfo = datastore
						.getDatastoreStorgaeInfo();
				if (dsStorageInfo != null
						&& dsStorageInfo.isProtectableByCBT()) {
					continue;
				}
				if (datastore.isProtected()) {
					continue;
				}
				unProtectedDatastoresCount++;
			}
		}
		return unProtectedDatastoresCount;
	}

	/**
	 * Defaults to read-only. It returns false only when some host's mount access mode is exactly
	 * "readWrite", compared with case. A null host list, null entries, a null mount info or a null
	 * mode never count as writable.
	 */
	public static boolean isDatastoreReadOnly(VsphereDatastore datastore) {
		if (datastore.getHostInfo() != null) {
			for (DataStoreHostInfo hostInfo : datastore.getHostInfo()) {
				// Loop through all host information, and all hosts should be in
				// read only mode, otherwise return false.
				if (hostInfo != null && hostInfo.getMountInfo() != null) {
					String accessMode = hostInfo.getMountInfo().getAccessMode();
					if (accessMode != null && accessMode.equals("readWrite")) {
						return false;
					}
				}
			}
		}
		return true;
	}

	/**
	 * Defaults the other way from the overload above: only an access mode equal to "readOnly",
	 * ignoring case, returns true. A null or any other mode returns false.
	 */
	public static boolean isDatastoreReadOnly(Datastore datastore) {
		String accessMode = datastore.getAccessMode();
		if (accessMode != null && accessMode.equalsIgnoreCase("readOnly")) {
			return true;
		}
		return false;
	}

	public static SourceVmInfo getSourceVmInfo(VSphereVm vsphereVm) {
		SourceVmInfo sourceVmInfo = new SourceVmInfo(vsphereVm.getName(),
				vsphereVm.getUuid());
		sourceVmInfo.setMetadataPath(vsphereVm.getMetadataPath());
		sourceVmInfo.setParentVmFolderId(vsphereVm.getMetadataParentVmFolderId());
		sourceVmInfo.setUrl(vsphereVm.getSelfUrl());
		sourceVmInfo.setHostId(vsphereVm.getHostId());
		sourceVmInfo.setRegistrationUrl(vsphereVm.getVshereUrl());
		sourceVmInfo.setCatalogicVmType(vsphereVm.getCatalogicVmType());
		return sourceVmInfo;
	}

	public static DatastoreInfo getDatastoreInfo(Datastore datastore) {
		DatastoreInfo datastoreInfo = new DatastoreInfo(datastore.getName(),
				datastore.getMorVal());
		datastoreInfo.setMetadataPath(datastore.getMetadataPath());
		datastoreInfo.setUrl(datastore.getSelfUrl());
		datastoreInfo.setVmsUrl(datastore.getVmsUrl());
		return datastoreInfo;
	}
}
