package com.melrotra.dp.xsb.serviceprovider.protection.common;

import com.melrotra.dp.xsb.serviceprovider.common.storage.Storage;
import com.melrotra.dp.xsb.serviceprovider.common.storage.StorageServer;
import com.melrotra.dp.xsb.serviceprovider.common.storage.exception.StorageConnectionException;
import com.melrotra.dp.xsb.serviceprovider.common.storage.exception.StorageNotFoundException;
import com.melrotra.dp.xsb.serviceprovider.common.storage.util.StorageCache;
import com.melrotra.dp.xsb.job.TaskContext;

import java.util.List;

/**
 * Per-job access to storage servers and to a shared storage cache, keyed by job and session.
 */
public interface JobStorageServerLoader {
	/**
	 * This method initializes storage server Loader and returns all storage servers loaded
	 * @param taskContext task context of the job
	 * @return all loaded storage servers
	 */
	List<StorageServer> init(TaskContext taskContext);
	
	/**
	 * Like init(TaskContext), but filtered to the given storage types. Each call takes one use of
	 * the job's loader, which close gives back.
	 */
	List<StorageServer> init(TaskContext taskContext, List<String> storageTypes);

	/**
	 * As above, also filtered by site. The filter only takes effect when the job's loader is first
	 * created.
	 */
	List<StorageServer> init(TaskContext taskContext, List<String> storageTypes, String siteId);
	
	// returns the job specific Storage server cache
	public StorageCache getJobStorageCache(TaskContext taskContext);
	
	// returns a list of all registered storages for a particular job
	public List<Storage> getRegisertedStorageOfType(TaskContext taskContext);

	// returns a list of all storage servers for a particular job for a particular storage type
	public List<StorageServer> getAllStorageServerOfType(TaskContext taskContext,
			String storageType);

	// returns a list of all storage servers for a particular job for a particular list of storage types
	public List<StorageServer> getAllStorageServerOfType(TaskContext taskContext,
			List<String> storageType);

	/**
	 * Servers of one storage type on one site.
	 */
	public List<StorageServer> getAllStorageServersByStorageTypeAndSiteId(TaskContext taskContext,
			String storageType, String siteId);
	
	/**
	 * Servers of several storage types on one site.
	 */
	public List<StorageServer> getAllStorageServersOnSiteForTypes(TaskContext taskContext, List<String> storageTypes, String siteId);
	// returns a storage server for a particular job for a particular serverId
	public StorageServer getJobStorageServer(String serverId, String storageId,
			TaskContext taskContext) throws StorageConnectionException,
			StorageNotFoundException ;
	
	// close any resources allocated for this job
	public void close(TaskContext taskContext);
}
