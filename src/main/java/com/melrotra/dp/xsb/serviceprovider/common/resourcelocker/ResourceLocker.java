package com.melrotra.dp.xsb.serviceprovider.common.resourcelocker;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.Semaphore;
import java.util.concurrent.locks.ReentrantLock;

import org.springframework.stereotype.Component;

/**
 * The locks of resources that jobs hold while they use them (a storage volume by its key), one lock a resource
 * for the whole program, so that one job does not remove what another uses.
 */
@Component
public class ResourceLocker {

	private final Map<String, ReentrantLock> storageVolumes = new ConcurrentHashMap<>();
	/** Locks a job may take in one step and release in another (another thread): one permit each. */
	private final Map<String, Semaphore> resources = new ConcurrentHashMap<>();

	/** The lock of the storage volume of that key. */
	public ReentrantLock storageVolume(String key) {
		return storageVolumes.computeIfAbsent(key, k -> new ReentrantLock());
	}

	/** Waits for and takes the lock of a VM of a vCenter (its reconfiguration). */
	public ResourceLock lockVm(String vcenterId, String uuid, String instanceUuid) {
		return lock("vm:" + vcenterId + ":" + uuid + ":" + instanceUuid);
	}

	/** Waits for and takes the lock of mounting a VMFS datastore (by its UUID) on a host of a vCenter. */
	public ResourceLock lockMountVmfsDatastore(String vcenterId, String hostName, String vmfsUuid) {
		return lock("vmfs:" + vcenterId + ":" + hostName + ":" + vmfsUuid);
	}

	private ResourceLock lock(String key) {
		Semaphore lock = resources.computeIfAbsent(key, k -> new Semaphore(1));
		lock.acquireUninterruptibly();
		return lock::release;
	}
}
