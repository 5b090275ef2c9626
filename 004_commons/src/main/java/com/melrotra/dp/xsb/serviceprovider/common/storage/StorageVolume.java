package com.melrotra.dp.xsb.serviceprovider.common.storage;

import com.melrotra.dp.xsb.serviceprovider.common.storage.exception.StorageVolumeUnmountException;
import com.melrotra.dp.xsb.serviceprovider.common.storage.exception.StorageVolumeMountException;
import com.melrotra.dp.xsb.serviceprovider.common.storage.exception.StorageVolumeExistsException;
import com.melrotra.dp.xsb.serviceprovider.common.storage.exception.StorageVolumeCloneException;
import java.util.List;

import com.melrotra.dp.xsb.serviceprovider.common.storage.catalog.PluginStorageCatalogVolume;
import com.melrotra.dp.xsb.serviceprovider.common.storage.exception.StorageConnectionException;
import com.melrotra.dp.xsb.serviceprovider.common.storage.exception.StorageSnapshotGetException;
import com.melrotra.dp.xsb.serviceprovider.common.storage.exception.StorageVolumeDestroyException;

/**
 * A volume on a storage server.
 */
public interface StorageVolume extends StorageObject {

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

	/** Whether the storage can revert the volume to one of its snapshots. */
	boolean isRevertSupported();

	SplitSupport getSplitSupported();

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

	/** The site of the volume's storage; none unless the storage tells. */
	@Override
	default String getSiteId() {
		return null;
	}

	/** The longest name a volume of this storage may have. */
	int getMaxNameLength();

	/**
	 * A new volume cloned from the snapshot of this volume, of that name, reachable from the servers
	 * of those keys; it stays a clone unless made permanent (split) at once.
	 */
	StorageVolume clone(StorageSnapshot snapshot, String name, String[] serverKeys, boolean isMakePermanentEnabled,
			boolean isPermanent, boolean isStretch) throws StorageConnectionException, StorageVolumeCloneException,
			StorageVolumeExistsException;

	/** The volumes cloned at once from a snapshot of a consistency group this volume is in. */
	default StorageVolume[] cloneSnapshot(StorageSnapshot snapshot, String name, String[] serverKeys,
			boolean isMakePermanentEnabled, boolean isPermanent, boolean isStretch) {
		throw new UnsupportedOperationException("Storage " + getStorageType() + " clones no consistency group snapshots");
	}

	/** Exports the volume to NFS clients at that path (its own when null) and gives the path. */
	String mount(String path) throws StorageConnectionException, StorageVolumeMountException;

	/** Takes away the access of the volume's clients (its NFS export). */
	void removeClientAcess() throws StorageConnectionException, StorageVolumeUnmountException;

	/** Removes the CIFS share of that name of the volume. */
	void unmountCifs(String shareName) throws StorageConnectionException, StorageVolumeUnmountException;

	/** Mounts the volume as a CIFS share with the options set on the mounter. */
	StorageVolumeMounter getVolumeMounter();

	/** Destroys the volume with its snapshots. */
	default void destroy() {
		destroy(true, true);
	}

	/** The snapshot of that id that was offloaded to the target named; null when the storage offloads none. */
	default StorageSnapshot getOffloadedSnapshot(String offloadTarget, String snapshotId) {
		return null;
	}

	/** Starts splitting this clone volume from its parent snapshot. */
	StorageSplitTask split() throws StorageConnectionException,
			com.melrotra.dp.xsb.serviceprovider.common.storage.exception.StorageVolumeSplitException;

	/** The restore of this volume (or of its copy) to a snapshot. */
	StorageVolumeRestore getStorageVolumeRestore();
}
