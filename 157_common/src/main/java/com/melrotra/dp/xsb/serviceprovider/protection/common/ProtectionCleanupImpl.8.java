package com.melrotra.dp.xsb.serviceprovider.protection.common;
import com.catalogic.ecx.serviceprovider.common.hypervisor.catalog.HypervisorClusterDTO;
import com.catalogic.ecx.serviceprovider.common.hypervisor.catalog.HypervisorFolderDTO;
import com.catalogic.ecx.serviceprovider.common.hypervisor.catalog.HypervisorHostDTO;
import com.catalogic.ecx.serviceprovider.common.hypervisor.catalog.HypervisorManagementServerDTO;
import com.catalogic.ecx.serviceprovider.common.hypervisor.catalog.HypervisorNetworkDTO;
import com.catalogic.ecx.serviceprovider.common.hypervisor.catalog.HypervisorScsiDiskDTO;
import com.catalogic.ecx.serviceprovider.common.hypervisor.catalog.HypervisorVirtualDatacenterDTO;
import com.catalogic.ecx.serviceprovider.common.hypervisor.catalog.HypervisorVirtualDiskDTO;
import com.catalogic.ecx.serviceprovider.common.hypervisor.catalog.HypervisorVirtualMachineConfigInfoDTO;
import com.catalogic.ecx.serviceprovider.common.hypervisor.catalog.HypervisorVirtualMachineDTO;
import com.catalogic.ecx.serviceprovider.common.hypervisor.catalog.HypervisorVirtualMachineGroupDTO;
import com.catalogic.ecx.serviceprovider.common.hypervisor.catalog.HypervisorVirtualMachineSnapshotDTO;
import com.catalogic.ecx.serviceprovider.common.hypervisor.catalog.HypervisorVirtualNicDTO;
import com.catalogic.ecx.serviceprovider.common.hypervisor.catalog.HypervisorVolumeDTO;
import com.catalogic.ecx.serviceprovider.common.storage.StorageServer;
import com.catalogic.ecx.serviceprovider.common.storage.catalog.StorageCatalogConsistencyGroup;
import com.catalogic.ecx.serviceprovider.common.storage.catalog.StorageCatalogServer;
import com.catalogic.ecx.serviceprovider.common.storage.catalog.StorageCatalogStorage;
import com.catalogic.ecx.serviceprovider.common.storage.exception.StorageConnectionException;
import com.catalogic.ecx.serviceprovider.common.storage.exception.StorageNotFoundException;
import com.catalogic.ecx.serviceprovider.helper.application.cal.ApplicationProtectionHelper;
import com.catalogic.ecx.serviceprovider.helper.application.cal.ApplicationUtils;
import com.catalogic.ecx.serviceprovider.helper.application.cal.DatabaseInputInfo;
import com.catalogic.ecx.serviceprovider.helper.application.cal.DeleteSnapshotInput;
import com.catalogic.ecx.serviceprovider.helper.application.cal.DeleteSnapshotOutput;
import com.catalogic.ecx.serviceprovider.helper.application.cal.InstanceInputInfo;
import com.catalogic.ecx.serviceprovider.helper.application.cal.Utils;
import com.catalogic.ecx.serviceprovider.helper.application.type.AppServer;
import com.catalogic.ecx.serviceprovider.helper.application.type.AppServerInfo;
import com.catalogic.ecx.serviceprovider.helper.application.type.AppServerVmInfo;
import com.catalogic.ecx.serviceprovider.helper.application.type.DatabaseFolderInfo;
import com.catalogic.ecx.serviceprovider.helper.application.type.DatabaseGroupInfo;
import com.catalogic.ecx.serviceprovider.helper.application.type.DatabaseInfo;
import com.catalogic.ecx.serviceprovider.helper.application.type.DatabaseLabelInfo;
import com.catalogic.ecx.serviceprovider.helper.application.type.DisksInfo;
import com.catalogic.ecx.serviceprovider.helper.application.type.InstanceInfo;
import com.catalogic.ecx.serviceprovider.helper.application.type.JobInfo;
import com.catalogic.ecx.serviceprovider.helper.application.type.VolumeInfo;
import com.catalogic.ecx.serviceprovider.helper.application.type.VssBackupDocMetadata;
import com.catalogic.ecx.serviceprovider.helper.application.type.VssWriterDocMetadata;
import com.melrotra.dp.xsb.commons.LogUtil;
import com.melrotra.dp.xsb.job.TaskContext;
import com.melrotra.dp.xsb.persistence.dto.DTOBase;
import com.melrotra.dp.xsb.persistence.dto.ProtectionInfo;
import com.melrotra.dp.xsb.serviceprovider.commons.policy.Policies;
import com.melrotra.dp.xsb.serviceprovider.commons.policy.ProtectionCatalogProviderContext;
import com.melrotra.dp.xsb.serviceprovider.commons.type.BackupMetaData;
import com.melrotra.dp.xsb.serviceprovider.helper.vmware.type.RecoveryPoint;
import com.melrotra.dp.xsb.serviceprovider.helper.vmware.type.VsphereDatacenter;
import com.melrotra.dp.xsb.serviceprovider.helper.vmware.type.VsphereDatastore;
import com.melrotra.dp.xsb.serviceprovider.helper.vmware.type.VsphereFolder;
import com.melrotra.dp.xsb.serviceprovider.helper.vmware.type.VsphereNetwork;
import com.melrotra.dp.xsb.serviceprovider.helper.vmware.type.VsphereNodeInfo;
import com.melrotra.dp.xsb.serviceprovider.helper.vmware.type.VsphereVDisk;
import com.melrotra.dp.xsb.serviceprovider.helper.vmware.type.VsphereVM;
import com.melrotra.dp.xsb.serviceprovider.helper.vmware.type.VsphereVNIC;
import com.melrotra.dp.xsb.serviceprovider.helper.vmware.type.VsphereVapp;
import com.melrotra.dp.xsb.serviceprovider.helper.vmware.type.VsphereVsnapShot;
import com.melrotra.dp.xsb.serviceprovider.protection.common.messages.LogMessages;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.Set;
import java.util.function.Function;
import java.util.stream.Collectors;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.context.annotation.Scope;
import org.springframework.stereotype.Component;

/**
 * Prototype scope gives each caller its own instance, so the task context, policy and catalog
 * context fields never leak between jobs.
 */
@Component("protectionCleanupImpl")
@Scope("prototype")
public class ProtectionCleanupImpl implements ProtectionCleanup {
	
    private static final Logger logger = LoggerFactory.getLogger(ProtectionCleanupImpl.class);
    private TaskContext taskContext;
    private Policies.Policy policy;
    private ProtectionCatalogProviderContext recoveryCatalogProviderContext;

    @Autowired
    ApplicationUtils applicationUtils;

    @Autowired
    private JobStorageServerLoader jobStorageServerLoader;

    @Autowired
    private ApplicationProtectionHelper applicationProtectionHelper;

    private CatalogCondense catCondense = new CatalogCondense();
	
	@Override
	public void condenseExpiredApplicationSnapshots(Long[] deletedJobSessions, String subPolicyType) {
		if (isCancelled(taskContext)) {
			return;
		}
		// deletedJobSessions must not be null, since Arrays.asList rejects a null array.
		List<Long> deletedSessions = Arrays.asList(deletedJobSessions);
        List<String> sessions = deletedSessions.stream().map(session -> session.toString()).collect(Collectors.toList());
        logger.info("Application snapshot cleanup deletedSessions ["  + String.join(", ", sessions) + "]");
        Collection<DatabaseInfo> dbInfos = deletedSessions.stream()
                .flatMap(id -> getDbInfoForJobSession(id, subPolicyType).stream())
                .collect(Collectors.toList());
        // With nothing to delete, the method returns before the cleanup start and end job messages
        // are logged.
        if (dbInfos.size() <= 0) {
        	logger.info("No snapshots to delete for policy [" + policy.getName() + "]");
        	return;
        }
        // One entry per database primary key is kept, the first one met. dbInfos still holds one
        // entry per session, for example three sessions of the same database, and the later steps
        // that must see every session use it.
        Collection<DatabaseInfo> condensedDbInfos = new ArrayList<DatabaseInfo>();
        Set<String> primaryKeys = new HashSet<>();
        for (DatabaseInfo db : dbInfos) {
        	if (!primaryKeys.contains(db.getPrimaryKey())){
        		condensedDbInfos.add(db);
        		primaryKeys.add(db.getPrimaryKey());
        		logger.info("Application snapshot cleanup Database " + db.getPrimaryKey());
        	}
        }
        // Metadata is keyed by database primary key, then by session id. Collectors.toMap throws
        // IllegalStateException if one database has two metadata records for the same session.
        // That throw happens outside the per-server try, so the whole method fails.
        Map<String, Map<Long,BackupMetaData>> dbMetadatas = new HashMap<>();
        for (DatabaseInfo db : condensedDbInfos) {
        	dbMetadatas.put(
        		db.getPrimaryKey(),
				getBackupMetadatasForDatabase(
					db, deletedSessions)
				.stream()
				.collect(Collectors.toMap(m -> m.getSessionId(), Function.identity()))		
			);
        }
        LogUtil.jobLog(logger, LogUtil.LogType.INFO, null,
				LogMessages.APPLICATION_SNAPSHOT_CLEANUP_START.toString(),
				new Object[]{});
        // This is built from the full dbInfos, so a database expired in several sessions gets all
        // of its snapshots. Entries without agent snapshot info are dropped here.
        Map<String, List<ProtectionInfo.AgentSnapshotInfo>> dbAgentSnapshots = dbInfos.stream()
        		.filter(database -> database.getProtectionInfo().getAgentSnapshotInfo() != null)
        		.collect(Collectors.groupingBy(
		        		DTOBase::getPrimaryKey,
		        		Collectors.mapping((database) -> {
		        			ProtectionInfo.AgentSnapshotInfo snap = database.getProtectionInfo().getAgentSnapshotInfo();
		        			Map<Long,BackupMetaData> metadatas = dbMetadatas.getOrDefault(database.getPrimaryKey(), Collections.emptyMap());
		        			// A session with no metadata gets an empty BackupMetaData rather than
		        			// null.
		        			BackupMetaData md = metadatas.getOrDefault(database.getSessionId(), new BackupMetaData());
		        			// This sets metadata on the snapshot object held by the DatabaseInfo
		        			// itself, so the same object later sent to the server carries it.
		        			snap.setMetadata(md.getSnapshotBackupMetadata());
		        			return snap;
		        		}, Collectors.toList())));
        for (Map.Entry<String, List<ProtectionInfo.AgentSnapshotInfo>> dbSnapshot : dbAgentSnapshots.entrySet()) {
        	try {
				logger.info("Application snapshot cleanup DB ["+ dbSnapshot.getKey() + "] has ["+ dbSnapshot.getValue().size() + "] to delete");
        	}
        	catch (Exception e) {
        		logger.info("Application snapshot cleanup DB ["+ dbSnapshot.getKey() + "] failed to log snapshot count with exception " + e.getMessage());
        	}
        }
		// There is one input per distinct database, grouped by instance id. A database with no
		// agent snapshot info gets null snapshots, because getOrDefault returns the null default.
		Map<String, List<DatabaseInputInfo>> instDbInfos = condensedDbInfos.stream()
			.map(database -> {
				DatabaseInputInfo info = new DatabaseInputInfo(database.getName(), database.getPrimaryKey());
				info.setInstanceId(database.getInstancePk());
				info.setSnapshots(dbAgentSnapshots.getOrDefault(database.getPrimaryKey(), null));
				info.setSubType(database.getSubType());
				return info;
			})
			.collect(Collectors.groupingBy(DatabaseInputInfo::getInstanceId));
        List<InstanceInfo> instInfos = getDbInstanceFromDbInfos(dbInfos);
        instInfos.stream().forEach(inst -> logger.info("Application snapshot cleanup Instance " + inst.getId()));
        // Only the first AppServerVmInfo of each instance decides its server. An instance with an
        // empty list throws here, outside the per-server try. When several instances share a
        // server, the first is kept, so each server is called once.
        Map<String, AppServerVmInfo> appServers = instInfos.stream()
        		.map(inst -> (AppServerVmInfo) inst.getAppServerVmInfos().get(0))
        		.collect(Collectors.toMap(
        				AppServerVmInfo::getAppServerId,
        				Function.identity(),
        				(existing, replacement) -> existing));
        logger.info("Application snapshot cleanup removing snapshots from appservers [" + String.join(",", appServers.keySet()) + "]");
        // Catalog lookups and deletions below go through the recovery catalog context set here.
        catCondense.setCatalogProviderContext(recoveryCatalogProviderContext);
		for (Map.Entry<String, AppServerVmInfo> entry: appServers.entrySet()) {
			try {
				logger.info("Application snapshot cleanup start for ["+ entry.getKey() + "]");
				// The same first-entry rule as above assigns instances to this server. An instance
				// without databases of its own is still sent, with an empty list.
				List<InstanceInputInfo> serverInstances = instInfos.stream()
	        			.filter(inst -> Objects.equals(((AppServerVmInfo) inst.getAppServerVmInfos().get(0)).getAppServerId(), entry.getKey()))
	        			.map(inst -> {
	        				InstanceInputInfo inputInst = new InstanceInputInfo(
		        					inst.getApplicationType(),
		        					inst.getName(),
		        					inst.getPrimaryKey(),
		        					instDbInfos.getOrDefault(inst.getPrimaryKey(), new ArrayList<DatabaseInputInfo>())
	        					);
	        				if (inst.getFolders() != null) {
	        					ArrayList<InstanceInputInfo.RelatedFolder> relatedFolders = new ArrayList<>();
	        					inst.getFolders().forEach(folder -> {
	        						InstanceInputInfo.RelatedFolder relatedFolder = new InstanceInputInfo.RelatedFolder();
	        						relatedFolder.setName(folder.getName());
	        						relatedFolder.setSubType(folder.getSubType());
	        						relatedFolder.setPrimaryKey(folder.getPrimaryKey());
	        						relatedFolder.setDiscoveryMetadata(folder.getMetadata());
	        						relatedFolders.add(relatedFolder);
	        					});
	        					inputInst.setRelatedFolders(relatedFolders);
	        				}
	        				return inputInst;
	        			})
	        			.collect(Collectors.toList());
	        		List<String> snapshotsToDelete = serverInstances.stream()
	        			.flatMap(inst -> inst.getDatabases().stream())
	        			.map(database -> database.getPrimaryKey())
	        			.collect(Collectors.toList());
	        		logger.info("Application snapshot cleanup attempting to remove snapshots [" + String.join(", ", snapshotsToDelete) + "]");
	        		
					String url = "http://localhost:8082/api/appserver/"+entry.getKey();
					String sessionId = applicationUtils.getUserSessionId(taskContext);
					AppServer appServer = applicationUtils.getAppServer(url, sessionId);
					// A missing app server is raised as an exception so the catch below logs it
					// and moves on to the next server.
					if (appServer == null) {
						throw new Exception("AppServer " +
								"with ID [" + entry.getKey() + "] does not exist or could not be retrieved " +
								"during snapshot deletion.");
					}
					applicationUtils.getConnectionParameters(appServer, null, sessionId);
			    	
			    	DeleteSnapshotInput input = new DeleteSnapshotInput();
			    		
			    	String jobId = taskContext.getJobsessionContext().getJobId();
			    	String jobName= taskContext.getJobsessionContext().getPolicySnapshot().getName();
			    	String jobType = taskContext.getJobsessionContext().getPolicySnapshot().getType();
			    	// The session id, not a formatted time, is passed as the start time.
			    	String startTimeUtc = taskContext.getJobsessionContext().getSessionId().toString();
			    	JobInfo jobInfo = new JobInfo(jobId, jobName, jobType, startTimeUtc);
			    	input.setJobInfo(jobInfo);
			    	input.setAzureRegistrationInfo(
			    			Utils.getAzureRegistrationInfo(appServer)
		    			);
			    	input.setInstances(serverInstances);
				    
					logger.info("Removing application snapshots on [" + appServer.getHostAddress()  + "]");
					LogUtil.jobLog(logger, LogUtil.LogType.INFO, null,
							LogMessages.DELETING_APPLICATION_SNAPSHOT_POLICY.toString(),
							new Object[]{appServer.getHostAddress(), policy.getName()});
					DeleteSnapshotOutput result = applicationProtectionHelper.deleteSnapshot(appServer, input, taskContext);
					logger.info("Application snapshot cleanup on server completed with success [" +  result.isIssuccess() + "] and partial [" + result.isPartial() + "]");
					// Without instance results, nothing is removed from the catalog for this
					// server.
					if (result.getInstances() == null) {
						logger.info("No instances for server " + appServer.getHostAddress() + ",  operation assumed failed");
						continue;
					}
					else {
						// Only databases the server reports as successful count. Null snapshot
						// entries are skipped, so a deleted snapshot must carry a primary key to
						// leave the catalog.
						Set<String> snapshotIds = result.getInstances().stream()
								.flatMap(inst -> inst.getDatabases().stream())
								.filter(database -> database.isIssuccess())
								.flatMap(database -> database.getSnapshots().stream())
								.filter(snap -> snap != null)
								.map(snap -> snap.getPrimaryKey())
								.collect(Collectors.toSet());
						logger.info("Application snapshot cleanup removing from catalog: [" + String.join(", ", snapshotIds) + "]");
						// The full dbInfos is scanned, so every session that references a deleted
						// snapshot is removed, not only the first one kept per database.
						for (DatabaseInfo db : dbInfos) {
							if (snapshotIds.contains(db.getProtectionInfo().getAgentSnapshotInfo().getPrimaryKey())) {
									// A failure on one session is logged and the remaining
									// sessions are still processed.
									try {
										LogUtil.jobLog(logger, LogUtil.LogType.INFO, null,
												LogMessages.APPLICATION_SNAPSHOT_LOGICALLY_DELETED_POLICY.toString(),
												new Object[]{db.getSessionId(), policy.getName()});
										
										// Without a recovery point, the session's metadata and the
										// session itself stay in the catalog even though the
										// snapshot was deleted.
										if (db.getProtectionInfo().getRecoveryPoint() == null) {
											logger.info("Recovery point id for snapshot [" + db.getSessionId() + "] is null");
											continue;
										}
										
										RecoveryPoint rp = this.catCondense.getRecoveryPoint(
												db.getProtectionInfo().getRecoveryPoint());
										if (rp == null) {
											logger.info("Recovery point for snapshot [" + db.getSessionId() + "] is null");
											continue;
										}
										// Metadata goes first, then the recovery point, and the
										// session is expired last. If an earlier step throws, the
										// session stays listed.
										this.catCondense.deleteDatabaseMetadatas(db.getSessionId(),
												db.getProtectionInfo().getSubPolicyName());
										this.catCondense.deleteRecoveryPoint(rp);
										this.expireJobSessionFromCatalog(db.getSessionId());
										logger.info("Successfully removed application snapshot [" + db.getSessionId() + "] from catalog");
									}
									catch (Exception e) {
										logger.info("Failed to remove snapshot [" + db.getSessionId() + "] from catalog");
										logger.info("Stack trace: ", e);
									}
							}
						}
						// This list covers all expired sessions, including those sent to other
						// servers, so it reflects every snapshot not yet removed after this
						// server's results.
						List<String> snapshotsNotCleaned = dbInfos.stream()
								.filter(database -> !snapshotIds.contains(database.getProtectionInfo().getAgentSnapshotInfo().getPrimaryKey()))
								.map(database -> database.getName()+"{"+database.getProtectionInfo().getAgentSnapshotInfo().getPrimaryKey()+"}")
								.collect(Collectors.toList());
						logger.info("Application snapshot cleanup keeping in catalog: [" + String.join(", ", snapshotsNotCleaned) + "]");
					}
					logger.info("Application snapshot cleanup completed for ["+ entry.getKey() + "]");
        	} catch (Exception e) {
        		logger.info("Exception encountered while removing application snapshots for ["
						+ entry.getValue().getAppServerName() + "] Exception: "+e.toString());
				LogUtil.jobLog(logger, LogUtil.LogType.WARN, null,
						LogMessages.EXCEPTION_DELETE_APPLICATION_SNAPSHOT.toString(),
						new Object[]{entry.getValue().getAppServerName(), e.getMessage()});
        	}
		}
        LogUtil.jobLog(logger, LogUtil.LogType.INFO, null,
				LogMessages.APPLICATION_SNAPSHOT_CLEANUP_ENDED.toString(),
				new Object[]{});
	}

	/**
	 * Removes every catalog object of the listed types tagged with the session. The folder goes
	 * first, and its failure does not stop the per-type removals.
	 */
	private void removeAllObjectsForSession(Long sessionId) {
		String sessionToDelete = Long.toString(sessionId);
		try {
			this.catCondense.deleteFolder(sessionToDelete);
		} catch (Exception e) {
			// failures are ignored; the catalog objects below are still removed
		}
		removeAllObjectsForSession(new VsphereVM(), sessionId);
		removeAllObjectsForSession(new VsphereDatastore(), sessionId);
		removeAllObjectsForSession(new VsphereFolder(), sessionId);
		removeAllObjectsForSession(new VsphereDatacenter(), sessionId);
		removeAllObjectsForSession(new VsphereVapp(), sessionId);
        removeAllObjectsForSession(new VsphereNodeInfo(), sessionId);
        removeAllObjectsForSession(new VsphereNetwork(), sessionId);
        removeAllObjectsForSession(new VsphereVNIC(), sessionId);
        removeAllObjectsForSession(new VsphereVDisk(), sessionId);
        removeAllObjectsForSession(new VsphereVsnapShot(), sessionId);
        removeAllObjectsForSession(new VsphereVsnapShot(), sessionId);
        removeAllObjectsForSession(new HypervisorClusterDTO(), sessionId);
        removeAllObjectsForSession(new HypervisorFolderDTO(), sessionId);
        removeAllObjectsForSession(new HypervisorHostDTO(), sessionId);
        removeAllObjectsForSession(new HypervisorManagementServerDTO(), sessionId);
        removeAllObjectsForSession(new HypervisorNetworkDTO(), sessionId);
        removeAllObjectsForSession(new HypervisorScsiDiskDTO(), sessionId);
        removeAllObjectsForSession(new HypervisorVirtualDatacenterDTO(), sessionId);
        removeAllObjectsForSession(new HypervisorVirtualDiskDTO(), sessionId);
        removeAllObjectsForSession(new HypervisorVirtualMachineConfigInfoDTO(), sessionId);
        removeAllObjectsForSession(new HypervisorVirtualMachineDTO(), sessionId);
        removeAllObjectsForSession(new HypervisorVirtualMachineGroupDTO(), sessionId);
        removeAllObjectsForSession(new HypervisorVirtualMachineSnapshotDTO(), sessionId);
        removeAllObjectsForSession(new HypervisorVirtualNicDTO(), sessionId);
        removeAllObjectsForSession(new HypervisorVolumeDTO(), sessionId);
        
        removeAllObjectsForSession(new RecoveryPoint(), sessionId);
        removeAllObjectsForSession(new     BackupMetaData(), sessionId);
        removeAllObjectsForSession(new VssBackupDocMetadata(), sessionId);
        removeAllObjectsForSession(new VssWriterDocMetadata(), sessionId);
        removeAllObjectsForSession(new InstanceInfo(), sessionId);
        removeAllObjectsForSession(new InstanceInfo(), sessionId);
        removeAllObjectsForSession(new DatabaseGroupInfo(), sessionId);
        removeAllObjectsForSession(new DatabaseInfo(), sessionId);
        removeAllObjectsForSession(new DisksInfo(), sessionId);
        removeAllObjectsForSession(new VolumeInfo(), sessionId);
        removeAllObjectsForSession(new AppServerInfo(), sessionId);
        removeAllObjectsForSession(new DatabaseFolderInfo(), sessionId);
        removeAllObjectsForSession(new DatabaseLabelInfo(), sessionId);
        
        removeAllObjectsForSession(new StorageCatalogServer(), sessionId);
        removeAllObjectsForSession(new StorageCatalogStorage(), sessionId);
        removeAllObjectsForSession(new StorageCatalogConsistencyGroup(), sessionId);
	}

	/**
	 * Returns the storage server named by the controller info. It prefers an entry already in
	 * servers, matched on storage id ignoring case, and otherwise loads it for this task. It
	 * returns null when the controller info or its storage id is null. servers must not be null,
	 * but null entries and entries without an id are skipped.
	 */
	private StorageServer getStorageServer(List<StorageServer> servers, StorageControllerInfo storageControllerInfo)
			throws StorageConnectionException, StorageNotFoundException {

		if (storageControllerInfo != null && storageControllerInfo.getStorageId() != null) {
			// Attempt to see if it's already loaded
			for (StorageServer server : servers) {
				if (server != null && server.getStorageServerId() != null) {
					if (server.getStorageServerId().equalsIgnoreCase(storageControllerInfo.getStorageId())) {
						return (server);
					}
				}
			}
			// If not, try to load it
			StorageServer server = jobStorageServerLoader.getJobStorageServer(storageControllerInfo.getServerId(),
					storageControllerInfo.getStorageId(), taskContext);
			return (server);
		}

		return (null);
	}
}
