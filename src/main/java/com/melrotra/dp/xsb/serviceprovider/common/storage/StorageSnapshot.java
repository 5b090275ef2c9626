package com.melrotra.dp.xsb.serviceprovider.common.storage;

import com.melrotra.dp.xsb.serviceprovider.common.storage.catalog.StorageCatalogSnapshot;

/**
 * A snapshot of a storage volume.
 */
public interface StorageSnapshot extends StorageObject {

	String getId();

	String getKey();

	String getName();

	String getStorageId();

	String getStorageServerId();

	String getVolumeId();

	/**
	 * The volume a replication copied this snapshot to, or null for a snapshot on its own volume.
	 */
	StorageVolume getSnapshotDestinationVolume();

	void destroy();

	String getStorageType();

	/** The storage-wide version id of this snapshot, which its copies share. */
	String getVersionId();

	/** When this snapshot was made, in seconds since the epoch. */
	long getCreationTimeInSeconds();

	StorageCatalogSnapshot getCatalogObject();

	/** The partner type ("cloud", "archive") this snapshot is offloaded to; none unless offloaded. */
	default String getOffloadPartnerType() {
		return null;
	}

	/** Throws when the storage reports this snapshot failed; a storage that reports no state passes it. */
	default void checkStatus() {
	}

	/** The site of the volume's storage; none unless the storage tells. */
	@Override
	default String getSiteId() {
		return null;
	}

	/** Whether the snapshot is of a consistency group, whose volumes are cloned together. */
	default boolean isGroupCloneRequired() {
		return false;
	}

	/** The id of the consistency group snapshot this snapshot is part of, or null. */
	default String getConsistencyGroupSnapshotId() {
		return null;
	}

	/** The snapshot brought back to the volume from the partner it was offloaded to; the storages that offload tell. */
	default StorageSnapshot restoreFromOffload() {
		throw new UnsupportedOperationException("Storage " + getStorageType() + " offloads no snapshots");
	}
}
