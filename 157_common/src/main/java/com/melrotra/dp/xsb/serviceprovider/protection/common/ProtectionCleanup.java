package com.melrotra.dp.xsb.serviceprovider.protection.common;

import com.melrotra.dp.xsb.serviceprovider.common.storage.StorageServer;
import com.melrotra.dp.xsb.job.TaskContext;
import com.melrotra.dp.xsb.serviceprovider.commons.policy.Policies;

import java.util.List;

/**
 * Only cleanupPolicy must be implemented; the other two methods default to doing nothing.
 */
public interface ProtectionCleanup {
	
	void cleanupPolicy(Policies.Policy policy,TaskContext taskContext);
	
	default void cleanupLeftOverCatalog(List<String> jobIdsToCleanup,List<StorageServer> servers, TaskContext taskContext) {}
	
	default void closeJobStorageServerLoaderWithCache(TaskContext taskContext) {}
}
