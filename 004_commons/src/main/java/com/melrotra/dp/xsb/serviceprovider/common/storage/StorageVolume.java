package com.melrotra.dp.xsb.serviceprovider.common.storage;

import com.melrotra.dp.xsb.serviceprovider.common.storage.catalog.PluginStorageCatalogVolume;
import com.melrotra.dp.xsb.serviceprovider.common.storage.exception.StorageConnectionException;
import com.melrotra.dp.xsb.serviceprovider.common.storage.exception.StorageSnapshotGetException;
import com.melrotra.dp.xsb.serviceprovider.common.storage.exception.StorageVolumeDestroyException;

/**
 * A volume on a storage server.
 */
public interface StorageVolume {

	String getId();

	String getKey();

	String getName();

	/**
	 * The name of the storage system the volume lies on.
	 */
	String getStorageName();

	String getStorageType();

	/**
	 * Bytes the volume uses.
	 */
	long getUsedSize();

	String getStorageId();

	String getStorageServerId();

	PluginStorageCatalogVolume getCatalogObject();

	StorageSnapshot[] getSnapshots() throws StorageConnectionException, StorageSnapshotGetException;

	StorageReplicationVolume[] getReplications(StorageSession session);

	void destroy(boolean force, boolean destroySnapshots) throws StorageConnectionException, StorageVolumeDestroyException;

	/** Whether and when a clone of this volume can be split from its parent snapshot. */
	enum SplitSupport {
		NONE, ANY_TIME, FROM_SNAPSHOT, NOT_NEEDED
	}

	/** The key of the storage server that holds the volume. */
	String getStorageServerKey();

	/** The key of the group of the server (a vserver) that holds the volume. */
	String getServerGroupKey();

	String getStorageVolumeType();

	/** Whether the storage can revert the volume to one of its snapshots. */
	boolean isRevertSupported();

	SplitSupport getSplitSupported();
}
