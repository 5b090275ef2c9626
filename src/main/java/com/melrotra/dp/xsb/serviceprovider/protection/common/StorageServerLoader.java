/*
 * Declares the contract for loading storage servers and registered storages for a job, returning
 * server lookups as maps with String keys. The factory in this package fetches an implementation
 * and calls initializeLoader with a task context and filter before handing it out, so callers
 * reach the other methods only after that. Lookups can be narrowed by one or more storage types,
 * by site, or by a server identifier.
 */
package com.melrotra.dp.xsb.serviceprovider.protection.common;

import com.melrotra.dp.xsb.serviceprovider.common.storage.Storage;
import com.melrotra.dp.xsb.serviceprovider.common.storage.StorageServer;
import com.melrotra.dp.xsb.serviceprovider.common.storage.exception.StorageConnectionException;
import com.melrotra.dp.xsb.serviceprovider.common.storage.exception.StorageNotFoundException;
import com.melrotra.dp.xsb.job.TaskContext;

import java.util.List;
import java.util.Map;

public interface StorageServerLoader {

    /**
     * Receives the filter passed to the factory, which may restrict by a type list, a site, both
     * or neither.
     */
    public void initializeLoader(TaskContext taskContext, StorageServerLoaderFilter storageServerLoaderFilter);
    
    public Map<String, StorageServerLoaderInfo> getAllStorageServers(TaskContext taskContext);

    public Map<String, StorageServerLoaderInfo> getAllStorageServersForType(TaskContext taskContext, String storageType);
    
    /**
     * Overloads the single-type lookup to accept several types at once.
     */
    public Map<String, StorageServerLoaderInfo> getAllStorageServersForType(TaskContext taskContext, List<String> storageTypes);
    
    /**
     * The only method declaring checked exceptions, so callers must handle connection and
     * not-found failures here.
     */
    public StorageServer getStorageServerById(TaskContext taskContext, String storageId, String storageServerId) throws StorageConnectionException, StorageNotFoundException;

    /**
     * Unlike the map lookups, takes no context or type argument.
     */
    public List<Storage> getAllRegisteredStoragesForJobByStorageType();

    public List<Storage> getAllRegisteredStorageBySiteAndType(String siteId, String storageType);

    public Map<String, StorageServerLoaderInfo> getAllStorageServersOnSiteForType(TaskContext taskContext, String siteId, String storageType);

    public Map<String, StorageServerLoaderInfo> getAllStorageServersOnSiteForTypes(TaskContext taskContext, String siteId, List<String> storageTypes);
    
    public void closeStorageServerLoader(TaskContext taskContext);
}
