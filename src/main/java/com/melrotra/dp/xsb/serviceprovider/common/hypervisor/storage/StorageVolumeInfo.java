package com.melrotra.dp.xsb.serviceprovider.common.hypervisor.storage;

import com.melrotra.dp.xsb.serviceprovider.common.storage.StorageVolume;

/**
 * A storage volume that a hypervisor backup writes to, with the id of the backup storage and of the volume on it.
 */
public class StorageVolumeInfo {

	private StorageVolume storageVolume;
	private String backupStorageId;
	private String backupStorageVolumeId;

	public StorageVolume getStorageVolume() {
		return storageVolume;
	}

	public void setStorageVolume(StorageVolume storageVolume) {
		this.storageVolume = storageVolume;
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
}
