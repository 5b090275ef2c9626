/*
 * Holds one storage server and a job-wide cache for a task, and serves volumes through them.
 * initializeJobStorageServer must run before getVolume because it sets both fields. It prepares
 * the task's shared loader, gathers servers of the requested types, resolves the chosen server by
 * its ids and adds the gathered servers to the job's cache.
 */
package com.melrotra.dp.xsb.serviceprovider.protection.common;

import com.melrotra.dp.xsb.serviceprovider.common.storage.StorageServer;
import com.melrotra.dp.xsb.serviceprovider.common.storage.StorageVolume;
import com.melrotra.dp.xsb.serviceprovider.common.storage.StorageVolumeParams;
import com.melrotra.dp.xsb.serviceprovider.common.storage.util.StorageCache;
import com.melrotra.dp.xsb.job.TaskContext;

import java.util.List;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.context.annotation.Scope;
import org.springframework.stereotype.Component;

@Component("jobStorageServerImpl")
@Scope("prototype")
public abstract class JobStorageServerImpl implements JobStorageServer {

	@Autowired
	protected JobStorageServerLoader jobStorageServerLoader;
	private StorageCache cache;
	private StorageServer server;

	@Override
	public void initializeJobStorageServer(TaskContext taskContext,
			List<String> storageTypes, String storageId, String storageServerId) {
		jobStorageServerLoader.init(taskContext, storageTypes);
		List<StorageServer> servers = jobStorageServerLoader
				.getAllStorageServerOfType(taskContext, storageTypes);

		server = jobStorageServerLoader.getJobStorageServer(storageServerId,
				storageId, taskContext);
		// This call counts one cache use and init counted one loader use, so one close on the
		// loader for this task releases both.
		cache = jobStorageServerLoader.getJobStorageCache(taskContext);
		cache.addStorageServers(servers);
	}

	@Override
	public StorageVolume getVolume(String volumeId, StorageVolumeParams params) {
		return cache.getVolume(server, volumeId, params);
	}

}
