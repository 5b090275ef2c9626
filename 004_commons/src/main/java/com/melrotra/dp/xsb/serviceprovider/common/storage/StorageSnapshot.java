package com.melrotra.dp.xsb.serviceprovider.common.storage;

import com.melrotra.dp.xsb.persistence.dto.DTOProviderBase;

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

	String getStorageType();

	DTOProviderBase getCatalogObject();
}
