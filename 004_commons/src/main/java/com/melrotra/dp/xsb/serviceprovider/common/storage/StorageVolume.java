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

	/** The type of this volume ("LUN" or a file system volume). */
	default String getStorageVolumeType() {
		return null;
	}

	/** The partner type ("cloud", "archive") this volume's snapshots are offloaded to; none unless offloaded. */
	default String getOffloadPartnerType() {
		return null;
	}

	/** The snapshot of that id on this volume; null when none. */
	default StorageSnapshot getSnapshot(String snapshotId) {
		for (StorageSnapshot snapshot : getSnapshots()) {
			if (snapshot.getId().equals(snapshotId)) {
				return snapshot;
			}
		}
		return null;
	}

	/** The snapshots of this volume that the target server does not hold yet (by version). */
	default List<StorageSnapshot> getSnapshotsToReplicate(StorageServer targetServer, String partnerId) {
		throw new UnsupportedOperationException("Storage " + getStorageType() + " does not replicate snapshots itself");
	}

	/** Removes the replication of that id (and type) from this volume. */
	default void destroyStorageReplicationOnVolume(String replicationId, String replicationType) {
		throw new UnsupportedOperationException("Storage " + getStorageType() + " does not remove replications");
	}

	/** Removes every replication (of that partner type; all when null) from this volume. */
	default void destroyAllReplicationOnVolume(String partnerType) {
		throw new UnsupportedOperationException("Storage " + getStorageType() + " does not remove replications");
	}

	/** A snapshot of that name (its target in the pool named) with a description, stretched or not, in that replication group. */
	default StorageSnapshot createSnapshot(String name, String poolId, String consistencyGroupId, String description, boolean stretch,
			String replicationGroupName) {
		throw new UnsupportedOperationException("Storage " + getStorageType() + " does not make snapshots of this form");
	}

	/** A safeguarded snapshot of that name (its target in the pool named), kept as the parameters tell. */
	default StorageSnapshot createSnapshot(String name, String poolId, String consistencyGroupId, String description, Boolean stretch,
			SafeguardParams safeguardParams) {
		throw new UnsupportedOperationException("Storage " + getStorageType() + " does not make safeguarded snapshots");
	}

	/** The incremental copy volume of this volume (made in the pool named, or the one of that prefix reused), synchronized. */
	default StorageIncVolumeInfo createIncSnapshot(String name, String poolId, String incSnapPrefix) {
		throw new UnsupportedOperationException("Storage " + getStorageType() + " does not make incremental copies");
	}

	/** As createIncSnapshot, but not synchronized: the copies of a group start and finish together. */
	default StorageIncVolumeInfo createIncSnapshotToMimicCg(String name, String poolId, String incSnapPrefix) {
		throw new UnsupportedOperationException("Storage " + getStorageType() + " does not make incremental copies");
	}

	/** Whether this volume already has an incremental copy mapping of that prefix. */
	default boolean isAlreadyExistingIncFlashcopyMapping(String incSnapPrefix) {
		return false;
	}

	/** Starts copying this volume to its incremental copy of that id. */
	default void startSyncDataToIncrementalVolume(String incSnapshotId, boolean alreadyExists, String incSnapPrefix) {
		throw new UnsupportedOperationException("Storage " + getStorageType() + " does not make incremental copies");
	}

	/** Waits until the copy to the incremental copy of that id is done. */
	default void waitForSyncToComplete(String incSnapshotId, boolean alreadyExists, String incSnapPrefix) {
		throw new UnsupportedOperationException("Storage " + getStorageType() + " does not make incremental copies");
	}

	/** The ids of the storage pools (disk groups) this volume lies in. */
	default String[] getStorageDiskIds() {
		return new String[] { getStoragePoolId() };
	}

	/** An incremental copy of a volume: the copy volume, the id of the copy (mapping) that keeps it, whether made now. */
	class StorageIncVolumeInfo {
		private final StorageVolume incVolume;
		private final String incSnapshotId;
		private final boolean fresh;

		public StorageIncVolumeInfo(StorageVolume incVolume, String incSnapshotId, boolean fresh) {
			this.incVolume = incVolume;
			this.incSnapshotId = incSnapshotId;
			this.fresh = fresh;
		}

		public boolean isFresh() {
			return fresh;
		}

		public StorageVolume getIncVolume() {
			return incVolume;
		}

		public String getIncSnapshotId() {
			return incSnapshotId;
		}
	}
}
