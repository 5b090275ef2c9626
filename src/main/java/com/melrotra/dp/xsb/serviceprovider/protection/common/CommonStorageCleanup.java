/*
 * Removes storage-side snapshots, consistency groups and replication relationships that belong to
 * a set of job IDs, and deletes or flags the matching catalog records. Callers first call
 * initCommonStorageCleanupParameter, which stores the task context and job IDs and builds the
 * catalog provider context that every catalog query, update and delete here goes through. Each
 * public cleanup method takes a list of catalog records from the caller, opens storage sessions
 * for the job's run-as user, and acts on the storage objects those records point to. Before a
 * snapshot is destroyed, checkAndDeleteChainDependencyOnVolume recursively clears snapshots that
 * depend on it. Every catalog query is limited to rows whose jobId is in jobIdsForCleanup, while
 * deletes and updates match a single primary key.
 */
package com.melrotra.dp.xsb.serviceprovider.protection.common;

import com.melrotra.dp.xsb.serviceprovider.common.storage.StorageConsistencyGroup;
import com.melrotra.dp.xsb.serviceprovider.common.storage.StorageReplicationGroup;
import com.melrotra.dp.xsb.serviceprovider.common.storage.StorageReplicationVolume;
import com.melrotra.dp.xsb.serviceprovider.common.storage.StorageServer;
import com.melrotra.dp.xsb.serviceprovider.common.storage.StorageSession;
import com.melrotra.dp.xsb.serviceprovider.common.storage.StorageSessionFactory;
import com.melrotra.dp.xsb.serviceprovider.common.storage.StorageSnapshot;
import com.melrotra.dp.xsb.serviceprovider.common.storage.StorageVolume;
import com.melrotra.dp.xsb.serviceprovider.common.storage.catalog.StorageCatalogConsistencyGroup;
import com.melrotra.dp.xsb.serviceprovider.common.storage.catalog.StorageCatalogConsistencyGroupSnapshot;
import com.melrotra.dp.xsb.serviceprovider.common.storage.catalog.StorageCatalogReplication;
import com.melrotra.dp.xsb.serviceprovider.common.storage.catalog.StorageCatalogSnapshot;
import com.melrotra.dp.xsb.serviceprovider.common.storage.catalog.StorageCatalogVolume;
import com.melrotra.dp.xsb.serviceprovider.common.storage.exception.RetrievalFailedException;
import com.melrotra.dp.xsb.serviceprovider.common.storage.exception.StorageConnectionException;
import com.melrotra.dp.xsb.serviceprovider.common.storage.exception.StorageConsistencyGroupDeleteException;
import com.melrotra.dp.xsb.serviceprovider.common.storage.exception.StorageConsistencyGroupNotFoundException;
import com.melrotra.dp.xsb.serviceprovider.common.storage.exception.StorageConsistencyGroupRemoveVolumeException;
import com.melrotra.dp.xsb.serviceprovider.common.storage.exception.StorageNotFoundException;
import com.melrotra.dp.xsb.serviceprovider.common.storage.exception.StorageReplicationDeleteException;
import com.melrotra.dp.xsb.serviceprovider.common.storage.exception.StorageReplicationGetException;
import com.melrotra.dp.xsb.serviceprovider.common.storage.exception.StorageReplicationNotFoundException;
import com.melrotra.dp.xsb.serviceprovider.common.storage.exception.StorageSnapshotDeleteClonePresentException;
import com.melrotra.dp.xsb.serviceprovider.common.storage.exception.StorageSnapshotDestroyException;
import com.melrotra.dp.xsb.serviceprovider.common.storage.exception.StorageSnapshotGetException;
import com.melrotra.dp.xsb.serviceprovider.common.storage.exception.StorageSnapshotLockedException;
import com.melrotra.dp.xsb.serviceprovider.common.storage.exception.StorageSnapshotPendingException;
import com.melrotra.dp.xsb.serviceprovider.common.storage.exception.StorageVolumeDestroyException;
import com.melrotra.dp.xsb.serviceprovider.common.storage.exception.StorageVolumeGetException;
import com.melrotra.dp.xsb.serviceprovider.common.storage.exception.StorageVolumeNotFoundException;
import com.melrotra.dp.xsb.catalog.catalogmanager.FilterCriteria;
import com.melrotra.dp.xsb.catalog.catalogprovider.CatalogFactory;
import com.melrotra.dp.xsb.catalog.catalogprovider.recoveryvmware.RecoveryVmwareCatalogProvider;
import com.melrotra.dp.xsb.commons.LogUtil;
import com.melrotra.dp.xsb.commons.XSBException;
import com.melrotra.dp.xsb.commons.context.EnumMessageSource;
import com.melrotra.dp.xsb.job.TaskContext;
import com.melrotra.dp.xsb.persistence.dto.DTOProviderBase;
import com.melrotra.dp.xsb.service.authentication.AuthService;
import com.melrotra.dp.xsb.serviceprovider.commons.policy.ApiFilterUtils;
import com.melrotra.dp.xsb.serviceprovider.commons.policy.JobAndTaskContextUtils;
import com.melrotra.dp.xsb.serviceprovider.commons.policy.Policies;
import com.melrotra.dp.xsb.serviceprovider.commons.policy.ProtectionCatalogProviderContext;
import com.melrotra.dp.xsb.serviceprovider.commons.policy.ProtectionSourceSpecResolver;
import com.melrotra.dp.xsb.serviceprovider.commons.policy.factory.ProtectionSourceSpecResolutionFactory;
import com.melrotra.dp.xsb.serviceprovider.protection.common.messages.LogMessages;
import com.melrotra.dp.xsb.serviceprovider.replication.ReplicationFactory;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.context.annotation.Scope;
import org.springframework.stereotype.Component;

/**
 * This class provides methods to delete storage snapshots and consistency groups.
 *
 */
@Component("commonStorageProtectionCleanupImpl")
@Scope("prototype")
public class CommonStorageCleanup
{
	private static final Logger logger = LoggerFactory.getLogger(CommonStorageCleanup.class);
	/**
	 * Supplies the run-as user context for every storage session and the job state used for
	 * cancellation checks.
	 */
	private TaskContext taskContext;
	private Policies.Policy policy;
	/**
	 * Built once by createCatalogProvider; all catalog reads and writes in this class use it, so
	 * it must be set before any cleanup method runs.
	 */
	private ProtectionCatalogProviderContext catalogProviderContext;
	private String anyUrl;
	/**
	 * Set to true by the consistency group and replication paths when a storage operation fails
	 * for an item; the loops log the failure and move on to the next item.
	 */
	private boolean cleanupFailed;
	/**
	 * Every catalog query here adds a "jobId IN" filter with this set, so only records created by
	 * these jobs are found.
	 */
	private Set<String> jobIdsForCleanup;
	private Set<String> sessionIdsToRemove;
	/**
	 * Only used as an argument to log messages in this class.
	 */
	private String orgPolicyName;
	private ProtectionSourceSpecResolver sourceSpecResolver;
	private int totalObjectsDeleted;
	private long markerTime;

	@Autowired
	private com.melrotra.dp.xsb.serviceprovider.commons.policy.PolicyUtils policyUtils;
	@Autowired
	private ReplicationFactory replicationFactory;
	@Autowired
	private AuthService authService;
	@Autowired
	private EnumMessageSource messageSource;
	@Autowired
	private ProtectionSourceSpecResolutionFactory sourceResolutionFactory;
	@Autowired
	private CatalogFactory catalogFactory;
	/**
	 * Source of a storage session for each storage operation; sessions are requested per item
	 * rather than kept in a field.
	 */
	@Autowired
	private StorageSessionFactory storageSessionFactory;

	/**
	 * Must be called before any other public method. A second call replaces the task context and
	 * job IDs but keeps the catalog context built by the first call, because createCatalogProvider
	 * returns early once one exists.
	 */
	public void initCommonStorageCleanupParameter(TaskContext taskContext, Set<String> jobIdsForCleanup)
	{
		this.taskContext = taskContext;
		this.jobIdsForCleanup = jobIdsForCleanup;
		createCatalogProvider();
	}

	/**
	 * Deletes each given consistency group on storage and then its catalog rows, grouped by
	 * provider node. When storage refuses the delete, it falls back to detaching the group's
	 * volumes and clearing snapshot chains on them before the catalog rows are removed. Returns
	 * early on an empty list or on cancellation.
	 */
	public void commonStorageConsistenyGroupCleanup(List<StorageCatalogConsistencyGroup> storageCGs)
	{

		// The size is taken before the list is replaced, so a second pass runs only when the first
		// list held at least 32768 records; with 100 records the loop exits after one pass, with
		// 40000 it makes a second pass that logs and returns at the empty check.
		int fcsReturned = 0;
		do
		{

			fcsReturned = storageCGs.size();

			if (storageCGs.size() == 0)
			{
				logger.info(LogUtil.getMessage(null, LogMessages.NO_MORE_IBM_PRIMARY_FCCG, new Object[]
				{ orgPolicyName }));
				return;
			}
			LogUtil.jobLog(logger, LogUtil.LogType.INFO, null, LogMessages.DELETING_FCCG_POLICY, new Object[]
			{ orgPolicyName, storageCGs.size() });

			// Grouping by provider node only controls the order of work and the cancellation
			// points: cancellation is checked before each node's group, not between groups on the
			// same node.
			Map<String, List<StorageCatalogConsistencyGroup>> nodesAndCgs = categorizeStorageCgBasedOnServer(storageCGs);

			for (Map.Entry<String, List<StorageCatalogConsistencyGroup>> nodeAndCG : nodesAndCgs.entrySet())
			{
				if (JobAndTaskContextUtils.isJobCancelRequested(taskContext))
				{
					displayTaskCancellingMessage();
					return;
				}

				List<StorageCatalogConsistencyGroup> storageCatalogCGs = nodeAndCG.getValue();

				for (StorageCatalogConsistencyGroup storageCatalogCG : storageCatalogCGs)
				{
					String type = storageCatalogCG.getStorageType();
					String storageId = storageCatalogCG.getStorageId();
					String serverId = storageCatalogCG.getStorageServerId();
					LogUtil.jobLog(logger, LogUtil.LogType.INFO, null, LogMessages.DELETING_STORAGE_SNAPSHOTS,
							new Object[]
							{ type, storageCatalogCG.getName(), storageCatalogCG.getHost() });

					try
					{
						// A new session is requested for every consistency group.
						StorageSession session = storageSessionFactory.getStorageSession(taskContext
								.getJobsessionContext().getRunAsUserContext());
						String consistencyGroupName = storageCatalogCG.getName();
						List<String> consistencyGroupPrefixes = getConsistencyGroupPrefixes();
						// The catalog primary key is passed as the consistency group ID on
						// storage.
						String cgId = storageCatalogCG.getPrimaryKey();
						StorageConsistencyGroup storageConsistencyGroup = session
								.getStorageConsistencyGroup(storageId, serverId, cgId);
						try
						{
							// The storage delete comes first; if it throws
							// StorageConsistencyGroupDeleteException, the catalog cleanup on the
							// next lines is skipped and the fallback in the catch block runs
							// instead.
							storageConsistencyGroup.delete();
							cleanCatalogStorageConsistencyGroup(storageCatalogCG);// clean all snapshots
																					// and CG
																					// snapshots for same StorageCG
							removeObjectWithPk(new StorageCatalogConsistencyGroup(),
									storageCatalogCG.getPrimaryKey());
						}
						catch (StorageConsistencyGroupDeleteException e)
						{	//delete CG maual way if in any case CG has dependency or snaps is locked
							// In this path the storage group object is not deleted again; its
							// volumes are detached, dependent snapshots on them are destroyed, and
							// the catalog rows for the group and its group snapshots are removed.
							logger.info(
									"Unable to delete consistency group due to dependency chain / storage limitaion...Retrying another way");

							// The volume list is read before removeVolumes, so the chain checks
							// below still know which volumes were in the group.
							List<StorageVolume> volumeList = storageConsistencyGroup.getVolumes();

							List<String> volumeIds = new ArrayList<String>();
							for (StorageVolume vol : volumeList)
							{
								volumeIds.add(vol.getId());
							}
							// Remove Volume and sleep 5sec for compensate remove volume time
							storageConsistencyGroup.removeVolumes(volumeIds);
							Wait5Sec();

							// remove dependency chain on each volume
							List<StorageCatalogConsistencyGroupSnapshot> sCCgSnapshots = getStorageCatalogConsistencyGroupSnapshot(
									storageCatalogCG.getStorageConsistencyGroupId());

							// The volume checks repeat once per catalog group snapshot: 3 group
							// snapshot rows and 2 volumes give 6 calls. With no group snapshot
							// rows, no chain check runs but the group row is still removed.
							for (StorageCatalogConsistencyGroupSnapshot sCCgsnapshot : sCCgSnapshots)
							{
								// check for volume to delete if chain present
								for (StorageVolume vol : volumeList)
								{
									checkAndDeleteChainDependencyOnVolume(vol, session);

								}
								removeObjectWithPk(new StorageCatalogConsistencyGroupSnapshot(),
										sCCgsnapshot.getPrimaryKey());
							}
							// now remove CG from catalog
							removeObjectWithPk(new StorageCatalogConsistencyGroup(),
									storageCatalogCG.getPrimaryKey());
							// This assignment is shared across the whole run, so a failure
							// recorded for an earlier group is cleared when a later group finishes
							// through this path.
							cleanupFailed = false;

						}

					}
					catch (RetrievalFailedException | StorageConnectionException e)
					{
						// Connection and retrieval failures are logged once without and once with
						// the stack trace; the catalog rows for this group stay, and the loop
						// continues with the next group.
						String message = LogUtil.getMessage(null, LogMessages.STORAGE_CONNECTION_FAILED,
								new Object[]
								{ type });
						logger.error(message);
						logger.info(message, e);
						cleanupFailed = true;

					}
					/*
					 * due to volume is already deleted or due to some other reason such as volume
					 * could not be removed from consistency group
					 */
					catch (StorageNotFoundException | StorageConsistencyGroupNotFoundException
							| StorageVolumeGetException | StorageConsistencyGroupRemoveVolumeException e)
					{
						// A removeVolumes failure in the fallback path also lands here, leaving
						// the catalog rows for the group untouched.
						String message = LogUtil.getMessage(null, LogMessages.DELETING_FLASHCOPYCG_FOR_NODE_FAILED,
								new Object[]
								{ storageCatalogCG.getType(), storageCatalogCG.getHost(),
										e.getMessage() });
						logger.error(message);
						logger.info(message, e);
						cleanupFailed = true;
					}
				}
			}
			// The list comes from the caller and is not queried again: a next pass finds it empty and ends.
			storageCGs = new ArrayList<StorageCatalogConsistencyGroup>();
		}
		while (fcsReturned >= 32768);
	}

	/**
	 * Destroys storage snapshots for the given catalog records and removes the catalog rows,
	 * grouped by provider node and then by volume. The outcome per snapshot depends on which
	 * exception the storage layer throws, as traced in the catch blocks below. Returns early on an
	 * empty list or on cancellation between node groups.
	 */
	public void findAndDeleteStoragePrimarySnapshot(List<StorageCatalogSnapshot> storageCatalogSnapshots)
	{

		int snapshotsReturned;
		do
		{
			// As in the consistency group method, a second pass happens only for 32768 or more
			// records, and it stops at the empty check.
			snapshotsReturned = storageCatalogSnapshots.size();

			if (snapshotsReturned == 0)
			{
				logger.info(LogUtil.getMessage(null, LogMessages.NO_MORE_STORAGECATALOG_PRIMARY_SNAPSHOTS,
						new Object[]
						{ orgPolicyName }));
				return;
			}

			LogUtil.jobLog(logger, LogUtil.LogType.INFO, null, LogMessages.DELETING_SNAPSHOTS_POLICY, new Object[]
			{ orgPolicyName, storageCatalogSnapshots.size() });

			Map<String, List<StorageCatalogSnapshot>> nodesAndSnapshots = categorizeStorageCatalogSnapshotsBasedOnServer(
					storageCatalogSnapshots);

			for (Map.Entry<String, List<StorageCatalogSnapshot>> nodeAndSnapshotEntry : nodesAndSnapshots.entrySet())
			{

				if (JobAndTaskContextUtils.isJobCancelRequested(taskContext))
				{
					displayTaskCancellingMessage();
					return;
				}

				String providerId = nodeAndSnapshotEntry.getKey();
				List<StorageCatalogSnapshot> snapshotsOnNode = nodeAndSnapshotEntry.getValue();
				Map<String, List<StorageCatalogSnapshot>> volumesAndSnapshots = categorizeStorageSnapshotsBasedOnVolume(
						snapshotsOnNode);

				for (Map.Entry<String, List<StorageCatalogSnapshot>> entry : volumesAndSnapshots.entrySet())
				{
					List<StorageCatalogSnapshot> storageCatalogSnapshotList = entry.getValue();
					String storageType = storageCatalogSnapshotList.get(0).getStorageType();
					// The storage ID is taken from the first snapshot of each volume group and
					// used for every snapshot in that group.
					String storageId = storageCatalogSnapshotList.get(0).getStorageId();
					for (StorageCatalogSnapshot storageCatalogSnap : storageCatalogSnapshotList)
					{
						StorageSnapshot snapshot = null;
						String serverId = storageCatalogSnap.getStorageServerId();
						String volumeId = storageCatalogSnap.getStorageVolumeId();
						String snapshotId = storageCatalogSnap.getStorageSnapshotId();
						try
						{
							LogUtil.jobLog(logger, LogUtil.LogType.INFO, null, LogMessages.DELETING_STORAGE_SNAPSHOTS,
									new Object[]
									{ storageCatalogSnap.getType(), storageCatalogSnap.getName(),
											storageCatalogSnap.getHost() });

							StorageSession session = storageSessionFactory.getStorageSession(taskContext
									.getJobsessionContext().getRunAsUserContext());
							// The snapshot is looked up on storage through the IDs stored in its
							// catalog row; if this throws, snapshot stays null and the general
							// handler below decides by that.
							snapshot = session.getStorageSnapshot(storageId, serverId, volumeId, snapshotId);

							String targetVolumeID = snapshot.getVolumeId();
							StorageVolume targetStorageVolume = session.getStorageVolume(storageId, serverId,
									targetVolumeID);

							// Delete dependency if present on the volume
							checkAndDeleteChainDependencyOnVolume(targetStorageVolume, session);

							if ( snapshot!=null )
							{
								snapshot.destroy();
						    }

						}
						catch (StorageSnapshotDeleteClonePresentException e)
						{

							// There is no continue here, so control reaches the catalog delete
							// after the try block: the catalog row is removed while the storage
							// snapshot with clones stays.
							logger.info("Unable to delete snapshot " + storageCatalogSnap.getName()
									+ " as clones are present on it" + e.getMessage());

						}
						catch (StorageSnapshotPendingException e1)
						{
							LogUtil.jobLog(logger, LogUtil.LogType.INFO, null,
									LogMessages.SNAPSHOT_LOGICALLY_DELETED_POLICY.toString(), new Object[]
									{ storageCatalogSnap.getName(), orgPolicyName });
							// The row is kept and marked with flags = 1 instead of being deleted;
							// continue skips the catalog delete.
							updateCatalogSetLogicallyDeleted(storageCatalogSnap.getPrimaryKey());
							continue;
						}
						catch (StorageSnapshotLockedException e2)
						{
							// Like the clone case, this falls through to the catalog delete after
							// logging the warning.
							LogUtil.jobLog(logger, LogUtil.LogType.WARN, null,
									LogMessages.PLEASE_INCREASE_SOURCE_RETENTION_INCREASE_REPLICATION.toString(),
									new Object[]
									{ e2.getMessage() });

						}
						catch (Exception e)
						{
							// Keeps the catalog row when the snapshot was found on storage or the
							// storage could not be reached. Example: getStorageSnapshot throws a
							// not-found error, so snapshot is null and the row is removed as
							// already deleted; a failure while clearing the chain after the
							// snapshot was found leaves the row in place.
							if (snapshot != null || e instanceof RetrievalFailedException
									|| e instanceof StorageConnectionException)
							{
								LogUtil.jobLog(logger, LogUtil.LogType.WARN, null,
										LogMessages.FAILED_DELETE_STORAGE_SNAPSHOT_REASON.toString(), new Object[]
										{ storageCatalogSnap.getName(), e.getMessage() });
								continue;
							}
							LogUtil.jobLog(logger, LogUtil.LogType.WARN, null,
									LogMessages.STORAGE_SNAPSHOT_ALREADY_DELETED_PRESENT.toString(), new Object[]
									{ e.getMessage() });
							deletStorageCatalogSnapshot(storageCatalogSnap);
							continue;
						}
						// delete catalog
						deletStorageCatalogSnapshot(storageCatalogSnap);
					}
				}
			}
			// The list comes from the caller and is not queried again: a next pass finds it empty and ends.
			storageCatalogSnapshots = new ArrayList<StorageCatalogSnapshot>();
		}
		while (snapshotsReturned >= 32768);
	}


	/**
	 * Marks one catalog snapshot row, matched by primary key, by setting its "flags" field to 1,
	 * used here when storage reports the snapshot delete as pending.
	 */
	public void updateCatalogSetLogicallyDeleted(String snapshotPk)
	{
		Map<String, Object> updateData = new HashMap<>();
		List<ApiFilterUtils.FilterSpec> filterSpec = ApiFilterUtils.getFilterSpec("pk", "=", snapshotPk);
		String filter = ApiFilterUtils.getFilterString(filterSpec);
		updateData.put("flags", 1);
		catalogProviderContext.update(new StorageCatalogSnapshot(), filter, updateData,
				FilterCriteria.CollectionCriteria.BASEANDVERSION.name());
	}

	/**
	 * Handles replications in two passes over the same list: all records of type "group" first,
	 * then all of type "volume"; the type compare ignores case and other types are skipped.
	 * Cancellation is checked only during the first pass.
	 */
	public void findAndDeleteReplicationSnapshot(List<StorageCatalogReplication> scReplications)
	{

		if (scReplications == null || scReplications.size() == 0)
		{
			logger.info(LogUtil.getMessage(null, LogMessages.NO_COMMON_REPLICATION_TO_CLEANUP, new Object[]
			{ orgPolicyName }));
		}
		else
		{
			/*
			 * first of all need to delete consistency groups both (source and target ) for
			 * common storage
			 */
			for (StorageCatalogReplication replica : scReplications)
			{
				if (JobAndTaskContextUtils.isJobCancelRequested(taskContext))
				{
					displayTaskCancellingMessage();
					return;
				}
				if (replica.getReplicationObjectType().equalsIgnoreCase("group"))
				{
					try
					{
						LogUtil.jobLog(logger, LogUtil.LogType.INFO, null,
								LogMessages.DELETING_REPLICATION_CONSISTENCY_GROUP, new Object[]
								{});
						// Each group delete blocks for at least 20 seconds because of the two
						// waits inside deleteRepConsistencyGroup.
						deleteRepConsistencyGroup(replica);
					}
					catch (Exception e)
					{
						String message = LogUtil.getMessage(null,
								LogMessages.DELETING_REPLICATION_CONSISTENCY_GROUP_FAILED, new Object[]
								{ replica.getName() }) + " e=" + e.getMessage();

						logger.error(message);
						logger.info(message, e);
						cleanupFailed = true;
					}
				}
			}

			// The second pass runs even if some group deletes failed in the first pass, and it has
			// no cancellation check.
			for (StorageCatalogReplication replica : scReplications)
			{
				if (replica.getReplicationObjectType().equalsIgnoreCase("volume"))
				{
					LogUtil.jobLog(logger, LogUtil.LogType.INFO, null, LogMessages.DELETING_REPLICATION_FOR_VOLUME,
							new Object[]
							{ replica.getSourceObjectName() });
					try
					{
						// Failures are logged with the source object ID and mark the run as
						// failed; the loop then continues with the next record.
						deleteCommonStorageReplicationRelationship(replica);
					}
					catch (Exception e)
					{
						String message = LogUtil.getMessage(null, LogMessages.DELETING_REPLICATION_FAILED,
								new Object[]
								{ replica.getSourceObjectId() }) + " e=" + e.getMessage();

						logger.error(message);
						logger.info(message, e);
						cleanupFailed = true;
					}
				}
			}
		}
	}

	/**
	 * Delete common storage replication consistency group: </br>
	 * remove the volumes from the source consistency group and wait 10 sec </br>
	 * remove the volumes from the target consistency group and wait 10 sec </br>
	 * delete the replication of each removed source volume </br>
	 * then delete the storage replication group itself
	 */
	private void deleteRepConsistencyGroup(StorageCatalogReplication replica)
	{
		// The source object ID is looked up in the catalog as a storageConsistencyGroupId, limited
		// to the cleanup job IDs.
		String replicationConsietncySourceGroupId = replica.getSourceObjectId();

		// first remove volumes from source consistency group
		List<StorageVolume> storageSourceVols = removeVolumesFromConsistencyGroup(
				replicationConsietncySourceGroupId);
		try
		{
			// An interrupt only ends the wait early and is logged; the cleanup carries on.
			Thread.sleep(10000L);
		}
		catch (InterruptedException e2)
		{
			logger.info("thread sleep interrupted");
		}


		String replicationConsistencyGroupTargetId = replica.getTargetObjectId();

		// now remove volumes from the target consistency group
		removeVolumesFromConsistencyGroup(replicationConsistencyGroupTargetId);
		try
		{
			Thread.sleep(10000L);
		}
		catch (InterruptedException e2)
		{
			logger.info("thread sleep interrupted");
		}

		// Now delete replica for source volumes removed from the consistency group
		deleteReplicaForStorageSourceVolumes(storageSourceVols);

		// The replication group is deleted last, after its volumes were detached from both groups
		// and their per-volume replications removed.
		deleteStorageReplicationGroup(replica);
	}

	/**
	 * For delete single volume replication wrt storage common code
	 */
	private void deleteCommonStorageReplicationRelationship(StorageCatalogReplication replica)
	{
		StorageVolume repSourceVolume = null;
		StorageVolume repTargetVolume = null;
		StorageCatalogVolume repTargetCatlogVolume = null;
		StorageCatalogVolume repSrcCatalogVolume = null;
		StorageReplicationVolume repVolume = null;

		if (replica == null)
			return;

		// Step 1 get storage catalog sorce n target volume
		String sourceId = replica.getSourceObjectId();
		// Catalog volumes are matched by storageVolumeId against the replication's source and
		// target object IDs, restricted to the cleanup job IDs.
		repSrcCatalogVolume = getStorageCatalogVolume(sourceId);
		String targetId = replica.getTargetObjectId();
		repTargetCatlogVolume = getStorageCatalogVolume(targetId);

		// Returns without changes when the storage server does not support volume replication.
		if (!isVolReplicationCleanupAllowed(replica))
			return;

		// When either catalog volume is missing, nothing is deleted on storage or in the catalog.
		if (repSrcCatalogVolume == null || repTargetCatlogVolume == null)
			return;
		else
		{

			// The storage volume can be null here, because lookup errors are logged and turned
			// into null by getStorageVolumeFromCatalogVolume.
			repSourceVolume = getStorageVolumeFromCatalogVolume(repSrcCatalogVolume);
			// Snapshots cataloged on the source and target volumes are destroyed before the
			// replication itself is deleted.
			List<StorageCatalogSnapshot> scSourceSnaps = getStorageCatalogSnapshotsBySourceVolume(
					repSrcCatalogVolume.getStorageVolumeId());
			deleteCommonStorageSnapshots(scSourceSnaps);


			repTargetVolume = getStorageVolumeFromCatalogVolume(repTargetCatlogVolume);
			List<StorageCatalogSnapshot> scTargetSnaps = getStorageCatalogSnapshotsBySourceVolume(
					repTargetCatlogVolume.getStorageVolumeId());
			deleteCommonStorageSnapshots(scTargetSnaps);
			// now delete
			try
			{
				// now delete replica
				repVolume = repSourceVolume == null || repTargetVolume == null ? null
						: getStorageReplica(repSourceVolume, repTargetVolume);
				if (repVolume != null)
					repVolume.delete(true);

				try {
				if (repTargetVolume != null)
					repTargetVolume.destroy(false, true);
				}catch(StorageVolumeDestroyException e) {
					LogUtil.jobLog(logger, LogUtil.LogType.WARN, null, LogMessages.FAILED_DESTROY_TARGET_REPLICATION_VOLUME.toString(), new Object[] {});
				}

				// remove repl source target vol from mci volume
				if (repSourceVolume != null)
					removeObjectWithPk(new StorageCatalogVolume(), repSourceVolume.getId());
				if (repTargetVolume != null)
					removeObjectWithPk(new StorageCatalogVolume(), repTargetVolume.getId());
			}
			catch (StorageConnectionException e)
			{
				// Each of these handlers logs and returns; because the exception is thrown before
				// the catalog removals, the catalog volume rows stay in place.
				LogUtil.jobLog(logger, LogUtil.LogType.INFO, null, LogMessages.STORAGE_CONNECTION_ERROR.toString(),
						new Object[] {});
				logger.info("connectionn error :" + e.getMessage());
			}

			// gets replication already deleted
			catch (StorageReplicationGetException e)
			{
				LogUtil.jobLog(logger, LogUtil.LogType.INFO, null,
						LogMessages.STORAGE_REPLICATION_ALREADY_DELETED_EXISTS.toString(), new Object[]
						{});
				logger.info("Failed to get the storage replication :" + e.getMessage());
			}
			// failed to delete replication
			catch (StorageReplicationDeleteException e)
			{

				LogUtil.jobLog(logger, LogUtil.LogType.ERROR, null,
						LogMessages.FAILED_DELETED_STORAGE_REPLICATION.toString(), new Object[]
						{ e.getMessage() });
			}
		}
	}

	/**
	 * Destroys the storage snapshots for a list of catalog rows and removes the rows; a null or
	 * empty list does nothing. Unlike findAndDeleteStoragePrimarySnapshot, any unexpected
	 * exception, including a connection failure, removes the catalog row.
	 */
	private void deleteCommonStorageSnapshots(List<StorageCatalogSnapshot> storageCatalogSnapList)
	{

		if (storageCatalogSnapList == null || storageCatalogSnapList.isEmpty())
			return;
		for (StorageCatalogSnapshot scSnap : storageCatalogSnapList)
		{
			StorageSnapshot snapshot = null;
			// A new session is created for each snapshot in the list.
			StorageSession storageSession = createStorageSession();
			try
			{
				// The catalog primary key is passed as the snapshot ID for the storage lookup.
				snapshot = storageSession.getStorageSnapshot(scSnap.getStorageId(), scSnap.getStorageServerId(),
						scSnap.getStorageVolumeId(), scSnap.getPrimaryKey());
				// A null result is treated as already deleted on storage, so only the catalog row
				// is removed.
				if (snapshot == null)
				{ //if Storage Snapshot is already Deleted
					removeObjectWithPk(new StorageCatalogSnapshot(), scSnap.getPrimaryKey());
					continue;
				}

				String targetVolumeID = snapshot.getVolumeId();
				StorageVolume targetStorageVolume = storageSession.getStorageVolume(snapshot.getStorageId(),
						snapshot.getStorageServerId(), targetVolumeID);

				// Delete dependency if present on the volume
				checkAndDeleteChainDependencyOnVolume(targetStorageVolume, storageSession);
				if (snapshot != null)
				{
					snapshot.destroy();
					removeObjectWithPk(new StorageCatalogSnapshot(), scSnap.getPrimaryKey());
				}
			}
			// snapshot with clones present is left in place
			catch (StorageSnapshotDeleteClonePresentException e)
			{
			}

			catch (StorageSnapshotPendingException e1)
			{
				// The row is kept and flagged instead of removed.
				LogUtil.jobLog(logger, LogUtil.LogType.INFO, null,
						LogMessages.SNAPSHOT_LOGICALLY_DELETED_POLICY.toString(), new Object[]
						{ scSnap.getName(), orgPolicyName });
				updateCatalogSetLogicallyDeleted(scSnap.getPrimaryKey());

			}
			catch (StorageSnapshotLockedException e2)
			{
				// The catalog row is kept when the snapshot is locked.
				LogUtil.jobLog(logger, LogUtil.LogType.WARN, null,
						LogMessages.PLEASE_INCREASE_SOURCE_RETENTION_INCREASE_REPLICATION.toString(),
						new Object[]
						{ e2.getMessage() });

			}
			catch (Exception e)
			{
				// Every other exception is treated as the snapshot already being gone, so the row
				// is removed.
				LogUtil.jobLog(logger, LogUtil.LogType.WARN, null,
						LogMessages.STORAGE_REPLICATION_SNAPSHOT_ALREADY_DELETED_PRESENT.toString(), new Object[]
						{ e.getMessage() });
				removeObjectWithPk(new StorageCatalogSnapshot(), scSnap.getPrimaryKey());
			}
		}
	}

	/**
	 * Finds the replication from srcVolume whose target has the same ID as dstVolume, comparing
	 * with equals; returns null when none matches. A new session is opened just for this call.
	 */
	private StorageReplicationVolume getStorageReplica(StorageVolume srcVolume, StorageVolume dstVolume)
			throws StorageConnectionException, StorageReplicationGetException
	{

		StorageSession storageSession = createStorageSession();

		StorageReplicationVolume[] replications = srcVolume.getReplications(storageSession);

		for (StorageReplicationVolume replication : replications)
		{
			if (replication.getTarget().getId().equals(dstVolume.getId()))
			{
				return replication;
			}
		}
		return null;
	}

	/**
	 * Resolves the storage volume for a catalog volume row; any exception is logged and yields
	 * null, so callers must check for null.
	 */
	private StorageVolume getStorageVolumeFromCatalogVolume(StorageCatalogVolume repSrcCatalogVolume)
	{
		String storageId = repSrcCatalogVolume.getStorageId();
		String serverId = repSrcCatalogVolume.getStorageServerId();
		String volumeId = repSrcCatalogVolume.getStorageVolumeId();
		StorageSession session = storageSessionFactory.getStorageSession(taskContext.getJobsessionContext()
				.getRunAsUserContext());

		StorageVolume storageVolume = null;
		try
		{
			storageVolume = session.getStorageVolume(storageId, serverId, volumeId);
		}
		catch (Exception e)
		{
			logger.info("Error in getting storage volume from the catalog" + e);
		}
		return storageVolume;
	}

	private void deleteStorageReplicationGroup(StorageCatalogReplication replica)
	{
		// The session and IDs are read from replica before its null check below.
		StorageSession session = createStorageSession();
		String storageType = replica.getStorageType();
		String storageId = replica.getStorageId();
		String serverId = replica.getStorageServerId();

		if (replica == null)
			return;
		try
		{
			StorageReplicationGroup repGroup;

			// The group is found by the replication ID in the catalog row; a null result counts as
			// already deleted and leaves the catalog row in place.
			repGroup = session.getStorageReplicationGroup(storageId, serverId,
					replica.getReplicationId());

			if (repGroup == null)
				return;// already deleted
			// The catalog row is removed only after the storage delete returns without an
			// exception; each handler below logs at info level and keeps the row.
			repGroup.delete(true);
			removeObjectWithPk(new StorageCatalogReplication(), replica.getPrimaryKey());
		}
		catch (StorageConnectionException e)
		{
			logger.info("Connection error occured while deleting replication consistency Group");
		}
		catch (RetrievalFailedException | StorageNotFoundException e)
		{
			logger.info("Failed to get storage replication consistency group ");
		}
		catch (StorageReplicationNotFoundException e)
		{
			logger.info("Failed to get storage replication while getiing storage replication consistency group");
		}
		catch (StorageReplicationDeleteException e)
		{
			logger.info("failed to delete storage replication consistency group");
		}
	}

	/**
	 * For each source volume, finds the first volume-type catalog replication whose sourceObjectId
	 * equals the volume ID, deletes it on storage and removes its catalog row; a null or empty
	 * list does nothing.
	 */
	private void deleteReplicaForStorageSourceVolumes(List<StorageVolume> storageSourceVols)
	{

		if (storageSourceVols == null || storageSourceVols.isEmpty())
			return;

		for (StorageVolume storageSrcVol : storageSourceVols)
		{

			// Now need to get all replica possessing removing
			StorageCatalogReplication replica = getStorageReplicationFromSourceVolumeId(storageSrcVol.getId());
			if (replica == null)
				continue;
			deleteCommonStorageReplicationRelationship(replica);
			// Runs after the relationship delete returns, including the early returns inside it,
			// so the catalog replication row is removed even when storage was left unchanged.
			removeObjectWithPk(new StorageCatalogReplication(), replica.getPrimaryKey());
		}
	}

	/**
	 * Detaches all volumes from the consistency group that the catalog maps to this ID and returns
	 * the volumes read before the removal. Returns null for a null ID, an unknown catalog group,
	 * or a failed volume read; a failed removal still returns the list.
	 */
	private List<StorageVolume> removeVolumesFromConsistencyGroup(String repConsistencyGroupId)
	{

		List<StorageVolume> storageVols = null;
		if (repConsistencyGroupId != null)
		{

			StorageCatalogConsistencyGroup reStorageCatlogCG = getStorageCatalogConsistencyGroup(
					repConsistencyGroupId);
			if (reStorageCatlogCG == null)
			{
				logger.info("Unable to find the storage replication target consistency group in catalog");
				return storageVols;
			}
			// Uses the storageConsistencyGroupId from the catalog row, not the ID passed in, for
			// the storage lookup.
			StorageConsistencyGroup repCG = getReplicationConsistencyGroupFromCatalogVolume(reStorageCatlogCG);
			try
			{
				storageVols = repCG.getVolumes();
				List<String> volumeIds = getListOfCgVolumes(storageVols);

				repCG.removeVolumes(volumeIds);
			}
			catch (StorageConsistencyGroupRemoveVolumeException e)
			{
				logger.info("Failed to remove volumes from the replication consistency group " + e.getMessage());
			}
			catch (StorageConnectionException e)
			{
				logger.info("Connection exception occured in deleting target storage replication" + e.getMessage());
			}
			catch (StorageVolumeGetException e)
			{
				logger.info("Failed to get target volumes for storage replication conistency group " + e);
			}
		}
		return storageVols;
	}

	/**
	 * Asks the storage server of the replication whether it supports volume replication; lookup
	 * failures are only logged.
	 */
	private boolean isVolReplicationCleanupAllowed(StorageCatalogReplication replica)
	{

		boolean isVolRepSupported;
		StorageServer storageServer = null;
		StorageSession storageSession = createStorageSession();
		String storageType = replica.getStorageType();
		String storageId = replica.getStorageId();
		String serverId = replica.getStorageServerId();
		try
		{
			storageServer = storageSession.getStorageServer(storageId, serverId);
		}
		catch (RetrievalFailedException e)
		{
			logger.info("The storage connection error occured..." + e.getMessage());
		}
		catch (StorageNotFoundException e)
		{
			logger.info("Failed to get storage server .." + e.getMessage());
		}

		isVolRepSupported = storageServer.supportsVolumeReplication();
		return isVolRepSupported;
	}


	/**
	 * Resolves the storage consistency group for a catalog group row by its
	 * storageConsistencyGroupId; any exception is logged and yields null.
	 */
	private StorageConsistencyGroup getReplicationConsistencyGroupFromCatalogVolume(
			StorageCatalogConsistencyGroup repStorageCatalogCg)
	{
		String storageType = repStorageCatalogCg.getStorageType();
		String storageId = repStorageCatalogCg.getStorageId();
		String serverId = repStorageCatalogCg.getStorageServerId();
		String repCgId = repStorageCatalogCg.getStorageConsistencyGroupId();
		StorageConsistencyGroup storageCG = null;
		StorageSession session = storageSessionFactory.getStorageSession(taskContext.getJobsessionContext()
				.getRunAsUserContext());

		try
		{
			storageCG = session.getStorageConsistencyGroup(storageId, serverId,
					repCgId);
		}
		catch (Exception e)
		{
			logger.info("Error in getting storage Conistency Group from the catalog the catalog storage CG"
					+ e);
		}
		return storageCG;
	}

	/**
	 * Returns the volume IDs in the same order as the volumes; an empty input gives an empty list.
	 */
	private List<String> getListOfCgVolumes(List<StorageVolume> storageVols)
	{
		List<String> volIds = new ArrayList<String>();
		if (storageVols.isEmpty())
		{
			return volIds;
		}
		for (StorageVolume storageVol : storageVols)
		{
			String volId = storageVol.getId();
			volIds.add(volId);
		}
		return volIds;
	}

	/**
	 * Destroys a storage snapshot only when its ID matches a catalog snapshot primary key under
	 * the cleanup job IDs, so snapshots of other jobs found on a chain are left alone. Failures
	 * are logged and do not propagate; a pending delete flags the catalog row by the snapshot's
	 * key.
	 */
	private void deleteSnapshot(StorageSnapshot storageSnapshot)
	{

		if (storageSnapshot == null)
			return;

		boolean isPresent = isSnapshtPrsentInCatalog(storageSnapshot.getId());
		if (isPresent)
		{
			try
			{
				storageSnapshot.destroy();
			}
			catch (StorageSnapshotPendingException e1)
			{
				LogUtil.jobLog(logger, LogUtil.LogType.INFO, null,
						LogMessages.SNAPSHOT_LOGICALLY_DELETED_POLICY.toString(), new Object[]
						{ storageSnapshot.getName(), orgPolicyName });
				updateCatalogSetLogicallyDeleted(storageSnapshot.getKey());
			}
			catch (StorageConnectionException | StorageSnapshotDestroyException e)
			{
				LogUtil.jobLog(logger, LogUtil.LogType.INFO, null,
						LogMessages.FAILED_DELETE_STORAGE_SNAPSHOT_REASON.toString(), new Object[]
						{ storageSnapshot.getName(), e.getMessage() });
			}
			catch (StorageSnapshotLockedException e2)
			{
				LogUtil.jobLog(logger, LogUtil.LogType.WARN, null,
						LogMessages.PLEASE_INCREASE_SOURCE_RETENTION_INCREASE_REPLICATION.toString(),
						new Object[]
						{ e2.getMessage() });
			}
			catch (StorageSnapshotDeleteClonePresentException e)
			{
				LogUtil.jobLogWarn(logger, e.getMessage());

			}
		}
	}

	/**
	 * Returns true when at least one catalog snapshot row with this primary key exists for the
	 * cleanup job IDs; the query reads at most 1024 rows.
	 */
	private boolean isSnapshtPrsentInCatalog(String primaryKey)
	{

		List<ApiFilterUtils.FilterSpec> filterSpecs = ApiFilterUtils.getFilterSpec("jobId", "IN", jobIdsForCleanup);
		filterSpecs = ApiFilterUtils.addFilterSpec(filterSpecs, "pk", "=", primaryKey);
		String filterString = ApiFilterUtils.getFilterString(filterSpecs);

		List<StorageCatalogSnapshot> sCSnapshots = catalogProviderContext.query(
				new StorageCatalogSnapshot(), filterString, null, 0,
				1024, FilterCriteria.CollectionCriteria.BASEANDVERSION.name());

		if (sCSnapshots != null && !sCSnapshots.isEmpty())
			return true;
		return false;
	}



	/**
	 * Clears the snapshot chain that hangs off a volume, deepest links first. Example: volume A
	 * has snapshot s1 whose destination volume B has snapshot s2 with no destination; the call
	 * recurses into B, deletes s2, then returns and deletes s1. Retrieval and connection errors
	 * are rethrown as XSBException; a missing volume is only logged.
	 */
	private void checkAndDeleteChainDependencyOnVolume(StorageVolume volume, StorageSession session)
	{

		if (volume == null)
			return;

		try
		{
			StorageSnapshot[] storageSnapshots = volume.getSnapshots();
			logger.info(
					"number of snapshots on the volume " + volume.getName() + " is :::" + storageSnapshots.length);
			if (storageSnapshots != null && storageSnapshots.length == 0)
				return;

			for (int index = 0; index < storageSnapshots.length; index++)
			{
				StorageSnapshot storageSnapshot = storageSnapshots[index];
				// A snapshot with a destination volume must have that volume's own snapshots
				// cleared before it can be deleted.
				StorageVolume destinationVolume = storageSnapshot.getSnapshotDestinationVolume();
				// if no destinationVolume then deleteSnapshot
				if (destinationVolume == null)
				{
					deleteSnapshot(storageSnapshot);
					continue;
				}
				String targetVolumeId = destinationVolume.getId();
				// The destination volume is looked up on the same storage and server IDs as the
				// parent volume.
				StorageVolume targetVolume = session.getStorageVolume(volume.getStorageId(),
						volume.getStorageServerId(), targetVolumeId);
				checkAndDeleteChainDependencyOnVolume(targetVolume, session);// Recursive
																				// to
																				// targetVolume
				deleteSnapshot(storageSnapshot);
			}
		}
		catch (RetrievalFailedException | StorageConnectionException | StorageSnapshotGetException
				| StorageNotFoundException e)
		{
			LogUtil.jobLog(logger, LogUtil.LogType.ERROR, null, LogMessages.FAILED_GET_STORAGESNAPSHOTS.toString(),
					new Object[]
					{ e.getLocalizedMessage() });
			// This exception leaves the method; in findAndDeleteStoragePrimarySnapshot it is
			// caught by the general handler, which keeps the catalog row because the snapshot was
			// already found.
			throw new XSBException("Failed to get Storage Snapshots on volume " + volume.getName());
		}
		catch (StorageVolumeNotFoundException e)
		{
			LogUtil.jobLog(logger, LogUtil.LogType.ERROR, null, LogMessages.VOLUME_NOT_FOUND_STORAGE.toString(),
					new Object[]
					{ e.getMessage() });
		}

		return;
	}

	/**
	 * Deletes the catalog rows of the given record type whose pk equals the given key; callers
	 * pass a freshly built instance to select the type.
	 */
	private void removeObjectWithPk(DTOProviderBase obj, String pk)
	{

		List<ApiFilterUtils.FilterSpec> filterSpecs = ApiFilterUtils.getFilterSpec("pk", "=", pk);
		String filter = ApiFilterUtils.getFilterString(filterSpecs);

		catalogProviderContext.delete(obj, filter, FilterCriteria.CollectionCriteria.BASEANDVERSION.name());
	}

	/**
	 * Blocks for 5000 ms; an interrupt ends the wait early and is only logged.
	 */
	private void Wait5Sec()
	{
		try
		{
			Thread.sleep(5000L);
		}
		catch (InterruptedException e)
		{
			logger.info("Thread sleep interrupted ...");
		}
	}

	/**
	 * Groups consistency groups by provider node ID, keeping list order within each group; node
	 * order follows HashMap iteration and is not fixed.
	 */
	private Map<String, List<StorageCatalogConsistencyGroup>> categorizeStorageCgBasedOnServer(
			List<StorageCatalogConsistencyGroup> cgs)
	{

		Map<String, List<StorageCatalogConsistencyGroup>> categorizedFCs = new HashMap<>();

		for (StorageCatalogConsistencyGroup fc : cgs)
		{

			List<StorageCatalogConsistencyGroup> cfcs = categorizedFCs.get(fc.getProviderNodeId());

			if (cfcs == null)
			{
				cfcs = new ArrayList<>();
				categorizedFCs.put(fc.getProviderNodeId(), cfcs);
			}

			cfcs.add(fc);
		}

		return categorizedFCs;
	}

	private void displayTaskCancellingMessage()
	{
		LogUtil.jobLog(logger, LogUtil.LogType.INFO, null, LogMessages.STOPPING_TASK, new Object[]
		{});
	}

	/**
	 * Returns the base catalog snapshots (BASEONLY) on the given storage volume for the cleanup
	 * job IDs, at most 32768; returns null instead of an empty list, which the callers' null
	 * checks handle.
	 */
	private List<StorageCatalogSnapshot> getStorageCatalogSnapshotsBySourceVolume(String sourceVolumeId)
	{

		List<ApiFilterUtils.FilterSpec> filterSpecs = ApiFilterUtils.getFilterSpec("jobId", "IN", jobIdsForCleanup);
		filterSpecs = ApiFilterUtils.addFilterSpec(filterSpecs, "storageVolumeId", "=", sourceVolumeId);
		String filterString = ApiFilterUtils.getFilterString(filterSpecs);

		List<StorageCatalogSnapshot> replicationSourceSnaps = catalogProviderContext.query(
				new StorageCatalogSnapshot(), filterString, null, 0,
				32768, FilterCriteria.CollectionCriteria.BASEONLY.name());

		if (replicationSourceSnaps != null && !replicationSourceSnaps.isEmpty())
			return replicationSourceSnaps;
		return null;
	}

	/**
	 * Returns the first catalog volume whose storageVolumeId equals the argument, among at most
	 * 32768 rows for the cleanup job IDs, or null when none match.
	 */
	private StorageCatalogVolume getStorageCatalogVolume(String targetSnapId)
	{


		List<ApiFilterUtils.FilterSpec> filterSpecs = ApiFilterUtils.getFilterSpec("jobId", "IN", jobIdsForCleanup);
		filterSpecs = ApiFilterUtils.addFilterSpec(filterSpecs, "storageVolumeId", "=", targetSnapId);
		String filterString = ApiFilterUtils.getFilterString(filterSpecs);

		List<StorageCatalogVolume> targetVols = catalogProviderContext.query(
				new StorageCatalogVolume(), filterString, null, 0,
				32768, FilterCriteria.CollectionCriteria.BASEONLY.name());

		if (targetVols != null && !targetVols.isEmpty())
			return targetVols.get(0);
		return null;
	}
	/**
	 * Returns the first catalog consistency group with this storageConsistencyGroupId among at
	 * most 8192 rows for the cleanup job IDs, or null.
	 */
	private StorageCatalogConsistencyGroup getStorageCatalogConsistencyGroup(String storageConsistencyGroupId)
	{
		StorageCatalogConsistencyGroup scCG = null;
		List<ApiFilterUtils.FilterSpec> filterSpecs = ApiFilterUtils.getFilterSpec("jobId", "IN", jobIdsForCleanup);
		filterSpecs = ApiFilterUtils.addFilterSpec(filterSpecs, "storageConsistencyGroupId", "=",
				storageConsistencyGroupId);
		String filterString = ApiFilterUtils.getFilterString(filterSpecs);

		List<StorageCatalogConsistencyGroup> scCGs = catalogProviderContext
				.query(new StorageCatalogConsistencyGroup(), filterString, null, 0,
						8192, FilterCriteria.CollectionCriteria.BASEANDVERSION.name());

		if (scCGs != null && !scCGs.isEmpty())
		{
			return scCGs.get(0);
		}
		return null;
	}
	/**
	 * Returns the catalog consistency group snapshot rows for this group and the cleanup job IDs,
	 * at most 8192; callers iterate the result directly.
	 */
	private List<StorageCatalogConsistencyGroupSnapshot> getStorageCatalogConsistencyGroupSnapshot(
			String storageConsistencyGroupId)
	{

		List<ApiFilterUtils.FilterSpec> filterSpecs = ApiFilterUtils.getFilterSpec("jobId", "IN", jobIdsForCleanup);
		filterSpecs = ApiFilterUtils.addFilterSpec(filterSpecs, "storageConsistencyGroupId", "=",
				storageConsistencyGroupId);
		String filterString = ApiFilterUtils.getFilterString(filterSpecs);

		List<StorageCatalogConsistencyGroupSnapshot> sCCgSnapshots = catalogProviderContext
				.query(new StorageCatalogConsistencyGroupSnapshot(), filterString, null, 0,
						8192, FilterCriteria.CollectionCriteria.BASEANDVERSION.name());
		return sCCgSnapshots;
	}

	/**
	 * Returns the first volume-type catalog replication whose sourceObjectId matches, among at
	 * most 1024 rows for the cleanup job IDs, or null.
	 */
	private StorageCatalogReplication getStorageReplicationFromSourceVolumeId(String storageSrcVolumeId)
	{
		StorageCatalogReplication scCG = null;
		List<ApiFilterUtils.FilterSpec> filterSpecs = ApiFilterUtils.getFilterSpec("jobId", "IN", jobIdsForCleanup);
		filterSpecs = ApiFilterUtils.addFilterSpec(filterSpecs, "sourceObjectId", "=", storageSrcVolumeId);
		filterSpecs = ApiFilterUtils.addFilterSpec(filterSpecs, "replicationObjectType", "=", "volume");
		String filterString = ApiFilterUtils.getFilterString(filterSpecs);

		List<StorageCatalogReplication> scCGs = catalogProviderContext
				.query(new StorageCatalogReplication(), filterString, null, 0,
						1024, FilterCriteria.CollectionCriteria.BASEANDVERSION.name());

		if (scCGs != null && !scCGs.isEmpty())
		{
			return scCGs.get(0);
		}
		return null;
	}


	/**
	 * Collects the snapshot labels of all cataloged snapshots for the cleanup job IDs; the HashSet
	 * drops duplicates, so the returned order is not fixed.
	 */
	private List<String> getConsistencyGroupPrefixes()
	{

		Set<String> labels = new HashSet<>();
		List<StorageCatalogSnapshot> snapshots = getCatalogedSnapshots();


		for (StorageCatalogSnapshot snap : snapshots)
		{

			if (snap.getProtectionInfo().getSnapLabels() != null)
			{
				labels.addAll(snap.getProtectionInfo().getSnapLabels());
			}

		}


		return new ArrayList<String>(labels);
	}

	/**
	 * Reads at most 8192 base catalog snapshots for the cleanup job IDs; used both for labels and
	 * for matching snapshot rows to consistency group snapshots.
	 */
	private List<StorageCatalogSnapshot> getCatalogedSnapshots()
	{

		List<ApiFilterUtils.FilterSpec> filterSpecs = ApiFilterUtils.getFilterSpec("jobId", "IN", jobIdsForCleanup);
		String filterString = ApiFilterUtils.getFilterString(filterSpecs);

		List<StorageCatalogSnapshot> snapshots = catalogProviderContext.query(
				new StorageCatalogSnapshot(), filterString, null, 0,
				8192, FilterCriteria.CollectionCriteria.BASEONLY.name());

		return snapshots;
	}

	/**
	 * Groups snapshots by provider node ID, keeping list order within each group.
	 */
	private Map<String, List<StorageCatalogSnapshot>> categorizeStorageCatalogSnapshotsBasedOnServer(
			List<StorageCatalogSnapshot> storageCatalogSnapshots)
	{
		Map<String, List<StorageCatalogSnapshot>> categorizedSnapshots = new HashMap<>();

		for (StorageCatalogSnapshot storageCatalogSnapshot : storageCatalogSnapshots)
		{
			String providerId = storageCatalogSnapshot.getProviderNodeId();
			List<StorageCatalogSnapshot> snapshots = categorizedSnapshots.get(providerId);

			if (snapshots == null)
			{
				snapshots = new ArrayList<>();
				categorizedSnapshots.put(providerId, snapshots);
			}

			snapshots.add(storageCatalogSnapshot);
		}

		return categorizedSnapshots;
	}

	/**
	 * Groups snapshots by storage volume ID, keeping list order within each group;
	 * findAndDeleteStoragePrimarySnapshot relies on every group being non-empty when it reads
	 * element 0.
	 */
	private Map<String, List<StorageCatalogSnapshot>> categorizeStorageSnapshotsBasedOnVolume(
			List<StorageCatalogSnapshot> storageCatalogSnapshots)
	{

		Map<String, List<StorageCatalogSnapshot>> categorizedSnapshots = new HashMap<>();

		for (StorageCatalogSnapshot naSnapshot : storageCatalogSnapshots)
		{

			String volumeId = naSnapshot.getStorageVolumeId();
			List<StorageCatalogSnapshot> volSnapshots = categorizedSnapshots.get(volumeId);

			if (volSnapshots == null)
			{
				volSnapshots = new ArrayList<>();
				categorizedSnapshots.put(volumeId, volSnapshots);
			}

			volSnapshots.add(naSnapshot);
		}

		return categorizedSnapshots;
	}

	/**
	 * This method deletes the catalog snapshot.
	 */
	private void deletStorageCatalogSnapshot(StorageCatalogSnapshot storageCatalogSnapshot)
	{
		// Same pk-based delete as removeObjectWithPk, for the snapshot record type.
		String primaryKey = storageCatalogSnapshot.getPrimaryKey();

		List<ApiFilterUtils.FilterSpec> filterSpec = ApiFilterUtils.getFilterSpec("pk", "=", primaryKey);
		String snapshotFilter = ApiFilterUtils.getFilterString(filterSpec);
		catalogProviderContext.delete(new StorageCatalogSnapshot(), snapshotFilter,
				FilterCriteria.CollectionCriteria.BASEANDVERSION.name());
	}

	/**
	 * Creates a new storage session for the run-as user of the current job.
	 */
	private StorageSession createStorageSession()
	{
		StorageSession session = storageSessionFactory
				.getStorageSession(taskContext.getJobsessionContext().getRunAsUserContext());
		return session;
	}

	/**
	 * Builds the catalog context once per instance from the "recovery" catalog, cast to
	 * RecoveryVmwareCatalogProvider, with the job session context and message source. With
	 * Spring's prototype scope each injected instance gets its own context.
	 */
	private void createCatalogProvider()
	{
		if (catalogProviderContext != null)
			return;
		this.catalogProviderContext = new ProtectionCatalogProviderContext(
				(RecoveryVmwareCatalogProvider) this.catalogFactory.getCatalog("recovery", null)
						.connect(null),
				taskContext.getJobsessionContext(), this.messageSource);
	}

	/**
	 * Removes the catalog rows for the group's consistency group snapshots, then the catalog
	 * snapshot rows that point to any of them. Example: group snapshot rows with IDs c1 and c2 are
	 * removed, then snapshot rows whose storageConsistencyGroupSnapshotId is c1 or c2 go too,
	 * while rows pointing elsewhere stay. Only the first 8192 snapshot rows from
	 * getCatalogedSnapshots are checked.
	 */
	private void cleanCatalogStorageConsistencyGroup(StorageCatalogConsistencyGroup storageCatalogCG)
{
	// get All CG snapshots happned wrt current CG
	List<StorageCatalogConsistencyGroupSnapshot> sCCgSnapshots = getStorageCatalogConsistencyGroupSnapshot(storageCatalogCG.getStorageConsistencyGroupId());
	Set<String> deletedConsistencyGroupSnapshotIds =new HashSet<>();
	for (StorageCatalogConsistencyGroupSnapshot sCCgsnapshot : sCCgSnapshots) {
		deletedConsistencyGroupSnapshotIds.add(sCCgsnapshot.getStorageConsistencyGroupSnapshotId());
		removeObjectWithPk(new StorageCatalogConsistencyGroupSnapshot(), sCCgsnapshot.getPrimaryKey());
	}
	List<StorageCatalogSnapshot> scSnapshots=getCatalogedSnapshots();
	for(StorageCatalogSnapshot scSnapshot:scSnapshots) {
		if (deletedConsistencyGroupSnapshotIds.contains(scSnapshot.getStorageConsistencyGroupSnapshotId()))
			removeObjectWithPk(new StorageCatalogSnapshot(), scSnapshot.getPrimaryKey());
	}

}

}
