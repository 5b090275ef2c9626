package com.melrotra.dp.xsb.serviceprovider.common.storage;

import com.melrotra.dp.xsb.serviceprovider.common.storage.exception.RetrievalFailedException;
import com.melrotra.dp.xsb.serviceprovider.common.storage.exception.StorageNotFoundException;

import java.util.List;
import java.util.function.Predicate;

/**
 * A session to the registered storage servers; the caller closes it. A storage is named by its
 * storage id, a server by its id on that storage (null: the storage's first server).
 */
public interface StorageSession {

	List<StorageServer> getServersByStorageType(String storageType) throws RetrievalFailedException;

	List<Storage> getStorages();

	List<Storage> getStorages(Predicate<Storage> filter);

	StorageServer getStorageServer(String storageId, String serverId) throws StorageNotFoundException, RetrievalFailedException;

	StorageVolume getStorageVolume(String storageId, String serverId, String volumeId);

	StorageSnapshot getStorageSnapshot(String storageId, String serverId, String volumeId, String snapshotId);

	StorageConsistencyGroup getStorageConsistencyGroup(String storageId, String serverId, String consistencyGroupId);

	StorageReplicationGroup getStorageReplicationGroup(String storageId, String serverId, String replicationGroupId);

	void close();

	/** The storage of that id; null when none. */
	default Storage getStorage(String storageId) {
		return getStorages(s -> s.getStorageId().equals(storageId)).stream().findFirst().orElse(null);
	}
}
