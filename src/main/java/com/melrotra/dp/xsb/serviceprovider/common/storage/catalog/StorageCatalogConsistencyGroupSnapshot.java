/*
 * Adds two ids to the storage, server and type inherited from StorageCatalogObject: the
 * consistency group and that group's snapshot. Both are plain strings whose setters accept any
 * value, null included.
 */
package com.melrotra.dp.xsb.serviceprovider.common.storage.catalog;

/**
 * A snapshot of a consistency group as the catalog records it.
 */
public class StorageCatalogConsistencyGroupSnapshot extends StorageCatalogObject {

	private String storageConsistencyGroupId;
	private String storageConsistencyGroupSnapshotId;

	public String getStorageConsistencyGroupId() {
		return storageConsistencyGroupId;
	}

	public void setStorageConsistencyGroupId(String storageConsistencyGroupId) {
		this.storageConsistencyGroupId = storageConsistencyGroupId;
	}

	public String getStorageConsistencyGroupSnapshotId() {
		return storageConsistencyGroupSnapshotId;
	}

	public void setStorageConsistencyGroupSnapshotId(String storageConsistencyGroupSnapshotId) {
		this.storageConsistencyGroupSnapshotId = storageConsistencyGroupSnapshotId;
	}
}
