package com.melrotra.dp.xsb.serviceprovider.common.storage;

import com.melrotra.dp.xsb.serviceprovider.common.storage.exception.StorageConnectionException;
import com.melrotra.dp.xsb.serviceprovider.common.storage.exception.StorageSnapshotGetException;
import com.melrotra.dp.xsb.serviceprovider.common.storage.exception.StorageVolumeDestroyException;

/**
 * A volume on a storage server.
 */
public interface StorageVolume {

	String getName();

	StorageSnapshot[] getSnapshots() throws StorageConnectionException, StorageSnapshotGetException;

	void destroy(boolean force, boolean destroySnapshots) throws StorageConnectionException, StorageVolumeDestroyException;
}
