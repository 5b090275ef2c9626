package com.melrotra.dp.xsb.serviceprovider.common.storage;

/**
 * A snapshot of a storage volume.
 */
public interface StorageSnapshot {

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
}
