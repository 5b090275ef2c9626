/*
 * Takes the storage volumes behind snapshot-protectable datastores, grouped by storage server, and
 * snapshots them on the array. It works one volume at a time, or through consistency groups when
 * the task context calls for them. The static finder builds the server-to-volumes map that reaches
 * performVolumeSnapshots inside the nested info object. That public entry stores the task context,
 * info object and policy settings in fields that every later step reads, so it must run before the
 * other instance methods. The per-volume path snapshots, labels and condenses each volume; the
 * group path splits each server's volumes by pool into groups, syncs their membership, then
 * snapshots and condenses each group.
 */
package com.melrotra.dp.xsb.serviceprovider.protection.vmware.nativesnap;

import com.melrotra.dp.xsb.serviceprovider.common.storage.StorageConsistencyGroup;
import com.melrotra.dp.xsb.serviceprovider.common.storage.StorageConsistencyGroupSnapshot;
import com.melrotra.dp.xsb.serviceprovider.common.storage.StorageParams;
import com.melrotra.dp.xsb.serviceprovider.common.storage.StoragePool;
import com.melrotra.dp.xsb.serviceprovider.common.storage.StorageServer;
import com.melrotra.dp.xsb.serviceprovider.common.storage.StorageSnapshot;
import com.melrotra.dp.xsb.serviceprovider.common.storage.StorageVolume;
import com.melrotra.dp.xsb.serviceprovider.common.storage.catalog.StorageCatalogConsistencyGroup;
import com.melrotra.dp.xsb.serviceprovider.common.storage.catalog.StorageCatalogSnapshot;
import com.melrotra.dp.xsb.serviceprovider.common.storage.exception.StorageConnectionException;
import com.melrotra.dp.xsb.serviceprovider.common.storage.exception.StorageConsistencyGroupAddVolumeException;
import com.melrotra.dp.xsb.serviceprovider.common.storage.exception.StorageConsistencyGroupCreateException;
import com.melrotra.dp.xsb.serviceprovider.common.storage.exception.StorageConsistencyGroupGetException;
import com.melrotra.dp.xsb.serviceprovider.common.storage.exception.StorageConsistencyGroupRemoveVolumeException;
import com.melrotra.dp.xsb.serviceprovider.common.storage.exception.StorageException;
import com.melrotra.dp.xsb.serviceprovider.common.storage.exception.StoragePoolGetException;
import com.melrotra.dp.xsb.serviceprovider.common.storage.exception.StorageSnapshotCondenseException;
import com.melrotra.dp.xsb.serviceprovider.common.storage.exception.StorageSnapshotCreateException;
import com.melrotra.dp.xsb.serviceprovider.common.storage.exception.StorageSnapshotGetException;
import com.melrotra.dp.xsb.serviceprovider.common.storage.exception.StorageSnapshotNotFoundException;
import com.melrotra.dp.xsb.serviceprovider.common.storage.exception.StorageVolumeGetException;
import com.melrotra.dp.xsb.catalog.catalogmanager.FilterCriteria;
import com.melrotra.dp.xsb.commons.LogUtil;
import com.melrotra.dp.xsb.commons.context.EnumMessageSource;
import com.melrotra.dp.xsb.commons.env.XSBEnv;
import com.melrotra.dp.xsb.job.TaskContext;
import com.melrotra.dp.xsb.serviceprovider.commons.ProtectionServiceProviderUtils;
import com.melrotra.dp.xsb.serviceprovider.commons.TaskStatusUpdater;
import com.melrotra.dp.xsb.serviceprovider.commons.policy.ApiFilterUtils;
import com.melrotra.dp.xsb.serviceprovider.commons.policy.ProtectionCatalogProviderContext;
import com.melrotra.dp.xsb.serviceprovider.commons.policy.ProtectionJobHelper;
import com.melrotra.dp.xsb.serviceprovider.commons.policy.StorageVolumeHelper;
import com.melrotra.dp.xsb.serviceprovider.commons.policy.factory.LifeCyclePolicyHelperFactory;
import com.melrotra.dp.xsb.serviceprovider.commons.policy.factory.StorageVolumeHelperFactory;
import com.melrotra.dp.xsb.serviceprovider.protection.common.SWFPolicyInfo;
import com.melrotra.dp.xsb.serviceprovider.protection.common.vmware.DatastoreStorageInfo;
import com.melrotra.dp.xsb.serviceprovider.protection.common.vmware.VolumeInfo;
import com.melrotra.dp.xsb.serviceprovider.protection.vmware.messages.LogMessages;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.apache.commons.lang.StringUtils;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.context.annotation.Scope;
import org.springframework.stereotype.Component;

/**
 * Prototype scope gives each injection a fresh instance. This matters because the run state below
 * lives in fields: the group maps are cleared per server, but the policy flags and the group
 * counter carry over for as long as the instance is reused.
 */
@Component
@Scope("prototype")
public class CommonStorageVolumeSnapshotHandler
{
    private static final Logger     logger = LoggerFactory.getLogger(CommonStorageVolumeSnapshotHandler.class);

    /**
     * Task context of the current run; source of the job session, job id, policy snapshot id and
     * session properties such as the job helper and catalog provider.
     */
    private TaskContext             taskContext;

    /**
     * Input of the current run: volumes, sub-policy identity, snapshot prefix and pool id maps. It
     * also collects the servers to catalog.
     */
    private CommonStorageVolumeSnapshotsInfo  volSnapshotInfo;
    /**
     * Read from the job session property JOB_HELPER and may be null. When null, incremental copies
     * stay off and autoDelete keeps its default of false.
     */
    private ProtectionJobHelper           protectionJobHelper;

    /**
     * Set per run from the sub-policy. When true, the per-volume path passes a StorageParams that
     * carries an incremental target pool.
     */
    private boolean                       incrementalSnapshot = false;
    /**
     * Passed to every volume snapshot and group snapshot creation; set only when the job helper is
     * present.
     */
    private boolean      autoDelete;
    /**
     * Consistency groups resolved on the array for the current server, keyed by the name the array
     * reports for each group.
     */
    private Map<String, StorageConsistencyGroup> consistencyGroups        = new HashMap<>();
    /**
     * Maps each group name to the volumes that should be its members. It is built from pools, then
     * re-keyed to the real group names so that the add and remove steps can look up their list by
     * consistencyGroup.getName().
     */
    private Map<String, List<StorageVolume>>   consistencyGroupMappings = new HashMap<>();
    private String      subPolicyName;
    private String      subPolicyId;
    /**
     * Created per server in the group path; printTaskCurrentAction and printSnapshotCreationStatus
     * need it set before they run.
     */
    private TaskStatusUpdater taskStatusUpdate;
    /**
     * Number of volumes matched to a group snapshot, summed over all servers and reported in the
     * end message of the group path.
     */
    int totalVolumeSnapshotted = 0;
    /**
     * Fetched from the job session property catalogProvider at the start of each server's group
     * processing. getConsistencyGroupName and getCatalogedSnapshots read it, so they depend on
     * that step having run.
     */
    ProtectionCatalogProviderContext catalogProvider;

    @Autowired
    private MessageUtils                         messageUtils;
    private static final int                     MAX_NAME_LENGTH = 63;
    @Autowired
    private LifeCyclePolicyHelperFactory         policyHelperFactory;
    @Autowired
    private EnumMessageSource                    messageSource;
    @Autowired
    private ProtectionUtils                      protectionUtils;
    @Autowired
    private StorageVolumeHelperFactory           storageVolumeHelperFactory;
    private SWFPolicyInfo                        swfPolicyInfo;

    /**
     * Builds the server-to-volumes map. It skips datastores not protectable by snapshot and
     * controller entries that have no server or whose server type differs, case-insensitively,
     * from type. Volumes on one server are pooled into a single set across all datastores.
     * Example: datastores A and B on server S with volumes v1 and v2, plus C on a server of
     * another type, give {S: {v1, v2}}; v1 seen through both A and B is stored once when its
     * VolumeInfo instances are equal.
     */
    public static Map<StorageServer, Set<VolumeInfo>> findVolumesToSnapshot(
            Map<String, List<DatastoreStorageInfo>> datastoreStorages, String type)
    {
        Map<StorageServer, Set<VolumeInfo>> volumesToSnapshot = new HashMap<>();
        for (Map.Entry<String, List<DatastoreStorageInfo>> datastoresStoragesEntry : datastoreStorages.entrySet())
        {
            for (DatastoreStorageInfo datastoreInfo : datastoresStoragesEntry.getValue())
            {
                if (datastoreInfo.isProtectableBySnapshot() == false)
                {
                    continue;
                }

                for (DatastoreStorageInfo.StorageControllerAndVolume controllerAndVolume : datastoreInfo.getControllerAndVolumes())
                {
                    StorageServer storageServer = controllerAndVolume.getStorageServer();
                    if (storageServer == null)
                    {
                        continue;
                    }
                    if (storageServer.getStorageType().equalsIgnoreCase(type) == false)
                    {
                        continue;
                    }

                    // The set is created the first time a server matches, so a server with no
                    // matching volume never becomes a key.
                    Set<VolumeInfo> volumes = volumesToSnapshot.get(storageServer);

                    if (volumes == null)
                    {
                        volumes = new HashSet<>();
                        volumesToSnapshot.put(storageServer, volumes);
                    }

                    volumes.add(controllerAndVolume.getVolumeInfo());
                }
            }
        }
        return volumesToSnapshot;
    }

    /**
     * Hands the updater to the message helper, which the snapshot paths use for their begin,
     * per-volume and end progress messages.
     */
    public void setStatusUpdater(TaskStatusUpdater statusUpdater){
        this.messageUtils.setStatusUpdater(statusUpdater);
    }

    /**
     * Entry point for one run. It stores the task context and info object, reads the job helper
     * from the session, and derives the incremental and auto-delete flags from the sub-policy. It
     * then takes the consistency-group path when ProtectionUtils reports that the task needs one,
     * and the per-volume path otherwise. Checked storage exceptions are declared, but both paths
     * log failures of single volumes or groups and go on with the rest.
     */
    public void performVolumeSnapshots(CommonStorageVolumeSnapshotsInfo volSnapshotInfo, TaskContext taskContext,String subPolicyType,String subPolicySubType)
            throws StorageConnectionException, StorageVolumeGetException, StorageConsistencyGroupGetException, StorageConsistencyGroupCreateException,
            StorageConsistencyGroupAddVolumeException, StorageConsistencyGroupRemoveVolumeException, StoragePoolGetException, StorageSnapshotGetException, StorageSnapshotNotFoundException, StorageSnapshotCreateException {
        this.taskContext = taskContext;
        this.volSnapshotInfo = volSnapshotInfo;
        this.subPolicyName = volSnapshotInfo.getSubPolicyName();
        this.subPolicyId = volSnapshotInfo.getSubPolicyId();
        // The sub-policy type passed in is replaced by the one stored in the info object before
        // either path sees it.
        subPolicyType = volSnapshotInfo.getSubPolicyType();
        // Must come before the two flag reads below, which both use the helper it loads.
        getProtectionJobHelper();
        incrementalSnapshot = isIncSnapshotEnabled(volSnapshotInfo.getSubPolicyName());
        if (protectionJobHelper != null) {
            this.autoDelete = protectionJobHelper.getAutoDeleteOption(volSnapshotInfo.getSubPolicyName());
        }
        if (ProtectionUtils.isConsistenyGroupRequired(taskContext)) {
            performCGSnapshots(volSnapshotInfo.getNodeAndVolumesToSnapshot(), volSnapshotInfo.isPrimary(),subPolicyType,subPolicySubType);
        } else {
            performVolumeSnapshots(volSnapshotInfo.getNodeAndVolumesToSnapshot(), volSnapshotInfo.isPrimary(),subPolicyType,subPolicySubType);
        }
    }

    /**
     * Returns true only when the sub-policy name is non-null, a job helper exists, and that helper
     * marks the sub-policy as incremental flash copy; every other case gives false.
     */
    private boolean isIncSnapshotEnabled(String subPolicyName)
    {
        boolean incrementalFcEnaled = false;
        if (subPolicyName != null && protectionJobHelper != null)
        {
            incrementalFcEnaled = protectionJobHelper.isIncrementalFlashCopy(subPolicyName);
        }
        return incrementalFcEnaled;
    }

    /**
     * Prefers the name of the latest consistency group cataloged for this server, job, sub-policy
     * and pool, so a group already recorded for the job is used again. Otherwise it builds a name
     * from a prefix and the pool.
     */
    private String getConsistencyGroupName(StorageServer storageServer, String poolName)
    {
        StorageCatalogConsistencyGroup cg = this.catalogProvider.getLatestStorageConsistencyGroupInfo(storageServer.getStorageServerId(), taskContext.getJobsessionContext().getJobId(), subPolicyName,
                poolName, false);
        if (cg != null)
        {
            return cg.getName();
        }

        String subPolicyId = volSnapshotInfo.getSubPolicyId();
        // The fallback prefix is derived from the sub-policy id and the policy snapshot id.
        String consistencyGroupName = ProtectionServiceProviderUtils.getSnapshotPrefix(subPolicyId, null,taskContext.getJobsessionContext().getPolicySnapshot().getId());
        consistencyGroupName = consistencyGroupName + "_" + poolName;
        // With an empty pool name the join leaves a trailing underscore, which is dropped. For
        // prefix P, an empty pool gives "P_" and then "P"; pool 7 gives "P_7".
        if (consistencyGroupName.endsWith("_"))
        {
            consistencyGroupName = consistencyGroupName.substring(0, consistencyGroupName.length() - 1);
        }
        return consistencyGroupName;
    }

    /**
     * Fills consistencyGroupMappings for one server. Volumes are first de-duplicated by storage
     * volume id. When the server reports no pools, all volumes go into one group named for an
     * empty pool; otherwise there is one group per storage pool id.
     */
    private void getConsistencyGroupMappings(StorageServer storageServer, Set<VolumeInfo> volumes, Map<String, StoragePool> spools)
    {
        Map<String, StorageVolume> selectedVolumes = new HashMap<>();

        for (VolumeInfo volume : volumes)
        {
            StorageVolume storageVolume = volume.getStorageVolume();
            selectedVolumes.put(storageVolume.getId(), storageVolume);
        }

        if (spools.size() == 0)
        {
            String consistencyGroupName = getConsistencyGroupName(storageServer, "");
            this.consistencyGroupMappings.put(consistencyGroupName, new ArrayList<>(selectedVolumes.values()));
        }
        else
        {
            for (Map.Entry<String, List<StorageVolume>> entry : groupVolumesBasedOnPool(selectedVolumes).entrySet())
            {
                // Group keys are the volumes' pool ids. The spools lookup needs that id among the
                // pools the server listed, and the name is built from the pool's id.
                String consistencyGroupName = getConsistencyGroupName(storageServer, spools.get(entry.getKey()).getId());
                this.consistencyGroupMappings.put(consistencyGroupName, entry.getValue());
            }
        }
    }

    /**
     * Buckets volumes by storage pool id. Example: v1 and v2 in pool 0 and v3 in pool 1 give {0:
     * [v1, v2], 1: [v3]}. The order inside each list follows HashMap iteration.
     */
    private Map<String, List<StorageVolume>> groupVolumesBasedOnPool(Map<String, StorageVolume> selectedVolumes)
    {
        Map<String, List<StorageVolume>> poolVolsMap = new HashMap<>();
        Iterator<Map.Entry<String, StorageVolume>> volItr = selectedVolumes.entrySet().iterator();
        while (volItr.hasNext())
        {
            Map.Entry<String, StorageVolume> entry = volItr.next();
            List<StorageVolume> vols = poolVolsMap.get(entry.getValue().getStoragePoolId());
            if (vols == null)
            {
                vols = new ArrayList<>();
            }
            vols.add(entry.getValue());
            poolVolsMap.put(entry.getValue().getStoragePoolId(), vols);
        }
        logger.info("Selected storage pools: " + StringUtils.join(poolVolsMap.keySet().iterator(), ","));
        return poolVolsMap;
    }

    /**
     * Turns computed group names into actual groups. For each list it takes the pool of the first
     * volume for the pool name, finds or creates the group, records it in consistencyGroups, and
     * files the volume list under the group's own name. The map is swapped only at the end, so an
     * exception part way leaves the computed-name keys in place while consistencyGroups holds
     * whatever was resolved so far.
     */
    private void updateConsistencyPrimaryGroupMapping(Map<String, StoragePool> spools, StorageServer storageServer)
            throws StorageConnectionException, StorageConsistencyGroupCreateException
    {
        Map<String, List<StorageVolume>> tmpCG = new HashMap<>();
        for (Map.Entry<String, List<StorageVolume>> entry : this.consistencyGroupMappings.entrySet())
        {
            StoragePool pool = spools.get(entry.getValue().get(0).getStoragePoolId());
            // A first volume whose pool id is not among the server's pools gives a null pool name
            // for group creation.
            String poolName = pool != null ? pool.getName() : null;
            StorageConsistencyGroup consistencyGroup = getConsistencyGroup(storageServer, entry.getKey(), poolName, entry.getValue(), spools);
            tmpCG.put(consistencyGroup.getName(), entry.getValue());
            this.consistencyGroups.put(consistencyGroup.getName(), consistencyGroup);
        }
        this.consistencyGroupMappings = tmpCG;
    }

    /**
     * Any lookup failure is logged at info level and turned into null, which getConsistencyGroup
     * treats as absent and answers by creating the group.
     */
    private StorageConsistencyGroup findConsistencyGroup(StorageServer server, String consistencyGroupName)
    {
        try
        {
            return server.getConsistencyGroup(consistencyGroupName);
        }
        catch (Exception e)
        {
            logger.info(messageSource.getMessage(XSBEnv.getLogLocale(), LogMessages.FIND_CG_FAILED, new Object[]{server.getName(), consistencyGroupName,e.getMessage()}));
        }
        return null;
    }

    /**
     * Find-or-create. An existing group with that name is reused as it is; otherwise a job log
     * entry is written and the group is created in the named pool. Creation failures propagate to
     * the caller.
     */
    private StorageConsistencyGroup getConsistencyGroup(StorageServer server, String consistencyGroupName, String poolName, List<StorageVolume> volumes,
                                                        Map<String, StoragePool> spools)
            throws StorageConnectionException, StorageConsistencyGroupCreateException
    {
        StorageConsistencyGroup consistencyGroup = null;
        consistencyGroup = findConsistencyGroup(server, consistencyGroupName);
        if (consistencyGroup == null)
        {
            LogUtil.jobLog(logger,messageSource.getMessage(XSBEnv.getLogLocale(),LogMessages.CONSISTENCYGRP_CREATE,new Object[]{consistencyGroupName,server.getName(),poolName}));
            consistencyGroup = server.createConsistencyGroup(consistencyGroupName, poolName);
        }
        return consistencyGroup;
    }

    /**
     * Builds the labels that select which snapshots a condense may touch. It takes the run's
     * snapshot prefix plus every label the catalog holds for this job and the volume's sub-policy,
     * with duplicates removed through a set.
     */
    private List<String> getSnapPrefixes(StorageServer storageServer, VolumeInfo volume)
    {
        StorageVolumeHelper volHelper = storageVolumeHelperFactory.getVolumeHelper(storageServer, volume.getStorageVolume());
        Set<String> prefixes = new HashSet<>();
        prefixes.add(volSnapshotInfo.getSnapshotPrefix());
        prefixes.addAll(volHelper.getCatalogedSnapshotLabels(taskContext.getJobsessionContext().getJobId(), volume.getSubPolicyName()));
        return new ArrayList<>(prefixes);
    }

    /**
     * Per-volume path. For each server it records the server for cataloging. For each volume it
     * creates a snapshot, writes node, host, sub-policy data and labels onto the VolumeInfo, and
     * condenses old snapshots by retention only if the snapshot succeeded. A failed creation is
     * only logged; a failed condense also flags the job session as partial.
     */
    private void performVolumeSnapshots(Map<StorageServer, Set<VolumeInfo>> serverAndVolumesToSnapshot,
                                        boolean primary, String subPolicyType, String subPolicySubType) {
        if (serverAndVolumesToSnapshot.size() == 0) {
            return;
        }
        // The total spans all servers, so progress reads as index of total. Servers with 3 and 2
        // volumes give 5, and volIndex runs from 1 to 5 across both.
        int totalToSnapshot = getCountOfVolsToSnapshot(serverAndVolumesToSnapshot);
        messageUtils.commonStorageSnapshotVolumesBeginMessages(primary,subPolicySubType);
        int totalSnapshotted = 0;
        int volIndex = 1;
        for (Map.Entry<StorageServer, Set<VolumeInfo>> serverVolumesEntry : serverAndVolumesToSnapshot.entrySet()) {
            StorageServer storageServer = serverVolumesEntry.getKey();
            volSnapshotInfo.getStorageServersToCatalog().add(storageServer);
            Set<VolumeInfo> volumes = serverVolumesEntry.getValue();
            for (VolumeInfo volume : volumes) {
                StorageVolume storageVolume = volume.getStorageVolume();
                Set<String> snapPrefixes = new HashSet<>();
                messageUtils.commonStorageSnapshotMessage(storageServer.getName(), storageVolume.getName(),totalToSnapshot,volIndex++,primary,subPolicySubType);
                try {
                    // Each volume costs two waitOneSecond pauses of 1100 ms, so ten volumes add
                    // about 22 seconds.
                    waitOneSecond();
                    StorageSnapshot snapshot = null;
                    // "vmware" must match a StorageTypeForUniquetId constant. valueOf throws
                    // otherwise, and the catch below would count that as a failed snapshot.
                    String snapshotName = getSnapshotName(volSnapshotInfo, "vmware");

                    waitOneSecond();
                    // for incremental flash copies the target pool is passed along in the storage params
                    StorageParams storageParams = null;

                    String mdiskGrpId    = null;
                    String incmdsikGrpId = null;
                    StoragePool incStoragePool = null;
                    // These maps are new for each volume, so pools fetched for one volume are not
                    // reused for the next.
                    Map<String, Map<String,StoragePool>> serverPools =  new HashMap<String, Map<String,StoragePool>>();
                    Map<String,StoragePool> pools = new HashMap<String,StoragePool>();
                    if(volSnapshotInfo.getmDiskGrpId() != null)
                    {
                        // mDiskGrpId is keyed by storage server id; a server with no entry gets a
                        // null target group.
                        mdiskGrpId    = volSnapshotInfo.getmDiskGrpId().get(storageServer.getId());
                    }

                    // For incremental copies, looks up this server's incremental target disk group
                    // and resolves it to a pool. With no id configured it falls back to the first
                    // volume's pool, and a pool that cannot be found leaves the target null.
                    if(incrementalSnapshot == true){
                        if(volSnapshotInfo.getmDiskIncGrpId() != null)
                        {
                            incmdsikGrpId = volSnapshotInfo.getmDiskIncGrpId().get(storageServer.getId());
                        }
                        pools = getStoragePools(serverPools, storageServer);
                        incStoragePool = getStoragePool(incmdsikGrpId, serverPools, storageServer, volumes, pools);
                        storageParams = new StorageParams();
                        storageParams.setIsIncrementalSnapshot(true);
                        storageParams.setIncTagetStoragePool(incStoragePool);
                    }

                    // storageParams stays null for non-incremental snapshots. The auto-delete flag
                    // from the sub-policy is passed in both cases.
                    snapshot = storageVolume.createSnapshot(snapshotName,mdiskGrpId,null,this.autoDelete,storageParams);
                    messageUtils.commonStorageSnapshotVolumeDoneMessage(primary,snapshot.getName(), storageVolume.getName(),subPolicySubType);
                    // The volume is marked only after creation returns, so the condense block
                    // below is skipped when creation threw.
                    volume.setSnapshotted(true);
                    volume.setStorageSnapshot(snapshot);
                    totalSnapshotted++;
                }
                catch (Exception e)
                {
                    logger.error("Failed to create a flash copy of volume " + storageVolume.getName() + " on server "+ storageServer.getName());
                }
                // These fields are set whether or not the snapshot succeeded, so every volume
                // carries its server and sub-policy into later steps.
                volume.setNodeId(storageServer.getId());
                volume.setHostName(storageServer.getName());
                volume.setSubPolicyName(volSnapshotInfo.getSubPolicyName());
                volume.setSubPolicyType(volSnapshotInfo.getSubPolicyType());
                volume.setSubPolicySubType(subPolicySubType);
                // Runs after the sub-policy name is set above, because getSnapPrefixes reads the
                // catalog labels for the volume's sub-policy.
                snapPrefixes.addAll(getSnapPrefixes(storageServer, volume));
                List<String> snapLabels = volume.getSnapLabels();
                snapLabels.addAll(snapPrefixes);
                if (volume.isSnapshotted() == false)
                {
                    continue;
                }
                try {
                    // Retention is either a snapshot count or an age in days. Only the matching
                    // argument is filled and the other stays 0: a count of 5 gives numInstances 5
                    // and ageInDays 0; 30 days gives ageInDays 30 and numInstances 0.
                    PolicyUtils.RetentionInfo retentionInfo  = PolicyUtils.getRetentionInfo(protectionJobHelper,volSnapshotInfo.getSubPolicyName());
                    int ageInDays                = 0;
                    int numInstances             = 0;
                    if (retentionInfo.getRetentionType() == PolicyUtils.RetentionType.NUMBER_OF_SNAPSHOTS)
                    {
                        numInstances = retentionInfo.getRetentionCount();
                    }
                    else
                    {
                        ageInDays = retentionInfo.getRetentionCount();
                    }
                    List<String> snapshotPrefixes = getSnapPrefixes(storageServer, volume);
                    logger.info("Condense request details:" + ageInDays + ":"+ numInstances +":"+ snapshotPrefixes);
                    // an incremental flash copy volume is condensed instead of the source volume
                    StorageVolume incStorageVol = volume.getIncFcVolume();
                    // The incremental copy volume, when present, takes the condense in place of
                    // the source volume.
                    if(incStorageVol != null){
                        incStorageVol.condenseSnapshots(ageInDays,numInstances,snapshotPrefixes);
                    }else{
                        storageVolume.condenseSnapshots(ageInDays,numInstances,snapshotPrefixes);
                    }
                }
                catch (Exception e)
                {
                    logger.error("Failed to condense flash copies of volume " + storageVolume.getName() + " on server "+ storageServer.getName());
                    // A failed condense does not undo the snapshot; the session property marks the
                    // task as partially successful.
                    this.taskContext.getJobsessionContext().setProperty("JOB_CONTEXT_VMWARE_SNAPSHOT_TASK_STATUS_PARTIAL",   true);
                }
            }
        }
        // totalSnapshotted counts only successful creations, so it can be lower than
        // totalToSnapshot.
        messageUtils.commonStorageSnapshotVolumesEndMessages(totalSnapshotted,primary,subPolicySubType);
    }

    /**
     * Consistency-group path. For each server it records the server for cataloging and hands the
     * volumes to processConsistencyGroup. The end message reports totalVolumeSnapshotted
     * accumulated across all servers.
     */
    private void performCGSnapshots(Map<StorageServer, Set<VolumeInfo>> serverAndVolumesToSnapshot, boolean primary, String subPolicyType,String subPolicySubType)
            throws StorageConnectionException, StorageVolumeGetException, StorageConsistencyGroupGetException, StorageConsistencyGroupCreateException,
            StorageConsistencyGroupAddVolumeException, StorageConsistencyGroupRemoveVolumeException, StoragePoolGetException,
            StorageSnapshotGetException, StorageSnapshotNotFoundException, StorageSnapshotCreateException
    {
        if (serverAndVolumesToSnapshot.size() == 0)
        {
            return;
        }
        messageUtils.commonStorageSnapshotVolumesBeginMessages(primary,subPolicySubType);

        for (Map.Entry<StorageServer, Set<VolumeInfo>> serverVolumesEntry : serverAndVolumesToSnapshot.entrySet())
        {
            StorageServer storageServer = serverVolumesEntry.getKey();
            volSnapshotInfo.getStorageServersToCatalog().add(storageServer);
            Set<VolumeInfo> volumes = serverVolumesEntry.getValue();
            processConsistencyGroup(storageServer,volumes,subPolicySubType);
        }
        messageUtils.commonStorageSnapshotVolumesEndMessages(totalVolumeSnapshotted, primary, subPolicySubType);
    }

    /**
     * Maps each pool the server returns by its id. An empty array gives an empty map, which makes
     * getConsistencyGroupMappings put all volumes into one group.
     */
    private Map<String, StoragePool> getPools(StorageServer storageServer) throws StorageConnectionException, StoragePoolGetException
    {
        Map<String, StoragePool> spools = new HashMap<>();
        StoragePool[] pools = storageServer.getStoragePools();
        for (StoragePool pool : pools)
        {
            spools.put(pool.getId(), pool);
        }
        return spools;
    }

    private String getSnapshotName(StorageVolume vol, boolean appendVolName)
    {
        String targetName = protectionJobHelper.getSnapshotName(this.subPolicyId,this.subPolicyName, taskContext.getJobsessionContext().getPolicySnapshot().getId(), vol.getStorageType());
        if (appendVolName)
        {
            targetName = targetName + "_" + vol.getName();
        }
        if (targetName.length() > MAX_NAME_LENGTH)
        {
            targetName = targetName.substring(0, MAX_NAME_LENGTH);
        }
        targetName = targetName.trim();
        return targetName;
    }

    /**
     * Adds to the array group each mapped volume whose id is not yet a member, comparing ids
     * rather than objects. Each addition gets a fresh name from getSnapshotName. The mapping must
     * be filed under the group's name, which updateConsistencyPrimaryGroupMapping ensures.
     */
    private void addVolumestoConsistencyGroup(StorageServer storageServer, StorageConsistencyGroup consistencyGroup)
            throws StorageConnectionException, StorageVolumeGetException, StorageConsistencyGroupAddVolumeException
    {
        List<String> existingCGVolIds = new ArrayList<>();
        for (StorageVolume vol : consistencyGroup.getVolumes())
        {
            existingCGVolIds.add(vol.getId());
        }

        List<StorageVolume> volumes = consistencyGroupMappings.get(consistencyGroup.getName());
        for (StorageVolume vol : volumes)
        {
            if (existingCGVolIds.contains(vol.getId()) == false)
            {
                LogUtil.jobLog(logger,messageSource.getMessage(XSBEnv.getLogLocale(),LogMessages.CONSISTENCYGRP_ADD_VOL,new Object[]{consistencyGroup.getName(),storageServer.getName(),vol.getName()}));
                consistencyGroup.addVolume(vol,getSnapshotName(volSnapshotInfo, "vmware"),null,null);
            }
        }
    }

    /**
     * Reverse of the add step. Group members whose ids are not in the mapped list are logged and
     * removed in one call, and no call is made when nothing is extra. When both steps succeed, the
     * group holds exactly the selected volumes.
     */
    private void removeUnusedVolumesFromConsistencyGroup(StorageServer storageServer, StorageConsistencyGroup consistencyGroup)
            throws StorageConnectionException, StorageVolumeGetException, StorageConsistencyGroupAddVolumeException,
            StorageConsistencyGroupRemoveVolumeException
    {
        List<StorageVolume> cgVolumes = consistencyGroup.getVolumes();
        List<String> volumeIds = new ArrayList<>();
        List<String> includedVolumeIds = new ArrayList<>();
        List<StorageVolume> volumes = consistencyGroupMappings.get(consistencyGroup.getName());
        for (StorageVolume vol : volumes)
        {
            includedVolumeIds.add(vol.getId());
        }
        for (StorageVolume vol : cgVolumes)
        {
            if (includedVolumeIds.contains(vol.getId()) == false)
            {
                LogUtil.jobLog(logger,messageSource.getMessage(XSBEnv.getLogLocale(),LogMessages.CONSISTENCYGRP_REM_VOL,new Object[]{consistencyGroup.getName(),storageServer.getName(),vol.getName()}));
                volumeIds.add(vol.getId());
            }
        }
        if (volumeIds.size() > 0)
        {
            consistencyGroup.removeVolumes(volumeIds);
        }
    }

    /**
     * Handles one server in a fixed order: reset the maps, load pools, map volumes to group names,
     * resolve or create the groups, sync membership, then snapshot and condense each group. Setup
     * failures are only logged, and the later loops run on whatever was resolved. taskStatusUpdate
     * and catalogProvider are set first because the status and catalog helpers read them.
     */
    private void processConsistencyGroup(StorageServer storageServer ,Set<VolumeInfo> volumes,String subPolicySubType) throws StorageConnectionException,
            StorageVolumeGetException, StorageConsistencyGroupGetException, StorageConsistencyGroupCreateException, StorageConsistencyGroupAddVolumeException,
            StorageConsistencyGroupRemoveVolumeException, StoragePoolGetException, StorageSnapshotGetException,
            StorageSnapshotNotFoundException,StorageSnapshotCreateException
    {

        messageSource.getMessage(XSBEnv.getLogLocale(), LogMessages.PROCESS_CONSISTENCY_GROUP);

        taskStatusUpdate = new TaskStatusUpdater(this.taskContext);
        catalogProvider = (ProtectionCatalogProviderContext)this.taskContext.getJobsessionContext().getProperty("catalogProvider");

        // Clearing per server keeps one server's groups from being snapshotted again while the
        // next server is handled.
        this.consistencyGroups.clear();
        this.consistencyGroupMappings = new HashMap<>();
        try{
            // Pools must be loaded before the mapping step, which names groups by pool, and the
            // mapping must exist before groups are resolved.
            Map<String, StoragePool> spools = getPools(storageServer);
            getConsistencyGroupMappings(storageServer,volumes,spools);
            updateConsistencyPrimaryGroupMapping(spools,storageServer);
        }catch (Exception e){
            logger.error("Unable to find the primary consistency Group :" +e.getMessage() );
            logger.info("reason " + e);
        }

        for (Map.Entry<String, List<StorageVolume>> entry : consistencyGroupMappings.entrySet())
        {
            // Skips mappings with no resolved group, which occurs when setup failed before the
            // mappings were re-keyed.
            if (consistencyGroups.get(entry.getKey()) == null)
            {
                continue;
            }
            try
            {
                // Add and remove share one try, so a failed add skips the removal for that group.
                // A failed removal only logs a warning, and the snapshot still goes ahead.
                addVolumestoConsistencyGroup(storageServer, consistencyGroups.get(entry.getKey()));
                removeUnusedVolumesFromConsistencyGroup(storageServer, consistencyGroups.get(entry.getKey()));
            }
            catch (StorageVolumeGetException | StorageConsistencyGroupAddVolumeException e)
            {
                logger.error("Unable to add volume to consistency group. Error:" + e.getLocalizedMessage());
                logger.info("reason " + e);
            }
            catch (StorageConsistencyGroupRemoveVolumeException e)
            {
                logger.warn("Unable to remove volume from consistency group. Error:" + e.getLocalizedMessage());
            }
        }

        // Snapshots and condensing start only after every group's membership has been synced.
        for (Map.Entry<String, StorageConsistencyGroup> entry : consistencyGroups.entrySet())
        {
            processConsistencyGroup(storageServer, entry.getValue(), volumes,subPolicySubType);
        }
    }

    /**
     * Names the group snapshot through the job helper from the sub-policy id and name, the policy
     * snapshot id and the group's storage type. It then creates the snapshot with the run's
     * auto-delete flag.
     */
    private StorageConsistencyGroupSnapshot createConsistencyGroupSnapshot(StorageServer storageServer,StorageConsistencyGroup consistencyGroup) throws StorageConnectionException, StorageSnapshotCreateException {

        Long policyId = taskContext.getJobsessionContext().getPolicySnapshot().getId();
        String storageType = consistencyGroup.getStorageType();
        String snapshotName = protectionJobHelper.getSnapshotName(this.subPolicyId,this.subPolicyName, policyId, storageType);
        LogUtil.jobLog(logger,messageSource.getMessage(XSBEnv.getLogLocale(), LogMessages.CC_SNAPSHOT_CREATE,new Object[]{storageServer.getName(),consistencyGroup.getName()}));
        return consistencyGroup.createSnapshot(snapshotName,null,autoDelete,null);
    }

    /**
     * Queries the catalog for snapshots with equality filters on this job's id, this sub-policy
     * name and this storage server id. It needs catalogProvider, which is set only in the group
     * path.
     */
    public List<StorageCatalogSnapshot> getCatalogedSnapshots(StorageServer storageServer)
    {
        List<ApiFilterUtils.FilterSpec> filterSpecs = ApiFilterUtils.getFilterSpec("jobId", "=", taskContext.getJobsessionContext().getJobId());
        filterSpecs = ApiFilterUtils.addFilterSpec(filterSpecs, "protectionInfo.subPolicyName", "=", subPolicyName);
        filterSpecs = ApiFilterUtils.addFilterSpec(filterSpecs, "storageId", "=", storageServer.getId());
        // convert filter to query format
        String filterString = ApiFilterUtils.getFilterString(filterSpecs);
        return this.catalogProvider.query(new StorageCatalogSnapshot(), filterString, null, 0, 8192, FilterCriteria.CollectionCriteria.BASEONLY.name());
    }

    /**
     * Condenses a group's snapshots by the sub-policy retention, limited to the labels from
     * getConsistencyGroupPrefixes. A count or age is filled exactly as in the per-volume path.
     */
    private void condenseConsistencyGroup(StorageServer storageServer, StorageConsistencyGroup consistencyGroup) throws StorageConnectionException,
            StorageSnapshotCondenseException, StorageConsistencyGroupGetException, StorageSnapshotGetException
    {
        LogUtil.jobLog(logger,messageSource.getMessage(XSBEnv.getLogLocale(),LogMessages.CONDENSING_CC,new Object[]{storageServer.getName(),consistencyGroup.getName()}));
        PolicyUtils.RetentionInfo retentionInfo  = PolicyUtils.getRetentionInfo(protectionJobHelper,volSnapshotInfo.getSubPolicyName());
        int ageInDays                = 0;
        int numInstances             = 0;
        if (retentionInfo.getRetentionType() == PolicyUtils.RetentionType.NUMBER_OF_SNAPSHOTS)
        {
            numInstances = retentionInfo.getRetentionCount();
        }
        else
        {
            ageInDays = retentionInfo.getRetentionCount();
        }
        List<String> snapshotPrefixes = new ArrayList<>();
        snapshotPrefixes.add(volSnapshotInfo.getSnapshotPrefix());
        // When retention yields 0 for both values, for example a retention count of 0, no condense
        // is requested.
        if (ageInDays == 0 && numInstances == 0)
        {
            return;
        }
        List<String> snapPrefixes = getConsistencyGroupPrefixes(storageServer);
        consistencyGroup.condense(ageInDays, numInstances, snapPrefixes,null);
    }

    /**
     * Union of the snapLabels stored in cataloged snapshots for this job, sub-policy and server,
     * plus the prefix the job helper gives for this sub-policy and policy. Catalog entries without
     * labels add nothing.
     */
    private List<String> getConsistencyGroupPrefixes(StorageServer storageServer)
    {
        Set<String> labels               = new HashSet<>();
        List<StorageCatalogSnapshot> snapshots = getCatalogedSnapshots(storageServer);
        for (StorageCatalogSnapshot snap : snapshots)
        {
            if (snap.getProtectionInfo().getSnapLabels() != null)
            {
                labels.addAll(snap.getProtectionInfo().getSnapLabels());
            }
        }
        labels.add(protectionJobHelper.getSnapshotPrefix(subPolicyId, subPolicyName, taskContext.getJobsessionContext().getPolicySnapshot().getId()));
        return new ArrayList<>(labels);
    }

    /**
     * Sets the processing status to msg, or removes that status entry when msg is null, then sends
     * the update at once.
     */
    void printTaskCurrentAction(String msg){
        String key = messageSource.getMessage(XSBEnv.getLogLocale(), LogMessages.PROTECTION_STATUS_PROCESSING);
        if(null != msg) {
            taskStatusUpdate.setStatus(key, msg);
        }else{
            taskStatusUpdate.removeEntry(key);
        }
        taskStatusUpdate.sendStatusUpdate();
    }

    /**
     * Reports the number of volume snapshots that one group snapshot produced.
     */
    void printSnapshotCreationStatus(List<StorageSnapshot> storageSnapshots){
        // reports the number of created snapshots
        String key = messageSource.getMessage(XSBEnv.getLogLocale(), LogMessages.PROTECTION_SNAPSHOT_NAME);
        int snapshotSize = storageSnapshots.size();
        taskStatusUpdate.setStatus(key, snapshotSize);
        taskStatusUpdate.sendStatusUpdate();
    }

    /**
     * Takes one group snapshot and condenses the group, each in its own try. A failed snapshot
     * still lets the condense run, and no exception leaves the method. Each VolumeInfo whose
     * volume id equals a returned snapshot's volume id is then marked with that snapshot, the
     * group and the group snapshot, and the shared counter grows by one per match.
     */
    private List<StorageSnapshot> processConsistencyGroup(StorageServer storageServer, StorageConsistencyGroup consistencyGroup, Set<VolumeInfo> volumes,String subPolicySubType)
    {
        List<StorageSnapshot> storageSnapshots = new ArrayList<>();
        StorageConsistencyGroupSnapshot cgSnapshot = null;
        if (consistencyGroup != null)
        {
            try
            {
                String msg = messageSource.getMessage(XSBEnv.getLogLocale(), LogMessages.CREATING_CONSISTENCY_GROUP_SNAPSHOT);
                printTaskCurrentAction(msg);
                cgSnapshot = createConsistencyGroupSnapshot(storageServer, consistencyGroup);
                List<StorageSnapshot> snaps = cgSnapshot.getVolumeSnapshots(null);
                storageSnapshots.addAll(snaps);
                printSnapshotCreationStatus(snaps);
            }
            catch (StorageException e)
            {
                logger.error(messageSource.getMessage(XSBEnv.getLogLocale(), LogMessages.CG_SNAPSHOT_CREATION_FAILED,
                        new Object[]{storageServer.getName(), consistencyGroup.getName(),e.getMessage()}));
                logger.info("reason " + e);
            }
            catch (Exception e){
                logger.error(messageSource.getMessage(XSBEnv.getLogLocale(), LogMessages.CG_SNAPSHOT_CREATION_FAILED,
                        new Object[]{storageServer.getName(), consistencyGroup.getName(),e.getMessage()}));
                logger.info("reason " + e);
            }
            try
            {
                String msg = messageSource.getMessage(XSBEnv.getLogLocale(), LogMessages.PROTECTION_CONDENSING_CC,new Object[]{consistencyGroup.getName()});
                printTaskCurrentAction(msg);
                condenseConsistencyGroup(storageServer, consistencyGroup);
            }
            catch (Exception e){
                logger.error(messageSource.getMessage(XSBEnv.getLogLocale(), LogMessages.CONDENSING_CC_FAILED,
                        new Object[]{storageServer.getName(), consistencyGroup.getName(),e.getMessage()}));
            }
        }
        // Node, host and sub-policy fields are written inside the loop over snapshots, so when the
        // snapshot failed and the list is empty these volumes keep their earlier values.
        for (StorageSnapshot snap : storageSnapshots)
        {
            for (VolumeInfo volume : volumes)
            {
                volume.setNodeId(storageServer.getId());
                volume.setHostName(storageServer.getName());
                volume.setSubPolicyName(volSnapshotInfo.getSubPolicyName());
                volume.setSubPolicyType(volSnapshotInfo.getSubPolicyType());
                volume.setSubPolicySubType(subPolicySubType);
                if (volume.getStorageVolume().getId().equals(snap.getVolumeId()))
                {
                    volume.setSnapshotted(true);
                    volume.setStorageSnapshot(snap);
                    volume.setStorageConsistencyGroup(consistencyGroup);
                    volume.setStorageConsistencyGroupSnapshot(cgSnapshot);
                    this.totalVolumeSnapshotted++;
                }
            }
        }
        return storageSnapshots;
    }

    /**
     * Sleeps 1100 ms; an interrupt is logged and the method returns early.
     */
    private void waitOneSecond()
    {
        try
        {
            Thread.sleep(1100);
        }
        catch (InterruptedException e)
        {
            logger.error("Thread interrupted...");
        }
    }

    /**
     * Reads JOB_HELPER from the job session; an absent property leaves the field null.
     */
    private void getProtectionJobHelper()
    {
        protectionJobHelper = (ProtectionJobHelper) this.taskContext.getJobsessionContext().getProperty("JOB_HELPER");
    }

    /**
     * Sums the set sizes of all servers; an empty map gives 0.
     */
    private int getCountOfVolsToSnapshot(Map<StorageServer, Set<VolumeInfo>> serverAndVolumesToSnapshot)
    {
        int count = 0;
        for (Map.Entry<StorageServer, Set<VolumeInfo>> serverAndVolumes : serverAndVolumesToSnapshot.entrySet())
        {
            Set<VolumeInfo> volumes = serverAndVolumes.getValue();
            count += volumes.size();
        }
        return count;
    }

    /**
     * Builds the per-volume snapshot name from the info object's sub-policy id, snapshot label,
     * policy id and policy name, plus the enum constant name matching storageType.
     */
    private String getSnapshotName(CommonStorageVolumeSnapshotsInfo volSnapshotInfo, String storageType)
    {
        return ProtectionServiceProviderUtils.getSnapshotName(volSnapshotInfo.getSubPolicyId(),volSnapshotInfo.getSnapshotLabel(),
                                                              volSnapshotInfo.getPolicyId(),volSnapshotInfo.getPolicyName(),
                                                              ProtectionServiceProviderUtils.StorageTypeForUniquetId.valueOf(storageType).name());
    }

    // returns the pool cache of the server, creating it when missing
    private Map<String,StoragePool> getStoragePools(Map<String, Map<String,StoragePool>> serverPools, StorageServer storageServer)
    {
        // Keyed by server id, so all lookups for one server share a single map.
        Map<String,StoragePool> pools = serverPools.get(storageServer.getId());
        if(pools == null)
        {
            pools   =  new HashMap<String,StoragePool>();
            serverPools.put(storageServer.getId(), pools);
        }
        return pools;
    }

    // resolves the pool by disk group id, or else the pool of the first volume
    private StoragePool getStoragePool(String           mdiskGrpId,
                                       Map<String, Map<String,StoragePool>> serverPools,
                                       StorageServer    storageServer,
                                       Set<VolumeInfo> volumes,
                                       Map<String, StoragePool> pools)
    {
        StoragePool storagePool = null;
        if(pools == null)
        {
            pools   =  new HashMap<String,StoragePool>();
            serverPools.put(storageServer.getId(), pools);
        }

        // With a disk group id, the cached pool is tried first, then fetched from the server and
        // cached. A fetch failure is logged and leaves the result null.
        if(mdiskGrpId != null)
        {
            storagePool = pools.get(mdiskGrpId);
            if(storagePool == null)
            {
                try {
                    storagePool = storageServer.getStoragePool(mdiskGrpId);
                    pools.put(mdiskGrpId, storagePool);
                } catch (StorageException e) {
                    String msg = "Unable to get the storage pools ";
                    logger.error(msg + e.getLocalizedMessage());
                    logger.info(msg + e);
                }
            }
        }
        else
        {
            StoragePool[] poolList = null;
            try {
                poolList = storageServer.getStoragePools();
            }
            catch (StorageException e){}

            // Only the first volume from the set is used, and pool ids are compared
            // case-insensitively. Sets have no fixed order, so with volumes in several pools the
            // chosen pool depends on iteration.
            Iterator itr = volumes.iterator();
            if(itr.hasNext())
            {
                VolumeInfo volume = (VolumeInfo)itr.next();
                StorageVolume storageVolume = volume.getStorageVolume();

                if(poolList != null && poolList.length > 0)
                {
                    for(StoragePool pool : poolList)
                    {
                        String poolId = pool.getId();
                        String storagePoolId = storageVolume.getStoragePoolId();
                        if(poolId.equalsIgnoreCase(storagePoolId))
                        {
                            storagePool = pool;
                            return storagePool;
                        }
                    }
                }
            }
        }
        return storagePool;
    }

    /**
     * Carrier passed by the caller into performVolumeSnapshots. It holds the volumes by server,
     * the primary flag, naming inputs for prefixes and snapshot names, and the pool id maps. The
     * handler adds to storageServersToCatalog, so that list must be set and mutable before the
     * run.
     */
    public static class CommonStorageVolumeSnapshotsInfo
    {
        /**
         * The map both paths iterate; findVolumesToSnapshot builds this shape.
         */
        private Map<StorageServer, Set<VolumeInfo>>   nodeAndVolumesToSnapshot;
        /**
         * Passed on to every begin, per-volume and end progress message.
         */
        private boolean                               primary;
        /**
         * Filled by the handler with each server it processes, once per server per run.
         */
        private List<StorageServer>                   storageServersToCatalog;
        private String                                policyName;
        private String                                snapshotLabel;
        private long                                  policyId;

        private String                                subPolicyName;
        private String                                subPolicyId;
        private String                                subPolicyType;
        /**
         * Always included among the labels for a per-volume condense.
         */
        private String                                snapshotPrefix;
        /**
         * Storage server id to disk group id for the snapshot target in the per-volume path.
         */
        private Map<String,String>                    mDiskGrpId;
        private boolean                               incFlashCopy;
        /**
         * Storage server id to disk group id for the incremental target pool; read only when the
         * sub-policy is incremental.
         */
        private Map<String, String> mDiskIncGrpId;

        public Map<String, String> getmDiskIncGrpId() {
            return mDiskIncGrpId;
        }

        public void setmDiskIncGrpId(Map<String, String> mDiskIncGrpId) {
            this.mDiskIncGrpId = mDiskIncGrpId;
        }

        public boolean isIncFlashCopy() {
            return incFlashCopy;
        }

        public void setIncFlashCopy(boolean incFlashCopy) {
            this.incFlashCopy = incFlashCopy;
        }

        public Map<StorageServer, Set<VolumeInfo>> getNodeAndVolumesToSnapshot()
        {
            return nodeAndVolumesToSnapshot;
        }
        public void setNodeAndVolumesToSnapshot(Map<StorageServer, Set<VolumeInfo>> nodeAndVolumesToSnapshot)
        {
            this.nodeAndVolumesToSnapshot = nodeAndVolumesToSnapshot;
        }

        public boolean isPrimary()
        {
            return primary;
        }
        public void setPrimary(boolean primary)
        {
            this.primary = primary;
        }

        public List<StorageServer> getStorageServersToCatalog()
        {
            return storageServersToCatalog;
        }
        public void setStorageServersToCatalog(List<StorageServer> storageServersToCatalog)
        {
            this.storageServersToCatalog = storageServersToCatalog;
        }

        public String getSubPolicyName()
        {
            return subPolicyName;
        }
        public void setSubPolicyName(String subPolicyName)
        {
            this.subPolicyName = subPolicyName;
        }

        public String getSubPolicyType()
        {
            return subPolicyType;
        }
        public void setSubPolicyType(String type)
        {
            this.subPolicyType = type;
        }

        public void setSnapshotPrefix(String snapshotPrefix)
        {
            this.snapshotPrefix = snapshotPrefix;
        }
        public String getSnapshotPrefix()
        {
            return snapshotPrefix;
        }

        public String getPolicyName()
        {
            return policyName;
        }
        public void setPolicyName(String policyName)
        {
            this.policyName = policyName;
        }

        public String getSnapshotLabel()
        {
            return snapshotLabel;
        }

        public void setSnapshotLabel(String snapshotLabel)
        {
            this.snapshotLabel = snapshotLabel;
        }

        public long getPolicyId()
        {
            return policyId;
        }

        public void setPolicyId(long policyId)
        {
            this.policyId = policyId;
        }

        public Map<String, String> getmDiskGrpId()
        {
            return mDiskGrpId;
        }

        public void setmDiskGrpId(Map<String, String> mDiskGrpId)
        {
            this.mDiskGrpId = mDiskGrpId;
        }

        public String getSubPolicyId()
        {
            return subPolicyId;
        }

        public void setSubPolicyId(String subPolicyId)
        {
            this.subPolicyId = subPolicyId;
        }
    }
}
