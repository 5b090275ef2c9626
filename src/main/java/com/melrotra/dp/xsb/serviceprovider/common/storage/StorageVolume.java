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

	/** The snapshot of that id, or of that version id (as a recovery's copy names it), on this volume; null when none. */
	default StorageSnapshot getSnapshot(String snapshotId) {
		for (StorageSnapshot snapshot : getSnapshots()) {
			if (snapshot.getId().equals(snapshotId) || snapshotId != null && snapshotId.equals(snapshot.getVersionId())) {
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

	/** The site of the volume's storage; none unless the storage tells. */
	@Override
	default String getSiteId() {
		return null;
	}

	/** The longest name a volume of this storage may have. */
	default int getMaxNameLength() {
		throw new UnsupportedOperationException("Storage " + getStorageType() + " names no volumes");
	}

	/**
	 * A new volume cloned from the snapshot of this volume, of that name, reachable from the servers
	 * of those keys; it stays a clone unless made permanent (split) at once.
	 */
	default StorageVolume clone(StorageSnapshot snapshot, String name, String[] serverKeys, boolean isMakePermanentEnabled,
			boolean isPermanent, boolean isStretch) throws StorageConnectionException, StorageVolumeCloneException,
			StorageVolumeExistsException {
		throw new UnsupportedOperationException("Storage " + getStorageType() + " clones no volumes");
	}

	/** The volumes cloned at once from a snapshot of a consistency group this volume is in. */
	default StorageVolume[] cloneSnapshot(StorageSnapshot snapshot, String name, String[] serverKeys,
			boolean isMakePermanentEnabled, boolean isPermanent, boolean isStretch) {
		throw new UnsupportedOperationException("Storage " + getStorageType() + " clones no consistency group snapshots");
	}

	/** Exports the volume to NFS clients at that path (its own when null) and gives the path. */
	default String mount(String path) throws StorageConnectionException, StorageVolumeMountException {
		throw new UnsupportedOperationException("Storage " + getStorageType() + " exports no volumes");
	}

	/** Takes away the access of the volume's clients (its NFS export). */
	default void removeClientAcess() throws StorageConnectionException, StorageVolumeUnmountException {
		throw new UnsupportedOperationException("Storage " + getStorageType() + " exports no volumes");
	}

	/** Removes the CIFS share of that name of the volume. */
	default void unmountCifs(String shareName) throws StorageConnectionException, StorageVolumeUnmountException {
		throw new UnsupportedOperationException("Storage " + getStorageType() + " shares no volumes");
	}

	/** Mounts the volume as a CIFS share with the options set on the mounter. */
	default StorageVolumeMounter getVolumeMounter() {
		throw new UnsupportedOperationException("Storage " + getStorageType() + " shares no volumes");
	}

	/** Destroys the volume with its snapshots. */
	default void destroy() {
		destroy(true, true);
	}

	/** The snapshot of that id that was offloaded to the target named; null when the storage offloads none. */
	default StorageSnapshot getOffloadedSnapshot(String offloadTarget, String snapshotId) {
		return null;
	}

	/** Starts splitting this clone volume from its parent snapshot. */
	default StorageSplitTask split() throws StorageConnectionException,
			com.melrotra.dp.xsb.serviceprovider.common.storage.exception.StorageVolumeSplitException {
		throw new UnsupportedOperationException("Storage " + getStorageType() + " splits no clones");
	}

	/** The restore of this volume (or of its copy) to a snapshot. */
	default StorageVolumeRestore getStorageVolumeRestore() {
		throw new UnsupportedOperationException("Storage " + getStorageType() + " restores no volumes");
	}
}
