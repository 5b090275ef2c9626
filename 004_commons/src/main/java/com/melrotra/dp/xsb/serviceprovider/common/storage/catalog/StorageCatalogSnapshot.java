package com.melrotra.dp.xsb.serviceprovider.common.storage.catalog;

import com.melrotra.dp.xsb.persistence.dto.DTOProviderBase;

/**
 * A storage snapshot as the catalog records it.
 */
public class StorageCatalogSnapshot extends DTOProviderBase {

	private String storageId;
	private String storageServerId;
	private String storageType;
	private String storageVolumeId;
	private String storageSnapshotId;
	private String storageConsistencyGroupSnapshotId;

	public String getStorageId() {
		return storageId;
	}

	public void setStorageId(String storageId) {
		this.storageId = storageId;
	}

	public String getStorageServerId() {
		return storageServerId;
	}

	public void setStorageServerId(String storageServerId) {
		this.storageServerId = storageServerId;
	}

	public String getStorageType() {
		return storageType;
	}

	public void setStorageType(String storageType) {
		this.storageType = storageType;
	}

	public String getStorageVolumeId() {
		return storageVolumeId;
	}

	public void setStorageVolumeId(String storageVolumeId) {
		this.storageVolumeId = storageVolumeId;
	}

	public String getStorageSnapshotId() {
		return storageSnapshotId;
	}

	public void setStorageSnapshotId(String storageSnapshotId) {
		this.storageSnapshotId = storageSnapshotId;
	}

	public String getStorageConsistencyGroupSnapshotId() {
		return storageConsistencyGroupSnapshotId;
	}

	public void setStorageConsistencyGroupSnapshotId(String storageConsistencyGroupSnapshotId) {
		this.storageConsistencyGroupSnapshotId = storageConsistencyGroupSnapshotId;
	}
}
