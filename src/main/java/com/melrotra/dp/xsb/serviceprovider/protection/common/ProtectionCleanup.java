/*
 * Declares the cleanup steps for a protection policy: cleaning up the policy, expiring sessions
 * and removing their volumes, and condensing expired backups and snapshots. Implementers must
 * provide most operations, while catalog cleanup and loader closing are optional.
 */
package com.melrotra.dp.xsb.serviceprovider.protection.common;

import com.melrotra.dp.xsb.serviceprovider.common.storage.StorageServer;
import com.melrotra.dp.xsb.job.TaskContext;
import com.melrotra.dp.xsb.serviceprovider.commons.policy.Policies;

import com.melrotra.dp.xsb.serviceprovider.common.storage.catalog.StorageCatalogVolume;

import java.util.List;
import java.util.Set;

/**
 * The leftover catalog cleanup and the closing of the storage loader default to doing nothing.
 */
public interface ProtectionCleanup {
	
	void cleanupPolicy(Policies.Policy policy,TaskContext taskContext);
	
	/**
	 * Empty defaults let implementations without catalog leftovers or a cached loader skip these
	 * steps.
	 */
	default void cleanupLeftOverCatalog(List<String> jobIdsToCleanup,List<StorageServer> servers, TaskContext taskContext) {}
	
	default void closeJobStorageServerLoaderWithCache(TaskContext taskContext) {}

	boolean areAllSessionHasCondensed();

	void compareAndRemoveVolumesForAllExpiredSessions(List<Long> allExpiryTimeReachedSessions, List<StorageServer> servers,
			boolean doesAllSessionQualifyExipration, Set<String> orphanSnapshots);

	List<StorageCatalogVolume> findAndExpireSessionWithNoVolumes(List<Long> allExpiryTimeReachedSessions, List<StorageServer> servers);

	Long[] condenseExpiredObjectStorageBackups(Long[] deletedJobSessions, String subPolicyType);

	void condenseExpiredApplicationSnapshots(Long[] deletedJobSessions, String subPolicyType);
}
