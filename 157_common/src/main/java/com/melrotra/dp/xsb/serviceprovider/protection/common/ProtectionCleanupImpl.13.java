package com.melrotra.dp.xsb.serviceprovider.protection.common;
import com.catalogic.ecx.serviceprovider.common.hypervisor.catalog.HypervisorVirtualDiskDTO;
import com.catalogic.ecx.serviceprovider.common.hypervisor.catalog.HypervisorVirtualMachineDTO;
import com.catalogic.ecx.serviceprovider.common.hypervisor.catalog.HypervisorVolumeDTO;
import com.catalogic.ecx.serviceprovider.common.storage.StorageServer;
import com.catalogic.ecx.serviceprovider.common.storage.StorageSnapshot;
import com.catalogic.ecx.serviceprovider.common.storage.catalog.StorageCatalogReplication;
import com.catalogic.ecx.serviceprovider.common.storage.catalog.StorageCatalogSnapshot;
import com.catalogic.ecx.serviceprovider.common.storage.catalog.StorageCatalogVolume;
import com.catalogic.ecx.serviceprovider.common.storage.util.StorageCache;
import com.catalogic.ecx.serviceprovider.helper.application.type.DatabaseInfo;
import com.catalogic.ecx.serviceprovider.helper.application.type.DisksInfo;
import com.catalogic.ecx.serviceprovider.helper.application.type.VolumeInfo;
import com.melrotra.dp.xsb.catalog.catalogmanager.FilterCriteria;
import com.melrotra.dp.xsb.commons.policy.XSBStatus;
import com.melrotra.dp.xsb.job.TaskContext;
import com.melrotra.dp.xsb.serviceprovider.commons.policy.ApiFilterUtils;
import com.melrotra.dp.xsb.serviceprovider.commons.policy.JobAndTaskContextUtils;
import com.melrotra.dp.xsb.serviceprovider.commons.policy.Policies;
import com.melrotra.dp.xsb.serviceprovider.commons.policy.ProtectionCatalogProviderContext;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.stream.Collectors;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.context.annotation.Scope;
import org.springframework.stereotype.Component;

/**
 * Prototype scope gives each lookup its own instance, so per-run state kept in the fields below is
 * not shared between cleanup runs that obtain separate beans.
 */
@Component("protectionCleanupImpl")
@Scope("prototype")
public class ProtectionCleanupImpl implements ProtectionCleanup {


	private static final Logger logger = LoggerFactory.getLogger(ProtectionCleanupImpl.class);

	private TaskContext taskContext;

	private Policies.Policy policy;

	private ProtectionCatalogProviderContext recoveryCatalogProviderContext;

	private Set<String> jobIdsForCleanup ;

	private HashMap<String,String> snapshotToCloneErrorMsgMap;

	/**
	 * While this is null, checkAndOrphanedLiveSnapshot destroys nothing, because its key filter
	 * rejects every snapshot.
	 */
	private List<String> allCatalogedSnapshotPksForJob = null;

	private StorageCache storageCache = null;

	private Map<String, StorageCatalogPartner> partnersMap = null;

	@Autowired
	private JobSessionUtility jobSessionUtility;

	@Autowired
	private JobStorageServerLoader jobStorageServerLoader;

	/**
	 * The policy-name check is case-sensitive ("Snapshot"), while the sub-policy type check
	 * ignores case. catalogVolume must be non-null.
	 */
	public boolean isVolumeFromSnapshotSLA(StorageCatalogVolume catalogVolume) {
		if(catalogVolume.getAutoProvisionedsubPolicyName() != null && catalogVolume.getAutoProvisionedsubPolicyName().contains("Snapshot")) {
			return true;
		}else {
			if(catalogVolume.getProtectionInfo() != null && "SNAPSHOT".equalsIgnoreCase(catalogVolume.getProtectionInfo().getSubPolicyType()) ) {
				return true;
			}
		}
		return false;
	}

	public boolean isSnapshotFromSnapshotSLA(StorageCatalogSnapshot catalogSnapshot) {
		if(catalogSnapshot.getAutoProvisionedsubPolicyName() != null && catalogSnapshot.getAutoProvisionedsubPolicyName().contains("Snapshot")) {
			return true;
		}else {
			if(catalogSnapshot.getProtectionInfo() != null && "SNAPSHOT".equalsIgnoreCase(catalogSnapshot.getProtectionInfo().getSubPolicyType()) ) {
				return true;
			}
		}
		return false;
	}




	public void checkAndOrphanedLiveSnapshot(StorageSnapshot[] snapshots,boolean doesAllSessionQualifyExipration,Set<String> orphanSnapshots) {
		if(snapshots!=null && snapshots.length>=1 ) {
			// A snapshot is removed only if all three filters pass: it has a key, its key is
			// missing from the cataloged keys, and it passes the age or expiry test. With
			// 3600*24*7 = 604800 s, a snapshot created 8 days ago (691200 s) qualifies.
			Arrays.stream(snapshots)
			.filter(s-> s!=null && s.getKey()!=null)
			.filter(s-> allCatalogedSnapshotPksForJob!=null && !allCatalogedSnapshotPksForJob.contains(s.getKey()))
			// older than one week, or every session of the job has expired
			.filter(s-> (((System.currentTimeMillis()/1000)-s.getCreationTimeInSeconds()) > (3600*24*7)) || doesAllSessionQualifyExipration)
			.forEach(s-> {
				// Each destroy failure is caught separately, so one bad snapshot does not stop the
				// rest of the stream.
				try {
					logger.info("all catalog pk has snapshot key "+s.getKey() +" ::: "
					+allCatalogedSnapshotPksForJob.contains(s.getKey())
					+" doesAllSessionQualifyExipration "+doesAllSessionQualifyExipration);
					logger.info("Curr Time - creation time "+( ((System.currentTimeMillis()/1000) - (s.getCreationTimeInSeconds()))));
					logger.info("Removing orphaned snapshot on live storage "+s.getName() + " key "+s.getKey() + " storage"+s.getStorageId() + " volumeId "+s.getVolumeId());
					s.destroy();
					updateMaintenanceSummary(null,s.getKey(), s.getName(), null, null, false);
					// The name is recorded only after destroy() returns. A failed snapshot is
					// reported with the error flag set and is not added to orphanSnapshots.
					orphanSnapshots.add(s.getName());
				}catch(Exception e) {
					updateMaintenanceSummary(null,s.getKey(), s.getName(), null, null, true);
					logger.info("Unable to destory snapshot on live storage "+s.getName() + " key "+s.getKey());
				}
			});
		}
	}





	/* Utility Method to get SubPolicyType from SnapshotCopy catalog records */
	public String getSubPolicyType(StorageCatalogSnapshot snapshot) {
		String subPolicyType = null;
		if(snapshot == null) {
			return null;
		}
		if(snapshot.getProtectionInfo() != null && snapshot.getProtectionInfo().getSubPolicyType() != null) {
			return snapshot.getProtectionInfo().getSubPolicyType();
		} else if(subPolicyType == null) {
			// The three checks run in order and each can overwrite the previous one, so VSNAP
			// beats ARCHIVE, which beats CLOUD. For example, storage type CLOUD with offload
			// partner VSNAP yields REPLICATION. If nothing matches, the result is null.
			if ("CLOUD".equalsIgnoreCase(snapshot.getStorageType())
					|| "CLOUD".equalsIgnoreCase(snapshot.getOffloadPartnerType())) {
				subPolicyType = "SPPOFFLOAD";
			}
			if ("ARCHIVE".equalsIgnoreCase(snapshot.getStorageType())
					|| "ARCHIVE".equalsIgnoreCase(snapshot.getOffloadPartnerType())) {
				subPolicyType = "SPPARCHIVE";
			}
			if ("VSNAP".equalsIgnoreCase(snapshot.getStorageType())
					|| "VSNAP".equalsIgnoreCase(snapshot.getOffloadPartnerType())) {
				subPolicyType = "REPLICATION";
			}
		}
		return subPolicyType;
	}

	public void removeStorageCatalogSnapshotsForUnregisterStorage(String storageId) {
		List<StorageCatalogSnapshot> snapshots = getStorageSnapshotsForStorageId(storageId);
		// The deletions are keyed only by storageId. They repeat once for every snapshot without
		// copies, and they never run if every snapshot has copies or none exist.
		snapshots.stream().filter(s -> s != null)
		.filter(s -> !doesSnapshotHaveCopies(s))
		.forEach(s -> {
			deleteRecoveryHyperVisorObjectByStorageId(
					new HypervisorVirtualDiskDTO(),storageId
					);
			deleteRecoveryHyperVisorObjectByStorageId(
					new HypervisorVolumeDTO(),storageId
					);
			deleteRecoveryHyperVisorObjectByStorageId(
					new HypervisorVirtualMachineDTO(),storageId
					);
			deleteRecoveryHyperVisorObjectByStorageId(
					new DatabaseInfo(),storageId
					);
			deleteRecoveryHyperVisorObjectByStorageId(
					new VolumeInfo(),storageId
					);
			deleteRecoveryHyperVisorObjectByStorageId(
					new DisksInfo(),storageId
					);
		});
	}


	private List<StorageCatalogSnapshot> getStorageSnapshotsForStorageId(String storageId) {
		// Reads all records for the storage, de-duplicated by primary key
		HashSet<String> uniqueSnapshots = new HashSet<>();

		List<ApiFilterUtils.FilterSpec> filterSpecs = ApiFilterUtils.getFilterSpec(
				"storageId", "=", storageId);
		String filterString = ApiFilterUtils.getFilterString(filterSpecs);

		List<StorageCatalogSnapshot> storageCatalogSnapshots = recoveryCatalogProviderContext.query(
				new StorageCatalogSnapshot(), filterString,null, 0, Integer.MAX_VALUE, FilterCriteria.CollectionCriteria.VERSIONONLY.name());
		if(storageCatalogSnapshots != null && !storageCatalogSnapshots.isEmpty()) {
			// HashSet.add returns false for a key it already holds, so the first record per
			// primary key is kept in query order. At most one record with a null key survives.
			storageCatalogSnapshots = storageCatalogSnapshots.stream()
					.filter(s -> s != null)
					.filter(s -> uniqueSnapshots.add(s.getPrimaryKey()))
					.collect(Collectors.toList());
			return storageCatalogSnapshots;
		}
		// Callers can stream the result without a null check, because an empty list is returned
		// rather than null.
		return Collections.emptyList();
	}

	/**
	 * A null snapshot or a null version id counts as "no copies", which lets the caller go ahead
	 * with cleanup.
	 */
	private boolean doesSnapshotHaveCopies(StorageCatalogSnapshot storageCatalogSnapshot) {
		if(storageCatalogSnapshot == null) {
			logger.info("catalog snapshot null, no copies found");
			return false;
		}


		String snapshotVersionId = storageCatalogSnapshot.getSnapshotVersionId();
		if(snapshotVersionId == null) {
			return false;
		}

		List<ApiFilterUtils.FilterSpec> filterSpec = ApiFilterUtils.getFilterSpecWithSessionId("snapshotVersionId", "=", snapshotVersionId);
		filterSpec = ApiFilterUtils.addFilterSpec(filterSpec, "flags", "=", 0);
		String snapshotFilter = ApiFilterUtils.getFilterString(filterSpec);
		long totalRecords = recoveryCatalogProviderContext.getTotalRecords(storageCatalogSnapshot, snapshotFilter);
		if(totalRecords > 0) {
			return true;
		}
		return false;
	}

	@Override
	public void cleanupLeftOverCatalog(List<String> jobIdsToCleanup, List<StorageServer> servers,
			TaskContext taskContext) {
		logger.info("Cleanup for expired deleted job , bakward compatibility issue");
		this.getSubPolicies();

		// taskContext is stored before createRecoveryCatalogProvider runs. The cache is loaded
		// before the early returns below, so it is set even when there is nothing to clean.
		storageCache = jobStorageServerLoader.getJobStorageCache(taskContext);

		this.taskContext=taskContext;
		createRecoveryCatalogProvider();
		if (snapshotToCloneErrorMsgMap == null) {
			snapshotToCloneErrorMsgMap = new HashMap<>();
		}

		boolean noStorage=false;
		if(servers==null || servers.isEmpty()) {
			noStorage=true;
		}

		if (jobIdsToCleanup == null || jobIdsToCleanup.isEmpty()) {
			return;
		}

		if (isCancelled(taskContext)) {
			return;
		}
		// Returning on cancel skips all remaining jobs. Any other exception is logged and the loop
		// moves on to the next job.
		for(String job: jobIdsToCleanup) {
			try {
				if (isCancelled(taskContext)) {
					return;
				}
				Set<String> jobIdsForCleanupSet = new HashSet<>();
				Set<String> orphanSnapshotsForBackward= new HashSet<>();
				jobIdsForCleanupSet.add(job);
				setJobIdsToCleanup(jobIdsForCleanupSet);
				boolean doesAllSessionQualifyExipration =  jobSessionUtility.doesAllSessionQualifyExipration(null,jobIdsForCleanupSet);
				logger.info("DoesAllSessionQualifyExipration :: "+doesAllSessionQualifyExipration +" for job :: "+(jobIdsToCleanup.iterator()).next());

				Long []sessionsToDelete = jobSessionUtility.getJobsessionsExpiredWhichHasCatalog(job);
				List<Long> condenseHypervisorPolicyForSessions = jobSessionUtility.getAllExpiryReachedJobSessionForJob(job);

				Map<String,String> policyNameToServiceIdmap = jobSessionUtility.getPolicyNameServiceIdExpired(job);

				// policy is replaced for every job. The catalog queries below filter on
				// policy.getName(), so a job with no recorded policy is matched under the name
				// "deleted_policy <job>".
				policy = new Policies.Policy();
				policy.setLogicalDelete(true);
				if(policyNameToServiceIdmap!=null && !policyNameToServiceIdmap.isEmpty()) {
					policy.setName(policyNameToServiceIdmap.get("policyName"));
					policy.setServiceId(policyNameToServiceIdmap.get("serviceId"));
				} else {
					// no policy name known for the deleted job, use a placeholder policy
					policy.setName("deleted_policy "+job);
					policy.setServiceId("com.catalogic.ecx.serviceprovider.protection.hypervisor");
				}

				if(sessionsToDelete.length >0) {
					logger.info("Number of Sessions expired are :::"+sessionsToDelete.length);

					// From here on, the array returned by this call is used for every condense
					// step.
					sessionsToDelete = condenseExpiredObjectStorageBackups(sessionsToDelete,
							"BACKUP");

					// All passes share orphanSnapshotsForBackward, so names collected by an
					// earlier sub-policy pass are visible to later ones.
					if(!noStorage){
						// condense snapshot records in storage
						condenseHypervisorPolicyForSessions(servers,sessionsToDelete,condenseHypervisorPolicyForSessions,
								"SNAPSHOT",true,null,doesAllSessionQualifyExipration,orphanSnapshotsForBackward);

						// condense replication snapshot records in storage
						condenseHypervisorPolicyForSessions(servers,sessionsToDelete,condenseHypervisorPolicyForSessions,
								"REPLICATION",true,null,doesAllSessionQualifyExipration,orphanSnapshotsForBackward);

						condenseHypervisorPolicyForSessions(servers,sessionsToDelete,condenseHypervisorPolicyForSessions,
								"SPPARCHIVE",true,null,doesAllSessionQualifyExipration,orphanSnapshotsForBackward);

						condenseHypervisorPolicyForSessions(servers,sessionsToDelete,condenseHypervisorPolicyForSessions,
								"SPPOFFLOAD",true,null,doesAllSessionQualifyExipration,orphanSnapshotsForBackward);
						condenseHypervisorPolicyForSessions(servers,sessionsToDelete,condenseHypervisorPolicyForSessions,
								"BACKUP",true,null,doesAllSessionQualifyExipration,orphanSnapshotsForBackward);

						condenseHypervisorPolicyForSessions(servers,sessionsToDelete,condenseHypervisorPolicyForSessions,
								"VMCOPY",true,null,doesAllSessionQualifyExipration,orphanSnapshotsForBackward);
					}
					// Application snapshots are condensed even when no storage servers were passed
					// in.
					condenseExpiredApplicationSnapshots(sessionsToDelete, "SNAPSHOT");
				}

			}catch(Exception e) {
				logger.info("Backward compatibility job cleanup failed " +e);
			}
		}
	}


	private void setJobIdsToCleanup(Set<String> jobIdsForCleanupSet) {
		if(jobIdsForCleanup==null || jobIdsForCleanup.isEmpty()) {
			jobIdsForCleanup=jobIdsForCleanupSet;
		}
	}



	public void condenseExpiredSessionsWithNoSnapshots(List<StorageServer> servers, List<Long> failedJobSessions) {
		if(failedJobSessions!=null && !failedJobSessions.isEmpty()) {
			return;
		}
	}

	@Override
	public void closeJobStorageServerLoaderWithCache(TaskContext taskContxt) {
		jobStorageServerLoader.close(taskContext);
	}

	private Map<String,StorageCatalogPartner> getStorageCatalogPartnerCache() {

		String filter = null;
		List<StorageCatalogPartner> partners = getAllStorageCatalogPartners(filter);
		if(partners != null && partners.size()>0) {
			return partners.stream()
					.filter(p -> p != null)
					.collect(Collectors.toMap(p-> p.getPrimaryKey(), p-> p));
		}
		// This is an immutable empty map. Because it is empty, initalizeCache reloads partners on
		// every call until some are found.
		return Collections.EMPTY_MAP;
	}

	private List<StorageCatalogPartner> getAllStorageCatalogPartners(String filter) {
		// Reads all partner records, de-duplicated by primary key
		HashSet<String> uniquePartners = new HashSet<>();

		logger.info("loading storage partner from catalog");
		List<StorageCatalogPartner> partners = recoveryCatalogProviderContext.query(
				new StorageCatalogPartner(), filter,null, 0, Integer.MAX_VALUE, FilterCriteria.CollectionCriteria.VERSIONONLY.name());
		if(partners != null && !partners.isEmpty()) {
			partners = partners.stream()
					.filter(p -> p != null)
					.filter(p -> uniquePartners.add(p.getPrimaryKey()))
					.collect(Collectors.toList());
			return partners;
		}
		return Collections.emptyList();
	}

	private void initalizeCache(TaskContext taskContext) {
		try {
			storageCache = jobStorageServerLoader.getJobStorageCache(taskContext);
		}
		catch(Exception e) {
			logger.info(" Error initaliatizing jobStorageServerLoader cache "+e);
		}

		try {
			// The partner map is shared through the job session context, so later tasks in the
			// same session reuse it instead of querying again.
			partnersMap = (Map<String, StorageCatalogPartner>) taskContext.getJobsessionContext().getProperty("partnersMap");

			if(partnersMap == null || partnersMap.size()==0) {
				partnersMap = getStorageCatalogPartnerCache();
				taskContext.getJobsessionContext().setProperty("partnersMap", partnersMap);
			}
		}catch(Exception e) {
			logger.info(" Error initaliatizing parrtner cache "+e);
		}
	}

	/**
	 * Every positive check marks the session CANCELLED and sets the task's CLEANUP_TASK_STATUS to
	 * FAILED, so callers that check repeatedly repeat these updates.
	 */
	public boolean isCancelled(TaskContext taskContext) {
		if (JobAndTaskContextUtils.isJobCancelRequested(taskContext)) {
			displayTaskCancellingMessage();
			JobAndTaskContextUtils.setJobSessionResults(taskContext, XSBStatus.CANCELLED);
			taskContext.setProperty("CLEANUP_TASK_STATUS",XSBStatus.FAILED);
			return true;
		}
		return false;
	}

	private List<StorageCatalogSnapshot> getAllStorageCatalogSnapshotForVolume(StorageVolumeSnapshot storageVolumeSnapshot) {

		// policy must already be set, and storageVolumeSnapshot.getSnapshot() must be non-null.
		// The jobId filter is added only when job ids are set.
		List<ApiFilterUtils.FilterSpec> filterSpecs = ApiFilterUtils.getFilterSpec(
				"protectionInfo.policyName", "=", policy.getName());
		if(jobIdsForCleanup!=null && jobIdsForCleanup.size()>0) {
			filterSpecs =ApiFilterUtils.addFilterSpec(filterSpecs, "jobId", "IN",jobIdsForCleanup);
		}
		filterSpecs =ApiFilterUtils.addFilterSpec(filterSpecs,
				"storageId", "=", storageVolumeSnapshot.getSnapshot().getStorageId());

		filterSpecs = ApiFilterUtils.addFilterSpec(filterSpecs,  "storageVolumeId", "=",
				storageVolumeSnapshot.getSnapshot().getVolumeId());

		filterSpecs = ApiFilterUtils.addFilterSpec(filterSpecs, "offloadPartnerType", "=", storageVolumeSnapshot.getSnapshot().getOffloadPartnerType());

		String filterString = ApiFilterUtils.getFilterString(filterSpecs);

		// Reads at most 10 records from offset 0.
		List<StorageCatalogSnapshot> storageSnapshots = recoveryCatalogProviderContext.query(new StorageCatalogSnapshot(),filterString, null, 0, 10,FilterCriteria.CollectionCriteria.VERSIONONLY.name());
		if(storageSnapshots==null) {
			return Collections.emptyList();
		}
		else {
			// With no job ids set, the result is empty even when the query returned records.
			if(jobIdsForCleanup!=null && jobIdsForCleanup.iterator().hasNext()) {
				logger.info("Number of recovery storage catalog snapshot for job "+jobIdsForCleanup.iterator().next()+" is "+storageSnapshots.size());
				return storageSnapshots;
			}
			else {
				logger.info("job Ids to cleanup in getAllStorageCatalogSnapshotForJob "+(jobIdsForCleanup!=null?jobIdsForCleanup.size():0));
				return Collections.emptyList();
			}
		}

	}

	private boolean isSourceVolumePresentInCatalog(StorageCatalogReplication catalogReplication) {
		// Unlike the other queries, this one always filters on jobIdsForCleanup. The source volume
		// is looked up by the replication's source object id and source storage id.
		List<ApiFilterUtils.FilterSpec> filterSpecs = ApiFilterUtils.getFilterSpec("jobId", "IN",jobIdsForCleanup);
		filterSpecs = ApiFilterUtils.addFilterSpec(filterSpecs,"flags","=",0);
		filterSpecs = ApiFilterUtils.addFilterSpec(filterSpecs,  "storageVolumeId", "=",
				catalogReplication.getSourceObjectId());
		filterSpecs = ApiFilterUtils.addFilterSpec(filterSpecs, "storageId", "=",
				catalogReplication.getSourceStorageId());

		String filterString = ApiFilterUtils.getFilterString(filterSpecs);

		// A limit of 1 is enough, because only the existence of a record matters here.
		List<StorageCatalogVolume> sourceCatalogVolumes = recoveryCatalogProviderContext.query(new StorageCatalogVolume(),filterString, null, 0, 1,FilterCriteria.CollectionCriteria.VERSIONONLY.name());
		if(sourceCatalogVolumes!=null && sourceCatalogVolumes.size()>0) {
			return true;
		}
		else {
			return false;
		}

	}

	private boolean doesSourceVolumeHasSnapshotsPresent(StorageCatalogReplication catalogReplication) {
		List<ApiFilterUtils.FilterSpec> filterSpecs = ApiFilterUtils.getFilterSpec(
				"protectionInfo.policyName", "=", policy.getName());
		if(jobIdsForCleanup!=null && jobIdsForCleanup.size()>0) {
			filterSpecs =ApiFilterUtils.addFilterSpec(filterSpecs, "jobId", "IN",jobIdsForCleanup);
		}

		// The source object id is matched on the replication's own storageId. The replication type
		// is compared against offloadPartnerType.
		filterSpecs = ApiFilterUtils.addFilterSpec(filterSpecs,  "storageVolumeId", "=",
				catalogReplication.getSourceObjectId());

		filterSpecs =ApiFilterUtils.addFilterSpec(filterSpecs,
				"storageId", "=", catalogReplication.getStorageId());

		filterSpecs = ApiFilterUtils.addFilterSpec(filterSpecs, "offloadPartnerType", "=",
				catalogReplication.getReplicationType());

		String filterString = ApiFilterUtils.getFilterString(filterSpecs);

		List<StorageCatalogSnapshot> storageSnapshots = recoveryCatalogProviderContext.query(new StorageCatalogSnapshot(),filterString, null, 0, 10,FilterCriteria.CollectionCriteria.VERSIONONLY.name());
		if(storageSnapshots==null) {
			return false;
		}
		else {
			if(jobIdsForCleanup!=null && jobIdsForCleanup.iterator().hasNext()) {
				logger.info("Number of recovery storage catalog snapshot for job "+jobIdsForCleanup.iterator().next()+" is "+storageSnapshots.size());
				return true;
			}
			else {
				logger.info("job Ids to cleanup in getAllStorageCatalogSnapshotForJob "+(jobIdsForCleanup!=null?jobIdsForCleanup.size():0));
				return false;
			}
		}

	}

	private boolean isApplicationJob() {
		// This is an exact, case-sensitive comparison with the service id.
		if("serviceprovider.protection.application".equals(policy.getServiceId())) {
			return true;
		}
		return false;
	}

}
