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

	String getStorageId();

	String getStorageServerId();

	PluginStorageCatalogVolume getCatalogObject();

	StorageSnapshot[] getSnapshots() throws StorageConnectionException, StorageSnapshotGetException;

	StorageReplicationVolume[] getReplications(StorageSession session);

	void destroy(boolean force, boolean destroySnapshots) throws StorageConnectionException, StorageVolumeDestroyException;
}
