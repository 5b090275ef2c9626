/*
 * Takes native NetApp snapshots of the storage volumes behind VMware datastores, then prunes older
 * snapshots by the policy's retention rule. findVolumesToSnapshot groups snapshot-protectable
 * volumes by controller. performVolumeSnapshots then regroups them by vserver and opens one
 * session per node and vserver. For each volume it creates a snapshot, removes orphaned snapshots
 * left on other volumes, and condenses by retention. Deletions refused as reference copies are
 * queued in a static deferral map and saved to the job session context. Cataloged volumes missing
 * from this run are condensed at the end, and the nodes, vservers and labels used are recorded in
 * the NetAppVolumeSnapshotsInfo passed in.
 */
package com.melrotra.dp.xsb.serviceprovider.protection.vmware.nativesnap;

import com.google.common.collect.HashBasedTable;
import com.google.common.collect.Table;
import com.melrotra.dp.xsb.catalog.catalogprovider.CatalogFactory;
import com.melrotra.dp.xsb.commons.UserContext;
import com.melrotra.dp.xsb.commons.XSBException;
import com.melrotra.dp.xsb.commons.XSBNotFoundException;
import com.melrotra.dp.xsb.commons.context.EnumMessageSource;
import com.melrotra.dp.xsb.commons.env.XSBEnv;
import com.melrotra.dp.xsb.job.TaskContext;
import com.melrotra.dp.xsb.netappprovider.NetappProvider;
import com.melrotra.dp.xsb.netappprovider.NetappSession;
import com.melrotra.dp.xsb.netappprovider.type.CondenseReq;
import com.melrotra.dp.xsb.netappprovider.type.NetappNodeInfo;
import com.melrotra.dp.xsb.netappprovider.type.NetappProvCtx;
import com.melrotra.dp.xsb.netappprovider.type.NetappSnapshot;
import com.melrotra.dp.xsb.netappprovider.type.NetappVolume;
import com.melrotra.dp.xsb.netappprovider.type.NetappVserver;
import com.melrotra.dp.xsb.persistence.dto.EndeavourPolicyDTO;
import com.melrotra.dp.xsb.serviceprovider.commons.NetAppProviderNode;
import com.melrotra.dp.xsb.serviceprovider.commons.ProtectionServiceProviderUtils;
import com.melrotra.dp.xsb.serviceprovider.commons.ProtectionServiceProviderUtils.StorageTypeForUniquetId;
import com.melrotra.dp.xsb.serviceprovider.commons.TaskStatusUpdater;
import com.melrotra.dp.xsb.serviceprovider.commons.policy.CatalogCondense;
import com.melrotra.dp.xsb.serviceprovider.commons.policy.JobAndTaskContextUtils;
import com.melrotra.dp.xsb.serviceprovider.commons.policy.NetappVolumeHelper;
import com.melrotra.dp.xsb.serviceprovider.commons.policy.ProtectionCatalogProviderContext;
import com.melrotra.dp.xsb.serviceprovider.commons.policy.ProtectionJobHelper;
import com.melrotra.dp.xsb.serviceprovider.commons.policy.factory.NetappVolumeHelperFactory;
import com.melrotra.dp.xsb.serviceprovider.protection.common.StringUtils;
import com.melrotra.dp.xsb.serviceprovider.protection.common.vmware.DatastoreStorageInfo;
import com.melrotra.dp.xsb.serviceprovider.protection.common.vmware.DatastoreStorageInfo.StorageControllerAndVolume;
import com.melrotra.dp.xsb.serviceprovider.protection.common.vmware.NetappNode;
import com.melrotra.dp.xsb.serviceprovider.protection.common.vmware.VolumeInfo;
import com.melrotra.dp.xsb.serviceprovider.protection.vmware.VmwareNetappProtectionProviderUtils;
import com.melrotra.dp.xsb.serviceprovider.protection.vmware.messages.LogMessages;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Map.Entry;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.beans.factory.annotation.Value;
import org.springframework.context.annotation.Scope;
import org.springframework.stereotype.Component;

/**
 * Prototype scope gives each injection point a fresh instance, so the per-run fields below (task
 * context, cached labels, last condense request) belong to one handler only; the static deferral
 * map is the exception and is shared by every instance.
 */
@Component
@Scope("prototype")
public class NetAppVolumeSnapshotHandler {

    private final static Logger logger = LoggerFactory.getLogger(NetAppVolumeSnapshotHandler.class);
    /**
     * Set on each public performVolumeSnapshots call and read by nearly every private method, so
     * none of them may run before that call.
     */
    private TaskContext taskContext;
    /**
     * Input for the run and also an output: nodes, vservers, snap labels and the mirror label are
     * added to it while volumes are processed.
     */
    private NetAppVolumeSnapshotsInfo volSnapshotInfo;
    private ProtectionJobHelper protectionJobHelper;
    /**
     * Cached on the first getMirrorLabel call and reused for every later volume of the run; it
     * holds the label before the prefix substitution done in getMirrorLabel.
     */
    private String mirrorLabel;
    /**
     * Cached on the first getSnapPrefixes call; the same Set object is handed to volSnapshotInfo,
     * so both see later changes.
     */
    private Set<String> snapLabels;

    /**
     * Replaces the first "cecx_" in the mirror label, resolved from the named property at
     * injection time.
     */
    @Autowired
    @Value("${protection.vmware.nativesnap.mirrorLabelPrefix}")
    private String mirrorLabelPrefix;
    @Autowired
    private CatalogFactory catalogFactory;
    /**
     * Opened lazily by createCatalogSession and kept for the handler's lifetime, so catalog
     * lookups across volumes share one connection.
     */
    private ProtectionCatalogProviderContext catalogProviderContext;
    @Autowired
    private NetappProvider netappProvider;
    @Autowired
    private MessageUtils messageUtils;
    @Autowired
    private VmwareNetappProtectionProviderUtils utils;
    @Autowired
    private EnumMessageSource messageSource;
    @Autowired
    private NetappVolumeHelperFactory netappVolumeHelperFactory;

    /**
     * Static, so entries put by any handler instance in the JVM stay here and are saved by every
     * later run; keys begin with the job session id, which keeps requests from different sessions
     * apart.
     */
    private static ConcurrentHashMap<String, CondenseReq> deferrals = new ConcurrentHashMap<String, CondenseReq>();

    /**
     * Holds the most recent condense request so the catch block in performVolumeSnapshots can
     * reuse it when a deletion has to be deferred.
     */
    private CondenseReq condReq;

    /**
     * Connects to the "recovery" catalog only once; both performVolumeSnapshots and
     * findOrphanedSnapshots call this before touching catalogProviderContext.
     */
    private void createCatalogSession() {
		if (catalogProviderContext == null) {
			catalogProviderContext = new ProtectionCatalogProviderContext(
					catalogFactory.getCatalog("recovery", null).connect(null), null, messageSource);
		}
	}

    private CatalogCondense catCondense = new CatalogCondense();

    /**
     * Set the status updater. 
     * 
     * @param statusUpdater
     */
    public void setStatusUpdater(TaskStatusUpdater statusUpdater) {
        // The updater is stored on the shared MessageUtils bean, which sends all progress messages
        // for this handler.
        messageUtils.setStatusUpdater(statusUpdater);
    }

    /**
     * Iterate through the datastores and for each datastore go through volumes backing it, and create a filtered set 
     * of volumes to be snapshotted. The key of the returned map is the NetApp controller.
     * 
     *  
     * @param datastoreStorages lists of datastore storage infos
     * @return Netapp controller and a filtered set of volumes to be snapshotted.
     */
    public static Map<NetappNode, Set<VolumeInfo>> findVolumesToSnapshot(Map<String, List<DatastoreStorageInfo>> datastoreStorages) {
        // Result maps each controller to a deduplicated volume set; the outer map's String keys
        // are not used, only the datastore lists under them.
        Map<NetappNode, Set<VolumeInfo>> volumesToSnapshot = new HashMap<NetappNode, Set<VolumeInfo>>();
        // For each datastore
        for (Entry<String, List<DatastoreStorageInfo>> datastoresStoragesEntry : datastoreStorages.entrySet()) {
            for (DatastoreStorageInfo datastoreInfo : datastoresStoragesEntry.getValue()) {
                // Datastores not protectable by snapshot contribute no volumes, even when their
                // controller is known.
                if (datastoreInfo.isProtectableBySnapshot()) {
                    // Find backend storage info for that datastore
                    for (StorageControllerAndVolume controllerAndVolume : datastoreInfo.getControllerAndVolumes()) {
                        NetappNode controller = controllerAndVolume.getNetappStorageController();
                        // Entries without a resolved NetApp controller are skipped, so they never
                        // get a map key.
                        if (controller == null) {
                            continue;
                        }
                        // Creates the set on the first volume for a controller; later datastores
                        // on the same controller add to it, and HashSet drops a VolumeInfo already
                        // present by equals.
                        Set<VolumeInfo> volumes = volumesToSnapshot.get(controller);
                        if (volumes == null) {
                            volumes = new HashSet<VolumeInfo>();
                            volumesToSnapshot.put(controller, volumes);
                        }
                        volumes.add(controllerAndVolume.getVolumeInfo());
                    }
                }
            }
        }
        return volumesToSnapshot;
    }

    /**
     * Entry point for one snapshot run; the job session context must already hold a
     * ProtectionJobHelper under "JOB_HELPER", and the info's catalog lists must be non-null since
     * volumes append to them.
     */
    public void performVolumeSnapshots(NetAppVolumeSnapshotsInfo volSnapshotInfo, TaskContext taskContext) {
        this.taskContext = taskContext;
        this.volSnapshotInfo = volSnapshotInfo;
        // Loads protectionJobHelper first because the retention and child-policy lookups in the
        // private methods depend on it.
        getProtectionJobHelper();

        // Regroups volumes from node-only keys to node then vserver, so one session per vserver
        // serves all its volumes.
        Map<NetappNode, Map<String, Set<VolumeInfo>>> optimizedNodeAndVolumesList = getOptimizedVolumeListForSnapshot(volSnapshotInfo.getNodeAndVolumesToSnapshot());

        performVolumeSnapshots(optimizedNodeAndVolumesList, volSnapshotInfo.isPrimary());
        // Runs even if the inner call returned early on cancel, so deferrals collected so far
        // still reach the job context; the whole static map is saved, not only this run's entries.
        if (deferrals.size() > 0) {
            // save pending deletions to the job context
            taskContext.getJobsessionContext().setProperty("JOB_CONTEXT_DEFERRED_SNAPSHOT_DELETIONS", deferrals);
        }
    }

    /**
     * Works per node and vserver: for each volume it snapshots, removes orphans, then condenses;
     * afterwards it condenses volumes that are cataloged for this job but absent from the run.
     */
    private void performVolumeSnapshots(Map<NetappNode, Map<String, Set<VolumeInfo>>> optimizedNodeAndVolumesList, boolean primary) {
        // An empty list returns before any begin or end message is sent and before the catalog is
        // opened.
        if (optimizedNodeAndVolumesList.size() == 0) {
            return;
        }
        // Total used only for the "n of total" progress messages; volIndex counts from 1 and
        // advances even for volumes whose snapshot later fails.
        int totalToSnapshot = getCountOfVolsToSnapshot(optimizedNodeAndVolumesList);
        int volIndex = 1;
        messageUtils.snapshotVolumesBeginMessages(primary);
        createCatalogSession();
        // Loads every volume cataloged for this job and sub-policy; each volume processed below is
        // crossed off, leaving the ones no longer part of the job.
        List<NetappVolume> catalogedVolumes = catalogProviderContext.getNetappVolumes(null,
                taskContext.getJobsessionContext().getJobId(), volSnapshotInfo.getSubPolicyName());
        // Rows are provider node ids, columns are vserver names, and cells map volume name to the
        // cataloged volume.
        Table<String, String, Map<String, NetappVolume>> volumeTable = HashBasedTable.create();

        for(NetappVolume catalogedVolume : catalogedVolumes){
            String nodeId = catalogedVolume.getProviderNodeId();
            String vserver = catalogedVolume.getVserver();
            // A null vserver is stored as "" because the table needs non-null keys; the lookup
            // below maps null to "" the same way.
            if (vserver == null){
                vserver = "";
            }
            Map<String, NetappVolume> volMap = volumeTable.get(nodeId, vserver);
            if (volMap == null){
                volMap = new HashMap<String, NetappVolume>();
                volumeTable.put(nodeId, vserver, volMap);
            }
            volMap.put(catalogedVolume.getName(), catalogedVolume);
        }

        // Largest snapshot time returned by any condense call; it stays 0 if none returns a time,
        // which later disables count-based condensing of removed volumes.
        Long latestCondensedSnapTime = 0L;
        // Maps provider node id to node, seeded with every node in this run, so the orphan and
        // leftover-volume steps only look up nodes not seen here.
        HashMap<String, NetappNode> provNidToNode = new HashMap<String, NetappNode>();
        // Read once and shared by every volume's condense request and by the leftover-volume
        // cutoff.
        PolicyUtils.RetentionInfo retentionInfo = PolicyUtils.getRetentionInfo(protectionJobHelper, volSnapshotInfo.getSubPolicyName());
        for (Entry<NetappNode, Map<String, Set<VolumeInfo>>> optimizedVolListEntry : optimizedNodeAndVolumesList.entrySet()) {
            NetappNode netappNode = optimizedVolListEntry.getKey();
            String netappNodeId = netappNode.getId();
            provNidToNode.put(netappNodeId, netappNode);
            // Opens its own short session to fetch system info; throws XSBNotFoundException if no
            // suitable node record is found, and that exception is not caught inside this loop.
            NetappNodeInfo nodeInfo = getNetappNodeInfo(netappNode);
            nodeInfo.setProviderNodeId(netappNodeId);
            nodeInfo.setSiteId(netappNode.getSiteId());
            // Keeps volSnapshotInfo's node list free of duplicates by primary key when several
            // runs or nodes report the same record.
            if (!isAlreadyInNodesToCatalog(nodeInfo)) {
                volSnapshotInfo.getNetappNodesToCatalog().add(nodeInfo);
            }
            Map<String, Set<VolumeInfo>> vServerVolumes = optimizedVolListEntry.getValue();
            for (Entry<String, Set<VolumeInfo>> vServerVolumesEntry : vServerVolumes.entrySet()) {
                String vServer = vServerVolumesEntry.getKey();
                // Declared outside the try so the finally block can destroy the session even when
                // creation or a later step throws.
                NetappSession netappSession = null;
                try {
                    netappSession = utils.createNetappSession(netappNode, vServer);
                    NetappProvCtx netappProvContext = new NetappProvCtx(netappSession);
                    netappProvContext.setLogAsInfo(true);
                    NetappVserver netappvServer = null;
                    // A null vserver skips the vserver lookup, leaving netappvServer null for this
                    // group.
                    if (vServer != null) {
                        netappvServer = netappProvider.getVserver(netappProvContext, vServer);
                        netappvServer.setParentPrimaryKey(nodeInfo.getPrimaryKey());
                        netappvServer.setSiteId(nodeInfo.getSiteId());
                        netappvServer.setProviderNodeId(nodeInfo.getProviderNodeId());
                        if (!isAlreadyInVserversToCatalog(netappvServer)) {
                            volSnapshotInfo.getNetappVserversToCatalog().add(netappvServer);
                        }
                    }
                    Set<VolumeInfo> volumeInfos = vServerVolumesEntry.getValue();
                    for (VolumeInfo volumeInfo : volumeInfos) {
                        // A cancel request ends the whole method, not just this vserver; the
                        // finally block still destroys the open session, but the end messages are
                        // not sent.
                        if (JobAndTaskContextUtils.isJobCancelRequested(taskContext)){
                            return;
                        }
                        String volName = volumeInfo.getName();
                        // Crosses this volume off the cataloged table; once a node and vserver
                        // cell has no volumes left it is removed, so whatever remains at the end
                        // was not in this run.
                        String tableVserver = (vServer == null) ? "" : vServer;
                        if (volumeTable.contains(netappNodeId, tableVserver)){
                            Map<String, NetappVolume> volMap = volumeTable.get(netappNodeId, tableVserver);
                            if (volMap.containsKey(volName)){
                                volMap.remove(volName);
                            }
                            if (volMap.isEmpty()){
                                volumeTable.remove(netappNodeId, tableVserver);
                            }
                        }
                        // Sleeps 1.1 seconds before each volume, so consecutive snapshots in one
                        // run are at least that far apart.
                        waitOneSecond();
                        String volume = StringUtils.normalizeVolumeName(volName);
                        // Skips volumes on ONTAP older than 8.1: generation 7 or 8.0 logs the
                        // unsupported-version error and continues, while 8.1 and every 9.x pass.
                        if (netappSession.getOntapGenerationVer() < 8 || (netappSession.getOntapGenerationVer() == 8 && netappSession.getOntapMajorVer() < 1)) {
                            String message = messageSource.getMessage(XSBEnv.getLogLocale(), LogMessages.ERROR_ONTAP_VERSION_NOT_SUPPORTED, new Object[]{volume, netappSession.getHostName(), nodeInfo.getVersion()});
                            logger.error(message);
                            continue;
                        }
                        netappProvContext.setVolume(volume);
                        // The name depends only on policy and sub-policy data, so every volume in
                        // the run gets the same snapshot name.
                        String snapshotName = getSnapshotName(volSnapshotInfo);
                        netappProvContext.setSnapShotName(snapshotName);
                        messageUtils.volumeSnapshotMessage(netappNode.getName(), vServer, volume, totalToSnapshot, volIndex++, primary);
                        NetappVolume netappVolume = null;
                        try {
                            // Failures from here to createSnapshot are caught per volume below, so
                            // one bad volume does not stop the others in the vserver.
                            netappVolume = netappProvider.getVolume(netappProvContext, volume);
                            volumeInfo.setNodeId(netappNodeId);
                            // On a cluster, flex volumes get the mirror label on the context so
                            // the new snapshot carries it; the parent key links the volume to its
                            // vserver rather than to the node.
                            if (netappProvContext.getSession().isCluster()) {
                                if (netappVolume.getVolumeType().equals("flex")) {
                                    netappProvContext.setMirrorLabel(getMirrorLabel(netappNode, netappVolume));
                                }
                                netappVolume.setParentPrimaryKey(netappvServer.getPrimaryKey());
                            } else {
                                netappVolume.setParentPrimaryKey(nodeInfo.getPrimaryKey());
                            }
                            volumeInfo.setNetappVolume(netappVolume);
                            NetappSnapshot volSnapshot = netappProvider.createSnapshot(netappProvContext);
                            // A null snapshot leaves the volume unflagged, so it skips orphan
                            // handling and condensing and is not counted at the end.
                            if (volSnapshot == null) {
                                logger.error("Failed to get a get snapshot object....");
                                continue;
                            }
                            volumeInfo.setSnapshotted(true);
                            volumeInfo.setNetappSnapshot(volSnapshot);
                            volumeInfo.setSubPolicyName(volSnapshotInfo.getSubPolicyName());
                            volumeInfo.setSubPolicyType(volSnapshotInfo.getSubPolicyType());
                            volumeInfo.setSubPolicySubType("NETAPP");
                            // The context is reused by the condense calls below, which then run
                            // without a snapshot name set.
                            netappProvContext.setSnapShotName(null);
                        } catch (XSBException e) {
                            String message = messageSource.getMessage(XSBEnv.getLogLocale(), LogMessages.ERROR_SNAPSHOT_FAILED, new Object[]{volume, e.toString()});
                            logger.error(message);
                            logger.info(message, e);

                        }
                        // Only volumes snapshotted in this run are pruned, so retention never
                        // removes snapshots from a volume that failed to get a new one.
                        if (volumeInfo.isSnapshotted()){
	                        try {
	                        	// Returns null, or a list cut to what retention allows, of
	                        	// cataloged snapshots from this policy that sit on other volumes
	                        	// of the same parent.
	                        	ArrayList<NetappSnapshot> orphans = findOrphanedSnapshots(volumeInfo);
	                        	if (orphans != null && orphans.size() > 0) {
	                        		// Handle the orphans
	                        		HashMap<String, HashMap<NetappSession, NetappProvCtx>> provNidToSessCtx = new HashMap<String, HashMap<NetappSession, NetappProvCtx>>();
	                        		Map<NetappNode, Set<VolumeInfo>> netappOrphanedVols = new HashMap<NetappNode, Set<VolumeInfo>>();
	                                UserContext userContext = taskContext.getJobsessionContext().getRunAsUserContext();
	                                NetappSession session = null;

		                        	// Each orphan is deleted through an explicit-snapshot condense
		                        	// on a session for its own node; a deletion failure is only
		                        	// logged as a warning and does not stop the rest.
		                        	for (NetappSnapshot orphan : orphans) {
		                                // Create a session to netapp orphan snapshot...
		                                String providerNodeId =	orphan.getProviderNodeId();
		                                NetappNode orphanNode = null;
		                                HashMap<NetappSession, NetappProvCtx> sessCtxForOrphan = null;
		                                // A node unknown to this run is resolved by id and
		                                // recorded, and a new session is opened for the orphan's
		                                // vserver.
		                                if (! provNidToNode.containsKey(providerNodeId)) {
		                                	orphanNode = utils.getNetappNodeById(providerNodeId, userContext);
		                                	provNidToNode.put(providerNodeId, orphanNode);
		                                	session = utils.createNetappSession(orphanNode, orphan.getVserver());
		                                	NetappProvCtx ctx = new NetappProvCtx(session);
		                                	ctx.setLogAsInfo(true);
		                                	sessCtxForOrphan = new HashMap<NetappSession, NetappProvCtx>();
		                                	sessCtxForOrphan.put(session, ctx);
		                                	provNidToSessCtx.put(providerNodeId, sessCtxForOrphan);
		                                }
		                                else {
		                                	// A known node without a session in this batch gets
		                                	// one; later orphans on that node reuse the first
		                                	// session stored for it, whatever their vserver.
		                                	orphanNode = provNidToNode.get(providerNodeId);
		                                	sessCtxForOrphan = provNidToSessCtx.get(providerNodeId);
		                                	if (sessCtxForOrphan == null) {
		                                		session = utils.createNetappSession(orphanNode, orphan.getVserver());
		                                		NetappProvCtx ctx = new NetappProvCtx(session);
			                                	sessCtxForOrphan = new HashMap<NetappSession, NetappProvCtx>();
			                                	sessCtxForOrphan.put(session, ctx);
			                                	provNidToSessCtx.put(providerNodeId, sessCtxForOrphan);
		                                	}
		                                	session = sessCtxForOrphan.keySet().toArray(new NetappSession[0])[0];
		                                }
		                                // A separate request from the retention condense below: it
		                                // names one snapshot to remove instead of applying a count
		                                // or age.
		                                CondenseReq condenseReq = new CondenseReq();
										condenseReq.setCtx(sessCtxForOrphan.get(session));
										condenseReq.setExplicitSnapshot(orphan);
										try {
											netappProvider.condense(sessCtxForOrphan.get(session), condenseReq);
										} catch (Exception e) {
											logger.warn("Ignoring exception=" + e.getMessage() + " during attempted deletion of orphaned snapshot");
										}
										// Opens yet another session to read the orphan volume's
										// details; the result may be null if the volume is gone or
										// the lookup failed.
										VolumeInfo volInfo = getOrphanVolumeInfo(orphanNode, orphan.getVserver(), orphan.getVolume());
										Set<VolumeInfo> volsInfo = Collections.singleton(volInfo);
										netappOrphanedVols.put(orphanNode, volsInfo);
									}
		                        	// push to job context the orphaned snapshots
									taskContext.getJobsessionContext().setProperty("NETAPP_ORPHANED_SNAPSHOTS", orphans);
									// destroy sessions
									for (String providerNodeId : provNidToSessCtx.keySet()) {
										// Each node id holds exactly one session, so taking the
										// first key closes every session opened for the orphans.
										session = provNidToSessCtx.get(providerNodeId).keySet().toArray(new NetappSession[0])[0];
										netappProvider.DestroySession(session);
									}
                                }
							    // Count retention keeps the newest N snapshots; any other type is
							    // taken as an age limit in days.
							    CondenseReq condenseReq = new CondenseReq();
	                            if (retentionInfo.getRetentionType() == PolicyUtils.RetentionType.NUMBER_OF_SNAPSHOTS) {
	                                condenseReq.setNumInstances(retentionInfo.getRetentionCount());
	                            } else {
	                                condenseReq.setAgeInDays(retentionInfo.getRetentionCount());
	                            }
	                            // Uses the cached label field, which is set only once
	                            // getMirrorLabel has run for a clustered flex volume.
	                            condenseReq.setMirrorLabel(mirrorLabel);
	                            // Restricts condensing to snapshots carrying the cataloged labels
	                            // plus this run's prefix.
	                            condenseReq.setSnapPrefixes(getSnapPrefixes(netappNode, netappVolume));
	                            // A pending mirror or vault child lets the provider know that a
	                            // snapshot may still be needed for replication.
	                            if (replicationPending(volumeInfo)){
	                            	// tell provider a replication is pending
	                            	condenseReq.setReplicationPending(true);
	                            }
	                            // Stored before the condense call so the catch block can turn this
	                            // same request into a deferred deletion.
	                            condReq = condenseReq;
	                            messageUtils.condenseSnapshotMessage(retentionInfo);
	                            // Returns the time of the newest snapshot kept, or null; the
	                            // largest value seen across all volumes becomes the cutoff for the
	                            // count-based leftover condense.
	                            Long latestSnapTime = netappProvider.condense(netappProvContext, condenseReq);
	                            if (latestSnapTime != null && latestSnapTime > latestCondensedSnapTime){
	                                latestCondensedSnapTime = latestSnapTime;
	                            }
								// When the sub-policy says so, the volume's own scheduled
								// snapshots are turned off after each successful condense.
								if (PolicyUtils.isDisableSystemPolicy(protectionJobHelper, volSnapshotInfo.getSubPolicyName())) {
	                                netappProvider.toggleAutomaticSnapshots(netappProvContext, false);
	                            }
	                        } catch (XSBException e) {
	                        	// A reference-copy refusal under single-instance retention with
	                        	// pending replication is queued instead of being reported as a
	                        	// failure.
	                        	if (deferSnapshotDeletion(e, volumeInfo)){
	                        		// defer deletion of the reference snapshot
	                        		Object[] referenceSnapshots = e.getParams();
	                        		condReq.setExplicitSnapshot((NetappSnapshot)referenceSnapshots[0]);
	                        		NetappSnapshot deferredSnapshot = (NetappSnapshot)referenceSnapshots[0];
	                        		condReq.setCtx(netappProvContext);
	                        		condReq.setSrcVserverName(vServer);
	                        		condReq.setProvider(netappProvider);
	                                UserContext userContext = taskContext.getJobsessionContext().getRunAsUserContext();
	                                NetAppProviderNode sourceNode = utils.getNetappProviderNode(netappNode.getHref(), userContext);
	                        		condReq.setProviderNode(sourceNode);
	                        		// Key example: session "S1", node "n1", vserver "vs1", volume
	                        		// "v1", snapshot "snap" gives "S1::n1_vs1_v1_snap"; a second
	                        		// refusal with the same names replaces the earlier entry.
	                        		String key = sourceNode.getName() + "_" + vServer + "_" + volume + "_" + deferredSnapshot.getName();
	                        		key = taskContext.getJobsessionContext().getSessionId() + "::" + key;
	                        		// May swap the explicit snapshot for its catalog record and
	                        		// mark it deferred; if no catalog match exists the request is
	                        		// queued unmarked.
	                        		findReferenceSnapshotInCatalog(volName, sourceNode.getName(), condReq);
	                        		// deferrals are saved to the job context after all volumes are processed
	                        		deferrals.put(key, condReq);
	                        		logger.info("Detected attempted deletion of reference copy snapshot=" + condReq.getExplicitSnapshot().getName());
	                        	}
	                        	else {
		                            String message = messageSource.getMessage(XSBEnv.getLogLocale(), LogMessages.ERROR_CONDENSE_FAILED, new Object[]{volume, e.toString()});
		                            logger.error(message);
		                            logger.info(message, e);
		                            // Any other condense failure flags the snapshot task as
		                            // partial in the job context but leaves the new snapshot in
		                            // place.
		                            taskContext.getJobsessionContext().setProperty("JOB_CONTEXT_VMWARE_SNAPSHOT_TASK_STATUS_PARTIAL", true);
	                        	}
	                        }
                        }
                    }
                } catch (Exception e) {
                    // Names the target as "node" or "node\vserver"; any exception here abandons
                    // the rest of that vserver's volumes but not other vservers or nodes.
                    String message = messageSource.getMessage(XSBEnv.getLogLocale(), LogMessages.ERROR_PERFORMING_SNAPSHOT, new Object[]{(vServer == null ? netappNode.getName() : netappNode.getName() + "\\" + vServer), e.toString()});
                    logger.error(message);
                    logger.info(message, e);
                } finally {
                    netappProvider.DestroySession(netappSession);
                }
            }
        }
		// Remaining cells are cataloged volumes that this run did not snapshot; they are saved to
		// the job context and condensed by the same retention.
		if (!volumeTable.isEmpty()){
			logger.info("There are volumes removed from job policy, need be condensed.");
		        taskContext.getJobsessionContext().setProperty("NETAPP_ORPHANED_VOLUMES", volumeTable);
			Long condenseSnapTime;
			// Age retention uses now minus days in seconds, e.g. 7 days gives now - 604800; count
			// retention reuses the newest snapshot time kept elsewhere in this run.
			if (retentionInfo.getRetentionType().equals(PolicyUtils.RetentionType.NUMBER_OF_DAYS)){
				condenseSnapTime = (System.currentTimeMillis()/1000) - retentionInfo.getRetentionCount()*86400L;
			}
			else{
				condenseSnapTime = latestCondensedSnapTime;
			}
			// A zero cutoff, meaning count retention with no condense time reported, skips this
			// cleanup entirely.
			if (condenseSnapTime != 0 ) {
				for (Entry<String, Map<String, Map<String, NetappVolume>>> entry : volumeTable.rowMap().entrySet()){
					String provNodeId =  entry.getKey();
					NetappNode netappNode;
					if (provNidToNode.containsKey(provNodeId)){
						netappNode = provNidToNode.get(provNodeId);
					}
					else{
						UserContext userContext = taskContext.getJobsessionContext().getRunAsUserContext();
						// Nodes not touched in this run are resolved by id from the job's run-as
						// user.
						netappNode = utils.getNetappNodeById(provNodeId, userContext);
					}
					// this is actually a map of vservers to volume map
					Set<Entry<String, Map<String, NetappVolume>>> volEntries = entry.getValue().entrySet();
					for ( Entry<String, Map<String, NetappVolume>> volEntry : volEntries){
						String vServer = volEntry.getKey();
						NetappSession netappSession = null;
						try{
							netappSession = utils.createNetappSession(netappNode, vServer);
							NetappProvCtx netappProvContext = new NetappProvCtx(netappSession);
							netappProvContext.setLogAsInfo(true);
							// Each leftover volume is condensed by time cutoff with its own snap
							// prefixes and the cached mirror label, all on one session per
							// vserver.
							for(NetappVolume vol: volEntry.getValue().values()){
								List<String> snapPrefixes = getSnapPrefixes(netappNode, vol);
								netappProvContext.setVolume(vol.getName());
								netappProvider.condense(netappProvContext, mirrorLabel, snapPrefixes, condenseSnapTime.longValue());
							}
						}
						catch(Exception e){
							String msg = "Get exception when condensing snapshot on netapp " + netappNode.getName() + ", vserver " + vServer;
							logger.info(msg, e);
						}
						finally{
							netappProvider.DestroySession(netappSession);
						}
					}
				}
			}
		}
        // Counts the isSnapshotted flags left on the VolumeInfo objects, so volumes skipped for
        // version, cancel or error are excluded.
        int totalSnapshotted = getCountOfVolsSnapshotted(optimizedNodeAndVolumesList);
        messageUtils.snapshotVolumesEndMessages(totalSnapshotted, primary);
    }

    /**
     * Looks up the catalog by volume, source host and source vserver, and on a name match marks
     * the request deferred and replaces its snapshot with the catalog record.
     */
    private void findReferenceSnapshotInCatalog(String volName, String hostName, CondenseReq cReq) {
    	String snapshotName = cReq.getExplicitSnapshot().getName();
    	List<NetappSnapshot> snapshots = catalogProviderContext.getSnapshots(volName, hostName,
    			cReq.getSrcVserverName());
    	for (NetappSnapshot snapshot : snapshots) {
    		if (snapshotName.equals(snapshot.getName())) {
    			cReq.setDeferredDeletion(true);
    			cReq.setExplicitSnapshot(snapshot);
    			return;
    		}
    	}
    	logger.error("Failed to find in catalog reference snapshot copy=" + snapshotName + " for deferred deletion");
	}

	/**
	 * Returns true only when all three conditions below hold; any other retention type or count
	 * returns false at once.
	 */
	private boolean deferSnapshotDeletion(XSBException e, VolumeInfo volumeInfo) {
        /*
         * Deletion is deferred when:
         * 
         * 1) the retention rule keeps only one snapshot instance
         * 2) a mirror or vault child policy runs after this policy
         * 3) the error reports a reference snapshot copy (13012)
         */

        PolicyUtils.RetentionInfo retentionInfo = PolicyUtils.getRetentionInfo(protectionJobHelper, volSnapshotInfo.getSubPolicyName());
	    // #1
	    if (retentionInfo.getRetentionType() == PolicyUtils.RetentionType.NUMBER_OF_SNAPSHOTS){
	    	// Exactly one instance must be kept: a count of 2 or more, or 0, returns false.
	    	if (retentionInfo.getRetentionCount() != 1){
	    		return false;
	    	}
	    	// #2
	    	if (replicationPending(volumeInfo)){
				 // Matching is case-insensitive on the message, and both the phrase and the code
				 // must appear.
				 String errMsg = e.getMessage().toLowerCase();
				 // #3
				 if (errMsg.contains("reference snapshot copy") && errMsg.contains("13012")){
						 return true;
				 }
	    	}
	    }
	    return false;
	}


	/**
	 * True when a child of the volume's sub-policy runs after it and its type is exactly "MIRROR"
	 * or "VAULT"; children that run independently do not count.
	 */
	private boolean replicationPending(VolumeInfo volumeInfo) {
		String subPolicyName = volumeInfo.getSubPolicyName();
		Map <String, String> childPolicies = protectionJobHelper.getChildren(subPolicyName);
		 // Keys are child policy names passed to isRunAfterParent; values are compared
		 // case-sensitively.
		 for (Map.Entry<String, String> childPolicy : childPolicies.entrySet()){
			 if (protectionJobHelper.isRunAfterParent(childPolicy.getKey())){
				 if (childPolicy != null && (childPolicy.getValue().equals("MIRROR") || childPolicy.getValue().equals("VAULT"))){
					return true;
				 }
			 }
		 }
		return false;
	}


	/**
	 * Lists all volumes visible to the node and vserver and keeps the first exact name match;
	 * returns null when nothing matches or an exception is raised.
	 */
	private VolumeInfo getOrphanVolumeInfo(NetappNode netappNode, String vServer, String volName) {
    	VolumeInfo volInfo = null;
    	NetappSession netappSession = utils.createNetappSession(netappNode, vServer);
        try {
            NetappProvCtx netappProvContext = new NetappProvCtx(netappSession);
            netappProvContext.setLogAsInfo(true);
            NetappVolume[] volumes = netappProvider.getVolumes(netappProvContext);
            if (volumes != null && volumes.length >0) {
                for (NetappVolume volume : volumes) {
                    if (volume.getName().equals(volName)) {
                    	volInfo = new VolumeInfo(volume.getName(), volume.getJunctionPath(), volume.getVserver());
                    	break;
                    }
                }
            }
        }
        catch (Exception e) {
        	logger.warn("Failed to get orphaned snapshot volume info because of exception=" + e.getMessage());
        	logger.warn("    Node name=" + netappNode.getName() + ", Vserver name=" + vServer + ", volume name=" + volName);
        }
        finally {
        	// Runs after both success and failure, so the session opened here never outlives the
        	// lookup.
        	netappProvider.DestroySession(netappSession);
        }
    	return volInfo;
	}

	/**
	 * Orphans are this policy's cataloged snapshots that share the current volume's parent key but
	 * live on a differently named volume; retention decides how many may be removed.
	 */
	private ArrayList<NetappSnapshot> findOrphanedSnapshots(VolumeInfo volumeInfo) {
    	// Get snapshot catalog information for this policy
    	// Every catalogged snapshot that has a different volume is an orphan by definition.
    	// However, we must compare retention rule (by count or age) to see if we should release it (by count).
		createCatalogSession();
        String currSnapshotVolumeName = volumeInfo.getName();
    	logger.info("Orphaning: current snapshot volume=" + currSnapshotVolumeName);
    	List<NetappSnapshot> snapshots = catalogProviderContext.getSnapshotsByPolicy(volSnapshotInfo.getPolicyName());
    	// No cataloged snapshots means no orphans, and the method returns null rather than an
    	// empty list.
    	int numSnapsCatalogedByPolicy = snapshots.size();
    	if (numSnapsCatalogedByPolicy == 0) {
    		// No snapshots have been cataloged for this policy!
    		logger.info("Orphaning: found no previously cataloged snapshots for the policy");
    		return null;
    	}

        PolicyUtils.RetentionInfo retentionInfo = PolicyUtils.getRetentionInfo(protectionJobHelper, volSnapshotInfo.getSubPolicyName());
        int numInstances = 0;
        int maxNumOldToRemove = 0;
        int numOldToRemove = 0;
        long ageSec = 0;
        // Catalog create times are compared in seconds, so the current time is converted from
        // milliseconds.
        long currTime = System.currentTimeMillis()/1000;
        boolean byRetention = true;
        if (retentionInfo.getRetentionType() == PolicyUtils.RetentionType.NUMBER_OF_SNAPSHOTS) {
            numInstances = retentionInfo.getRetentionCount();
            logger.info("Orphaning: current SLA numInstances=" + numInstances);
            // The new snapshot adds one: 5 cataloged with 3 kept gives 1+5-3 = 3 removable; 2
            // cataloged with 3 kept gives 0 and returns null.
            maxNumOldToRemove = 1 + numSnapsCatalogedByPolicy - numInstances;
            if (maxNumOldToRemove < 1) {
            	// still on the curve to exceed number of instances to retain
            	logger.info("Orphaning: yet to exceed number instances to retain:");
            	logger.info("    numSnapsCatalogedByPolicy=" + numSnapsCatalogedByPolicy + " numInstances=" + numInstances);
            	return null;
            }
        }
        else {
        	byRetention = false; // number of days
        	int ageInDays = retentionInfo.getRetentionCount();
        	// Age limit in seconds, e.g. 7 days gives 604800.
        	ageSec = ageInDays * 86400;
        	logger.info("Orphaning: by expiration date; ageInDays=" + ageInDays);
        }
        ArrayList<NetappSnapshot> orphanedSnapshots = new ArrayList<NetappSnapshot>();
    	// Snapshots on the current volume name are left for the regular condense; only those on
    	// other volumes with the same parent key are considered.
    	for (NetappSnapshot snapshot : snapshots) {
    		if (! snapshot.getVolume().equals(currSnapshotVolumeName)) {
    			// Interested only in those cataloged snapshots belonging to this policy yet in another snapshot volume
    			if (volumeInfo.getNetappVolume().getPrimaryKey().equals(snapshot.getParentPrimaryKey())) {
                    logger.info("Orphaning: detected orphan with volume=" + snapshot.getVolume() + " vserver=" + snapshot.getVserver() + " mirrorlabel=" + snapshot.getSnapMirrorLabel());
    				if (byRetention) {
    					orphanedSnapshots.add(snapshot);
    				}
    				else {
    					// Expired when create time plus the age limit is before now, e.g. created
    					// 8 days ago with a 7-day limit.
    					if ((snapshot.getCreateUTC() + ageSec) < currTime) {
    						orphanedSnapshots.add(snapshot);
    					}
    				}
    			}
    		}
    	}

        if (byRetention) {
        	logger.info("Orphaning: MAXNUMOLDTOREMOVE=" + maxNumOldToRemove + ", NUMORPHANS=" + orphanedSnapshots.size());
        	// Removes no more than the count budget allows: budget 3 with 2 orphans removes 2,
        	// budget 1 with 4 orphans removes only the first in catalog order.
        	numOldToRemove = Math.min(maxNumOldToRemove,  orphanedSnapshots.size());
        }
        else {
        	numOldToRemove = orphanedSnapshots.size();
        }
        if (numOldToRemove < 1) {
        	logger.info("Orphaning: there are no orphaned snapshots to remove");
        }
        ArrayList<NetappSnapshot> removableOrphans = new ArrayList<NetappSnapshot>();
        // Copies the first numOldToRemove orphans; with zero the returned list is empty, not null.
        for (int n=0; n<numOldToRemove; n++) {
        	removableOrphans.add(orphanedSnapshots.get(n));
        }
		return removableOrphans ;
	}

	/**
	 * Logs why a snapshot was not treated as an orphan: either it sits on the current volume or
	 * its parent key differs from the current volume's key.
	 */
	private void genDiag(String csvn, VolumeInfo volumeInfo, NetappSnapshot snapshot) {
		logger.warn("PB: NOT AN ORPHAN");
		if (snapshot.getVolume().equals(csvn)) {
			logger.warn("  Because volumes are equal");
		}
		else {
			logger.warn("  Because source volumes are different: CURRVOLPK=" + volumeInfo.getNetappVolume().getPrimaryKey() + " SNAPVOLPPK=" + snapshot.getParentPrimaryKey());
		}
	}

	/**
	 * Reads the helper from the job session context; it is null if the caller did not store one
	 * there.
	 */
	private void getProtectionJobHelper() {
        protectionJobHelper = (ProtectionJobHelper) taskContext.getJobsessionContext().getProperty(
                "JOB_HELPER");
    }

    /**
     * Uses a node-level session (null vserver) with extended info; a single record is returned
     * directly, and on a cluster the first record typed "Cluster" is chosen.
     */
    private NetappNodeInfo getNetappNodeInfo(NetappNode netappNode) {
        NetappSession netappSession = null;
        NetappNodeInfo[] nodeInfos = null;
        NetappProvCtx netappProvContext = null;
        try {
            netappSession = utils.createNetappSession(netappNode, null);
            netappProvContext = new NetappProvCtx(netappSession);
            netappProvContext.setExtendedInfo(true);
            nodeInfos = netappProvider.getSystemInfo(netappProvContext);
        } finally {
            netappProvider.DestroySession(netappSession);
        }

        // Both a null result and a multi-record result with no cluster record end in
        // XSBNotFoundException.
        if (nodeInfos == null) {
            throw new XSBNotFoundException("Netapp node not found...");
        }
        if (nodeInfos.length == 1) {
            return nodeInfos[0];
        }
        if (netappProvContext.getSession().isCluster()){
	        for (NetappNodeInfo node : nodeInfos) {
	            if (node.getNodeType() != null && node.getNodeType().equalsIgnoreCase("Cluster")) {
	                return node;
	            }
	        }
        }
        throw new XSBNotFoundException("Netapp node not found...");
    }

    /**
     * Sums the volume sets across every node and vserver; a volume listed under two nodes counts
     * twice.
     */
    private int getCountOfVolsToSnapshot(Map<NetappNode, Map<String, Set<VolumeInfo>>> optimizedVolList) {
        int count = 0;
        for (Entry<NetappNode, Map<String, Set<VolumeInfo>>> entry1 : optimizedVolList.entrySet()) {
            for (Entry<String, Set<VolumeInfo>> entry2 : entry1.getValue().entrySet()) {
                count += entry2.getValue().size();
            }
        }
        return count;
    }

    /**
     * Runs after processing and counts only VolumeInfo objects flagged as snapshotted.
     */
    private int getCountOfVolsSnapshotted(Map<NetappNode, Map<String, Set<VolumeInfo>>> optimizedVolList) {
        int count = 0;
        for (Entry<NetappNode, Map<String, Set<VolumeInfo>>> entry1 : optimizedVolList.entrySet()) {
            for (Entry<String, Set<VolumeInfo>> entry2 : entry1.getValue().entrySet()) {
                for (VolumeInfo volInfo : entry2.getValue()) {
                    if (volInfo.isSnapshotted()){
                        count++;
                    }
                }
            }
        }
        return count;
    }

    /**
     * Splits each node's volumes by their vserver name; a null vserver becomes a HashMap key of
     * its own.
     */
    private Map<NetappNode, Map<String, Set<VolumeInfo>>> getOptimizedVolumeListForSnapshot(Map<NetappNode, Set<VolumeInfo>> nodeAndVolumesToSnapshot) {
        Map<NetappNode, Map<String, Set<VolumeInfo>>> optimizedVolList = new HashMap<NetappNode, Map<String, Set<VolumeInfo>>>();

        for (Entry<NetappNode, Set<VolumeInfo>> nodeVols : nodeAndVolumesToSnapshot.entrySet()) {

            NetappNode netappNode = nodeVols.getKey();

            Map<String, Set<VolumeInfo>> vServerAndVolumes = optimizedVolList.get(netappNode);
            if (vServerAndVolumes == null) {
                vServerAndVolumes = new HashMap<String, Set<VolumeInfo>>();
                optimizedVolList.put(netappNode, vServerAndVolumes);
            }

            for (VolumeInfo volumeInfo : nodeVols.getValue()) {
                String vServer = volumeInfo.getVServer();
                Set<VolumeInfo> volumes = vServerAndVolumes.get(vServer);
                if (volumes == null) {
                    volumes = new HashSet<VolumeInfo>();
                    vServerAndVolumes.put(vServer, volumes);
                }
                volumes.add(volumeInfo);
            }
        }

        return optimizedVolList;
    }

    /**
     * Case-insensitive primary key comparison with a linear scan over the list already gathered.
     */
    private boolean isAlreadyInNodesToCatalog(NetappNodeInfo nodeToCatalog) {
        for (NetappNodeInfo node : volSnapshotInfo.getNetappNodesToCatalog()) {
            if (node.getPrimaryKey().equalsIgnoreCase(nodeToCatalog.getPrimaryKey())) {
                return true;
            }
        }
        return false;
    }

    /**
     * Same duplicate check as for nodes, over the vserver list.
     */
    private boolean isAlreadyInVserversToCatalog(NetappVserver vServerToCatalog) {
        for (NetappVserver vServer : volSnapshotInfo.getNetappVserversToCatalog()) {
            if (vServer.getPrimaryKey().equalsIgnoreCase(vServerToCatalog.getPrimaryKey())) {
                return true;
            }
        }
        return false;
    }

    /**
     * Resolved once per handler: the catalog's label for this job and sub-policy is preferred,
     * otherwise one is built from the sub-policy id and policy id.
     */
    private String getMirrorLabel(NetappNode node, NetappVolume volume) {
        if (mirrorLabel == null) {
            UserContext userContext = taskContext.getJobsessionContext().getRunAsUserContext();
            NetAppProviderNode sourceNode = utils.getNetappProviderNode(node.getHref(), userContext);
            NetappVolumeHelper volHelper = netappVolumeHelperFactory.getVolumeHelper(sourceNode, volume);
            mirrorLabel = volHelper.getCatalogedMirrorLabel(taskContext.getJobsessionContext().getJobId(), volSnapshotInfo.getSubPolicyName());
            if (mirrorLabel == null) {
                mirrorLabel = ProtectionServiceProviderUtils.getMirrorLabel(volSnapshotInfo.getSubPolicyId(), volSnapshotInfo.getPolicyDTO().getId());
            }
        }

        // replaceFirst treats "cecx_" as a regex and the prefix as a replacement string, so a '$'
        // or '\' in the configured prefix is interpreted rather than copied.
        String new_mirrorLabel = mirrorLabel.replaceFirst("cecx_", mirrorLabelPrefix);
        volSnapshotInfo.setMirrorLabel(new_mirrorLabel);
        return new_mirrorLabel;
    }

    /**
     * Loaded once per handler from the catalog for this job and sub-policy, then extended with the
     * run's snapshot prefix.
     */
    private List<String> getSnapPrefixes(NetappNode node, NetappVolume volume) {
        if (snapLabels == null) {
            UserContext userContext = taskContext.getJobsessionContext().getRunAsUserContext();
            NetAppProviderNode sourceNode = utils.getNetappProviderNode(node.getHref(), userContext);
            NetappVolumeHelper volHelper = netappVolumeHelperFactory.getVolumeHelper(sourceNode, volume);
            snapLabels = volHelper.getCatalogedSnapLabels(taskContext.getJobsessionContext().getJobId(), volSnapshotInfo.getSubPolicyName());
            // Adding to the returned set assumes the helper returns a modifiable Set; duplicates
            // of the prefix are absorbed by the Set.
            snapLabels.add(volSnapshotInfo.getSnapshotPrefix());
            volSnapshotInfo.setSnapLabels(snapLabels);
        }

        // Returns a new list each time, so callers cannot change the cached set through it.
        return new ArrayList<String>(snapLabels);
    }

    /**
     * An interrupt ends the sleep early and is only logged; the loop then goes on to the next
     * volume.
     */
    private void waitOneSecond() {
        try {
            Thread.sleep(1100L);
        } catch (InterruptedException e) {
            logger.error("Thread interrupted...");
        }

    }

    /**
     * Built from sub-policy id, label, policy id and name for NetApp storage; the same inputs
     * always give the same name.
     */
    private String getSnapshotName(NetAppVolumeSnapshotsInfo volSnapshotInfo) {
        return ProtectionServiceProviderUtils.getSnapshotName(volSnapshotInfo.getSubPolicyId(), volSnapshotInfo.getSnapshotLabel(), volSnapshotInfo.getPolicyDTO().getId(), volSnapshotInfo.getPolicyName(), StorageTypeForUniquetId.netapp);
    }

    /**
     * Parameter and result holder for one run: the caller fills in volumes and policy data, and
     * the handler fills the catalog lists, snap labels and mirror label.
     */
    public static class NetAppVolumeSnapshotsInfo {

        /**
         * Node-to-volume map as built by findVolumesToSnapshot.
         */
        private Map<NetappNode, Set<VolumeInfo>> nodeAndVolumesToSnapshot;
        /**
         * Must be a modifiable, non-null list before the run, since the handler appends node
         * records to it.
         */
        private List<NetappNodeInfo> netappNodesToCatalog;
        /**
         * Same precondition as the node list: the handler appends vservers to it.
         */
        private List<NetappVserver> netappVserversToCatalog;
        private boolean primary;
        private String policyName;
        private String subPolicyName;
        private String subPolicyId;
        private String subPolicyType; // could be null;
        private String snapshotLabel;
        private String snapshotPrefix;
        private EndeavourPolicyDTO policyDTO;
        /**
         * Receives the handler's own cached Set, not a copy.
         */
        private Set<String> snapLabels;
        /**
         * Holds the label after the configured prefix has replaced "cecx_".
         */
        private String mirrorLabel;

        /**
         * @return the subPolicyId
         */
        public String getSubPolicyId() {
            return subPolicyId;
        }

        /**
         * @param subPolicyId the subPolicyId to set
         */
        public void setSubPolicyId(String subPolicyId) {
            this.subPolicyId = subPolicyId;
        }

        /**
         * @return the nodeAndVolumesToSnapshot
         */
        public Map<NetappNode, Set<VolumeInfo>> getNodeAndVolumesToSnapshot() {
            return nodeAndVolumesToSnapshot;
        }

        /**
         * @param nodeAndVolumesToSnapshot the nodeAndVolumesToSnapshot to set
         */
        public void setNodeAndVolumesToSnapshot(Map<NetappNode, Set<VolumeInfo>> nodeAndVolumesToSnapshot) {
            this.nodeAndVolumesToSnapshot = nodeAndVolumesToSnapshot;
        }

        /**
         * @return the primary
         */
        public boolean isPrimary() {
            return primary;
        }

        /**
         * @param primary the primary to set
         */
        public void setPrimary(boolean primary) {
            this.primary = primary;
        }

        /**
         * @return the netappNodesToCatalog
         */
        public List<NetappNodeInfo> getNetappNodesToCatalog() {
            return netappNodesToCatalog;
        }

        /**
         * @param netappNodesToCatalog the netappNodesToCatalog to set
         */
        public void setNetappNodesToCatalog(List<NetappNodeInfo> netappNodesToCatalog) {
            this.netappNodesToCatalog = netappNodesToCatalog;
        }

        /**
         * @return the netappVserversToCatalog
         */
        public List<NetappVserver> getNetappVserversToCatalog() {
            return netappVserversToCatalog;
        }

        /**
         * @param netappVserversToCatalog the netappVserversToCatalog to set
         */
        public void setNetappVserversToCatalog(List<NetappVserver> netappVserversToCatalog) {
            this.netappVserversToCatalog = netappVserversToCatalog;
        }

        /**
         * @return the subPolicyName
         */
        public String getSubPolicyName() {
            return subPolicyName;
        }

        /**
         * @param subPolicyName the subPolicyName to set
         */
        public void setSubPolicyName(String subPolicyName) {
            this.subPolicyName = subPolicyName;
        }

        /**
         * @return the type
         */
        public String getSubPolicyType() {
            return subPolicyType;
        }

        /**
         * @param type the type to set
         */
        public void setSubPolicyType(String type) {
            this.subPolicyType = type;
        }

        /**
         * @return the snapshotPrefix
         */
        public String getSnapshotPrefix() {
            return snapshotPrefix;
        }

        /**
         * @param snapshotPrefix the snapshotPrefix to set
         */
        public void setSnapshotPrefix(String snapshotPrefix) {
            this.snapshotPrefix = snapshotPrefix;
        }

        /**
         * @return the policyDTO
         */
        public EndeavourPolicyDTO getPolicyDTO() {
            return policyDTO;
        }

        /**
         * @param policyDTO the policyDTO to set
         */
        public void setPolicyDTO(EndeavourPolicyDTO policyDTO) {
            this.policyDTO = policyDTO;
        }

        /**
         * @return the snapLabels
         */
        public Set<String> getSnapLabels() {
            return snapLabels;
        }

        /**
         * @param snapLabels the snapLabels to set
         */
        public void setSnapLabels(Set<String> snapLabels) {
            this.snapLabels = snapLabels;
        }

        /**
         * @return the mirrorLabel
         */
        public String getMirrorLabel() {
            return mirrorLabel;
        }

        /**
         * @param mirrorLabel the mirrorLabel to set
         */
        public void setMirrorLabel(String mirrorLabel) {
            this.mirrorLabel = mirrorLabel;
        }

        /**
         * @return the policyName
         */
        public String getPolicyName() {
            return policyName;
        }

        /**
         * @param policyName the policyName to set
         */
        public void setPolicyName(String policyName) {
            this.policyName = policyName;
        }

        /**
         * @return the snapshotLabel
         */
        public String getSnapshotLabel() {
            return snapshotLabel;
        }

        /**
         * @param snapshotLabel the snapshotLabel to set
         */
        public void setSnapshotLabel(String snapshotLabel) {
            this.snapshotLabel = snapshotLabel;
        }
    }
}
