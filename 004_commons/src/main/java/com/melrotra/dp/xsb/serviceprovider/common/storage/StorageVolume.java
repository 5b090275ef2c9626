package com.melrotra.dp.xsb.serviceprovider.common.storage;

import java.util.List;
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

	/** Size in bytes. */
	long getSize();

	String getStoragePoolId();

	StorageLun[] getLuns();

	/** Grows the volume to the size in bytes. */
	void resize(long size);

	/** Whether the volume of a VADP target may grow on its own as it fills. */
	boolean isAutoGrowVadpRepSupported(StorageSession session);

	/** A snapshot of that name (a copy in the pool named, for incremental copies) with its options (null). */
	StorageSnapshot createSnapshot(String name, String poolId, String consistencyGroupId, boolean autoDelete, StorageParams params);

	/** Removes the volume's snapshots of these prefixes older than the days or beyond the number given. */
	void condenseSnapshots(int ageInDays, int numInstances, List<String> snapshotPrefixes);
}
