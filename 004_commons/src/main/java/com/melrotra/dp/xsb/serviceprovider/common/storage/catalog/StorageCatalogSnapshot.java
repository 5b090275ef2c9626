package com.melrotra.dp.xsb.serviceprovider.common.storage.catalog;

/**
 * A storage snapshot as the catalog records it.
 */
public class StorageCatalogSnapshot extends StorageCatalogObject {

	private String storageVolumeId;
	private String storageSnapshotId;
	private String storageConsistencyGroupSnapshotId;
	private String versionUUID;
	private String snapshotReplicationId;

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

	public String getVersionUUID() {
		return versionUUID;
	}

	public void setVersionUUID(String versionUUID) {
		this.versionUUID = versionUUID;
	}

	public String getSnapshotReplicationId() {
		return snapshotReplicationId;
	}

	public void setSnapshotReplicationId(String snapshotReplicationId) {
		this.snapshotReplicationId = snapshotReplicationId;
	}
}
