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

	String getSiteId();

	StoragePool[] getStoragePools();

	StoragePool getStoragePool(String poolId);

	/** A new volume of that size in bytes in the first of the pools named. */
	StorageVolume createVolume(String name, long size, String[] poolIds);

	StorageLun[] getLuns(StorageLunGetParams params);

	StorageNetInterface[] getNetInterfaces();

	StorageConsistencyGroup getConsistencyGroup(String name);

	StorageConsistencyGroup createConsistencyGroup(String name, String poolName);

	/**
	 * The host of these initiators (made under that name when the server has none), over the protocol given
	 * (Fibre Channel WWPNs or iSCSI names).
	 */
	GetHostResult getHost(ProtocolPriority priority, String[] fcInitiators, String[] iscsiInitiators, String osType, String name);

	enum ProtocolPriority {
		FC, ISCSI
	}

	/** A host of the server and the initiator it was found or made by. */
	class GetHostResult {
		private final StorageHost host;
		private final String initiator;

		public GetHostResult(StorageHost host, String initiator) {
			this.host = host;
			this.initiator = initiator;
		}

		public StorageHost getHost() {
			return host;
		}

		public String getInitiator() {
			return initiator;
		}
	}
}
