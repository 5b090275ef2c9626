package com.melrotra.dp.xsb.serviceprovider.protection.common;
import com.catalogic.ecx.serviceprovider.common.storage.StorageServer;
import com.catalogic.ecx.serviceprovider.common.storage.StorageSnapshot;
import com.catalogic.ecx.serviceprovider.common.storage.catalog.StorageCatalogReplication;
import com.catalogic.ecx.serviceprovider.common.storage.catalog.StorageCatalogSnapshot;
import com.catalogic.ecx.serviceprovider.common.storage.catalog.StorageCatalogVolume;
import com.catalogic.ecx.serviceprovider.common.storage.exception.StorageConnectionException;
import com.catalogic.ecx.serviceprovider.common.storage.exception.StorageException;
import com.catalogic.ecx.serviceprovider.common.storage.exception.StorageNotFoundException;
import com.catalogic.ecx.serviceprovider.common.storage.exception.StorageSnapshotDeleteClonePresentException;
import com.catalogic.ecx.serviceprovider.common.storage.exception.StorageSnapshotDeleteReplicationActiveException;
import com.catalogic.ecx.serviceprovider.common.storage.exception.StorageSnapshotLockedException;
import com.catalogic.ecx.serviceprovider.common.storage.exception.StorageSnapshotPendingException;
import com.catalogic.ecx.serviceprovider.common.storage.exception.StorageVolumeDestroyException;
import com.catalogic.ecx.serviceprovider.helper.application.type.DatabaseInfo;
import com.melrotra.dp.xsb.catalog.catalogmanager.FilterCriteria;
import com.melrotra.dp.xsb.catalog.catalogprovider.CatalogFactory;
import com.melrotra.dp.xsb.commons.LogUtil;
import com.melrotra.dp.xsb.commons.context.EnumMessageSource;
import com.melrotra.dp.xsb.job.JobsessionContext;
import com.melrotra.dp.xsb.job.TaskContext;
import com.melrotra.dp.xsb.persistence.dao.BlobDAO;
import com.melrotra.dp.xsb.persistence.dao.NotificationDAO;
import com.melrotra.dp.xsb.persistence.dto.AlertDTO;
import com.melrotra.dp.xsb.persistence.dto.DTOProviderBase;
import com.melrotra.dp.xsb.persistence.dto.ProtectionInfo;
import com.melrotra.dp.xsb.serviceprovider.commons.policy.ApiFilterUtils;
import com.melrotra.dp.xsb.serviceprovider.commons.policy.AppCatalogProviderContext;
import com.melrotra.dp.xsb.serviceprovider.commons.policy.Policies;
import com.melrotra.dp.xsb.serviceprovider.commons.policy.ProtectionCatalogProviderContext;
import com.melrotra.dp.xsb.serviceprovider.commons.type.BackupMetaData;
import com.melrotra.dp.xsb.serviceprovider.protection.common.messages.LogMessages;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.stream.Collectors;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.context.annotation.Scope;
import org.springframework.stereotype.Component;

/**
 * Prototype scope gives every cleanup run its own instance, so per-run state such as policy,
 * taskContext, cleanupFailed and the clone error map is not shared between runs, though worker
 * threads within one run do share it.
 */
@Component("protectionCleanupImpl")
@Scope("prototype")
public class ProtectionCleanupImpl implements ProtectionCleanup{

	private static final Logger logger = LoggerFactory.getLogger(ProtectionCleanupImpl.class);
	private TaskContext taskContext;
	private Policies.Policy policy;
	private ProtectionCatalogProviderContext recoveryCatalogProviderContext;
	private AppCatalogProviderContext appCatalogProviderContext;
	private boolean cleanupFailed;
	private HashMap<String, String> snapshotToCloneErrorMsgMap;

	@Autowired
	private EnumMessageSource messageSource;
	@Autowired
	private CatalogFactory catalogFactory;
	@Autowired
	private BlobDAO blobDAO;
	@Autowired
	private NotificationDAO notificationDAO;
	
	private CatalogCondense catCondense = new CatalogCondense();
	private int mainteanceThreadCount = 5;
	
	
	
	/**
	 * With a null sessionId only the flags = 0 filter applies, so volumes from every session are
	 * queried. A null or empty query result yields a new empty list, never null.
	 */
	public List<StorageCatalogVolume> getAllVolumesForJobSession(Long sessionId, HashSet<String> uniqueVolSet) {
		List<StorageCatalogVolume> catalogVolumes = null;

		List<Object> filter = new ArrayList<>();
		if (sessionId != null) {
			Map<String, Object> obj = new HashMap<>();
			// Property names and operators carry literal quotes because the filter list is sent as
			// its toString() text, not as JSON.
			obj.put("property", "\"sessionId\"");
			obj.put("value", sessionId);
			obj.put("op", "\"=\"");
			filter.add(obj);
		}
		Map<String, Object> obj1 = new HashMap<>();
		obj1.put("property", "\"flags\"");
		obj1.put("value", 0);
		obj1.put("op", "\"=\"");
		filter.add(obj1);
		catalogVolumes = recoveryCatalogProviderContext.query(new StorageCatalogVolume(), filter.toString(), null, 0,
				Integer.MAX_VALUE, FilterCriteria.CollectionCriteria.BASEANDVERSION.name());
		
		if (catalogVolumes != null && !catalogVolumes.isEmpty()) {
				catalogVolumes = catalogVolumes.stream()
						.filter(v -> v != null)
						.filter(v ->	uniqueVolSet.add(v.getPrimaryKey())  )
						.collect(Collectors.toList());
			logger.info("unique catalog volumes size " + catalogVolumes.size() + " for sessionId " + sessionId + " policy " + policy.getName());
			return catalogVolumes;
		
		}
		return new ArrayList<>();
	}
	
	private List<BackupMetaData> getBackupMetadatasForDatabase(DatabaseInfo db, List<Long> deletedSessions) {
		List<ApiFilterUtils.FilterSpec> filter = ApiFilterUtils.getFilterSpec("databseId", "=", db.getPrimaryKey());
        filter = ApiFilterUtils.addFilterSpec(filter, "sessionId", "IN", deletedSessions);
		// Each query returns at most 1024 rows; when the base-and-version lookup finds nothing,
		// the same filter is retried against versions only.
		List<BackupMetaData> metadatas = recoveryCatalogProviderContext.query(new BackupMetaData(),
				ApiFilterUtils.getFilterString(filter), null, 0, 1024, FilterCriteria.CollectionCriteria.BASEANDVERSION.name());
		if(metadatas.size() == 0) {
			metadatas = recoveryCatalogProviderContext.query(new BackupMetaData(),
					ApiFilterUtils.getFilterString(filter), null, 0, 1024, FilterCriteria.CollectionCriteria.VERSIONONLY.name());
		}
		return metadatas;
	}

	public void condenseHypervisorPolicyForSessions(List<StorageServer> servers, Long[] deletedJobSessions,
			List<Long> allExpiryTimeReachedSessions, String subPolicyType, boolean deleteByCatalogManager,
			RetentionInfo retentionInfo, boolean doesAllSessionQualifyExipration, Set<String> orphanSnapshots) {
		StorageServer server = null;
		List<StorageCatalogSnapshot> storageCatalogSnapshots = null;
		
		// Offload snapshots for the deleted sessions are condensed only for the "SP" sub-policy,
		// and before any storage snapshot is removed.
		if (subPolicyType.equals("SP"))
			catCondense.condenseOffloadSnapshots(deletedJobSessions);
	
			List<Long> failedSessions = new ArrayList<>();
			Map<StorageControllerInfo, Set<StorageCatalogSnapshot>> categorizedSnapshots = getExpiredSnapshots(
					deletedJobSessions, subPolicyType, failedSessions);
      
		if (categorizedSnapshots == null || categorizedSnapshots.entrySet() == null
				|| categorizedSnapshots.isEmpty()) {
			return;
		}
        
		for (Map.Entry<StorageControllerInfo, Set<StorageCatalogSnapshot>> storageSnapshotInfo : categorizedSnapshots.entrySet()) {
			StorageCatalogSnapshot youngestCatalogSnapshot = null;
			try {
				try {
					// A controller that cannot be found or reached is skipped; the remaining
					// controllers are still processed and cleanupFailed is left unchanged.
					server = getStorageServer(servers, storageSnapshotInfo.getKey());
				} catch (StorageNotFoundException sne) {
					logger.info("Storage not found " + sne);
					continue;
				} catch (StorageConnectionException sce) {
					logger.info("No Storage server found " + sce);
					continue;
				}

				if (server == null) {
					logger.info("Server is null " + storageSnapshotInfo.getKey());
					continue;
				}

				// Sorting by session id ascending puts the snapshot from the latest session last.
				// It is taken out of the list so it can be handled separately from the parallel
				// batch.
				storageCatalogSnapshots = storageSnapshotInfo.getValue().stream()
						.sorted(Comparator.comparing(DTOProviderBase::getSessionId)).collect(Collectors.toList());
				if (storageCatalogSnapshots != null && storageCatalogSnapshots.size() >= 1) {
					youngestCatalogSnapshot = storageCatalogSnapshots.get(storageCatalogSnapshots.size() - 1);
					storageCatalogSnapshots.remove(youngestCatalogSnapshot);
				}
				processRemoveSnapshots(server, storageCatalogSnapshots, youngestCatalogSnapshot, deleteByCatalogManager, doesAllSessionQualifyExipration, orphanSnapshots);
			} catch (StorageNotFoundException enf) {
			} catch (StorageException e) {
				logger.info("Unable to get storage server " + e);
				LogUtil.jobLog(logger, LogUtil.LogType.ERROR, null, LogMessages.UNABLE_GET_STORAGE_SERVER.toString(),
						new Object[] { e.getMessage() });
				cleanupFailed = true;
			}
		}
	}

	private void processRemoveSnapshots(StorageServer server, List<StorageCatalogSnapshot> storageCatalogSnapshots,
			StorageCatalogSnapshot youngestCatalogSnapshot, boolean deleteByCatalogManager, boolean doesAllSessionQualifyExipration, Set<String> orphanSnapshots) {
		
		//process the youngest snapshot first, the rest in parallel
		 processRemoveStorageSnapshot(server, youngestCatalogSnapshot, deleteByCatalogManager, doesAllSessionQualifyExipration, orphanSnapshots);
		
		// A new pool of mainteanceThreadCount threads (5) is built for each controller and always
		// shut down before this method returns.
		ExecutorService concurrentPool = Executors.newFixedThreadPool(mainteanceThreadCount);	
	
		storageCatalogSnapshots.stream()
		.filter(s -> s!=null)
		.forEach(s -> {
			concurrentPool.submit(() -> {
				try {
					processRemoveStorageSnapshot(server, s, deleteByCatalogManager, doesAllSessionQualifyExipration, orphanSnapshots);	
				} catch (Exception e) {
					logger.warn("Error deleting snapshot " + s.getName() + " for policy " + policy.getName());
					logger.info("reason :: " + e);
				}
			});
			// Submissions are spaced by a short sleep, so 100 snapshots add about 200 ms before
			// the last task is queued.
			progressionApproach();
			});
		
		shutDownThreadPool(concurrentPool);
		logger.info("volume parallel cleanup process complete for " + policy.getName());
		
	}
	/**
	 * Runs at the start of every snapshot, including on pool threads, so each thread sets the job
	 * markers itself. Any identifier that is absent is passed as null.
	 */
	private void setJobsessionMarkers(){
        String jobsessionId = null;
        String taskId = null;
        String policyId = null;
        String jobId = null;
        TaskContext tc = taskContext;
		if (tc != null) {
            if (tc.getSessionId() != null)
                jobsessionId = (tc.getSessionId()).toString();
            if (tc.getTaskId() != null)
                taskId = (tc.getTaskId()).toString();
            JobsessionContext sc = tc.getJobsessionContext();
            if (sc != null) {
                                if (sc.getPolicySnapshot() != null && sc.getPolicySnapshot().getId() != null)
                    policyId = (sc.getPolicySnapshot().getId()).toString();
                if (sc.getJobId() != null)
                    jobId = sc.getJobId();
            }
            LogUtil.setJobMarkers(jobsessionId, taskId, policyId, jobId);
		}
	}
	
	private void progressionApproach(){
		try {
			// Sleeps 2 ms; an interrupt or other exception is ignored.
			Thread.sleep(2*1L);	
		} catch (Exception e) {
		}		
	}
	
	private void shutDownThreadPool(ExecutorService concurrentPool){
		concurrentPool.shutdown();
		// Polls every 15 seconds until all submitted tasks end, so the caller can wait up to 15
		// seconds after the last task finishes. Interrupts are swallowed and polling continues.
		while (!concurrentPool.isTerminated()) {
			try {
				Thread.sleep(1000 * 15L);
			} catch (InterruptedException e) {
			}
		}
	}
	
	private void processRemoveStorageSnapshot(StorageServer server, StorageCatalogSnapshot storageCatalogSnapshot,
			boolean deleteByCatalogManager, boolean doesAllSessionQualifyExipration, Set<String> orphanSnapshots) {
     
		setJobsessionMarkers();
		
		// Checked before any storage or catalog change, so a cancelled job leaves this snapshot
		// untouched.
		if (isCancelled(taskContext))
			return;
		
		Long startTime = System.currentTimeMillis();
		logger.info("Processing a snapshot ::::: " + storageCatalogSnapshot.getName() + " start");
		String msg = null;
		StorageVolumeSnapshot storageVolumeSnapshot = null;
		try {
			storageVolumeSnapshot = getStorageSnapshot(server, storageCatalogSnapshot);
			if (storageVolumeSnapshot != null && storageVolumeSnapshot.getSnapshot() != null) {
				StorageSnapshot storageSnapshot = storageVolumeSnapshot.getSnapshot();

				ProtectionInfo protectionInfo = storageCatalogSnapshot.getProtectionInfo();
				String backupDocumentKey = protectionInfo.getBackupDocumentKey();
				// The backup document blob is deleted whenever the snapshot exists on storage,
				// even when deleteByCatalogManager is false. A non-numeric key throws
				// NumberFormatException, which none of the storage handlers here catch.
				if (backupDocumentKey != null && !backupDocumentKey.trim().isEmpty()) {
					blobDAO.delete(Long.parseLong(backupDocumentKey));
				}

				if (deleteByCatalogManager)
					logger.info(
							"Expiring retention snapshot " + storageSnapshot.getName() + " using catalog manager");
				// Without catalog-manager deletion an existing snapshot is not destroyed and its
				// catalog entry is kept.
				if (deleteByCatalogManager) {
					LogUtil.jobLog(logger, LogUtil.LogType.INFO, null,
							LogMessages.EXPIRING_RETENTION_SNAPSHOT_STORAGE_CONTROLLER_POLICY.toString(),
							new Object[] { storageSnapshot.getName(), server.getName(), policy.getName() });

					// The snapshot is destroyed on storage before the summary and catalog are
					// updated, so a failed destroy leaves the catalog unchanged.
					storageSnapshot.destroy();
					
					updateMaintenanceSummary (storageCatalogSnapshot.getSessionId(),
							 				storageSnapshot.getKey(), storageSnapshot.getName(),
							 				null, null, false);
					
					try {
						checkAndDeleteVolume(server, storageCatalogSnapshot, false, doesAllSessionQualifyExipration, orphanSnapshots);
						catCondense.condenseStorageSnapshot(storageCatalogSnapshot, recoveryCatalogProviderContext,
								appCatalogProviderContext, true, taskContext, catalogFactory, messageSource);
					
					} catch (StorageSnapshotPendingException sspe) {
						LogUtil.jobLog(logger, LogUtil.LogType.INFO, null,
								LogMessages.SNAPSHOT_LOGICALLY_DELETED_POLICY.toString(),
								new Object[] { storageCatalogSnapshot.getName(), policy.getName() });
						updateCatalogSetLogicallyDeleted(storageCatalogSnapshot.getPrimaryKey());
					} catch (StorageVolumeDestroyException ste) {
						catCondense.condenseStorageSnapshot(storageCatalogSnapshot, recoveryCatalogProviderContext,
								appCatalogProviderContext, true, taskContext, catalogFactory, messageSource);
					}
					expireJobSessionFromCatalog(storageCatalogSnapshot.getSessionId());
				}
			} else {
				// If the snapshot is no longer on storage, only the volume check and catalog
				// cleanup run.
				try {
					checkAndDeleteVolume(server, storageCatalogSnapshot, false, doesAllSessionQualifyExipration, orphanSnapshots);
					catCondense.condenseStorageSnapshot(storageCatalogSnapshot, recoveryCatalogProviderContext,
							appCatalogProviderContext, true, taskContext, catalogFactory, messageSource);
					expireJobSessionFromCatalog(storageCatalogSnapshot.getSessionId());
				} catch (StorageVolumeDestroyException ste) {
					catCondense.condenseStorageSnapshot(storageCatalogSnapshot, recoveryCatalogProviderContext,
							appCatalogProviderContext, true, taskContext, catalogFactory, messageSource);
				}
			}
		} catch (StorageSnapshotDeleteClonePresentException sspe) {
			
			// Recorded as a failed removal; the entry keyed by the catalog primary key holds
			// "server : snapshot" for later clone error reporting.
			updateMaintenanceSummary (storageCatalogSnapshot.getSessionId(),
									 storageCatalogSnapshot.getPrimaryKey(), storageCatalogSnapshot.getName(),
									 null, null, true);
			
			logger.info("Unable to delete snapshot " + storageCatalogSnapshot.getName()
					+ " as clones are present on it" + sspe.getMessage());
			String serverSnapshotName = server.getName() + " : " + storageCatalogSnapshot.getName();
			snapshotToCloneErrorMsgMap.put(storageCatalogSnapshot.getPrimaryKey(), serverSnapshotName);
			
			
		} catch (StorageSnapshotLockedException sspe) {
			AlertDTO alert = null;
			String messageName = null;
			String messageOffloadType = "";
			// Cloud or archive offload snapshots raise the offload alert with their partner type;
			// all others raise the replication alert with an empty type.
			if (isOffloadTypeCloudOrArchive(storageCatalogSnapshot)) {
				messageName = "ALERT_OFFLOAD_STORAGE_SNAPSHOT_LOCKED_EXCEPTION";
				messageOffloadType = storageCatalogSnapshot.getOffloadPartnerType();
			} else {
				messageName = "ALERT_REPLICATION_STORAGE_SNAPSHOT_LOCKED_EXCEPTION";
			}
			Object paramList[] = new Object[] { sspe.getMessage(), messageOffloadType, policy.getName() };
			msg = LogUtil.getLogMessage(null, messageName, paramList);
			alert = getAlertDTO(taskContext.getSessionId(), messageName, paramList);
			notificationDAO.addAlert(alert);
			LogUtil.jobLog(logger, LogUtil.LogType.WARN, null,
					LogMessages.DELETING_STORAGE_SNAPSHOT_POLICY_EXCEPTION.toString(), new Object[] { msg });
			
			//removing relationship if volume has still locked
			checkAndRemoveRelationship(storageVolumeSnapshot, storageCatalogSnapshot, recoveryCatalogProviderContext,
					appCatalogProviderContext, true, taskContext, catalogFactory, messageSource);
		} catch (StorageSnapshotPendingException sspe) {
			LogUtil.jobLog(logger, LogUtil.LogType.INFO, null, LogMessages.SNAPSHOT_LOGICALLY_DELETED_POLICY.toString(),
					new Object[] { storageCatalogSnapshot.getName(), policy.getName() });
			// A pending delete is marked as logically deleted in the catalog instead of being
			// removed.
			updateCatalogSetLogicallyDeleted(storageCatalogSnapshot.getPrimaryKey());
		}  catch (StorageSnapshotDeleteReplicationActiveException sre) {
			// Snapshots in an active replication are skipped without setting cleanupFailed.
			logger.info("Will not delete snapshot " + storageCatalogSnapshot.getName()
					+ " part of active replication" + sre.getMessage() + " for policy " + policy.getName());
		}catch (StorageException se) {
			logger.info("error occured while condense policy by sessions ::: " + se);
			LogUtil.jobLog(logger, LogUtil.LogType.WARN, null, LogMessages.DELETING_STORAGE_SNAPSHOT_POLICY.toString(),
					new Object[] { policy.getName(), se.getMessage() });
			// Only otherwise unhandled storage errors mark the whole cleanup as failed.
			this.cleanupFailed = true;
		} 
		Long endTime = System.currentTimeMillis();
		logger.info("Processing a snapshot ::::: " + storageCatalogSnapshot.getName() + " end " + (endTime - startTime)
				+ " ms");
	}
	
	/**
	 * Removes the replication that holds a locked snapshot, then destroys the snapshot and
	 * condenses its catalog entry. Any exception is logged and recorded as a failed removal in the
	 * maintenance summary instead of being thrown.
	 */
	public void checkAndRemoveRelationship(StorageVolumeSnapshot storageVolumeSnapshot,
			StorageCatalogSnapshot storageCatalogSnapshot, ProtectionCatalogProviderContext catalogContext,
			AppCatalogProviderContext applicationCatalogProvider, boolean keepIncrementalMetadata,
			TaskContext taskContext, CatalogFactory catalogFactory, EnumMessageSource messageSource) {

		// Without a volume handle nothing is changed; the lock is left for a later run.
		if (storageVolumeSnapshot == null || storageVolumeSnapshot.getVolume() == null) {
			logger.info("unavailable volume handle , trye next time to remove volume lock ");
			return;
		}
		try {
			StorageCatalogReplication catalogReplication = getStorageReplicationsForVolume(storageVolumeSnapshot);

			List<StorageCatalogSnapshot> catalogSnapOnTargetVol = getAllStorageCatalogSnapshotForVolume(
					storageVolumeSnapshot);
			boolean isRelationshipRemoved = false;

			if (catalogReplication == null && catalogSnapOnTargetVol.size() <= 1) {
				if (!doesSourceVolumeHasSnapshotsPresent(catalogReplication)) {
					logger.info("Source volume " + catalogReplication.getSourceObjectId()
							+ " has no snapshot and target volume has 1 last snapshot removing relationship");
					storageVolumeSnapshot.getVolume()
							.destroyAllReplicationOnVolume(storageVolumeSnapshot.getVolume().getOffloadPartnerType());
					isRelationshipRemoved = true;
				}
			} else if (catalogReplication != null && !isSourceVolumePresentInCatalog(catalogReplication)) {
				logger.info("Source volume " + catalogReplication.getSourceObjectId()
						+ " has not present and target volume has 1 last snapshot removing relationship");
				storageVolumeSnapshot.getVolume()
						.destroyAllReplicationOnVolume(storageVolumeSnapshot.getVolume().getOffloadPartnerType());
				storageVolumeSnapshot.getSnapshot().destroy();
				
				updateMaintenanceSummary (storageCatalogSnapshot.getSessionId(),
						 				  storageVolumeSnapshot.getSnapshot().getKey(), storageVolumeSnapshot.getSnapshot().getName(),
						 				  null, null, false);
				isRelationshipRemoved = true;
			} else if (catalogReplication != null && !doesSourceVolumeHasSnapshotsPresent(catalogReplication)) {
				logger.info("Source volume " + catalogReplication.getSourceObjectId()
						+ " has no snapshot and target volume has 1 last snapshot removing relationship");
				storageVolumeSnapshot.getVolume().destroyStorageReplicationOnVolume(catalogReplication.getReplicationId(),catalogReplication.getReplicationType());
				storageVolumeSnapshot.getSnapshot().destroy();
				updateMaintenanceSummary (storageCatalogSnapshot.getSessionId(),
										  storageVolumeSnapshot.getSnapshot().getKey(), storageVolumeSnapshot.getSnapshot().getName(),
										  null, null, false);
				isRelationshipRemoved = true;
			}
			if (isRelationshipRemoved) {
				storageVolumeSnapshot.getSnapshot().destroy();
				updateMaintenanceSummary(storageCatalogSnapshot.getSessionId(),
										storageVolumeSnapshot.getSnapshot().getKey(), storageVolumeSnapshot.getSnapshot().getName(),
										null, null, false);
				
				// Catalog condense and session expiry follow only once the relationship was
				// removed, so a locked snapshot keeps its catalog entry otherwise.
				catCondense.condenseStorageSnapshot(storageCatalogSnapshot, recoveryCatalogProviderContext,
						appCatalogProviderContext, true, taskContext, catalogFactory,
						messageSource);
				expireJobSessionFromCatalog(storageCatalogSnapshot.getSessionId());
			}

		} catch (Exception sspe) {
			logger.info("unable to remove locked relationship on volume " + storageVolumeSnapshot.getVolume().getName()
					+ " on storage " + storageVolumeSnapshot.getVolume().getStorageName() + " policy "
					+ policy.getName());
			updateMaintenanceSummary (storageCatalogSnapshot.getSessionId(),
									  storageVolumeSnapshot.getSnapshot().getKey(), storageVolumeSnapshot.getSnapshot().getName(),
									  null, null, true);
		} 

	}
	
}
