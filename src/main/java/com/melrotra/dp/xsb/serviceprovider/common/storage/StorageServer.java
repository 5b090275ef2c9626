package com.melrotra.dp.xsb.serviceprovider.common.storage;

import java.util.List;
import com.melrotra.dp.xsb.serviceprovider.common.storage.catalog.PluginStorageCatalogServer;
import com.melrotra.dp.xsb.serviceprovider.common.storage.exception.StorageConnectionException;
import com.melrotra.dp.xsb.serviceprovider.common.storage.exception.StorageVolumeDestroyException;
import com.melrotra.dp.xsb.serviceprovider.common.storage.exception.StorageVolumeGetException;
import com.melrotra.dp.xsb.serviceprovider.common.storage.exception.StorageVolumeNotFoundException;

/**
 * A storage server (array) as a storage provider serves it.
 */
public interface StorageServer extends StorageObject {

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

	StoragePool getStoragePool(String poolId);

	/** A new volume of that size in bytes in the first of the pools named. */
	StorageVolume createVolume(String name, long size, String[] poolIds);

	StorageLun[] getLuns(StorageLunGetParams params);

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
		/** Whether the initiator is a Fibre Channel one (false: iSCSI); null when not told. */
		private final Boolean isFc;

		public GetHostResult(StorageHost host, String initiator) {
			this(host, initiator, null);
		}

		public GetHostResult(StorageHost host, String initiator, Boolean isFc) {
			this.host = host;
			this.initiator = initiator;
			this.isFc = isFc;
		}

		public boolean isFc() {
			return Boolean.TRUE.equals(isFc);
		}

		public boolean isIscsi() {
			return Boolean.FALSE.equals(isFc);
		}

		public StorageHost getHost() {
			return host;
		}

		public String getInitiator() {
			return initiator;
		}
	}

	/** The key that caches of this server's interfaces, pools and partners use. */
	default String getKey() {
		return getId();
	}

	/** The site of the storage that serves this server; none unless the storage tells. */
	default String getSiteId() {
		return null;
	}

	default String getHostname() {
		return getHostAddress();
	}

	/** Whether this server replicates volumes to a partner. */
	default boolean supportsReplication() {
		return supportsVolumeReplication();
	}

	/** The network interfaces of this server; none unless the storage lists them. */
	default StorageNetInterface[] getNetInterfaces() {
		return new StorageNetInterface[0];
	}

	/** The storage pools of this server; none unless the storage lists them. */
	default StoragePool[] getStoragePools() {
		return new StoragePool[0];
	}

	/** The replication partners (of that type; all when null) of this server; none unless the storage lists them. */
	default StorageReplicaPartner[] getReplicaPartners(String partnerType) {
		return new StorageReplicaPartner[0];
	}

	/** The snapshot of that id on the volume of that id (on any volume when null); null when none. */
	default StorageSnapshot getSnapshot(String snapshotId, String volumeId) {
		for (StorageVolume volume : getVolumes(null)) {
			if (volumeId != null && !volumeId.equals(volume.getId())) {
				continue;
			}
			StorageSnapshot snapshot = volume.getSnapshot(snapshotId);
			if (snapshot != null) {
				return snapshot;
			}
		}
		return null;
	}

	/** The catalog primary key of this server's object of that type ("volume") and id. */
	default String getObjectCatalogPk(String objectType, String objectId) {
		return getStorageId() + "." + getStorageServerId() + "." + objectType + "." + objectId;
	}

	/** Whether the volume has a replication relationship of that type (a partner type, or the storage type). */
	default boolean hasReplicationRelationshipOnVolume(String storageVolumeId, String replicationType) {
		StorageVolume volume = getVolume(storageVolumeId, null);
		return volume != null && volume.getReplications(null).length > 0 && getStorageType().equalsIgnoreCase(replicationType);
	}

	default void deleteStorageGroupReplication(String replicationGroupId) {
		throw new UnsupportedOperationException("Storage " + getStorageType() + " has no replication groups");
	}

	/** Removes these folders (paths) of the volume of that key. */
	default void destoryStorageFolder(String volumeKey, String share, List<String> paths) {
		throw new UnsupportedOperationException("Storage " + getStorageType() + " does not remove folders");
	}

	/** A value a caller hands to several calls, which they read and set in turn (the initiators a job found). */
	class InOutParam {
		private Object value;

		public Object getValue() {
			return value;
		}

		public void setValue(Object value) {
			this.value = value;
		}
	}

	/**
	 * The host of the server (in that server group) that holds one of the initiators, made for the
	 * host of that name when none does; the initiators a job found are handed from call to call.
	 */
	default GetHostResult getHost(InOutParam initiatorCache, ProtocolPriority protocol, String[] fcInitiators,
			String[] iscsiInitiators, String serverGroupKey, String hostName) {
		return getHost(protocol, fcInitiators, iscsiInitiators, null, hostName);
	}

	/** Whether the server serves NFS; the storages that can tell otherwise say so. */
	default boolean isNfsServiceEnabled() {
		return true;
	}

	default StorageVolume getVolume(String storageVolumeId) {
		return getVolume(storageVolumeId, (StorageVolumeParams) null);
	}
}
