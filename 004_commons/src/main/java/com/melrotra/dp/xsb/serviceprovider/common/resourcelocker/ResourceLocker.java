package com.melrotra.dp.xsb.serviceprovider.common.resourcelocker;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.locks.ReentrantLock;

import org.springframework.stereotype.Component;

/**
 * The locks of resources that jobs hold while they use them (a storage volume by its key), one lock a resource
 * for the whole program, so that one job does not remove what another uses.
 */
@Component
public class ResourceLocker {

	private final Map<String, ReentrantLock> storageVolumes = new ConcurrentHashMap<>();

	/** The lock of the storage volume of that key. */
	public ReentrantLock storageVolume(String key) {
		return storageVolumes.computeIfAbsent(key, k -> new ReentrantLock());
	}
}
