/*
 * Describes one snapshot beyond the storage, server and type inherited from StorageCatalogObject.
 * It records the volume taken from, its own id, any consistency group snapshot, a version UUID and
 * version id, a replication id, and an offload partner's type and id. All are strings the setters
 * store as given.
 */
package com.melrotra.dp.xsb.serviceprovider.common.storage.catalog;

/**
 * A storage snapshot as the catalog records it.
 */
public class StorageCatalogSnapshot extends StorageCatalogObject {

	private String storageVolumeId;
	private String storageSnapshotId;
	/**
	 * Same id name that StorageCatalogConsistencyGroupSnapshot uses, which links the two records.
	 */
	private String storageConsistencyGroupSnapshotId;
	/**
	 * versionUUID and the later snapshotVersionId are separate fields; neither is derived from the
	 * other here.
	 */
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

	private String snapshotVersionId;
	/**
	 * Same offload partner pair as StorageCatalogVolume carries.
	 */
	private String offloadPartnerType;
	private String offloadPartnerId;

	public String getSnapshotVersionId() {
		return snapshotVersionId;
	}

	public void setSnapshotVersionId(String snapshotVersionId) {
		this.snapshotVersionId = snapshotVersionId;
	}
	public String getOffloadPartnerType() {
		return offloadPartnerType;
	}

	public void setOffloadPartnerType(String offloadPartnerType) {
		this.offloadPartnerType = offloadPartnerType;
	}
	public String getOffloadPartnerId() {
		return offloadPartnerId;
	}

	public void setOffloadPartnerId(String offloadPartnerId) {
		this.offloadPartnerId = offloadPartnerId;
	}
}
