/*
 * Keeps one storage server loader and one storage cache per job session, keyed by job id and
 * session id, and shares them between callers through use counts. init and getStorageServerLoader
 * create or reuse the loader and count a use. The lookup methods reuse the loader and count only
 * when they have to create it. getJobStorageCache creates or reuses the cache and counts a use.
 * close undoes one cache use and one loader use, and drops each object when its count reaches
 * zero. Call init before the lookups so the loader is built with the wanted storage types.
 */
package com.melrotra.dp.xsb.serviceprovider.protection.common;

import com.melrotra.dp.xsb.serviceprovider.common.storage.Storage;
import com.melrotra.dp.xsb.serviceprovider.common.storage.StorageServer;
import com.melrotra.dp.xsb.serviceprovider.common.storage.exception.StorageConnectionException;
import com.melrotra.dp.xsb.serviceprovider.common.storage.exception.StorageNotFoundException;
import com.melrotra.dp.xsb.serviceprovider.common.storage.util.StorageCache;
import com.melrotra.dp.xsb.job.TaskContext;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.stream.Collectors;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Component;

@Component
public class JobStorageServerLoaderImpl implements JobStorageServerLoader {
	@Autowired
	private StorageServerLoaderFactory storageServerLoaderFactory;

	/**
	 * Holds the loader for each session key. Its use count in jobServerLoaderUseCount is raised by
	 * getStorageServerLoader and lowered by decrementAndRemoveJobServerLoader; the cache pair
	 * below works the same way.
	 */
	private Map<String, StorageServerLoader> jobServerLoader = new HashMap<String, StorageServerLoader>();
	private Map<String, Integer> jobServerLoaderUseCount = new HashMap<String, Integer>();
	private Map<String, StorageCache> jobStorageCache = new HashMap<String, StorageCache>();
	private Map<String, Integer> jobStorageCacheUseCount = new HashMap<String, Integer>();
	private static final Logger logger = LoggerFactory.getLogger(JobStorageServerLoader.class);

	/**
	 * Passes no types, so a loader created here gets a filter with null types and a null site.
	 */
	public StorageServerLoader getStorageServerLoader(TaskContext taskContext) {
		return getStorageServerLoader(taskContext, null);
	}

	public synchronized StorageServerLoader getStorageServerLoader(
			TaskContext taskContext, List<String> storageTypes) {
		return getStorageServerLoader(taskContext, storageTypes, null);
	}

	/**
	 * Synchronized because the maps are plain HashMaps. The filter is built only when no loader
	 * exists for the key. Later calls get the existing loader with its original types and site,
	 * whatever they pass in. Every call adds one use; the lookup methods below add one only when
	 * they create the loader.
	 */
	public synchronized StorageServerLoader getStorageServerLoader(
			TaskContext taskContext, List<String> storageTypes, String siteId) {
		String key = getjobSessionLoaderKey(taskContext);
		StorageServerLoader serverLoader = jobServerLoader.get(key);
		if (serverLoader == null) {
			StorageServerLoaderFilter filter = new StorageServerLoaderFilter(
					storageTypes, siteId);
			serverLoader = storageServerLoaderFactory.getStorageServerLoader(
					taskContext, filter);
			jobServerLoader.put(key, serverLoader);
		}
		incrementJobServerLoaderUseCount(key);
		return serverLoader;
	}

	@Override
	public List<StorageServer> init(TaskContext taskContext) {
		return init(taskContext, null);
	}

	@Override
	public List<StorageServer> init(TaskContext taskContext,
			List<String> storageTypes) {
		logger.info("Initalized cache :::");
		StorageServerLoader serverLoader = getStorageServerLoader(taskContext,
				storageTypes);
		Map<String, StorageServerLoaderInfo> serverInfoMap = serverLoader
				.getAllStorageServers(taskContext);
		return convertStorageInfoMapToServersList(serverInfoMap);
	}

	@Override
	public List<StorageServer> init(TaskContext taskContext,
			List<String> storageTypes, String siteId) {
		StorageServerLoader serverLoader = getStorageServerLoader(taskContext,
				storageTypes, siteId);
		Map<String, StorageServerLoaderInfo> serverInfoMap = serverLoader
				.getAllStorageServers(taskContext);
		return convertStorageInfoMapToServersList(serverInfoMap);
	}

	@Override
	public List<Storage> getRegisertedStorageOfType(TaskContext taskContext) {
		StorageServerLoader serverLoader = getLookupServerLoader(taskContext);
		return serverLoader.getAllRegisteredStoragesForJobByStorageType();
	}

	@Override
	public List<StorageServer> getAllStorageServerOfType(
			TaskContext taskContext, String storageType) {
		// Wraps the single type in a one-element list and delegates to the list overload.
		List<String> storageTypes = new ArrayList<String>(1);
		storageTypes.add(storageType);
		return getAllStorageServerOfType(taskContext, storageTypes);
	}

	@Override
	public List<StorageServer> getAllStorageServerOfType(
			TaskContext taskContext, List<String> storageTypes) {
		StorageServerLoader serverLoader = getLookupServerLoader(taskContext);
		Map<String, StorageServerLoaderInfo> serverInfoMap = serverLoader
				.getAllStorageServersForType(taskContext, storageTypes);
		return convertStorageInfoMapToServersList(serverInfoMap);
	}

	@Override
	public List<StorageServer> getAllStorageServersByStorageTypeAndSiteId(
			TaskContext taskContext, String storageType, String siteId) {
		StorageServerLoader serverLoader = getLookupServerLoader(taskContext);
		Map<String, StorageServerLoaderInfo> serverInfoMap = serverLoader
				.getAllStorageServersOnSiteForType(taskContext, siteId,
						storageType);
		return convertStorageInfoMapToServersList(serverInfoMap);
	}

	@Override
	public List<StorageServer> getAllStorageServersOnSiteForTypes(
			TaskContext taskContext, List<String> storageTypes, String siteId) {
		StorageServerLoader serverLoader = getLookupServerLoader(taskContext);
		Map<String, StorageServerLoaderInfo> serverInfoMap = serverLoader
				.getAllStorageServersOnSiteForTypes(taskContext, siteId,
						storageTypes);
		return convertStorageInfoMapToServersList(serverInfoMap);
	}

	@Override
	public synchronized StorageCache getJobStorageCache(TaskContext taskContext) {
		StorageCache storageCache = null;
		String key = getjobSessionLoaderKey(taskContext);

		// A key that is absent, or mapped to null, gets a new cache. Every path, new or reused,
		// adds one to the cache count, so each call must be matched by one close.
		if (jobStorageCache == null || !jobStorageCache.containsKey(key)) {
			storageCache = new StorageCache();
			jobStorageCache.put(key, storageCache);
			incrementUseCounterStorageCache(key);
			return storageCache;
		}
		storageCache = jobStorageCache.get(key);
		if (storageCache == null) {
			storageCache = new StorageCache();
			jobStorageCache.put(key, storageCache);
			incrementUseCounterStorageCache(key);
			return storageCache;
		}
		incrementUseCounterStorageCache(key);
		return storageCache;
	}

	@Override
	public StorageServer getJobStorageServer(String serverId,
			String storageId, TaskContext taskContext)
			throws StorageConnectionException, StorageNotFoundException {
		StorageServerLoader serverLoader = getLookupServerLoader(taskContext);
		StorageServer server = serverLoader.getStorageServerById(taskContext,
				serverId, storageId);
		return server;
	}

	@Override
	public synchronized void close(TaskContext taskContext) {
		String key = getjobSessionLoaderKey(taskContext);
		// Example: after one init and one getJobStorageCache for a session, both counts are 1, and
		// one close takes each to 0 and removes the cache and the loader. With two such callers,
		// the first close leaves both counts at 1 and removes nothing.
		closeStorageCache(taskContext);
		decrementAndRemoveJobServerLoader(key);
	}

	/**
	 * Fetching the loader here adds one to the loader count, and creates a loader if none exists.
	 * Afterwards the loader and cache stay in their maps and only the cache count entry is
	 * dropped, so a later close finds no cache count and leaves the cache in place.
	 */
	public void removeAll(TaskContext taskContext) {
		String key = getjobSessionLoaderKey(taskContext);
		StorageServerLoader serverLoader = getStorageServerLoader(taskContext);
		serverLoader.closeStorageServerLoader(taskContext);
		jobStorageCacheUseCount.remove(key);
	}

	private void incrementUseCounterStorageCache(String key) {
		if (key == null) {
			return;
		}
		try {
			// A missing entry counts as 0, so the first use stores 1.
			Integer count = jobStorageCacheUseCount.get(key);
			if (count == null) {
				count = 0;
			}
			logger.info("increment count ::: " + count);
			count++;
			jobStorageCacheUseCount.put(key, count);
		} catch (Exception e) {
			logger.info("counter increment exception " + e);

		}
	}

	private void decrementUseCounterStorageCache(String key) {
		if (key == null) {
			return;
		}
		try {
			Integer count = jobStorageCacheUseCount.get(key);
			logger.info("decrement count ::: " + count);
			if (count == null) {
				return;
			}
			count--;
			// A value above zero is stored back. At zero, both the count entry and the cache are
			// removed. When no entry exists, nothing changes.
			if (count > 0) {
				jobStorageCacheUseCount.put(key, count);
			}
			if (count == 0) {
				jobStorageCacheUseCount.remove(key);
				logger.info("Removing storage server cache :::");
				jobStorageCache.remove(key);
			}
		} catch (Exception e) {
			logger.info("counter decrement exception " + e);
		}
	}

	private void incrementJobServerLoaderUseCount(String key) {
		if (key == null) {
			return;
		}
		try {
			Integer count = jobServerLoaderUseCount.get(key);
			if (count == null) {
				count = 0;
			}
			logger.info("increment jobServerLoaderUseCount  ::: " + count);
			count++;
			jobServerLoaderUseCount.put(key, count);
		} catch (Exception e) {
			logger.info("jobServerLoaderUseCount increment exception " + e);

		}
	}

	private void decrementAndRemoveJobServerLoader(String key) {
		if (key == null) {
			return;
		}
		try {
			Integer count = jobServerLoaderUseCount.get(key);
			logger.info("decrement jobServerLoaderUseCount ::: " + count);
			if (count == null) {
				return;
			}
			count--;
			if (count > 0) {
				jobServerLoaderUseCount.put(key, count);
			}
			// At zero the loader is dropped and its cache removed, and the count entry is written
			// back as 0 rather than left absent. A later close on the same key computes -1, which
			// neither branch stores, so the entry stays at 0.
			if (count == 0) {
				jobServerLoaderUseCount.remove(key);
				logger.info("Removing jobServerLoader cache :::");
				jobServerLoader.remove(key);
				logger.info("Removing storage server cache :::");
				jobServerLoaderUseCount.put(key, 0);
				jobStorageCache.remove(key);
			}
		} catch (Exception e) {
			logger.info("jobServerLoaderUseCount decrement exception " + e);
		}
	}

	/**
	 * Example: job id "job-1" with session 7 gives the key "job-1_7". Every map uses this key, so
	 * tasks of one job session share one loader and one cache.
	 */
	private String getjobSessionLoaderKey(TaskContext taskContext) {
		String key = taskContext.getJobsessionContext().getJobId()
				+ "_"
				+ String.valueOf(taskContext.getJobsessionContext()
						.getSessionId());
		return key;
	}

	/**
	 * Reuses the session's loader without counting a use. Only when none exists does it fall back
	 * to getStorageServerLoader, which creates a loader with no types or site and counts it. So a
	 * lookup made before init fixes the filter for the whole session.
	 */
	private synchronized StorageServerLoader getLookupServerLoader(TaskContext taskContext) {
		StorageServerLoader serverLoader = jobServerLoader.get(getjobSessionLoaderKey(taskContext));
		if (serverLoader != null) {
			return serverLoader;
		}
		return getStorageServerLoader(taskContext);
	}

	private List<StorageServer> convertStorageInfoMapToServersList(
			Map<String, StorageServerLoaderInfo> serverInfoMap) {
		// Null or empty input yields Collections.emptyList(), which is immutable. Otherwise,
		// entries whose info or server is null are skipped, and the rest follow the map's
		// iteration order.
		if (serverInfoMap == null || serverInfoMap.isEmpty()) {
			return Collections.emptyList();
		}
		List<StorageServer> servers = serverInfoMap
				.entrySet()
				.stream()
				.filter(m -> m.getValue() != null
						&& (m.getValue().getServer() != null))
				.map(m -> m.getValue().getServer())
				.collect(Collectors.toList());
		return servers;

	}

	/**
	 * Only lowers the cache count; the cache itself is removed when that count reaches zero.
	 */
	private void closeStorageCache(TaskContext taskContext) {
		String key = getjobSessionLoaderKey(taskContext);
		decrementUseCounterStorageCache(key);
	}
}
