package com.melrotra.dp.xsb.serviceprovider.common.storage;

import com.melrotra.dp.xsb.serviceprovider.common.storage.exception.StorageConsistencyGroupNotFoundException;
import com.melrotra.dp.xsb.serviceprovider.common.storage.exception.StorageNotFoundException;
import com.melrotra.dp.xsb.serviceprovider.common.storage.exception.StorageReplicationNotFoundException;

import java.util.ArrayList;
import java.util.List;
import java.util.function.Predicate;
import java.util.stream.Collectors;

/**
 * A session over the storages registered when it was opened. Closing it closes the connections
 * its storages opened.
 */
public class RegisteredStorageSession implements StorageSession {

	private final List<Storage> storages;

	public RegisteredStorageSession(List<Storage> storages) {
		this.storages = storages;
	}

	@Override
	public List<StorageServer> getServersByStorageType(String storageType) {
		List<StorageServer> servers = new ArrayList<>();
		for (Storage storage : getStorages(s -> storageType == null || storageType.equalsIgnoreCase(s.getStorageType()))) {
			servers.addAll(storage.getAvailableStorageServers());
		}
		return servers;
	}

	@Override
	public List<Storage> getStorages() {
		return new ArrayList<>(storages);
	}

	@Override
	public List<Storage> getStorages(Predicate<Storage> filter) {
		return storages.stream().filter(filter == null ? s -> true : filter).collect(Collectors.toList());
	}

	/**
	 * The storage is looked up by its storage id, or else by its storage type; a null server id
	 * takes the storage's first server.
	 */
	@Override
	public StorageServer getStorageServer(String storageId, String serverId) {
		Storage storage = storages.stream().filter(s -> s.getStorageId().equalsIgnoreCase(String.valueOf(storageId))).findFirst()
				.orElseGet(() -> storages.stream().filter(s -> s.getStorageType().equalsIgnoreCase(String.valueOf(storageId)))
						.findFirst().orElse(null));
		if (storage == null) {
			throw new StorageNotFoundException("Storage " + storageId + " is not registered");
		}
		if (serverId == null) {
			String[] ids = storage.getStorageServersIds();
			if (ids.length == 0) {
				throw new StorageNotFoundException("Storage " + storageId + " has no storage server");
			}
			serverId = ids[0];
		}
		return storage.getStorageServer(serverId);
	}

	@Override
	public StorageVolume getStorageVolume(String storageId, String serverId, String volumeId) {
		return getStorageServer(storageId, serverId).getVolume(volumeId, null);
	}

	@Override
	public StorageSnapshot getStorageSnapshot(String storageId, String serverId, String volumeId, String snapshotId) {
		for (StorageSnapshot snapshot : getStorageVolume(storageId, serverId, volumeId).getSnapshots()) {
			if (snapshotId.equals(snapshot.getId()) || snapshotId.equals(snapshot.getName())) {
				return snapshot;
			}
		}
		return null;
	}

	/**
	 * The registered systems keep no consistency groups, so there is none to find.
	 */
	@Override
	public StorageConsistencyGroup getStorageConsistencyGroup(String storageId, String serverId, String consistencyGroupId) {
		throw new StorageConsistencyGroupNotFoundException("Consistency group " + consistencyGroupId + " not found on storage " + storageId);
	}

	/**
	 * The registered systems keep no replication groups, so there is none to find.
	 */
	@Override
	public StorageReplicationGroup getStorageReplicationGroup(String storageId, String serverId, String replicationGroupId) {
		throw new StorageReplicationNotFoundException("Replication group " + replicationGroupId + " not found on storage " + storageId);
	}

	@Override
	public void close() {
		storages.forEach(s -> {
			if (s instanceof AutoCloseable) {
				try {
					((AutoCloseable) s).close();
				} catch (Exception e) {
					// a connection that fails to close is gone anyway
				}
			}
		});
	}
}
