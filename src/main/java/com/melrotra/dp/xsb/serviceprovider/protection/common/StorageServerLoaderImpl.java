/*
 * Builds a per-job cache of storage servers and answers lookups from it. initializeLoader runs
 * loadAllStorageServers, which opens a session as the job's run-as user and fetches the storages
 * matching the filter. It keeps a copy of that list and expands each storage into one
 * StorageServerLoaderInfo per server id, merged into serverMap keyed by server id; the session is
 * closed at the end either way. A server that fails to load still gets an entry recording the
 * exception, so one bad server does not abort the load. The map and list queries by type and site
 * read only the cached state and return empty results before loading or after
 * closeStorageServerLoader clears it.
 */
package com.melrotra.dp.xsb.serviceprovider.protection.common;

import com.melrotra.dp.xsb.serviceprovider.common.storage.Storage;
import com.melrotra.dp.xsb.serviceprovider.common.storage.StorageServer;
import com.melrotra.dp.xsb.serviceprovider.common.storage.StorageSession;
import com.melrotra.dp.xsb.serviceprovider.common.storage.StorageSessionFactory;
import com.melrotra.dp.xsb.serviceprovider.common.storage.exception.RetrievalFailedException;
import com.melrotra.dp.xsb.serviceprovider.common.storage.exception.StorageConnectionException;
import com.melrotra.dp.xsb.serviceprovider.common.storage.exception.StorageNotFoundException;
import com.melrotra.dp.xsb.commons.UserContext;
import com.melrotra.dp.xsb.commons.XSBException;
import com.melrotra.dp.xsb.job.TaskContext;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.Callable;
import java.util.stream.Collectors;
import java.util.stream.Stream;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.context.annotation.Scope;
import org.springframework.stereotype.Component;

/**
 * Prototype scope makes the Spring container create a new instance for each lookup or injection,
 * so each holder gets its own session and caches.
 */
@Component("storageServerLoaderImpl")
@Scope("prototype")
public class StorageServerLoaderImpl implements StorageServerLoader {

    @Autowired
    private StorageSessionFactory storageSessionFactory;

    /**
     * Session opened by the last load, read again by getStorageServerById when a server is not in
     * the cache; null before any load.
     */
    private StorageSession session;

    /**
     * Copy of every storage returned for the filter; null until a load gets past fetching
     * storages.
     */
    private List<Storage> registeredStoragesOfType = null;

    /**
     * Server id to loader info across all storages; null until a load finishes building it, and an
     * entry may carry a load failure instead of a server.
     */
    private Map<String, StorageServerLoaderInfo> serverMap = null;

    private static final Logger logger = LoggerFactory.getLogger(StorageServerLoaderImpl.class);

    @Override
    public void initializeLoader(TaskContext taskContext, StorageServerLoaderFilter filter) {

        try {
            // Any failure, including a StorageLoaderException from the load itself, is rethrown as
            // a new StorageLoaderException that carries only the message.
            loadAllStorageServers(taskContext, filter);
        } catch (Exception ex) {
            logger.info("reason " + ex);
            throw new StorageLoaderException(ex.getMessage());
        }

    }

    @Override
    public Map<String, StorageServerLoaderInfo> getAllStorageServers(TaskContext taskContext) {
        if(serverMap == null) {
            return Collections.emptyMap();
        }

        // Returns the cached map itself, so a later closeStorageServerLoader empties what callers
        // hold.
        return this.serverMap;

    }

    @Override
    public Map<String, StorageServerLoaderInfo> getAllStorageServersForType(TaskContext taskContext, String type) {
        if(serverMap == null) {
            return Collections.emptyMap();
        }
        // Type match ignores case and skips infos with no type; the null-value check also keeps
        // Collectors.toMap from throwing, since it rejects null values, and keys come from a map
        // so no merge function is needed.
        return this.serverMap.entrySet().stream().filter(e -> e.getKey() != null && e.getValue() != null)
                .filter(e -> e.getValue().getStorageType() != null && e.getValue().getStorageType().equalsIgnoreCase(type))
                .collect(Collectors.toMap(e -> e.getKey(), e -> e.getValue()));

    }

    @Override
    public Map<String, StorageServerLoaderInfo> getAllStorageServersForType(TaskContext taskContext, List<String> storageTypes) {
        if(this.serverMap == null || storageTypes == null || storageTypes.isEmpty()) {
            return Collections.emptyMap();
        }

        // An entry matches only when the list holds its type in all lower or all upper case: a
        // stored type Abc matches a list containing abc or ABC but not one containing Abc.
        return this.serverMap.entrySet().stream().filter(e -> e.getKey() != null && e.getValue() != null)
                .filter(e -> e.getValue().getStorageType() != null && (storageTypes.contains(e.getValue().getStorageType().toLowerCase()) || storageTypes.contains(e.getValue().getStorageType().toUpperCase())))
                .collect(Collectors.toMap(e -> e.getKey(), e -> e.getValue()));


    }

    /**
     * Must run before any query; it replaces session, registeredStoragesOfType and serverMap, and
     * any failure inside the try becomes a StorageLoaderException after the session is closed.
     */
    public void loadAllStorageServers(TaskContext taskContext, StorageServerLoaderFilter filter){
        // taskContext must carry a jobsession context; the session is opened as its run-as user.
        UserContext userContext = taskContext.getJobsessionContext().getRunAsUserContext();
        this.session = this.storageSessionFactory.getStorageSession(userContext);
        final StringBuilder message = new StringBuilder();
        message.append("Getting all Storage servers").append(" for job ").append(taskContext.getJobsessionContext().getJobId());

        logger.info(message.toString());

        try {
            // The lambda returns the list, so the Callable overload of time runs and hands the
            // list back.
            List<Storage> storages = time("Loading storages", () -> session.getStorages(filter));
            // Stored before servers are loaded, so a failure in the next step leaves this list set
            // while serverMap keeps its previous value, null on a first load.
            this.registeredStoragesOfType = new ArrayList<>(storages);

            time("Loading servers", () -> {
                // Null storages are dropped, storages with no usable server ids yield null and are
                // filtered out, and the remaining per-storage maps are flattened into one.
                this.serverMap = storages.stream().filter(s -> s != null)
                        .map(s -> getStorageServerForStorage(s))
                        .filter(m -> (m != null && m.entrySet() != null && !m.isEmpty()))
                        .flatMap(m -> m.entrySet().stream())
                        .collect(Collectors.toMap(e -> e.getKey(),
                                e -> e.getValue(), (eVal1, eVal2) -> {
                            // When two storages report the same server id, the entry from the
                            // storage earlier in the list is kept; without this merge function
                            // toMap would throw IllegalStateException.
                            logger.info("duplicate key found ");
                            return eVal1;
                        }));
            });

        }catch(Exception e) {
            // An XSBException from time and any other failure end up here and become a
            // StorageLoaderException.
            logger.info("reason ::: " + e);
            throw new StorageLoaderException("Unable to load Storage Servers for the job" + e.getMessage());
        }finally {
            // Runs on success and failure, so the session opened at the start of this call is
            // closed either way.
            session.close();
        }

    }

    /**
     * Measures wall-clock milliseconds around the call and logs them only on success; an
     * XSBException passes through unchanged and any other exception, checked ones included, is
     * wrapped in XSBException with the original as cause.
     */
    private static <T> T time(String message, Callable<T> func) {
        try {
            long start = System.currentTimeMillis();
            T result = func.call();
            long end = System.currentTimeMillis();

            long executionTime = (end - start);

            logger.info(message + " [completed in " + executionTime + " ms]");
            return result;
        } catch(Exception e) {
            if(e instanceof XSBException) {
                throw (XSBException) e;
            } else {
                throw new XSBException("Error occurred", e);
            }
        }
    }

    /**
     * Same timing and exception handling for work that returns nothing, used here for building
     * serverMap.
     */
    private static void time(String message, Runnable func) {
        try {
            long start = System.currentTimeMillis();
            func.run();
            long end = System.currentTimeMillis();

            long executionTime = (end - start);

            logger.info(message + " [completed in " + executionTime + " ms]");
        } catch(Exception e) {
            if(e instanceof XSBException) {
                throw (XSBException) e;
            } else {
                throw new XSBException("Error occurred", e);
            }
        }
    }

    @Override
    public StorageServer getStorageServerById(TaskContext taskContext, String serverId, String storageId) throws StorageConnectionException, StorageNotFoundException {

        // Both ids are required; a missing one is reported as a connection failure, not as
        // not-found.
        if(serverId == null) {
            throw new StorageConnectionException("Server Id is null");
        }

        if(storageId == null) {
            throw new StorageConnectionException("Storage Id is null");
        }

        // Server ids match ignoring case; storageId plays no part in the cache lookup, only in the
        // session fallback below.
        StorageServerLoaderInfo serverLoaderInfoMap = this.serverMap.entrySet().stream()
                .filter(e2 -> e2.getKey() != null)
                .filter(e2 -> serverId.equalsIgnoreCase(e2.getKey()))
                .map(e2 -> e2.getValue())
                .findFirst()
                .orElse(null);

        if(serverLoaderInfoMap == null) {

            // Fallback for a server absent from the cache: a not-found or retrieval failure from
            // the session is rethrown as StorageNotFoundException or StorageConnectionException,
            // and if the call returns, or there is no session, the not-loaded error below is still
            // thrown.
            if(this.session != null) {
                try {
                    this.session.getStorageServer(storageId, serverId);
                } catch(StorageNotFoundException e)  {
                    logger.info("Storage not found exception " + e);
                    throw new StorageNotFoundException("Failed to retrive Storage server " + e.getMessage(), e);
                } catch (RetrievalFailedException e1) {
                    logger.info("Storage RetrievalFailedException " + e1);
                    throw new StorageConnectionException("Failed to retrive Storage server " + e1.getMessage(), e1);
                }
            }
            throw new StorageConnectionException("Storage Server " + serverId + " not loaded during initalization ");
        }

        // A server whose fetch failed was never set, so its entry stops here with this message;
        // the recorded exception checked next is reached only when the server was set and a later
        // step, such as reading its type, failed.
        if(serverLoaderInfoMap.getServer()== null) {
            throw new StorageConnectionException("Storage Server  with id " + serverId + " not loaded during initalization");
        }

        if(serverLoaderInfoMap.getServerLoaderException() != null) {
            throw new StorageConnectionException((serverLoaderInfoMap.getServerLoaderException() != null ? serverLoaderInfoMap.getServerLoaderException().getMessage() : "unabled to get Storage server "));
        }

        return serverLoaderInfoMap.getServer();

    }

    /**
     * Returns null when the storage's server ids cannot be read or are empty, which the caller
     * filters out; otherwise one entry per id, including entries for servers that failed to load.
     */
    private Map<String, StorageServerLoaderInfo> getStorageServerForStorage(Storage storage) {
        Map<String, StorageServerLoaderInfo> storageServerLoaderInfoMap = new HashMap<>();

        String[] serverIdsForStorage = null;

        logger.info("Storage :: " + storage.getName() + " key " + storage.getKey());

        try {
            serverIdsForStorage = storage.getStorageServersIds();
        }catch(Exception e) {
            logger.info("Unable to get Storage ServerIds for Storage " + storage.getName() + " reason " + e);
            return null;
        }

        if(serverIdsForStorage == null || serverIdsForStorage.length == 0 ) {
            logger.info("Number of Storage ServerIds for Storage " + storage.getName() + " is 0");
            return null;
        }

        try {

            logger.info("Getting server for serverIds" + serverIdsForStorage.length);

            Stream.of(serverIdsForStorage).forEach(id -> {

                StorageServerLoaderInfo storageServerLoaderInfo = new StorageServerLoaderInfo();

                storageServerLoaderInfo.setServerId(id);
                // Storage metadata is set before fetching, so an entry for a failed server still
                // carries its storage id, type and site.
                storageServerLoaderInfo.setStorageId(storage.getStorageId());
                storageServerLoaderInfo.setStorageType(storage.getStorageType());
                storageServerLoaderInfo.setSiteId(storage.getSiteId());

                try {
                    logger.info("Server id " + id);

                    StorageServer server = storage.getStorageServer(id);

                    storageServerLoaderInfo.setServer(server);

                    // On success the server's own type replaces the storage's type; if this read
                    // throws, the server stays set and the exception is recorded as well.
                    storageServerLoaderInfo.setStorageType(server.getStorageType());


                }catch(Exception e1) {
                    // keep the failure so lookups can report it later
                    storageServerLoaderInfo.setServerLoaderException(e1);
                    logger.info("Failed to load storage server: " + storage.getName() + "id: " + id, e1);

                }

                // A repeated id within one storage overwrites the earlier entry.
                storageServerLoaderInfoMap.put(id, storageServerLoaderInfo);

            });

            logger.info("resturing storageServerLoaderInfoMap " + storageServerLoaderInfoMap.size());

            return storageServerLoaderInfoMap;

        }catch(Exception e) {
            // On an unexpected failure the entries built so far are still returned.
            logger.info("Storage Server loader exception " + e);

            return storageServerLoaderInfoMap;
        }


    }

    @Override
    public List<Storage> getAllRegisteredStoragesForJobByStorageType() {
        // Returns the cached list itself, or null before any load; closeStorageServerLoader
        // empties this same list.
        return this.registeredStoragesOfType;
    }

    @Override
    public List<Storage> getAllRegisteredStorageBySiteAndType(String siteId, String storageType) {
        if(this.registeredStoragesOfType == null || this.registeredStoragesOfType.isEmpty() ) {
            return Collections.EMPTY_LIST;
        }
        // Site and type both match ignoring case; null storages are skipped.
        final List<Storage> storagesOnSite =  this.registeredStoragesOfType
                .stream()
                .filter(s -> s != null
                        && s.getSiteId().equalsIgnoreCase(siteId)
                        && s.getStorageType().equalsIgnoreCase(storageType))
                .collect(Collectors.toList());

        if(storagesOnSite == null ) {
            return Collections.EMPTY_LIST;
        }

        return storagesOnSite;
    }

    @Override
    public Map<String, StorageServerLoaderInfo> getAllStorageServersOnSiteForType(TaskContext taskContext, String siteId,
                                                                                  String storageType) {
        if(this.serverMap == null) {
            return Collections.emptyMap();
        }

        if(siteId == null || storageType == null) {
            return Collections.emptyMap();
        }

        // Type and site match ignoring case; siteId.equalsIgnoreCase returns false for an info
        // with no site, so such entries are left out.
        return this.serverMap.entrySet().stream().filter(e -> e.getKey() != null && e.getValue() != null)
                .filter(e -> e.getValue().getStorageType() != null
                        && e.getValue().getStorageType().equalsIgnoreCase(storageType)
                        && siteId.equalsIgnoreCase(e.getValue().getSiteId()))
                .collect(Collectors.toMap(e -> e.getKey(), e -> e.getValue()));
    }



    @Override
    public Map<String, StorageServerLoaderInfo> getAllStorageServersOnSiteForTypes(TaskContext taskContext, String siteId,
                                                                                   List<String> storageTypes) {
        if(this.serverMap == null || storageTypes == null || storageTypes.isEmpty()) {
            return Collections.emptyMap();
        }

        // Type matching follows the lower-or-upper-case rule of the list-based
        // getAllStorageServersForType, with an added case-insensitive site match.
        return this.serverMap.entrySet().stream().filter(e -> e.getKey() != null && e.getValue() != null)
                .filter(e -> e.getValue().getStorageType() != null
                        && (storageTypes.contains(e.getValue().getStorageType().toLowerCase())
                        || storageTypes.contains(e.getValue().getStorageType().toUpperCase())))
                .filter(e -> e.getValue() != null && siteId.equalsIgnoreCase(e.getValue().getSiteId()))
                .collect(Collectors.toMap(e -> e.getKey(), e -> e.getValue()));
    }

    @Override
    public void closeStorageServerLoader(TaskContext taskContext) {
        // Contents are cleared in place rather than the fields nulled, so later map queries return
        // empty maps and getAllRegisteredStoragesForJobByStorageType returns an empty list.
        if(this.registeredStoragesOfType != null) {
            this.registeredStoragesOfType.clear();
        }
        if(this.serverMap != null) {
            this.serverMap.clear();
        }

    }
}
