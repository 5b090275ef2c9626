package com.melrotra.dp.xsb.serviceprovider.common.storage;

import com.melrotra.dp.xsb.serviceprovider.common.storage.catalog.PluginStorageCatalogServer;
import com.melrotra.dp.xsb.serviceprovider.common.storage.exception.StorageConnectionException;
import com.melrotra.dp.xsb.serviceprovider.common.storage.exception.StorageVolumeDestroyException;
import com.melrotra.dp.xsb.serviceprovider.common.storage.exception.StorageVolumeGetException;
import com.melrotra.dp.xsb.serviceprovider.common.storage.exception.StorageVolumeNotFoundException;

/**
 * A storage server (array) as a storage provider serves it.
 */
public interface StorageServer {

	String getStorageServerId();

	String getId();

	String getName();

	String getHostAddress();

	String getStorageId();

	String getStorageType();

	boolean supportsVolumeReplication();

	PluginStorageCatalogServer getCatalogObject();

	StorageVolume[] getVolumes(StorageVolumeParams params) throws StorageConnectionException, StorageVolumeGetException;

	void destroyVolumeShare(String volumeShare, boolean force, boolean destroySnapshots) throws StorageConnectionException, StorageVolumeDestroyException;

	StorageVolume getVolume(String storageVolumeId, StorageVolumeParams params)
			throws StorageConnectionException, StorageVolumeGetException, StorageVolumeNotFoundException;

	/** Whether the shares of this server are reached over an encrypted transport (SMB). */
	boolean isTransportEncryptionEnabled();

	/** The key under which a job keeps the server: unique among the registered storage systems. */
	String getKey();
}
