package com.melrotra.dp.xsb.serviceprovider.protection.common;
import com.catalogic.ecx.serviceprovider.common.storage.catalog.StorageCatalogSnapshot;
import com.catalogic.ecx.serviceprovider.common.storage.catalog.StorageCatalogVolume;
import com.catalogic.ecx.serviceprovider.helper.application.type.DatabaseFolderInfo;
import com.catalogic.ecx.serviceprovider.helper.application.type.DatabaseInfo;
import com.catalogic.ecx.serviceprovider.helper.application.type.InstanceInfo;
import com.melrotra.dp.xsb.catalog.catalogmanager.FilterCriteria;
import com.melrotra.dp.xsb.commons.LogUtil;
import com.melrotra.dp.xsb.commons.XSBAlert;
import com.melrotra.dp.xsb.commons.XSBCategory;
import com.melrotra.dp.xsb.commons.XSBMessageType;
import com.melrotra.dp.xsb.commons.XSBSubtype;
import com.melrotra.dp.xsb.commons.policy.XSBStatus;
import com.melrotra.dp.xsb.job.TaskContext;
import com.melrotra.dp.xsb.persistence.dto.AlertDTO;
import com.melrotra.dp.xsb.persistence.dto.DTOProviderBase;
import com.melrotra.dp.xsb.persistence.dto.LogMessageLangType;
import com.melrotra.dp.xsb.serviceprovider.commons.policy.ApiFilterUtils;
import com.melrotra.dp.xsb.serviceprovider.commons.policy.Policies;
import com.melrotra.dp.xsb.serviceprovider.commons.policy.ProtectionCatalogProviderContext;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.Collections;
import java.util.Date;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.stream.Collectors;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.context.annotation.Scope;
import org.springframework.stereotype.Component;

/**
 * Prototype scope gives every injection its own instance, so the per-task fields such as
 * taskContext, policy, jobIdsForCleanup and markerTime are not shared between tasks.
 */
@Component("protectionCleanupImpl")
@Scope("prototype")
public class ProtectionCleanupImpl implements ProtectionCleanup {

    private static final Logger logger = LoggerFactory.getLogger(ProtectionCleanupImpl.class);

    private TaskContext taskContext;
    private Policies.Policy policy;
    private ProtectionCatalogProviderContext recoveryCatalogProviderContext;

    private Set<String> jobIdsForCleanup;

    private final Map<String, Object> updateData = new HashMap<>();

    private long markerTime;


    public AlertDTO getAlertDTO(Long jobSessionId, String messageName, Object... params) {
        AlertDTO alert = getAlertDTO(jobSessionId, LogUtil.getLogMessage(null,  messageName, params));
        
        /*
         * prepare the record for translation
         */
        
        alert.setMessageName(messageName);
        // The params are copied into a new ArrayList, giving the alert a list that is independent
        // of the varargs array and can be resized.
        alert.setMessageParams(new ArrayList<>(Arrays.asList(params)));
        // The message name, its params and the language type are stored alongside the English text
        // so the alert can be rendered again in another language.
        alert.setMessageLangType(LogMessageLangType.EN_US.name());
        
        return alert;
    }

    public AlertDTO getAlertDTO(Long jobSessionId, String message) {

        AlertDTO alert = new AlertDTO();

        alert.setId(null);
        alert.setUUID(null);
        alert.setName(XSBAlert.JOB_FAILED.name());
        alert.setCategory(XSBCategory.STORAGE.name());
        alert.setType(XSBMessageType.WARN.name());
        alert.setThreshold(0L);
        alert.setThresholdWarning(0L);
        alert.setThresholdError(0L);
        alert.setSubType(XSBSubtype.ALERT.name());
        // The session id is part of the data source, so a null id gives "Maintenance::null".
        alert.setDataSource("Maintenance::" + jobSessionId);
        // Requires taskContext and its job-session context to be set before any alert is built.
        alert.setJobId(taskContext.getJobsessionContext().getJobId());
        alert.setJobsessionId(jobSessionId);
        alert.setNotificationTime(new Date());
        alert.setStatus(XSBStatus.ACTIVE.name());
        // Every alert built here is marked unique, with all three thresholds set to 0.
        alert.setUnique(true);
        alert.setMessage(message);
        return alert;
    }

    public void updateCatalogSetLogicallyDeleted(String snapshotPk) {
        // A new map is built on every call, so each update sends only flags=1 for this single pk.
        Map<String, Object> updateData = new HashMap<>();
        List<ApiFilterUtils.FilterSpec> filterSpec = ApiFilterUtils.getFilterSpec("pk", "=", snapshotPk);
        String filter = ApiFilterUtils.getFilterString(filterSpec);
        updateData.put("flags", 1);
        // BASEANDVERSION applies the flag to both the base and the version records of the
        // snapshot.
        recoveryCatalogProviderContext.update(new StorageCatalogSnapshot(), filter, updateData,
                FilterCriteria.CollectionCriteria.BASEANDVERSION.name());
    }
    
    /**
     * Returns null for a null or empty input array, but an empty map when sessions are given and
     * none has matching snapshots. Sessions with no catalog snapshot at all are appended to
     * failedSessions.
     */
    public Map<StorageControllerInfo, Set<StorageCatalogSnapshot>> getExpiredSnapshots(Long[] deletedJobSessions,
            String subPolicyType, List<Long> failedSessions) {
    	
        if (deletedJobSessions == null || deletedJobSessions.length == 0) {
            return null;
        }
        Map<StorageControllerInfo, Set<StorageCatalogSnapshot>> categorizedSnapshots = new HashMap<>();
        for (Long deletedSession : deletedJobSessions) {
            List<StorageCatalogSnapshot> deletedCatalogSnapshots = getSnapshotsForJobSession(deletedSession,
                    subPolicyType, failedSessions);
            if (deletedCatalogSnapshots ==  null ||  deletedCatalogSnapshots.isEmpty()) {                
                logger.info(
                        "No catalog snapshot found for jobSession " + deletedSession + " policy " + policy.getName() + " for subPolicyType " +subPolicyType);
                continue;
            }
            for (StorageCatalogSnapshot snapshot : deletedCatalogSnapshots) {
                // Snapshots are bucketed by a StorageControllerInfo built from storage id, storage
                // server id and storage type, so one bucket holds the snapshots to handle on one
                // controller.
                StorageControllerInfo controller = new StorageControllerInfo(snapshot.getStorageId(),
                        snapshot.getStorageServerId(), snapshot.getStorageType());
                Set<StorageCatalogSnapshot> snapshotsOnController = categorizedSnapshots.get(controller);
                if (snapshotsOnController == null) {
                    snapshotsOnController = new HashSet<>();
                    categorizedSnapshots.put(controller, snapshotsOnController);
                }
                logger.info("Snapshot " + snapshot.getName() + " for policy "
                        + snapshot.getProtectionInfo().getPolicyName() + " is candidate for expiration for ::: " + deletedSession );
                snapshotsOnController.add(snapshot);
            }
        }
        return categorizedSnapshots;
    }

    private Set<StorageCatalogVolume> getStorageCatalogVolumeForJobSession(Long sessionId) {
        Set<StorageCatalogVolume> catalogVols = new HashSet<>();
        // Unlike getAllStorageCatalogSnapshotForJob, this query has no guard for a null or empty
        // jobIdsForCleanup.
        List<ApiFilterUtils.FilterSpec> filterSpecs = ApiFilterUtils.getFilterSpec("jobId", "IN", jobIdsForCleanup);
        // Volumes whose flags value equals markerTime are left out of the result.
        filterSpecs = ApiFilterUtils.addFilterSpec(filterSpecs, "flags","<>", markerTime);
        filterSpecs = ApiFilterUtils.addFilterSpec(filterSpecs, "sessionId","=", sessionId);
        String filterString = ApiFilterUtils.getFilterString(filterSpecs);
        List<StorageCatalogVolume> storageVolumes = recoveryCatalogProviderContext.query(
                new StorageCatalogVolume(), filterString, null, 0, Integer.MAX_VALUE,
                FilterCriteria.CollectionCriteria.VERSIONONLY.name());
        if (storageVolumes == null || storageVolumes.isEmpty()) {
            return catalogVols;
        }
        for (StorageCatalogVolume catalogVolume : storageVolumes) {
            catalogVols.add(catalogVolume);
        }
        return catalogVols;
    }

    private Map<Long, Set<StorageCatalogVolume>> getAllStorageCatalogVolumesForJob(int maxCount) {
        List<ApiFilterUtils.FilterSpec> filterSpecs = ApiFilterUtils.getFilterSpec("jobId", "IN", jobIdsForCleanup);
        // Only volumes with flags equal to 0 are returned, each bucket holding volumes of one
        // session id.
        filterSpecs = ApiFilterUtils.addFilterSpec(filterSpecs, "flags","=", 0);
        String filterString = ApiFilterUtils.getFilterString(filterSpecs);
        List<StorageCatalogVolume> storageVolumes = recoveryCatalogProviderContext.query(
                new StorageCatalogVolume(), filterString, null, 0, maxCount,
                FilterCriteria.CollectionCriteria.VERSIONONLY.name());
        if(storageVolumes != null) {
            // Collectors.groupingBy throws NullPointerException for a null key, so every volume
            // must carry a session id. The groupingBy collector also handles the parallel stream
            // without extra locking.
            Map<Long, Set<StorageCatalogVolume>> map =
                    storageVolumes.parallelStream().collect(Collectors.groupingBy(DTOProviderBase::getSessionId, Collectors.toSet()));
            return map;
        }
        return new HashMap<>();
    
    }
	
    private List<String> getAllStoragePksCatalogSnapshotForJob() {
    	// getAllStorageCatalogSnapshotForJob never returns null, so the stream needs no null
    	// guard.
    	List<StorageCatalogSnapshot> allStorageCatalogSnapshots = getAllStorageCatalogSnapshotForJob(Integer.MAX_VALUE);
    	List<String> allCatalogSnapPks = allStorageCatalogSnapshots.stream()
                .filter(s -> s!=null)
                .map(s -> s.getPrimaryKey())
                .collect(Collectors.toList());
    	// The try covers only the logging, so a failure while building the log text still lets the
    	// keys be returned.
    	try {
    		if(jobIdsForCleanup != null && jobIdsForCleanup.iterator().hasNext()) {
    			logger.info("allCatalogSnapPks snapshot for Job " + policy.getName() +" jobId " + jobIdsForCleanup.iterator().next() + " are ::: " );
    		}
    		String allCatalogPkString = allCatalogSnapPks.stream()
                    .collect(Collectors.joining(" , "));
    		logger.info("allCatalogSnapPks :::" + allCatalogPkString);
    	}catch(Exception e) {
    		logger.info("all snapshot for job info error :" + e);
    	}
        
    	return allCatalogSnapPks;
    }
	
     private List<StorageCatalogSnapshot> getAllStorageCatalogSnapshotForJob(int maxCount) {
        List<ApiFilterUtils.FilterSpec> filterSpecs = ApiFilterUtils.getFilterSpec("protectionInfo.policyName", "=", policy.getName());
        if (jobIdsForCleanup != null && jobIdsForCleanup.size() > 0) {
            filterSpecs = ApiFilterUtils.addFilterSpec(filterSpecs, "jobId", "IN", jobIdsForCleanup);
        }
        String filterString = ApiFilterUtils.getFilterString(filterSpecs);
        List<StorageCatalogSnapshot> storageSnapshots = recoveryCatalogProviderContext.query(
                new StorageCatalogSnapshot(), filterString, null, 0, maxCount,
                FilterCriteria.CollectionCriteria.VERSIONONLY.name());
        if (storageSnapshots == null || storageSnapshots.isEmpty()) {
            return Collections.emptyList();
        }
        HashSet<String> uniqueSnapshots = new HashSet<>();
        // The filter keeps the first snapshot seen for each primary key and drops later repeats,
        // because the set's add returns false for a key it already holds. The stream is
        // sequential, so "first" follows the query order.
        storageSnapshots = storageSnapshots.stream()
                .filter(s -> s != null)
                .filter(s -> uniqueSnapshots.add(s.getPrimaryKey()))
                .collect(Collectors.toList());

        // Without any job ids, nothing is returned even though the query above already ran with
        // the policy-name filter alone. Results only come back when at least one job id is set.
        if (jobIdsForCleanup != null && jobIdsForCleanup.iterator().hasNext()) {
            logger.info("Number of recovery storage catalog snapshot for job " + jobIdsForCleanup.iterator().next()+ " is " + storageSnapshots.size() );
        }
        else {
            final int logSize = (jobIdsForCleanup != null) ? jobIdsForCleanup.size() : 0;
            logger.info("job Ids to cleanup in getAllStorageCatalogSnapshotForJob " + logSize);
            return Collections.emptyList();
        }
        
        return storageSnapshots;
    }


    /**
     * The input list must not be null, since an empty list gives an empty map but a null list
     * throws at the loop.
     */
    public Map<StorageControllerInfo, Set<StorageCatalogSnapshot>> categorizedSnapshotsByServer(List<StorageCatalogSnapshot> catalogSnapshots) {
    	Map<StorageControllerInfo, Set<StorageCatalogSnapshot>> categorizedSnapshots = new HashMap<>();
    	for (StorageCatalogSnapshot catalogSnapshot : catalogSnapshots) {
            StorageControllerInfo controller = new StorageControllerInfo(catalogSnapshot.getStorageId(),
                    catalogSnapshot.getStorageServerId(), catalogSnapshot.getStorageType());
            Set<StorageCatalogSnapshot> snapshotsOnController = categorizedSnapshots.get(controller);
            if (snapshotsOnController == null) {
                snapshotsOnController = new HashSet<StorageCatalogSnapshot>();
                categorizedSnapshots.put(controller, snapshotsOnController);
            }
            logger.info("Snapshot " + catalogSnapshot.getName() + " for policy "
                    + policy.getName());
            snapshotsOnController.add(catalogSnapshot);
        }
        return categorizedSnapshots; 	
    }
    
    public  Map<StorageControllerInfo, Set<StorageCatalogVolume>> categorizedVolumesByServer(Set<StorageCatalogVolume> catalogVolumes) {
    	Map<StorageControllerInfo, Set<StorageCatalogVolume>> categorizedVolumes = new HashMap<>();
    	for (StorageCatalogVolume catalogVolume : catalogVolumes) {
            StorageControllerInfo controller = new StorageControllerInfo(catalogVolume.getStorageId(),
                    catalogVolume.getStorageServerId(), catalogVolume.getStorageType());
            Set<StorageCatalogVolume> volumesOnController = categorizedVolumes.get(controller);
            if (volumesOnController == null) {
                volumesOnController = new HashSet<StorageCatalogVolume>();
                categorizedVolumes.put(controller, volumesOnController);
            }
            logger.info("Volume " + catalogVolume.getName() + " for policy "
                    + policy.getName());
            volumesOnController.add(catalogVolume);
        }
        return categorizedVolumes; 	
    }
    
    private void removeAllObjectsForSession(DTOProviderBase obj, Long sessionId) {
        List<ApiFilterUtils.FilterSpec> filterSpecs = ApiFilterUtils.getFilterSpec("sessionId", "=", sessionId);
        String filter = ApiFilterUtils.getFilterString(filterSpecs);
        // The delete covers base and version records for every object of this type in the session.
        recoveryCatalogProviderContext.delete(obj, filter, FilterCriteria.CollectionCriteria.BASEANDVERSION.name());
    }
    
    private List<DatabaseInfo> getObjectStorageBackupsForSession(Long sessionId, String subPolicyTypeString) {
        List<ApiFilterUtils.FilterSpec> filter = ApiFilterUtils.getFilterSpec("sessionId",  "=", sessionId);
        ApiFilterUtils.addFilterSpec(filter, "protectionInfo.subPolicyType", "=", "BACKUP");
        ApiFilterUtils.addFilterSpec(filter, "protectionInfo.protectionMethod", "=",  "OBJECT_STORAGE_BACKUP");
        return getFilteredDbInfos(filter);
    }
    
    
    private List<DatabaseInfo> getFilteredDbInfos(List<ApiFilterUtils.FilterSpec> filter) {
        List<DatabaseInfo> dbInfos = recoveryCatalogProviderContext.query(new DatabaseInfo(), ApiFilterUtils.getFilterString(filter),
                null, 0, 1024, FilterCriteria.CollectionCriteria.BASEANDVERSION.name());
        // The version-only collection is queried only when the base-and-version query finds
        // nothing. Both queries stop at 1024 records.
        if (dbInfos.size() == 0) {
            dbInfos = recoveryCatalogProviderContext.query(new DatabaseInfo(), ApiFilterUtils.getFilterString(filter),
                    null, 0, 1024, FilterCriteria.CollectionCriteria.VERSIONONLY.name());
        }

        return dbInfos;
    }
    

    public List<DatabaseInfo> getDbInfoForJobSession(Long sessionId, String subPolicyTypeString) {
        // The filter text comes from List.toString over maps, which is why the quotes are written
        // into the values. With a null sessionId the list stays empty and renders as "[]", so the
        // query has no session filter and returns up to 1024 records.
        List<Object> filter = new ArrayList<>();
               
        if (sessionId != null) {
            Map<String, Object> obj = new HashMap<>();
            obj.put("property", "\"sessionId\"");
            obj.put("value", sessionId);
            obj.put("op", "\"=\"");
            filter.add(obj);
        }

        List<DatabaseInfo> catalogInfos = recoveryCatalogProviderContext.query(
                new DatabaseInfo(), filter.toString(), null, 0, 1024,
                FilterCriteria.CollectionCriteria.BASEANDVERSION.name());
        
        if (catalogInfos.size() == 0) {
            catalogInfos = recoveryCatalogProviderContext.query(new DatabaseInfo(), filter.toString(), null, 0, 1024,
                    FilterCriteria.CollectionCriteria.VERSIONONLY.name());
        }

        List<DatabaseInfo> deletedCatalogInfos = new ArrayList<>();
        for (DatabaseInfo info : catalogInfos) {            
            String subPolicyType = info.getProtectionInfo().getSubPolicyType();
            if (subPolicyType != null && subPolicyType.contains(subPolicyTypeString)) {
                logger.info("Snapshot to be deleted for session ::: " + sessionId.toString() + "snaphot " + info.getName() +"Subpolicy Type :::: " + subPolicyType );
                deletedCatalogInfos.add(info);
            }
        }
        
        return deletedCatalogInfos;
    } 
    
    private Map<String, List<DatabaseFolderInfo>> getDbFoldersForInstances(Collection<String> instPks) {
        final String filter = ApiFilterUtils
                .getFilterString(ApiFilterUtils.getFilterSpec("instancePk", "=", instPks));
        final List<DatabaseFolderInfo> folders = recoveryCatalogProviderContext.query(
                new DatabaseFolderInfo(), filter.toString(), null, 0, 1024,
                FilterCriteria.CollectionCriteria.BASEANDVERSION.name());
        // Folders are grouped by instancePk, and a folder with a null instancePk makes groupingBy
        // throw.
        return folders.stream().collect(Collectors.groupingBy(f -> f.getInstancePk()));
    }
    private List<InstanceInfo> getDbInstances(Collection<String> instPks) {
        // An empty key collection returns null rather than an empty list, so callers must check
        // for null.
        if (instPks.size() == 0) {
            logger.info("No DB instances to retrieve from catalog");
            return null;
        }
        final String filter = ApiFilterUtils
                .getFilterString(ApiFilterUtils.getFilterSpec("pk", "IN", instPks));
        List<InstanceInfo> instances = recoveryCatalogProviderContext.query(
                new InstanceInfo(), filter, null, 0, 1024, FilterCriteria.CollectionCriteria.BASEANDVERSION.name());
        
        
        if (instances.size() == 0) {
            instances = recoveryCatalogProviderContext.query(new InstanceInfo(),
                    filter, null, 0, 1024, FilterCriteria.CollectionCriteria.VERSIONONLY.name());
        }
        
        final Map<String, List<DatabaseFolderInfo>> folders = getDbFoldersForInstances(instPks);
        // Instances with no folders get an empty list, so getFolders is never left unset by this
        // loop.
        for (InstanceInfo inst : instances) {
            inst.setFolders(folders.getOrDefault(inst.getPrimaryKey(), new ArrayList<>()));
        }
        return instances;        
    }
    
    private List<InstanceInfo> getDbInstanceFromDbInfos(Collection<DatabaseInfo> dbInfos ) {
        final Set<String> instIds = dbInfos.stream().map(db -> db.getInstancePk()).distinct().collect(Collectors.toSet());
        logger.info("SPP-12845 Helper getting instances [" +  String.join(", ", instIds) + "]");
        // No instance keys also returns null, not an empty list.
        if (instIds.size() == 0) {
            return null;
        }
        final String filter = ApiFilterUtils.getFilterString(
                ApiFilterUtils.getFilterSpec("pk", "IN", instIds));
        List<InstanceInfo> instances = recoveryCatalogProviderContext.query(new InstanceInfo(),
                filter, null, 0, 1024, FilterCriteria.CollectionCriteria.BASEANDVERSION.name());
       
        if (instances.size() == 0) {
            instances = recoveryCatalogProviderContext.query(new InstanceInfo(),
                    filter, null, 0, 1024, FilterCriteria.CollectionCriteria.VERSIONONLY.name());
        }
        
        final Map<String, List<DatabaseFolderInfo>> folders = getDbFoldersForInstances(instIds);
        for (InstanceInfo inst : instances) {
            inst.setFolders(folders.getOrDefault(inst.getPrimaryKey(), new ArrayList<>()));
        }
        logger.info("SPP-12845 Helper retrieved [" +  instances.size()+ "]");
        return instances;
       
    }
    
    public List<StorageCatalogSnapshot> getSnapshotsForJobSession(Long sessionId, String subPolicyTypeString, List<Long> failedSessions) {
        // As in getDbInfoForJobSession, a null sessionId yields the filter "[]", and the query
        // then runs without a session restriction.
        List<Object> filter = new ArrayList<>();
        List<StorageCatalogSnapshot> deletedCatalogSnapshots = new ArrayList<>();
        if (sessionId != null) {
            Map<String, Object> obj = new HashMap<>();
            obj.put("property", "\"sessionId\"");
            obj.put("value", sessionId);
            obj.put("op", "\"=\"");
            filter.add(obj);
        }
        
        List<StorageCatalogSnapshot> catalogSnapshots = recoveryCatalogProviderContext
                .query(new StorageCatalogSnapshot(), filter.toString(), null, 0, Integer.MAX_VALUE,
                        FilterCriteria.CollectionCriteria.VERSIONONLY.name());
        
        HashSet<String> uniqueSnapshots = new HashSet<>();
        if (catalogSnapshots == null || catalogSnapshots.isEmpty()) {
            logger.info("No catalog Snapshot found for sessionId "+ sessionId + " will be expired");
            // The session is added to the caller's list only when the catalog holds no snapshot
            // for it at all, not when snapshots exist but none match the sub-policy type. The
            // caller's list must therefore be mutable.
            failedSessions.add(sessionId);
            return deletedCatalogSnapshots;
        }
        for(StorageCatalogSnapshot snapshot : catalogSnapshots) {
            // Snapshots without protection info are skipped. This lets callers such as
            // getExpiredSnapshots read getProtectionInfo() on every returned snapshot without a
            // null check.
            if (snapshot.getProtectionInfo() != null) {
                snapshot.getProtectionInfo().getSubPolicyName();
                String subPolicyType = getSubPolicyType(snapshot);
                // The sub-policy test is a substring match, so any type containing the given text
                // is accepted, not only an exact match.
                if (subPolicyType != null &&  subPolicyType.contains(subPolicyTypeString)) {
                    logger.info("Snapshot to be deleted for session ::: " + sessionId.toString() + "snaphot " + snapshot.getName() +"Subpolicy Type :::: " + subPolicyType );
                    // The same primary key can come back more than once from the version
                    // collection, so only its first occurrence is kept.
                    if (uniqueSnapshots.add(snapshot.getPrimaryKey())) {
                        deletedCatalogSnapshots.add(snapshot);
                    }
                }
            } 
        }
        logger.info("Number of snapshots for the job Session to be deleted :::: " + deletedCatalogSnapshots.size() );
        return deletedCatalogSnapshots;
    }

    public List<StorageCatalogSnapshot> getAllSnapshotsForJobSession(Long sessionId) {
        HashSet<String> uniqueSnapshots = new HashSet<>();
        List<Object> filter = new ArrayList<>();
        if (sessionId != null) {
            Map<String, Object> obj = new HashMap<>();
            obj.put("property", "\"sessionId\"");
            obj.put("value", sessionId);
            obj.put("op", "\"=\"");
            filter.add(obj);
        }

        // Caps the lookup at 20 * 1024 = 20480 snapshots per session.
        List<StorageCatalogSnapshot> catalogSnapshots = recoveryCatalogProviderContext
                .query(new StorageCatalogSnapshot(), filter.toString(), null, 0, 20 * 1024,
                        FilterCriteria.CollectionCriteria.VERSIONONLY.name());
        if (catalogSnapshots == null || catalogSnapshots.isEmpty()) {
            return Collections.emptyList();
        }

        // The primary-key dedup keeps the first copy of each snapshot, as in
        // getAllStorageCatalogSnapshotForJob.
        catalogSnapshots = catalogSnapshots.stream()
            .filter(s -> s != null)
            .filter(s -> uniqueSnapshots.add(s.getPrimaryKey()))
            .collect(Collectors.toList());
        return catalogSnapshots;
    }

}
