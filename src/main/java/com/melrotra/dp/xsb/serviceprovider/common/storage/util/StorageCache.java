package com.melrotra.dp.xsb.serviceprovider.common.storage.util;

import com.melrotra.dp.xsb.serviceprovider.common.storage.StorageServer;
import com.melrotra.dp.xsb.serviceprovider.common.storage.StorageVolume;
import com.melrotra.dp.xsb.serviceprovider.common.storage.StorageVolumeParams;

import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

/**
 * Volumes a job has looked up, by server and volume id, so that one job reads each volume from its
 * storage server once. A lookup with other params is a separate entry.
 */
public class StorageCache {

	private final Map<String, StorageServer> servers = new ConcurrentHashMap<>();

	private final Map<String, StorageVolume> volumes = new ConcurrentHashMap<>();

	public void addStorageServers(List<StorageServer> storageServers) {
		if (storageServers != null) {
			storageServers.stream().filter(s -> s != null && s.getId() != null).forEach(s -> servers.put(s.getId(), s));
		}
	}

	public StorageVolume getVolume(StorageServer server, String volumeId, StorageVolumeParams params) {
		String key = key(server, volumeId, params);
		StorageVolume volume = volumes.get(key);
		if (volume == null) {
			volume = server.getVolume(volumeId, params);
			if (volume != null) {
				volumes.put(key, volume);
			}
		}
		return volume;
	}

	public void removeVolume(StorageServer server, String volumeId, StorageVolumeParams params) {
		volumes.remove(key(server, volumeId, params));
	}

	private static String key(StorageServer server, String volumeId, StorageVolumeParams params) {
		return server.getId() + "/" + volumeId + "/" + (params == null ? "" : Integer.toHexString(System.identityHashCode(params)));
	}
}
