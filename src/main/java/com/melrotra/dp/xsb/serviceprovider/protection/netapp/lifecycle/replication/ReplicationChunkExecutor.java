/*
 * Runs one replication task that copies the snapshots of a single NetApp source volume to a
 * destination volume under a MIRROR or VAULT sub-policy, as a prototype chunk executor. The job
 * framework calls beforeExecution, then alternates next, process and consume, and finally calls
 * afterExecution. Setup resolves the source volume and its selection labels from the catalog,
 * opens ONTAP sessions, and finds, reuses or provisions a destination volume and aggregate. Each
 * processed item creates, initializes or updates the relationship, polls it until idle and
 * catalogs the outcome; after the last item the catalog and orphaned replicas are condensed. When
 * vault volume reuse is on, a static map shared by every instance in the process stops two tasks
 * from writing the same source to the same vault at once.
 */
package com.melrotra.dp.xsb.serviceprovider.protection.netapp.lifecycle.replication;

import com.melrotra.dp.xsb.serviceprovider.common.storage.catalog.StorageCatalogSnapshot;
import com.melrotra.dp.xsb.serviceprovider.common.storage.catalog.StorageCatalogVolume;
import com.melrotra.dp.xsb.serviceprovider.common.storage.netapp.NetAppStorage;
import com.melrotra.dp.xsb.serviceprovider.common.storage.netapp.NetAppStorageServer;
import com.melrotra.dp.xsb.serviceprovider.common.storage.netapp.NetAppStorageSnapshot;
import com.melrotra.dp.xsb.serviceprovider.common.storage.netapp.NetAppStorageVolume;
import com.google.common.collect.HashBasedTable;
import com.google.common.collect.Table;
import com.melrotra.dp.xsb.association.Association;
import com.melrotra.dp.xsb.catalog.catalogmanager.FilterCriteria;
import com.melrotra.dp.xsb.commons.LogUtil;
import com.melrotra.dp.xsb.commons.SessionIdentifier;
import com.melrotra.dp.xsb.commons.context.EnumMessageSource;
import com.melrotra.dp.xsb.commons.env.XSBEnv;
import com.melrotra.dp.xsb.commons.policy.XSBStatus;
import com.melrotra.dp.xsb.commons.utility.GuidGenerator;
import com.melrotra.dp.xsb.commons.utility.ObjectMappingUtil;
import com.melrotra.dp.xsb.commons.utility.TimeConversionUtil;
import com.melrotra.dp.xsb.job.JobTaskParameters;
import com.melrotra.dp.xsb.job.JobsessionContext;
import com.melrotra.dp.xsb.job.TaskContext;
import com.melrotra.dp.xsb.job.executor.ChunkExecutor;
import com.melrotra.dp.xsb.netappprovider.NetappProvider;
import com.melrotra.dp.xsb.netappprovider.NetappSession;
import com.melrotra.dp.xsb.netappprovider.exception.NetappRelationExistsException;
import com.melrotra.dp.xsb.netappprovider.exception.NetappSnapmirrorNotFoundException;
import com.melrotra.dp.xsb.netappprovider.exception.NetappSnapshotBusyException;
import com.melrotra.dp.xsb.netappprovider.exception.NetappSnapvaultNotFoundException;
import com.melrotra.dp.xsb.netappprovider.exception.NetappVolumeCreatingException;
import com.melrotra.dp.xsb.netappprovider.ontap.impl.NetappSessionImpl;
import com.melrotra.dp.xsb.netappprovider.type.CondenseReq;
import com.melrotra.dp.xsb.netappprovider.type.NetappAggregate;
import com.melrotra.dp.xsb.netappprovider.type.NetappProvCtx;
import com.melrotra.dp.xsb.netappprovider.type.NetappSessionReq;
import com.melrotra.dp.xsb.netappprovider.type.NetappSnapmirror;
import com.melrotra.dp.xsb.netappprovider.type.NetappSnapshot;
import com.melrotra.dp.xsb.netappprovider.type.NetappVolume;
import com.melrotra.dp.xsb.netappprovider.type.NetappVolumeCreate;
import com.melrotra.dp.xsb.netappprovider.type.NetappVserver;
import com.melrotra.dp.xsb.persistence.dao.JobsessionDAO;
import com.melrotra.dp.xsb.persistence.dto.DTOProviderBase;
import com.melrotra.dp.xsb.persistence.dto.JobsessionDTO;
import com.melrotra.dp.xsb.persistence.dto.ProtectionInfo;
import com.melrotra.dp.xsb.persistence.dto.ReplicationInfo;
import com.melrotra.dp.xsb.persistence.dto.SubPolicyStatus;
import com.melrotra.dp.xsb.resourceprovider.misc.Credential;
import com.melrotra.dp.xsb.resourceprovider.misc.NetappMisc;
import com.melrotra.dp.xsb.restclient.CustomRestTemplate;
import com.melrotra.dp.xsb.restclient.util.HttpUtil;
import com.melrotra.dp.xsb.serviceprovider.common.netapp.impl.NetAppImpl;
import com.melrotra.dp.xsb.serviceprovider.common.netapp.impl.NetAppSnapshotImpl;
import com.melrotra.dp.xsb.serviceprovider.common.netapp.impl.NetAppVolumeImpl;
import com.melrotra.dp.xsb.serviceprovider.commons.NetAppProviderNode;
import com.melrotra.dp.xsb.serviceprovider.commons.ProtectionServiceProviderUtils;
import com.melrotra.dp.xsb.serviceprovider.commons.ServiceProviderConstants;
import com.melrotra.dp.xsb.serviceprovider.commons.SummaryTaskInfo;
import com.melrotra.dp.xsb.serviceprovider.commons.TaskStatusUpdater;
import com.melrotra.dp.xsb.serviceprovider.commons.exception.AggregateFreeSpaceError;
import com.melrotra.dp.xsb.serviceprovider.commons.exception.FunctionalityNotImplemented;
import com.melrotra.dp.xsb.serviceprovider.commons.exception.FunctionalityNotSupported;
import com.melrotra.dp.xsb.serviceprovider.commons.exception.InvalidAttemptToStarttheJob;
import com.melrotra.dp.xsb.serviceprovider.commons.exception.InvalidPolicyDefinitionException;
import com.melrotra.dp.xsb.serviceprovider.commons.exception.MissingSnaphotLabelException;
import com.melrotra.dp.xsb.serviceprovider.commons.exception.NetappVolumeSetSisException;
import com.melrotra.dp.xsb.serviceprovider.commons.exception.NoSourceSnapshotsFound;
import com.melrotra.dp.xsb.serviceprovider.commons.exception.ReplicationTransferError;
import com.melrotra.dp.xsb.serviceprovider.commons.exception.SnapshotQueryFailed;
import com.melrotra.dp.xsb.serviceprovider.commons.exception.URLCreationFailedException;
import com.melrotra.dp.xsb.serviceprovider.commons.exception.VolumeFreeSpaceError;
import com.melrotra.dp.xsb.serviceprovider.commons.policy.ApiFilterUtils;
import com.melrotra.dp.xsb.serviceprovider.commons.policy.CatalogCondense;
import com.melrotra.dp.xsb.serviceprovider.commons.policy.JobAndTaskContextUtils;
import com.melrotra.dp.xsb.serviceprovider.commons.policy.LifeCyclePolicyHelper;
import com.melrotra.dp.xsb.serviceprovider.commons.policy.NetappVolumeHelper;
import com.melrotra.dp.xsb.serviceprovider.commons.policy.ProtectionCatalogProviderContext;
import com.melrotra.dp.xsb.serviceprovider.commons.policy.ProtectionJobHelper;
import com.melrotra.dp.xsb.serviceprovider.commons.policy.factory.LifeCyclePolicyHelperFactory;
import com.melrotra.dp.xsb.serviceprovider.commons.policy.factory.NetappVolumeHelperFactory;
import com.melrotra.dp.xsb.serviceprovider.commons.type.NetappReplicationInfo;
import com.melrotra.dp.xsb.serviceprovider.commons.type.ProtectionTaskInfo;
import com.melrotra.dp.xsb.serviceprovider.protection.netapp.messages.LogMessages;
import com.melrotra.dp.xsb.serviceprovider.protection.netapp.util.NetappProtectionUtils;
import com.melrotra.dp.xsb.serviceprovider.replication.ReplicationFactory;
import com.melrotra.dp.xsb.serviceprovider.replication.ReplicationProvider;

import java.io.Serializable;
import java.net.MalformedURLException;
import java.net.URI;
import java.net.URISyntaxException;
import java.net.URL;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;

import netapp.manage.NaElement;

import org.apache.commons.lang.StringUtils;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.beans.factory.annotation.Value;
import org.springframework.context.annotation.Scope;
import org.springframework.http.HttpEntity;
import org.springframework.http.HttpMethod;
import org.springframework.http.ResponseEntity;
import org.springframework.stereotype.Component;

/* 
Chunk executor used in the replication task.
- runs for Mirror and Vault types.
- replicates multiple snapshots.
- can reuse a volume between different jobs for Vault types.
*/
@Component("netappProtectionReplicationChunkExecutor")
@Scope("prototype")
public class ReplicationChunkExecutor implements ChunkExecutor {
	
	private static final Logger logger = 
			LoggerFactory.getLogger(ReplicationChunkExecutor.class.getSimpleName());
	/**
	 * Set in beforeExecution and read by almost every other method. Prototype scope gives a new
	 * instance for each bean lookup, so this and the other instance fields are per executor; only
	 * activeVolumeSessions is static and shared.
	 */
	private TaskContext taskContext;
	/**
	 * Default destination volume name prefix for mirror sub-policies, used by getTargetVolumeName
	 * when the sub-policy defines no volume label; it already ends with an underscore, so the
	 * unique id is appended directly after it.
	 */
	private static final String SMVOLUMELABEL = ServiceProviderConstants.SNAPSHOT_NAME_PREX + "_"
			+ "sm" + "_";
	/**
	 * Default destination volume name prefix for vault sub-policies, built the same way as the
	 * mirror prefix and used under the same condition.
	 */
	private static final String SVVOLUMELABEL = ServiceProviderConstants.SNAPSHOT_NAME_PREX + "_"
			+ "sv" + "_";
	/**
	 * Read only in autoPickTargetAggregate; when false that method logs that the target volume is
	 * selected without size checks, and in both cases the aggregate with the largest available
	 * space is picked.
	 */
	@Autowired
	@Value("${protection.protectionprovider.enforcetargetfreespace}")
	private boolean enforceTargetFreeSpace;
	/**
	 * Fallback warn threshold in percent of free aggregate space, used whenever the sub-policy
	 * option returns 0; checkWarnConditionForTargetSpace logs a warning when free space falls
	 * below it but does not fail the task.
	 */
	@Autowired
	@Value("${protection.protectionprovider.targetfreespacewarnpercentage}")
	private int targetFreeSpaceWarnPercentage;
	/**
	 * Fallback error threshold in percent of free aggregate space, used whenever the sub-policy
	 * option returns 0; free space below it fails the volume and, during a transfer, aborts it.
	 */
	@Autowired
	@Value("${protection.protectionprovider.targetfreespaceerrorpercentage}")
	private int targetFreeSpaceErrorPercentage;
	@Autowired
	private EnumMessageSource messageSource;
	@Autowired
	private NetappMisc netappMisc;
	@Autowired
	private LifeCyclePolicyHelperFactory policyHelperFactory;
	@Autowired
	private ReplicationFactory replicationFactory;
	/**
	 * Node-level destination and source sessions, opened during beforeExecution and destroyed in
	 * afterExecution; vserver-scoped sessions are kept separately because cluster volume
	 * operations go through them while aggregate and system queries use the node session.
	 */
	private NetappSession dstSession;
	private NetappSession srcSession;
	@Autowired
	private NetappProvider netappProv;
	@Autowired
	private JobsessionDAO jobSessionDAO;
	/**
	 * When true, getDestinationInformation finds the latest relationship by source volume and
	 * destination vserver instead of by job and sub-policy, so several jobs can share one vault
	 * volume; checkIfTargetVolumeUsed then serializes their use.
	 */
	@Autowired
	@Value("${protection.netapp.reusevaultvolume}")
	private boolean reuseVaultVolume;
	/**
	 * Key this task registered in activeVolumeSessions: source volume primary key, a hyphen, and
	 * the destination target id. It stays null when no claim was made, and endUsingTargetVolume
	 * then finds nothing to remove.
	 */
	private String volumeTargetKey;
	/*
	 * Maps each source volume and vault pair to the session and task using it.
	 * This way we can detect volumes being replicated to the same vault
	 * when the vault is reused in two different jobs. Only used when
	 * reuseVaultVolume is true.
	 */
	private static Map<String, String> activeVolumeSessions = new HashMap<String, String>();
	// Provider that do the snapshot replication. Either SnapMirror or SnapVault
	// provider.
	private ReplicationProvider provider;
	// Policy name
	private String policyName;
	// Processes the chunk only once.
	private boolean processed = false;
	/**
	 * process pre-fetches the following item into next and sets nextCalled, so the framework's
	 * next call hands that cached item back once instead of advancing again; this is how process
	 * knows it handled the last item and can run the per-volume catalog work.
	 */
	private boolean nextCalled = false;
	private Object next = null;
    // Helper class to obtain policy properties
	private ProtectionJobHelper jobHelper;
	// This class is used to interact with the catalog 
	private ProtectionCatalogProviderContext catalogProvider;
	// Name of sub-policy.
	private String subPolicyName;
	// ID of sub-policy.
	private String subPolicyId;
	// Type of policy. Can be MIRROR, SNAPSHOT or VAULT
	private String subPolicyType;
	// Sub type of the sub-policy.
	private String subPolicySubType;
	// Label of this policy
	private String subPolicyLabel;
	// Contains summary information about the task. This is computed and cataloged
	// by the executor.
	private SummaryTaskInfo sti;
	// Vault/Mirror //secondary sub policy target properties
	private Map<String, Object> destinationTarget = null;
	// Storage pool reference. 
	private List<Object> destinationResources = null;
	// SnapMirror label used to select the snapshots to replicate.
	private String mirrorLabel;
	// Snapshot name prefixes used to select the snapshots to replicate
	// when the volume has no vserver.
	private List<String> snapLabels;
	// contains volume information
	private NetAppProviderNode srcNodeInfo;
	/**
	 * Source volume, replaced several times: first by the latest catalog instance, then possibly
	 * by the job-specific protection instance, and in getSourceSnapshots by the live volume read
	 * from storage, so its fields reflect the latest of these reads.
	 */
	private NetappVolume srcVolume;
	// Flexgroup, contains how many aggregates are used to create this flex group volume
	private int numSrcAggrs = 0;
	// Flexgroup, contains volume constituents to create this flex group volume
	private int numSrcConstituents = 0;
	// Flexgroup, contains max size of constituents for this flex group volume
	private long maxSrcConstituentSize = 0;
	// Flexgroup, contains list of aggregates used to created this volume.
	private ArrayList<String> dstAggrNames = new ArrayList<String>();
	/**
	 * Destination node description from the platform REST API, with credentials filled in from
	 * netappMisc; its id, unique id and site id stamp every destination object written to the
	 * catalog.
	 */
	private NetAppProviderNode dstNodeInfo;
	// Vserver in destination to use. Can be null.  
	private NetappVserver dstVserver = null;
	// Aggregate used for provisioning.
	private NetappAggregate dstAggr = null;
	// Volume that is being used as destination.
	private NetappVolume dstVolume = null;
	// Object contains detailed information about the replication.
	private NetappReplicationInfo netappReplica = null;
	// Session identifier of the Task Executor.
	private SessionIdentifier platformSession;
	// Volumes that failed and for which no replication happened.
	Map<String, String> failedVolumes = new HashMap<String, String>();
	// Contains child policies (RUN AFTER).
	Map<String, String> childrenPolicies = new HashMap<String, String>();
	// Operation succeeded but with possible errors. This is typically due to trying to wipe old Snapshots.  
	private final Map<String, String> partiallySuccessfulVolumes = new HashMap<String, String>();
	/**
	 * Counter appended to child task resource ids in consume, giving each generated
	 * JobTaskParameters a distinct resource id within this executor.
	 */
	private int index = 0;
	// Catalog information abbout this task. It is the same as the catalog object ProtectionTaskInfo
	private ProtectionTaskInfo catTaskInfo;
	/**
	 * Parent sub-policy name and type from the job helper; a SNAPSHOT or VMCOPY parent means the
	 * source is a primary volume, any other type means this task cascades from an earlier
	 * replication.
	 */
	private String parentSubPolicyName;
	private String parentSubPolicyType;
	// This stores all the snapshots replicated so far. This is used for catalog in a later stage.
	private final List<NetappSnapshot> replicatedSnapshots = new ArrayList<NetappSnapshot>();
	// Latest replication object. Notice, this is not accurate if a vault relationship is being reused with different jobs/policies
	private NetappReplicationInfo netappReplicaLatestInstance = null;
	// List of snapshots to be replicated.
	private NetappSnapshot[] snapshotsToBeReplicated;
	/**
	 * Index of the next vault item in snapshotsToBeReplicated; when it equals the array length
	 * every snapshot has been handed out, which process and consume both test. Mirror tasks leave
	 * it at 0.
	 */
	private int snapshotsToBeReplicatedIndex = 0;
	// Total transfer size.
	private long transferSize = 0;
	// Total transfer duration in seconds.
	private long transferDuration = 0;
	/**
	 * Publishes key/value status lines for the task; every print method sets entries and then
	 * sends one update.
	 */
	private TaskStatusUpdater taskStatusUpdate;
	/**
	 * Creation time of the last transferred source snapshot, in milliseconds (seconds times 1000),
	 * stored as the primary source timestamp on the replication record.
	 */
	private long primarySnapshotReplicatedTime;
	@Autowired
	private NetappVolumeHelperFactory netappVolumeHelperFactory;
	/**
	 * Set once destroyVolume has deleted the auto-provisioned target; restrictVolume and
	 * onlineVolume then skip any state change on it.
	 */
	private boolean dstVolumeDeleted = false;
	/**
	 * Vserver-scoped sessions, null for 7-mode volumes. Their presence decides which context each
	 * call uses, and a null source with a non-null destination marks a 7-mode to cluster transfer.
	 */
	NetappSession srcVserverSession = null;
	NetappSession dstVserverSession = null;
	/**
	 * True from successful target volume creation until relationship creation succeeds; while set,
	 * destroyVolume on a failure path or in afterExecution deletes that volume.
	 */
	boolean autoProvisioned = false;
	/**
	 * Storage workflow name from the task parameters, passed to the quota checks and copied into
	 * every child task.
	 */
	private String swfName ;
	/**
	 * Newest creation time among snapshots removed by condenseCatalog; it stays null when
	 * condenseCatalog did not run and is 0 when nothing was condensed, and condenseOrphanedVolumes
	 * returns early in both cases.
	 */
	private Long lastCondenseTime = null;
	//This object is used to add associations to 
	//the RBAC path ids of catalgued snapshots or volumes.
	@Autowired
	private Association association;
	/*
	* This shows the different source related information in task log
	*/
	void printTaskSourceInfo() {
		// Publishes the sub-policy label, or the name when no label is set, plus the mirror label,
		// then sends a single status update.
		String key;
		if (subPolicyLabel == null) {
			key = messageSource.getMessage(XSBEnv.getLogLocale(),
					LogMessages.PROTECTION_SUBPOLICY_NAME);
			taskStatusUpdate.setStatus(key, subPolicyName);
		}
		else {
			key = messageSource.getMessage(XSBEnv.getLogLocale(),
					LogMessages.PROTECTION_SUBPOLICY_LABEL);
			taskStatusUpdate.setStatus(key, subPolicyLabel);
		}
		key = messageSource.getMessage(XSBEnv.getLogLocale(),
				LogMessages.PROTECTION_SNAPSHOT_LABEL);
		taskStatusUpdate.setStatus(key, mirrorLabel);
		taskStatusUpdate.sendStatusUpdate();
	}
	
	/**
	 * A null message removes the processing entry rather than setting it; afterExecution uses that
	 * to clear the line at the end of the task.
	 */
	void printTaskCurrentAction(String msg) {
		String key = messageSource.getMessage(XSBEnv.getLogLocale(),
				LogMessages.PROTECTION_STATUS_PROCESSING);
		if (msg != null) {
			taskStatusUpdate.setStatus(key, msg);
		}
		else {
			taskStatusUpdate.removeEntry(key);			
		}
		taskStatusUpdate.sendStatusUpdate();		
	}
	/**
	 * Resolves the source volume and the labels that select its snapshots, then opens the source
	 * sessions. Labels come from the stored task info when it is logically deleted, from the job's
	 * protection instance of the volume, or, for a cascade, from the parent replication record.
	 * Missing catalog data, no labels, VAULT on a volume without vserver, and clones with a parent
	 * all throw, which beforeExecution turns into a failed volume.
	 */
	private void getSourceInformation(String srcVolumePk) {
		srcVolume = catalogProvider.getLatestNetappVolumeInstance(srcVolumePk);
		if (srcVolume == null) {
			String message = messageSource.getMessage(XSBEnv.getLogLocale(),
					LogMessages.ERROR_INVALID_STATE)
					+ " (source volume info not found in catalog)";
			throw new InvalidAttemptToStarttheJob(message);
		}
		// The node URL is built on the platform base address taken from the destination target's
		// href, so the destination target is loaded here if it has not been read yet.
		String nodeURL = getNodeURL(srcVolume.getProviderNodeId());
		srcNodeInfo = getNodeInfoFromController(nodeURL);
		if (subPolicyType.equals("VAULT")
				   && srcVolume.getVserver() == null) {
			throw new FunctionalityNotImplemented("VAULT is not implemented for 7 mode");
		}
		// Only clones that report a non-empty parent name are rejected; a clone attribute without
		// a parent name lets replication continue.
		if (srcVolume.getVolumeClone() != null ) {
			String parentName = srcVolume.getVolumeClone().getParentName();
			if(parentName != null && !parentName.isEmpty()){
			throw new FunctionalityNotSupported("Clone volume replication is not supported");
		}
		}
		// The task-info key combines job id, sub-policy name and source volume key. A logically
		// deleted entry is what markAllRelationsDeleted leaves after a destination change, and its
		// stored mirror label is reused so the new relationship selects the same snapshots.
		catTaskInfo = catalogProvider.getLatestReplicationTaskInstance(getProtectionTaskInfoPrimaryKey());
		if (catTaskInfo != null && catTaskInfo.isLogicalDelete()) {
			mirrorLabel = catTaskInfo.getMirrorLabel();
			snapLabels = srcVolume.getProtectionInfo().getSnapLabels();
		}
		else {
			// The job-specific instance carries the labels written when the parent sub-policy
			// protected this volume; it is null when no such protection exists for this job.
			srcVolume = 
					catalogProvider.getVolumeProtectionInstanceForJob(srcVolumePk, 
							taskContext.getJobsessionContext().getJobId(), parentSubPolicyName);
			if (srcVolume == null) {
				if (parentSubPolicyType.equals("SNAPSHOT")
						|| parentSubPolicyType.equals("VMCOPY")) {
					String message = messageSource.getMessage(XSBEnv.getLogLocale(),
							LogMessages.ERROR_INVALID_STATE)
							+ " (source volume protection info not found in catalog)";
					throw new InvalidAttemptToStarttheJob(message);					
				}
				else {
					// For a cascade parent the labels come from the parent's replication record
					// for this volume, and srcVolume is reloaded because the job-specific lookup
					// above left it null.
					NetappReplicationInfo rInfo = catalogProvider.getParentVolumeReplicationInstance(
							taskContext.getJobsessionContext().getJobId(), 
							policyName, parentSubPolicyName, srcVolumePk, false);
					if (rInfo == null) {
						String message = messageSource.getMessage(XSBEnv.getLogLocale(),
								LogMessages.ERROR_INVALID_STATE)
								+ " (parent source volume protection info not found in catalog )";
						throw new InvalidAttemptToStarttheJob(message);						
					}
					srcVolume = catalogProvider.getLatestNetappVolumeInstance(srcVolumePk);
					mirrorLabel = rInfo.getProtectionInfo().getMirrorLabel();
					snapLabels = rInfo.getProtectionInfo().getSnapLabels();
				}
			}
			else {
				mirrorLabel = srcVolume.getProtectionInfo().getMirrorLabel();
				snapLabels = srcVolume.getProtectionInfo().getSnapLabels();
			}
		}
		// At least one kind of label is needed, since snapshot matching uses the mirror label on
		// clustered volumes and the name prefixes on 7-mode volumes.
		if (mirrorLabel == null && snapLabels == null) {
			throw new MissingSnaphotLabelException("No snapshot/mirror label");
		}
		// A node session is opened for every source; a vserver session is added only for clustered
		// volumes, and only then is the FlexGroup layout probed, since that probe needs the
		// vserver session.
		srcSession = createNetappSession(srcNodeInfo, null);
		if (srcVolume.getVserver() != null)  {
			srcVserverSession = createNetappSession(srcNodeInfo, srcVolume.getVserver());
			maybeGetFlexGroupInfo(srcVolume.getName());
		}
		srcNodeInfo.setSystemName(netappProv.getSystemName(new NetappProvCtx(srcSession)));
		logger.info("Source volume name: (" + srcVolume.getName() + 
			") ID(" + srcVolume.getPrimaryKey() + ")");
		logger.info("Source node: (" + srcVolume.getHost() + 
			") ProvID(" + srcVolume.getProviderNodeId() + ") vserver(" +
			srcVolume.getVserver() + ")");
		logger.info("Source policy label : mirror(" + mirrorLabel + "))");
	    // Printing the Source Volume, SubPolicyName or SubPolicy Label and LabelName from which replication will happen.
		printTaskSourceInfo();
	}
	
	/**
	 * Lists every volume through volume-get-iter on the source vserver session, finds the one
	 * named srcVolName and, when it reports is-flexgroup true, records its aggregate count and
	 * constituent count. A non-passed status is logged and any exception while reading attributes
	 * is ignored; both leave numSrcAggrs at 0, so later code treats the source as an ordinary
	 * volume.
	 */
	private void maybeGetFlexGroupInfo(String srcVolName) {
		NetappSessionImpl svsi = (NetappSessionImpl) srcVserverSession;
		// desired-attributes limits the reply to the id, state and space attribute groups, which
		// is all this probe and getFlexGroupConstituents read; max-records is raised to
		// Integer.MAX_VALUE so the listing is not cut short.
		NaElement da = new NaElement("desired-attributes");
		NaElement get_vols = new NaElement("volume-get-iter");
		get_vols.addChildElem(da);
		NaElement va = new NaElement("volume-attributes");
		da.addChildElem(va);
		NaElement via = new NaElement("volume-id-attributes");
		va.addChildElem(via);
		NaElement vsa = new NaElement("volume-state-attributes");
		va.addChildElem(vsa);
		NaElement vspa = new NaElement("volume-space-attributes");
		va.addChildElem(vspa);
		get_vols.addNewChild("max-records", String.valueOf(Integer.MAX_VALUE));
		NaElement xo = svsi.callAPI(get_vols);
		if (!xo.getAttr("status").equals("passed")) {
			logger.error("Failed to determine if replication source is a NetApp FlexGroup volume because of volume-get-iter status error");
			return;
		}
		List<NaElement> volAttrs = xo.getChildByName("attributes-list").getChildren();
		try {
			for (NaElement volAttr : volAttrs) {
				String volName = volAttr.getChildByName("volume-id-attributes").getChildContent("name");
				if (volName.equals(srcVolName)) {
					String isFg = volAttr.getChildByName("volume-state-attributes").getChildContent("is-flexgroup");
					if (isFg.equals("true")) {
						List<NaElement> aggrs = volAttr.getChildByName("volume-id-attributes").getChildByName("aggr-list").getChildren();
						numSrcAggrs = aggrs.size();
						numSrcConstituents = getFlexGroupConstituents(volAttr, volAttr.getChildByName("volume-id-attributes").getChildContent("flexgroup-uuid"), volAttrs);
					}
			    }
			}
		} catch (Exception e) {
		}
	}
	
	/**
	 * Counts entries that share the FlexGroup uuid and have style-extended flexgroup_constituent,
	 * skipping the FlexGroup entry itself, and raises maxSrcConstituentSize to the largest size
	 * seen. A size that fails to parse is logged and the entry still counts. Example: constituents
	 * of 100, 300 and 200 bytes give a count of 3 and a maximum of 300.
	 */
	private int getFlexGroupConstituents(NaElement fgVolAttr, String fgUuid, List<NaElement> volAttrs) {
		int numFlexVols = 0;
		for (NaElement volAttr : volAttrs) {
			if (volAttr.equals(fgVolAttr)) {
			} else if (fgUuid.equals(volAttr.getChildByName("volume-id-attributes").getChildContent("flexgroup-uuid"))
				&& volAttr.getChildByName("volume-id-attributes").getChildContent("style-extended").equals("flexgroup_constituent")) {
				numFlexVols++;
				String size = null;
				try {
					size = volAttr.getChildByName("volume-space-attributes").getChildContent("size");
					long sizei = Long.parseLong(size);
					if (sizei > maxSrcConstituentSize) {
						maxSrcConstituentSize = sizei;
					}
				} catch (Exception e) {
					logger.warn("Failed to get size of FlexGroup constituent because of exception=" + e.getMessage());
				}
			}
		}
		return numFlexVols;
	}

	private int last_getFlexGroupConstituents(String srcVolName, List<NaElement> volAttrs) {
		int numFlexVols = 0;
		for (NaElement volAttr : volAttrs) {
			if (volAttr.getChildByName("volume-id-attributes").getChildContent("name").startsWith(srcVolName + "__")
				&& volAttr.getChildByName("volume-state-attributes").getChildContent("is-constituent").equals("true")) {
				numFlexVols++;
				String size = null;
				try {
					size = volAttr.getChildByName("volume-space-attributes").getChildContent("size");
					long sizei = Long.parseLong(size);
					if (sizei > maxSrcConstituentSize) {
						maxSrcConstituentSize = sizei;
					}
				} catch (Exception e) {
					logger.warn("Failed to get size of FlexGroup constituent because of exception=" + e.getMessage());
				}
			}
		}
		return numFlexVols;
	}

	/**
	 * Used for volumes without a vserver: a snapshot matches when its name starts with any
	 * configured prefix; with no prefixes nothing matches.
	 */
	private boolean matchBySnapPrefix(NetappSnapshot snap) {
	   if (snapLabels != null) {
		for (String snapPrefix : snapLabels) {
			if (snap.getName().startsWith(snapPrefix)) 
				return true;
		}
	   }
	   return false;
	}
	
	/**
	 * Used for clustered volumes: the snapshot's SnapMirror label must equal mirrorLabel exactly,
	 * and a null on either side is no match.
	 */
	private boolean matchBySnapMirrorLabel(NetappSnapshot snap) {
		if (mirrorLabel != null && snap.getSnapMirrorLabel() != null
				&& snap.getSnapMirrorLabel().equals(mirrorLabel))
					return true;
		return false;
	}
	
	/*
	 * This will fetch all the snapshots from NetApp snapshots from which replication will happen for this volume.
	 * 
	 */
	private List<NetappSnapshot> getSourceSnapshots(String baseSnapName) {
		// Refreshes srcVolume from storage, lists its snapshots and keeps the ones this sub-policy
		// selects. baseSnapName is the newest destination snapshot; every kept snapshot created at
		// or before it is dropped. Example: base created at 200, source snapshots at 100, 200 and
		// 300 leave only the one at 300. If the base name is absent from the source, no time
		// filter is applied.
		String msg = messageSource.getMessage(XSBEnv.getLogLocale(),
				LogMessages.GET_SOURCE_VOLUME_SNAPSHOTS);
		printTaskCurrentAction(msg);
		List<NetappSnapshot> sourceSnapshots = new ArrayList<NetappSnapshot>();
		NetappSnapshot[] snapshots = null;
		long baseSnapNameCreationTime = 0;
		try {
			NetappProvCtx req;
			if (srcVserverSession != null) 
				req = new NetappProvCtx(srcVserverSession);
			else 
				req = new NetappProvCtx(srcSession);
			// The live volume replaces the catalog copy, so the primary key and vserver used for
			// the snapshot query come from storage.
			srcVolume = netappProv.getVolume(req, srcVolume.getName());
			req.setVolume(srcVolume.getName());
			// The vserver is passed as name.
            req.setName(srcVolume.getVserver());
			snapshots = netappProv.getSnapshots(req, srcVolume.getPrimaryKey());
		} catch (Exception e) {
			String message = messageSource.getMessage(XSBEnv.getLogLocale(),
					LogMessages.ERROR_GETTING_SNAPSHOTS, new Object[]{e.getMessage()});
			throw new SnapshotQueryFailed(message);
		}
		// Loop thru all source snapshots and if they match the label they are included.
		for (NetappSnapshot snap : snapshots) {
			if (baseSnapName != null && snap.getName().equals(baseSnapName)) 
				baseSnapNameCreationTime = snap.getCreateUTC();
			// MIRROR transfers the whole volume, so every snapshot qualifies; other types filter
			// by name prefix or by SnapMirror label, depending on whether the source has a
			// vserver.
			if (subPolicyType.equals("MIRROR")) {
				sourceSnapshots.add(snap);
			}
			else {
				if (srcVolume.getVserver() == null) {
					if (matchBySnapPrefix(snap)) {
						sourceSnapshots.add(snap);
					}
				}
				else {
					if (matchBySnapMirrorLabel(snap)) {
						sourceSnapshots.add(snap);					
					}
				}
			}
		}
		// Removes snapshots not newer than the base snapshot (the last replication snapshot)
		if (baseSnapNameCreationTime > 0) {
			for (Iterator<NetappSnapshot> snapItr = sourceSnapshots.iterator(); 
					snapItr.hasNext();) {
				NetappSnapshot snap = snapItr.next();
				if (snap.getCreateUTC() <= baseSnapNameCreationTime) {
					snapItr.remove();
				}
				else {
					logger.info("Skipping snapshot: (" + snap.getName() + ") ctime (" + 
							snap.getCreateUTC() + ")");					
				}
			}
		}
		// No Snapshots for a particular volume is accounted as a failure and it would be visible
		// in the Job Summary as a volume failure.
		if (sourceSnapshots.size() == 0) {
			String message = messageSource.getMessage(XSBEnv.getLogLocale(),
					LogMessages.NO_MATCHING_SNAPSHOTS);
			throw new NoSourceSnapshotsFound(message);
		}
		else {
			List<String> snapNames = new ArrayList<String>();
			for (NetappSnapshot snap : sourceSnapshots) {
				snapNames.add(snap.getName());
			}
			logger.info("Source Snapshots:" +
					StringUtils.join(snapNames.iterator(), ","));
		}
		return sourceSnapshots;
	}
	/* (non-Javadoc)
	 * Find source policy and volumes to be processed in this particular task.
	 */
	private void getSourcePolicyInformation() {
		// Reads sub-policy identity from the task parameters and the job helper, falls back to the
		// sub-policy name when no label is defined, resolves the parent sub-policy, then hands the
		// source volume key to getSourceInformation. A missing REPLICATION_SOURCE_VOLUME_PK aborts
		// the task before any storage call is made.
		policyName = taskContext.getJobsessionContext().getPolicySnapshot().getName();
		subPolicyName = (String) taskContext.getParameters().getParameter("subpolicyName");
		subPolicyId = (String) taskContext.getParameters().getParameter("subPolicyId");
		subPolicyType =  (String) taskContext.getParameters().getParameter("subpolicyType");
		subPolicySubType = (String) taskContext.getParameters().getParameter("subpolicySubType");
		subPolicyLabel =  jobHelper.getSubPolicyLabel(subPolicyName);
		if (subPolicyLabel == null) {
			subPolicyLabel = subPolicyName;
		}
		parentSubPolicyName = jobHelper.getParentSubPolicyName(subPolicyName);
		parentSubPolicyType = jobHelper.getSubPolicyType(parentSubPolicyName);
		String srcVolumePk =
				(String) taskContext.getParameters().getParameter("REPLICATION_SOURCE_VOLUME_PK");
		if (srcVolumePk == null) {
			String message = messageSource.getMessage(XSBEnv.getLogLocale(),
					LogMessages.ERROR_INVALID_STATE)
					+ " (source volume recoverypoint or replication point not in the catalog)";
			throw new InvalidAttemptToStarttheJob(message);
		}
		logger.info("Source policy name(" + policyName + ") subPolicyName(" + subPolicyName + ") subPolicyLabel(" + subPolicyLabel + ") subPolicyType(" + subPolicyType + ")" + " parentSubPolicyName ("
				+ parentSubPolicyName + ")" + " parentSubpolicyType(" + parentSubPolicyType + ")");
		getSourceInformation(srcVolumePk);
	}
	
	/*
	 * This class is used to sort Snapshots based on creation time.
	 */
	private static class SortList
				implements Comparator<NetappSnapshot>, Serializable {
		private static final long serialVersionUID = 1L;

		/**
		 * Orders snapshots by ascending creation time and returns 0 for equal times; Arrays.sort
		 * on objects is stable, so equal times keep their listing order.
		 */
		@Override
		public int compare(NetappSnapshot arg0, NetappSnapshot arg1) {
			if(arg0.getCreateUTC() < arg1.getCreateUTC())  {
				return -1;
			}
			else if (arg0.getCreateUTC() == arg1.getCreateUTC())  {
				return 0;
			}
			else {
				return 1;
			}
		}
	}
	/* 
	 * Gets all snapshots that match the label in the destination. 
	 */
	private List<NetappSnapshot> getDstSnapshots() {
		// Same steps as getSourceSnapshots on the destination: refreshes dstVolume from storage
		// through the vserver session when there is one, and filters by prefix or label unless the
		// type is MIRROR. Unlike the source side it returns an empty list rather than throwing.
		String msg = messageSource.getMessage(XSBEnv.getLogLocale(),
				LogMessages.GET_DST_VOLUME_SNAPSHOTS);
		printTaskCurrentAction(msg);
		NetappSnapshot[] snapshots = null;
		try {
			NetappProvCtx req;
			if (dstVserverSession == null)
				req = new NetappProvCtx(dstSession);
			else 
				req = new NetappProvCtx(dstVserverSession);
			dstVolume = netappProv.getVolume(req, dstVolume.getName());
			req.setVolume(dstVolume.getName());
			// The vserver is passed as name.
            req.setName(dstVolume.getVserver());         
			snapshots = netappProv.getSnapshots(req, dstVolume.getPrimaryKey());
		} catch (Exception e) {
			String message = messageSource.getMessage(XSBEnv.getLogLocale(),
					LogMessages.ERROR_GETTING_SNAPSHOTS, new Object[]{e.getMessage()});
			throw new SnapshotQueryFailed(message);
		}
		List<NetappSnapshot> dstSnapshots = new ArrayList<NetappSnapshot>();
		for (NetappSnapshot snap : snapshots) {
			if (subPolicyType.equals("MIRROR")) {
				dstSnapshots.add(snap);
			}
			else {
				if (dstVolume.getVserver() == null) {
					if (matchBySnapPrefix(snap)) {
						dstSnapshots.add(snap);
					}
				}
				else {
					if (matchBySnapMirrorLabel(snap)) {
						dstSnapshots.add(snap);
					}					
				}
			}
		}
		List<String> snapNames = new ArrayList<String>();
		for (NetappSnapshot snap : dstSnapshots) {
			snapNames.add(snap.getName());
		}
		logger.info("Destination Snapshots:" +
				StringUtils.join(snapNames.iterator(), ","));
		return dstSnapshots;
	}
	
	/**
	 * Snapshot creation times are in seconds, so they are multiplied by 1000 for Date; nothing is
	 * published when the destination has no matching snapshot.
	 */
	void printTaskLastReplicationInfo(String lastReplicatedSnapName, long lastReplicatedSnapCtime) {
		String key = messageSource.getMessage(XSBEnv.getLogLocale(),
				LogMessages.LAST_REP_POINT);
		if (lastReplicatedSnapName != null) {
			taskStatusUpdate.setStatus(key, 
					lastReplicatedSnapName + "(" + 
					new Date(lastReplicatedSnapCtime * 1000).toString() + ")");
			taskStatusUpdate.sendStatusUpdate();
		}
	}

	/*
	 * Finds the last replicated snapshot. That is the recoverypoint. 
	 */
	private String getLastReplicatedSnapName() {
		// Picks the destination snapshot with the greatest creation time; ties keep the first one
		// listed. An empty destination gives null with time 0, and getSourceSnapshots then applies
		// no time filter, so every matching source snapshot is queued.
		List<NetappSnapshot> dstSnapshots = getDstSnapshots();
		long lastReplicatedSnapCtime = 0;
		String lastReplicatedSnapName = null;
		// Loop thru all
		for (NetappSnapshot snap : dstSnapshots) {
			if (snap.getCreateUTC() > lastReplicatedSnapCtime) {
				lastReplicatedSnapCtime = snap.getCreateUTC();
				lastReplicatedSnapName = snap.getName();
			}
		}
		logger.info(messageSource.getMessage(XSBEnv.getLogLocale(),
				LogMessages.LAST_REPLICATED_SNAPSHOT,
				new Object[]{dstNodeInfo.getName(), 
					dstVolume.getVserver() == null ? "" :  dstVolume.getVserver(),
					dstVolume.getName(), lastReplicatedSnapName, lastReplicatedSnapCtime}));
		printTaskLastReplicationInfo(lastReplicatedSnapName, lastReplicatedSnapCtime);
		return lastReplicatedSnapName;
	}

	void printSnapshotsTobeReplicatedInfo(String snaps) {
		String key = messageSource.getMessage(XSBEnv.getLogLocale(),
				LogMessages.SNAPSHOTS_TOBE_REPLICATED);
		taskStatusUpdate.setStatus(key, snaps);	
		taskStatusUpdate.sendStatusUpdate();
	}
	/*
	 * This finds the snapshots to be replicated: the matching source snapshots
	 * newer than the last replicated snapshot in the destination.
	 * For example, if source snapshots are S1, S2, S3, S4, S5 and the destination snapshots are 
	 * S1, S2, S3 then only S4 and S5 need to be replicated.
	 */
	private void getSnapshotsToBeReplicated() {
		// The destination is read first because its newest snapshot bounds which source snapshots
		// are still due; both reads publish status as they go.
		String lastReplicatedSnapName = getLastReplicatedSnapName();
		List<NetappSnapshot> sourceSnapshots = getSourceSnapshots(lastReplicatedSnapName);
		// No snapshots to be replicated.
		if (sourceSnapshots.size() == 0) {
			String message = messageSource.getMessage(XSBEnv.getLogLocale(),
						LogMessages.NO_SNAPSHOTS_TO_REPLICATED);
			throw new NoSourceSnapshotsFound(message);
		}
		snapshotsToBeReplicated = sourceSnapshots.toArray(
				new NetappSnapshot[sourceSnapshots.size()]);
		// The index is reset and the array sorted so vault iteration starts at the oldest due
		// snapshot and transfers them in creation order.
		snapshotsToBeReplicatedIndex = 0;
		// We need to sort the snapshots so we can replicate the snapshots in the same order in vault.
		Arrays.sort(snapshotsToBeReplicated, new SortList());
		List<String> snapNames = new ArrayList<String>();
		for (NetappSnapshot snap : snapshotsToBeReplicated) {
			snapNames.add(snap.getName());
		}
		logger.info("Snapshots to be replicated:" +
				StringUtils.join(snapNames.iterator(), ","));	
		printSnapshotsTobeReplicatedInfo(StringUtils.join(snapNames.iterator(), ","));
	}

	/*
	 * Detects if the destination has changed. 
	 */
	private boolean isDestinationChanged() {
		 // Compares the cataloged relationship's destination node id, and for clustered targets
		 // the vserver uuid, with the current policy target, logging the old and new values on a
		 // mismatch. It needs netappReplicaLatestInstance to be non-null, which
		 // getDestinationInformation checks before calling.
		 ReplicationInfo rInfo = netappReplicaLatestInstance.getReplicationInfo();		
		 if (!rInfo.getDestinationNodeProviderId().equals(dstNodeInfo.getId())) {
				LogUtil.jobLog(logger, messageSource.getMessage(XSBEnv.getLogLocale(),
						 LogMessages.REPLICATION_DESTINATION_CHANGED,  new Object[]{"NODE", rInfo.getDestinationNode(),
							rInfo.getDestinationNodeProviderId(), dstNodeInfo.getName(), dstNodeInfo.getId()}));
				return true;
		 }
		 if (dstVserver != null && !rInfo.getDestinationVserverUUID().equals(dstVserver.getUuid())) {
				LogUtil.jobLog(logger, messageSource.getMessage(XSBEnv.getLogLocale(),
						 LogMessages.REPLICATION_DESTINATION_CHANGED,  new Object[]{"VSERVER", rInfo.getDestinationVserver(),
								rInfo.getDestinationVserverUUID(), dstVserver.getName(), dstVserver.getUuid()}));					 
				return true;
		 }
		 return false;
	}
	/*
	 * Marks the latest replication and the task info of this volume as deleted in the catalog.
	 */
	private void markAllRelationsDeleted() {
		 // Flags the latest replication record and the task info as logically deleted instead of
		 // removing them. The replication record is stored under the destination node and the task
		 // info under the source node, the same nodes they are cataloged under elsewhere;
		 // getSourceInformation later recognizes the deleted task info and reuses its mirror
		 // label.
		 netappReplicaLatestInstance.setLogicalDelete(true);
	 	 netappReplicaLatestInstance.setProviderUniqueId(dstNodeInfo.getUniqueId());
	 	 netappReplicaLatestInstance.setProviderNodeId(dstNodeInfo.getId());
	 	 netappReplicaLatestInstance.setRbacPathId(
    			 NetappProtectionUtils.getRBACIdForPath(association, netappReplicaLatestInstance, 
    			 		dstNodeInfo.getId()));
	 	 catalogProvider.persistProviderObjects(dstNodeInfo.getName(), dstNodeInfo.getId(),
	 			 new NetappReplicationInfo[] { netappReplicaLatestInstance });
	 	 catTaskInfo.setLogicalDelete(true);
	 	 catalogProvider.persistProviderObjects(srcNodeInfo.getName(), srcVolume.getProviderNodeId(),
	 			 new ProtectionTaskInfo[] { catTaskInfo });	
	}

	 /*
	 * Get the destination nodes, vserver and aggregates.
	 * It tries to find out existing replication destinations and will provision one if this was not possible.
	 * When the destination has changed, relationship will be recreated.
	 * In case of Reuse Vault enabled, it waits while the destination volume is used by another task.   
	 */
	private void getDestinationInformation() {
		// The destination target and resources come from the sub-policy definition; the resource
		// type decides how the destination node is located.
		destinationTarget = jobHelper.getDestinationTarget(subPolicyName);
		destinationResources = jobHelper.getDestinationResources(subPolicyName);
		String destinationResType = jobHelper.getResourceType(destinationTarget);
		String destinationHref = jobHelper.getHref(destinationTarget);
		// A plain netapp target is a 7-mode node and cannot receive from a clustered source; a
		// vserver target resolves its owning node through the vserver's links.
		if (destinationResType.equals("netapp")) {
			dstNodeInfo = getNodeInfoFromController(destinationHref);
			if (srcVserverSession != null) 
				throw new FunctionalityNotSupported("CDOT to 7-mode replication is not supported");
		} else if (destinationResType.equals("vserver")) {
			dstNodeInfo = getNodeInfoFromController(getSourceNodeFromVserverHref(destinationHref));
		}
		// May block until another task releases the same source-and-vault pair; it runs before any
		// destination session is opened for this task.
		checkIfTargetVolumeUsed();
		// creating the node level session
		dstSession = createNetappSession(dstNodeInfo, null);
		// get vserver info of destination 
		getTargetVserverInfo();
		if (dstVserver != null && dstVserver.getName() != null)
			dstVserverSession = createNetappSession(dstNodeInfo, dstVserver.getName());
		// Get the destination system name.
		dstNodeInfo.setSystemName(netappProv.getSystemName(new NetappProvCtx(dstSession)));		
		// With vault reuse the lookup ignores job and sub-policy and keys on source volume plus
		// destination vserver, so a relationship made by another job can be found and continued.
		if (reuseVaultVolume) {
			String dstVserverUuid = null;
			if (dstVserver != null) 
				dstVserverUuid = dstVserver.getUuid();
			netappReplicaLatestInstance = 
				catalogProvider.getLatestReplicationInstance(null, 
						null, null,
						srcVolume.getPrimaryKey(), dstVserverUuid);			
		}
		else {
			netappReplicaLatestInstance = 
					catalogProvider.getLatestReplicationInstance(taskContext.getJobsessionContext().getJobId(), 
							policyName, subPolicyName,
						srcVolume.getPrimaryKey(), null);			
		}
		// Three cases: an existing relationship with stored task info is checked for a changed
		// destination; no relationship means a new volume is provisioned; a relationship without
		// task info reuses its destination volume.
		if (catTaskInfo != null && netappReplicaLatestInstance != null) {
			// On a changed destination the task is stopped as SKIPPED, the old records are marked
			// deleted, a new volume is provisioned on the new target, and the task is started
			// again under the same key.
			if (isDestinationChanged()) {
				LifeCyclePolicyHelper policyHelper =  policyHelperFactory.getLifeCyclePolicyHelper(null, null);
				policyHelper.stopTask(taskContext, XSBStatus.SKIPPED, 
						"Destination Changed", getProtectionTaskInfoPrimaryKey());
				markAllRelationsDeleted();
				 netappReplicaLatestInstance = null;
				 catTaskInfo = null;
				 // Gets the destination aggregate for Provisining if needed.
				 getTargetAggregateInfo();
			     // Check and autoprovision of storage
				 autoProvisionStorage();
				 policyHelper.startTask(taskContext, getProtectionTaskInfoPrimaryKey());
			}
			else {
				findTargetVolumeInfoFromRelationship();
			}
		}
		else if (netappReplicaLatestInstance == null) {
			// Gets the destination aggregate for Provisining if needed.
			getTargetAggregateInfo();
		     // Check and autoprovision of storage
			autoProvisionStorage();
		}
		else {
			findTargetVolumeInfoFromRelationship();				
		}
		// Every branch above leaves dstVolume and dstAggr set, which populateReplicaInformation
		// needs to build the relationship description.
		dstVolume.setProviderNodeId(dstNodeInfo.getId());
		populateReplicaInformation();
		logger.info("Target volume name: (" + dstVolume.getName() + 
				") ID(" + dstVolume.getPrimaryKey() + ")");
		if (dstVolume.getVserver() != null) 
			logger.info("Target node: (" + dstVolume.getHost() + 
					") ProvID(" + dstVolume.getProviderNodeId() + ") vserver(" +
					dstVolume.getVserver() + ")");
		else 
			logger.info("Target node: (" + dstVolume.getHost() + 
					") ProvID(" + dstVolume.getProviderNodeId() + ")");
		printTargetVolumeInfo();
	}
	
	/**
	 * Claims the source-and-vault key in activeVolumeSessions, storing sessionId_taskId, and polls
	 * every 10 seconds while another holder is still RUNNING. A holder whose session reports any
	 * other status is replaced; when its status cannot be read the holder is kept. The warning is
	 * logged only on the first wait, and an interrupt or job cancel ends waiting with
	 * InvalidAttemptToStarttheJob.
	 */
	private void checkIfTargetVolumeUsed() {
		if (!reuseVaultVolume) 
			return;
		if (!"VAULT".equals(subPolicyType))
			return;
		String vaultId = (String) destinationTarget.get("id");
		volumeTargetKey = srcVolume.getPrimaryKey() + "-" + vaultId;
		boolean logUsed = true;
		String existSessionTaskId = null;
		SessionTaskInfo existSessionTask=null;
		while (true) {
			// check if volume exists inside shared volume map
			synchronized (activeVolumeSessions) {
				if (!activeVolumeSessions.containsKey(volumeTargetKey)) {
					activeVolumeSessions.put(volumeTargetKey,
							new SessionTaskInfo(String.valueOf(taskContext
									.getJobsessionContext().getSessionId()),
									String.valueOf(taskContext.getTaskId()))
									.toString());
					return;
				}
				existSessionTaskId = activeVolumeSessions.get(volumeTargetKey);
				existSessionTask = SessionTaskInfo
						.fromString(existSessionTaskId);
				// if the using session is stopped, register this volume
				if (sessionStopped(existSessionTask)) {
					activeVolumeSessions
							.put(volumeTargetKey,
									new SessionTaskInfo(
											String.valueOf(taskContext
													.getJobsessionContext()
													.getSessionId()),
											String.valueOf(taskContext
													.getTaskId())).toString());
					return;
				}
			}
			// the volume is currently being written
			if (logUsed) {
				LogUtil.jobLogWarn(
						logger,
						messageSource
								.getMessage(
										XSBEnv.getLogLocale(),
										LogMessages.VOLUME_BEING_REPLICATED_TO_VAULT,
										new Object[] { srcVolume.getName(),
												vaultId,
												existSessionTask
														.formatSessionInfo() }));
				logUsed = false;
			}
			if (Thread.currentThread().isInterrupted()
					|| JobAndTaskContextUtils.isJobCancelRequested(taskContext)) {
				// the volume is still held by the other session, do not release it
				volumeTargetKey = null;
				throw new InvalidAttemptToStarttheJob("Stopped waiting for vault volume " + vaultId);
			}
			// wait
			sleep(10);
		}
	}

	/**
	 * Returns true only when the holder's job session is found and its status is not RUNNING,
	 * ignoring case; a missing session or any lookup exception returns false, which keeps the
	 * caller waiting.
	 */
	private boolean sessionStopped(SessionTaskInfo existSessionTask) {
		JobsessionDTO dto = null;
		try {
			if (existSessionTask.getTaskId() == null) {
				dto = jobSessionDAO.getJobsession(Long.valueOf(existSessionTask.getSessionId()),
						Long.valueOf(existSessionTask.getTaskId()));
			} else {
                dto = jobSessionDAO.getJobsession(Long.valueOf(existSessionTask.getSessionId()));
			}
			if (dto==null) {
				logger.info(
						"JobSession {} ({}) can't be found",
						existSessionTask.getSessionId(),
						existSessionTask.getTaskId());
				return false;
			}
			logger.debug("Status of JobSession {} ({}): {}",
					existSessionTask.getSessionId(),
					existSessionTask.getTaskId(), dto.getStatus());
			if ("RUNNING".equalsIgnoreCase(dto.getStatus())) {
				return false;
			} else {
				return true;
			}
		} catch (Exception e) {
			logger.info("JobSession {} ({}) can't be found",
					existSessionTask.getSessionId(),
					existSessionTask.getTaskId());
			return false;
		}
	}

	/**
	 * Holder for the sessionId_taskId values kept in activeVolumeSessions; toString and fromString
	 * convert between the object and that text.
	 */
	private static class SessionTaskInfo {

		private String sessionId;
		private String taskId;

		public SessionTaskInfo(String sessionId, String taskId) {
			this.sessionId = sessionId;
			this.taskId = taskId;
		}

		@Override
		public String toString() {
			return sessionId + "_" + taskId;
		}

		/**
		 * Text for the job-log warning, for example 42 (task 7), or just the session id when no
		 * task id is known.
		 */
		public String formatSessionInfo() {
			if (taskId == null) {
				return sessionId;
			}
			return sessionId + " (task " + taskId + ")";
		}

		/**
		 * Splits at the first underscore, so 42_7 becomes session 42 and task 7; text without an
		 * underscore gives a null task id.
		 */
		public static SessionTaskInfo fromString(String sessionTask) {
			if (sessionTask.contains("_")) {
				int index = sessionTask.indexOf('_');
				String sessionId = sessionTask.substring(0, index);
				String taskId = sessionTask.substring(index + 1);
				return new SessionTaskInfo(sessionId, taskId);
			} else {
				return new SessionTaskInfo(sessionTask, null);
			}
		}

		public String getSessionId() {
			return sessionId;
		}

		public void setSessionId(String sessionId) {
			this.sessionId = sessionId;
		}

		public String getTaskId() {
			return taskId;
		}

		public void setTaskId(String taskId) {
			this.taskId = taskId;
		}
	}
	
	/**
	 * Takes seconds, not milliseconds. An interrupt restores the thread's interrupt flag instead
	 * of throwing, so the loop in checkIfTargetVolumeUsed sees it on its next check.
	 */
	private void sleep(long seconds) {
		try {
			Thread.sleep(seconds * 1000);
		} catch (InterruptedException e) {
			Thread.currentThread().interrupt();
		}
	}
	
	/**
	 * Releases the claim made by checkIfTargetVolumeUsed under the same two conditions; it is
	 * called on every failure path and after the last vault item. A null key matches nothing and
	 * removes nothing.
	 */
	private void endUsingTargetVolume() {
		if (!reuseVaultVolume) 
			return;
		if (!"VAULT".equals(subPolicyType))
			return;
		synchronized (activeVolumeSessions) {
			if (activeVolumeSessions.containsKey(volumeTargetKey)) {
				activeVolumeSessions.remove(volumeTargetKey);
			}
		}
	}
	/**
	 * Loads the destination volume by the uuid stored in the relationship, then its aggregate
	 * through getTargetAggregateInfo, which takes the existing-volume branch now that dstVolume is
	 * set.
	 */
	private void findTargetVolumeInfoFromRelationship() {
		ReplicationInfo rInfo = netappReplicaLatestInstance.getReplicationInfo();
		NetappProvCtx req;
		if (dstVserverSession != null)
			req  = new NetappProvCtx(dstVserverSession);
		else 
			req  = new NetappProvCtx(dstSession);
		dstVolume = netappProv.getVolumeById(req, 
				rInfo.getDestinationVolumeUUID());
	 	getTargetAggregateInfo();		
	}
	/**
	 * Key form jobId_subPolicyName_sourceVolumeKey, for example 5_vault1_abc; it reads srcVolume,
	 * so it cannot be built before the source volume is resolved.
	 */
	private String getProtectionTaskInfoPrimaryKey() {
		return taskContext.getJobsessionContext().getJobId() +
			  "_" + subPolicyName + "_" + srcVolume.getPrimaryKey();
	}
    /*
     * Cataloging the status and the replication time of Mirror Job and every completed task.	 
     */
	private void catalogTaskInfo(String status) {
		// Nothing is cataloged until at least one snapshot was replicated, so a task that
		// transferred nothing leaves the previous task info in place.
		if (replicatedSnapshots.size() == 0)
			return;
		catalogNodeandVolume();
		// The previous entry's SubPolicyStatus is carried over; its current run time becomes the
		// last successful run time when the status is COMPLETED, and without a previous entry the
		// current time in milliseconds is used instead.
		ProtectionTaskInfo protectionTaskInfo = catalogProvider.getLatestProtectionTaskInstance(
				taskContext.getJobsessionContext().getJobId(), subPolicyName, null,
				getProtectionTaskInfoPrimaryKey());
		SubPolicyStatus policyStatus = null;
		if (protectionTaskInfo != null) {
			policyStatus = protectionTaskInfo.getPolicyStatus();
			// An earlier entry with no primary key is removed by job and sub-policy before the
			// keyed entry is written.
			if (protectionTaskInfo.getPrimaryKey() == null) {
				catalogProvider.deleteProtectionTaskInstance(
						taskContext.getJobsessionContext().getJobId(), subPolicyName);
			}
			policyStatus.setCurrentStatus(status);
		}
		ProtectionTaskInfo jInfo = new ProtectionTaskInfo();
		jInfo.setJobId(taskContext.getJobsessionContext().getJobId());
		jInfo.setPolicyId(taskContext.getJobsessionContext().getPolicySnapshot().getId());
		jInfo.setPolicyName(taskContext.getJobsessionContext().getPolicySnapshot().getName());
		jInfo.setSubPolicyName((String) taskContext.getParameters().getParameter("subpolicyName"));
		jInfo.setSubPolicyType((String) taskContext.getParameters().getParameter("subpolicyType"));
		jInfo.setSubPolicySubType((String) taskContext.getParameters().getParameter("subpolicySubType"));
		jInfo.setSubPolicyLabel((String) taskContext.getParameters().getParameter("subpolicylabel"));
		long currentRunTime = System.currentTimeMillis();
		jInfo.setProtectionTime(currentRunTime);
		jInfo.setParentSubPolicyName(jobHelper.getParentSubPolicyName(jInfo.getSubPolicyName()));
		jInfo.setParentSubPolicyType(jobHelper.getSubPolicyType(jInfo.getParentSubPolicyName()));
		jInfo.setStatus(status);
		jInfo.setPolicyStatus(policyStatus);
		long runtime;
		if (policyStatus != null) {
			policyStatus.setCurrentStatus(status);
			runtime = policyStatus.getCurrentRunTime();
		}
		else {
			policyStatus = new SubPolicyStatus();
			policyStatus.setCurrentStatus(status);
			policyStatus.setCurrentRunTime(currentRunTime);
			runtime = currentRunTime;
		}
		if (status != null && status.equals("COMPLETED")) {
			policyStatus.setLastSuccessfulRunTime(runtime);
		}
		jInfo.setPolicyStatus(policyStatus);
		// Name form policyId(subPolicyName:volumeName), identifying the task info by policy,
		// sub-policy and source volume.
		jInfo.setName(jInfo.getPolicyId() + "(" + jInfo.getSubPolicyName() + ":" + 
				srcVolume.getName() + ")");
		jInfo.setPrimaryKey(getProtectionTaskInfoPrimaryKey());
		List<ProtectionTaskInfo.ReplicatedSnapshot> repSnaps = new ArrayList<ProtectionTaskInfo.ReplicatedSnapshot>();
		// Each replicated snapshot is recorded with its creation time, its source volume and the
		// current destination volume.
		for (NetappSnapshot snap: replicatedSnapshots) {
			ProtectionTaskInfo.ReplicatedSnapshot rS = new ProtectionTaskInfo.ReplicatedSnapshot();
			rS.setSnapShotName(snap.getName());
			rS.setSnapShotCreationTime(snap.getCreateUTC());
			ProtectionTaskInfo.VolumeInfo pV = new ProtectionTaskInfo.VolumeInfo();
			pV.setNode(snap.getHost());
			pV.setVolumeName(srcVolume.getName());
			pV.setVolumePk(srcVolume.getPrimaryKey());
			pV.setVserver(srcVolume.getVserver());
			rS.setSourceVolume(pV);
			ProtectionTaskInfo.VolumeInfo rT = new ProtectionTaskInfo.VolumeInfo();
			rT.setNode(dstVolume.getHost());
			rT.setVolumeName(dstVolume.getName());
			rT.setVolumePk(dstVolume.getPrimaryKey());
			rT.setVserver(dstVolume.getVserver());
			rS.setTargetVolume(rT);
			repSnaps.add(rS);
		}
		jInfo.setReplicatedSnapshots(repSnaps);
		jInfo.setMirrorLabel(mirrorLabel);
		jInfo.setPolicyLabels(snapLabels);
		// A filter on pK removes every base and version copy of this key before the new entry is
		// persisted, leaving one record per job, sub-policy and source volume.
		List<Object> filter = new ArrayList<Object>();
		Map<String, Object> obj = new HashMap<String, Object>();
		obj.put("property", "\"pK\"");
		obj.put("value", jInfo.getPrimaryKey());
		obj.put("op", "\"=\"");
		filter.add(obj);
		catalogProvider.delete(
				new ProtectionTaskInfo(), filter.toString(), FilterCriteria.CollectionCriteria.BASEANDVERSION.name());
		catalogProvider.persistProviderObjects(srcNodeInfo.getName(), srcVolume.getProviderNodeId(),
			new ProtectionTaskInfo[] { jInfo });		
	}
	/*
	 * Catalogs the replicated snapshots found on the destination volume.
	 */
	private void catalogReplicatedSnapshots() {
		if (replicatedSnapshots.size() == 0)
			return;
		// Waits 30 seconds before reading the destination snapshots; an interrupt is printed and
		// the method carries on.
		try {
			Thread.sleep(30 * 1000);
		} catch (InterruptedException e) {
			e.printStackTrace();
		}
		List<NetappSnapshot> dstSnapshots = getDstSnapshots();
		List<String> replicatedSnapshotNames = new ArrayList<String>();
		List<String> replicatedSnapshotVersionUUIDs = new ArrayList<String>();
		for (NetappSnapshot snap: replicatedSnapshots) {
			replicatedSnapshotNames.add(snap.getName());
			replicatedSnapshotVersionUUIDs.add(snap.getVersionUUID());
		}
		// Remove all snapshots that were not first replicated
		for (Iterator<NetappSnapshot> snapItr = dstSnapshots.iterator(); 
				snapItr.hasNext();) {
			NetappSnapshot snap = snapItr.next();
			// A destination snapshot is kept when either its name or its version uuid matches one
			// that was replicated, so a copy whose name differs is still cataloged when its
			// version uuid matches.
			if (!replicatedSnapshotNames.contains(snap.getName())
					&& !replicatedSnapshotVersionUUIDs.contains(snap.getVersionUUID())) {
				snapItr.remove();
			}
		}
		// The name list is reused to collect the names actually cataloged, for the log message
		// below.
		replicatedSnapshotNames.clear();
        List<StorageCatalogSnapshot> dstSnapshotsCS = new ArrayList<StorageCatalogSnapshot>();
		// These storage wrappers turn each snapshot into the generic StorageCatalogSnapshot form;
		// both the NetApp records and the generic records are persisted further down.
		NetAppImpl netappImpl = new NetAppImpl();
		netappImpl.setNode(dstNodeInfo);
		NetAppStorage storage = new NetAppStorage(netappImpl);
		String vServer = (dstVserver == null) ? null : dstVserver.getName();
		NetAppStorageServer server = new NetAppStorageServer(storage, vServer);
		dstVolume.setProviderNodeId(dstNodeInfo.getId());
		NetAppVolumeImpl volume = new NetAppVolumeImpl(netappImpl, vServer, dstVolume);
		NetAppStorageVolume volume1 = new NetAppStorageVolume(server, volume);
		// Each snapshot gets fresh protection info plus the primary volume data and replication
		// data from netappReplica, which links the destination copy to its primary volume and
		// relationship.
		for (NetappSnapshot snap :  dstSnapshots) {
			replicatedSnapshotNames.add(snap.getName());
			snap.setProtectionInfo(getProtectionInfo());
			ProtectionInfo.VolumeInfo volumeInfo = new ProtectionInfo.VolumeInfo();
			volumeInfo.setName(netappReplica.getPrimarySourceVolumeName());
			volumeInfo.setNodeName(netappReplica.getPrimarySourceNode());
			volumeInfo.setPrimaryKey(netappReplica.getPrimarySourceVolumePk());
			volumeInfo.setProviderNodeId(netappReplica.getPrimarySourceNodeProviderId());
			volumeInfo.setVserverName(netappReplica.getPrimarySourceVserver());
			volumeInfo.setSiteId(netappReplica.getReplicationInfo().getSourceSiteId());
			snap.setProviderNodeId(netappReplica.getReplicationInfo().getDestinationNodeProviderId());
			snap.setSiteId(netappReplica.getReplicationInfo().getDestinationSiteId());
			snap.setProviderUniqueId(dstNodeInfo.getUniqueId());
			snap.getProtectionInfo().setPrimaryVolumeInfo(volumeInfo);
			snap.getProtectionInfo().setReplicationInfo(netappReplica.getReplicationInfo());
		    snap.setRbacPathId(
    		NetappProtectionUtils.getRBACIdForPath(association, snap, dstVolume.getProviderNodeId()));
			NetAppSnapshotImpl snapshot = new NetAppSnapshotImpl(null, null, snap);
			NetAppStorageSnapshot dstSnapshotCS = new NetAppStorageSnapshot(volume1, snapshot);
			StorageCatalogSnapshot dstStorageCatalogSnapshot = 
					ObjectMappingUtil
					.convert(dstSnapshotCS.getCatalogObject(), StorageCatalogSnapshot.class);
			// The version uuid is stored as the generic record's replication id.
			dstStorageCatalogSnapshot.setSnapshotReplicationId(snap.getVersionUUID());
			dstStorageCatalogSnapshot.setProtectionInfo(snap.getProtectionInfo());
			dstSnapshotsCS.add(dstStorageCatalogSnapshot);
 		}
		if (dstSnapshots.size() > 0) {
			logger.info(messageSource.getMessage(XSBEnv.getLogLocale(),
					LogMessages.REPLICATED_SNAPSHOTS_FOR_CATALOG,
					new Object[]{dstNodeInfo.getName(), dstVolume.getName(), 
						StringUtils.join(replicatedSnapshotNames.iterator(), ",")}));
			catalogProvider.persistProviderObjects(dstNodeInfo.getName(), dstVolume.getProviderNodeId(),
					dstSnapshots.toArray(new NetappSnapshot[dstSnapshots.size()]));
			catalogProvider.persistProviderObjects(dstNodeInfo.getName(), dstVolume.getProviderNodeId(),
					dstSnapshotsCS.toArray(new StorageCatalogSnapshot[dstSnapshotsCS.size()]));

		}
		else {
			logger.info(messageSource.getMessage(XSBEnv.getLogLocale(),
					LogMessages.NO_SNAPSHOTS_REPLICATED_FOR_CATALOG,
					new Object[]{dstNodeInfo.getName(), dstVolume.getName()}));			
		}
	}

	/**
	 * Vault only: applies the retention options to the destination volume through
	 * netappProv.condense, filtered by the mirror label; nothing happens when neither retention
	 * option is positive. A failure does not fail the task; the volume is recorded as partially
	 * successful, keyed by name on 7-mode and name@vserver on cluster sessions, which makes
	 * getStatus report PARTIAL.
	 */
	private void condense() {
		if (!subPolicyType.equals("VAULT"))
			return;
		String msg = messageSource.getMessage(XSBEnv.getLogLocale(),  
				LogMessages.PROTECTION_CONDENSING_SNAPSHOT, new Object[]{dstVolume.getName()});
		printTaskCurrentAction(msg);
		int retentionInstances = jobHelper.getRetentionInstanceOption(subPolicyName);
		int retentionAge = jobHelper.getRetentionAgeOption(subPolicyName);
		if (retentionInstances > 0 || retentionAge > 0) {
			try {
				NetappProvCtx ctx;
				if (dstVserverSession != null)
					ctx = new NetappProvCtx(dstVserverSession);
				else 
				     ctx = new NetappProvCtx(dstSession);
				ctx.setVolume(dstVolume.getName());
				ctx.setVserver(dstVolume.getVserver());
				CondenseReq cReq = new CondenseReq();
				cReq.setNumInstances(retentionInstances);
				cReq.setAgeInDays(retentionAge);
				cReq.setMirrorLabel(mirrorLabel);
				netappProv.condense(ctx, cReq);
			} catch (Exception e) {
				logger.error(messageSource.getMessage(XSBEnv.getLogLocale(), LogMessages.VOLUME_SNAPSHOT_RETENTION_UPDATE_FAILED,
							new Object[] { dstNodeInfo.getName(), dstVolume.getName(), e.getMessage() }));
				msg = messageSource.getMessage(XSBEnv.getLogLocale(), LogMessages.SNAPSHOT_CONDENSE_FAILURE_MSG, 
						new Object[] { e.getMessage() });
				if (!dstSession.isCluster())
					partiallySuccessfulVolumes.put(dstVolume.getName(), msg);
				else
					partiallySuccessfulVolumes.put(dstVolume.getName() + '@' + dstVolume.getVserver(), msg);
			}
		}
	}

	/**
	 * Cleans up replicas of source volumes listed in the job's NETAPP_ORPHANED_VOLUMES table,
	 * keyed by node id, then vserver, then volume. For each orphan that has a replicated volume in
	 * this job and sub-policy, it may update or remove the relationship and remove the newest
	 * labelled snapshot from the source, then condenses catalog entries for snapshots no longer on
	 * storage.
	 */
	private void condenseOrphanedVolumes() {
		// The ORPHANED_VOLUMES_PROCESSED flag in the job context makes this run once per job
		// session; it is set once the orphan table has been examined, so later tasks of the job
		// return here.
		Boolean processed = (Boolean) taskContext.getJobsessionContext().getProperty("ORPHANED_VOLUMES_PROCESSED");
		if (processed != null && processed)
			return;
		int retentionInstances = jobHelper.getRetentionInstanceOption(subPolicyName);
		int retentionAge = jobHelper.getRetentionAgeOption(subPolicyName);
		boolean isVault = false;
		if (subPolicyType.equals("VAULT")) {
			isVault = true;
			if (retentionInstances <= 0 && retentionAge <= 0)
				return;
		}
		// lastCondenseTime is set only by condenseCatalog; without a nonzero value there is no
		// cutoff to work with.
		if (lastCondenseTime == null || lastCondenseTime == 0L)
			return;
		@SuppressWarnings("unchecked")
		Table<String, String, Map<String, NetappVolume>> orphanedVols = (Table<String, String, Map<String, NetappVolume>>)
				taskContext.getJobsessionContext().getProperty("NETAPP_ORPHANED_VOLUMES");
		if (orphanedVols == null || orphanedVols.isEmpty()) {
			taskContext.getJobsessionContext().setProperty("ORPHANED_VOLUMES_PROCESSED", Boolean.TRUE);
			return;
		}
		Long condenseTime;
		// Cutoff in seconds: with age retention it is now minus that many days, for example 7 days
		// gives now minus 604800; otherwise the newest creation time condensed by condenseCatalog.
		if (retentionAge > 0)
			condenseTime = System.currentTimeMillis() / 1000 - 3600L * 24 * retentionAge;
		else
			condenseTime = lastCondenseTime;
		boolean isNetappPolicy = isNetappProtectionPolicy();
		String jobId = taskContext.getJobsessionContext().getJobId();
		Map<String, NetAppProviderNode> nodeMap = new HashMap<String, NetAppProviderNode>();
		if (srcNodeInfo != null)
			nodeMap.put(srcNodeInfo.getId(), srcNodeInfo);
		if (dstNodeInfo != null)
			nodeMap.put(dstNodeInfo.getId(), dstNodeInfo);
		// nodeId, vserver, NetappProvCtx
		Table<String, String, NetappProvCtx> ctxTable = HashBasedTable.create();
		if (srcSession != null) {
			NetappProvCtx ctx = new NetappProvCtx(srcSession);
			ctxTable.put(srcNodeInfo.getId(), "", ctx);
		}
		if (srcVserverSession != null) {
			NetappProvCtx ctx = new NetappProvCtx(srcVserverSession);
			ctxTable.put(srcNodeInfo.getId(), srcVserverSession.getVserver(), ctx);
		}
		if (dstSession != null) {
			NetappProvCtx ctx = new NetappProvCtx(dstSession);
			ctxTable.put(dstNodeInfo.getId(), "", ctx);
		}
		if (dstVserverSession != null) {
			NetappProvCtx ctx = new NetappProvCtx(dstVserverSession);
			ctxTable.put(dstNodeInfo.getId(), dstVserverSession.getVserver(), ctx);
		}
		List<NetappVolume> replicatedVolumes = catalogProvider.getReplicatedNetappVolumes(null,
				taskContext.getJobsessionContext().getJobId(), subPolicyName);
		Map<String, NetappVolume> repVolMap = new HashMap<String, NetappVolume>();
		// Orphans are matched by their instance uuid against the replicated volume's provenance
		// uuid.
		for (NetappVolume repVolume : replicatedVolumes) {
			// Replicated volumes are keyed by their provenance uuid.
			repVolMap.put(repVolume.getProvenanceUuid(), repVolume);
		}
		Set<NetappProvCtx> createdCtxs = new HashSet<NetappProvCtx>();
		for (Map.Entry<String, Map<String, Map<String, NetappVolume>>> nodeEntry : orphanedVols.rowMap().entrySet()) {
			String srcNodeId = nodeEntry.getKey();
			NetAppProviderNode srcNode = nodeMap.get(srcNodeId);
			// Node info not already known is fetched from the controller; a failure is logged and
			// the source context for that node stays null, so source-side steps are skipped.
			if (srcNode == null) {
				try {
					String nodeUrl = getNodeURL(srcNodeId);
					srcNode = getNodeInfoFromController(nodeUrl);
					nodeMap.put(srcNodeId, srcNode);
				} catch (Exception e) {
					logger.info("Failed to get netapp node with id {}", srcNodeId, e);
				}
			}
			for (Map.Entry<String, Map<String, NetappVolume>> vserverEntry : nodeEntry.getValue().entrySet()) {
				String srcVserver = vserverEntry.getKey();
				String srcVserverKey = srcVserver == null ? "" : srcVserver;
				NetappProvCtx srcCtx = ctxTable.get(srcNodeId, srcVserverKey);
				if (srcCtx == null && srcNode != null) {
					try {
						NetappSession session = createNetappSession(srcNode, srcVserver);
						srcCtx = new NetappProvCtx(session);
						ctxTable.put(srcNodeId, srcVserverKey, srcCtx);
						createdCtxs.add(srcCtx);
					} catch (Exception e) {
						logger.info("Failed to create netapp session for node with id {}", srcNodeId, e);
					}
				}
				for (NetappVolume volume : vserverEntry.getValue().values()) {
					// Contexts are shared between volumes, so the volume name is set again before
					// each use.
					if (srcCtx != null)
						srcCtx.setVolume(volume.getName());
					String uuid = volume.getInstanceUuid();
					if (repVolMap.containsKey(uuid)) {
						NetappVolume repVol = repVolMap.get(uuid);
						String volName = repVol.getName();
						String dstNodeId = repVol.getProviderNodeId();
						NetAppProviderNode netappNode = nodeMap.get(dstNodeId);
						try {
							if (netappNode == null) {
								String nodeUrl = getNodeURL(dstNodeId);
								netappNode = getNodeInfoFromController(nodeUrl);
								nodeMap.put(dstNodeId, netappNode);
							}
						}
						catch (Exception e) {
							logger.info("Failed to get netapp node with id {}", dstNodeId, e);							
						}
						String vserver = repVol.getVserver();
						String ververKey = vserver == null ? "" : vserver;
						NetappProvCtx ctx = ctxTable.get(dstNodeId, ververKey);
						if (ctx == null && netappNode != null) {
							try {
								NetappSession session = createNetappSession(netappNode, vserver);
								ctx = new NetappProvCtx(session);
								ctxTable.put(dstNodeId, ververKey, ctx);
								createdCtxs.add(ctx);
							} catch (Exception e) {
								logger.info("Failed to create netapp session for node with id {}", dstNodeId, e);
							}
						}
						if (ctx != null)
							ctx.setVolume(volName);
						boolean snapshotBusy = false;
						// For vault, retention is applied first with the cutoff; a busy-snapshot
						// error marks the relationship for removal further down.
						if (isVault && ctx != null) {
							try {
								netappProv.condense(ctx, mirrorLabel, null, condenseTime);
							} catch (Exception e) {
								logger.info("Get exception when condensing snapshots of volume {}", volName, e);
								if (e instanceof NetappSnapshotBusyException) {
									snapshotBusy = true;
								}
							}
						}
						// Catalog entries limited to this job and sub-policy, keyed by snapshot
						// name, in NetApp form here and in generic form below; a lookup failure
						// leaves the map empty.
						Map<String, NetappSnapshot> cataSnapMap = new HashMap<String, NetappSnapshot>();
						try {
							List<NetappSnapshot> snapshots = catalogProvider.getSnapshots(volName, repVol.getHost(), repVol.getVserver());
							for (NetappSnapshot snapshot : snapshots) {
								if (jobId.equals(snapshot.getJobId()) && subPolicyName.equals(snapshot.getProtectionInfo().getSubPolicyName()))
									cataSnapMap.put(snapshot.getName(), snapshot);
							}
						} catch (Exception e) {
							logger.info("Get error during getting cataloged snapshots of orphaned volume {}", volName, e);
						}
						Map<String, StorageCatalogSnapshot> cataCommonSnapMap = new HashMap<String, StorageCatalogSnapshot>();
						try {
							List<StorageCatalogSnapshot> snapshots = catalogProvider.getStorageCatalogSnapshots(volName,
									repVol.getHost(), jobId, subPolicyName);
							for (StorageCatalogSnapshot snapshot : snapshots) {
								cataCommonSnapMap.put(snapshot.getName(), snapshot);
							}							
						} catch (Exception e) {
							logger.info("Get error during getting cataloged snapshots of orphaned volume {}", volName, e);
						}
						Set<String> liveSnapSet = new HashSet<String>();
						String latestSnapName = null;
						Long latestSnapTime = null;
						// Live snapshots carrying the mirror label, tracking the newest one, which
						// is the update target for a mirror and the snapshot removed from the
						// source when the relationship is dropped.
						try {
							NetappSnapshot[] snapshots = netappProv.getSnapshots(ctx, repVol.getPrimaryKey());
							for (NetappSnapshot snapshot : snapshots) {
								if (mirrorLabel.equals(snapshot.getSnapMirrorLabel())) {
									liveSnapSet.add(snapshot.getName());
									Long createUTC = snapshot.getCreateUTC();
									if (latestSnapName == null || (createUTC != null && createUTC > latestSnapTime)) {
										latestSnapName = snapshot.getName();
										latestSnapTime = createUTC;
									}
								}
							}
						} catch (Exception e) {
							logger.info("Get error during getting live snapshots of orphaned volume {}", volName, e);
						}
						boolean condenseMirror = false;
						String srcLocation = getLocation(volume);
						String dstLocation = getLocation(repVol);
						NetappSnapmirror mirror = null;
						try {
							mirror = netappProv.getSnapmirror(ctx, srcLocation, dstLocation);
						} catch (Exception e) {
						}
						// Mirror: when the newest live snapshot is newer than the cutoff and the
						// relationship exists, it is updated to that snapshot, polled until idle,
						// and the live set refreshed; otherwise the relationship is marked for
						// removal. Vault: removal happens when a snapshot was busy or no labelled
						// snapshot is left.
						if (!isVault) {
							if (latestSnapTime != null && latestSnapTime > condenseTime) {
								if (mirror != null) {
									try {
										netappProv.updateSnapmirror(ctx, srcLocation, dstLocation, latestSnapName,
												null, null, null);
										// Repeats the status query with no pause until the
										// transfer type is null or the status is Idle.
										do {
											mirror = netappProv.getSnapmirror(ctx, srcLocation, dstLocation);
										} while (mirror.getCurrentTransferType() != null
												&& !mirror.getStatus().equalsIgnoreCase("Idle"));
										NetappSnapshot[] snapshots = netappProv.getSnapshots(ctx,
												repVol.getPrimaryKey());
										for (NetappSnapshot snapshot : snapshots) {
											if (mirrorLabel.equals(snapshot.getSnapMirrorLabel())) {
												liveSnapSet.add(snapshot.getName());
											}
										}
									} catch (Exception e) {
										logger.info(e.getMessage(), e);
									}
								}
							} else {
								condenseMirror = true;
							}
						} else if (snapshotBusy || liveSnapSet.isEmpty()) {
							condenseMirror = true;
						}
						CatalogCondense catCondense = new CatalogCondense();
						// Removal deletes the relationship, clears the live set so every cataloged
						// snapshot counts as gone below, deletes the snapshot named latestSnapName
						// on the source volume through srcCtx, and condenses that snapshot's
						// source catalog entry.
						if (condenseMirror && ctx != null) {
							try {
								if (mirror != null) {
									netappProv.removeSnapmirror(ctx, srcCtx, srcLocation, dstLocation, null, true);
								}
								liveSnapSet.clear();
								if (latestSnapName != null) {
									if (srcCtx != null) {
										srcCtx.setSnapShotName(latestSnapName);
										netappProv.deleteSnapshot(srcCtx, false);
									}
									NetappSnapshot srcSnapshot = catalogProvider.getSnapshot(volume.getName(),
											latestSnapName, volume.getHost(), volume.getVserver());
									if (srcSnapshot != null) {
										catCondense.condenseSnapshot(srcSnapshot, catalogProvider,
												isNetappPolicy, false);
									}
								}
							} catch (Exception e) {
								logger.info(e.getMessage(), e);
							}
						}
						// Each cataloged snapshot missing from the live set is condensed together
						// with its generic record, and the replicated-volume and replication
						// records of its session are deleted from the catalog.
						for (Map.Entry<String, NetappSnapshot> entry : cataSnapMap.entrySet()) {
							String snapName = entry.getKey();
							NetappSnapshot snapshot = entry.getValue();
							StorageCatalogSnapshot commSnap = cataCommonSnapMap.remove(snapName);
							if (!liveSnapSet.contains(snapName)) {
								catCondense.condenseSnapshot(snapshot, catalogProvider, 
										isNetappPolicy, false);
								if (commSnap != null)
									catCondense.condenseStorageCatalogSnapshot(commSnap, catalogProvider, false);
								Long sessionId = snapshot.getSessionId();
								removeReplicatedVolume(repVol, sessionId);
								removeReplicaionInfo(volume.getPrimaryKey(), repVol.getPrimaryKey(), sessionId);
							}
						}
						// Generic entries left without a NetApp counterpart are condensed as well.
						if (!cataCommonSnapMap.isEmpty()) {
							for (StorageCatalogSnapshot commSnap : cataCommonSnapMap.values()) {
								catCondense.condenseStorageCatalogSnapshot(commSnap, catalogProvider, false);
							}
						}
					}
				}
			}
		}

		// Only sessions opened inside this method are destroyed; the seeded task sessions stay
		// open until afterExecution.
		if (!createdCtxs.isEmpty()) {
			for (NetappProvCtx ctx : createdCtxs) {
				destroyNetappSession(ctx.getSession());
			}
		}
		taskContext.getJobsessionContext().setProperty("ORPHANED_VOLUMES_PROCESSED", Boolean.TRUE);
	}

	/**
	 * Builds vserver:volume, the location form passed to the SnapMirror lookup, update and removal
	 * calls.
	 */
	private String getLocation(NetappVolume volume) {
		return volume.getVserver() + ':' + volume.getName();
	}
	
	/**
	 * Deletes catalog records of the replicated volume by name, provisioning sub-policy and
	 * session id, plus provider node id when known, so copies recorded by other sessions are left
	 * alone.
	 */
	private void removeReplicatedVolume(NetappVolume volume, long sessionId) {
		String name = volume.getName();
		List<ApiFilterUtils.FilterSpec> filterSpecs = ApiFilterUtils.getFilterSpec("name", "=", name);
		String providerNodeId = volume.getProviderNodeId();
		if (providerNodeId != null) {
			ApiFilterUtils.addFilterSpec(filterSpecs, "providerNodeId", "=", providerNodeId);
		}
		ApiFilterUtils.addFilterSpec(filterSpecs, "autoProvisionedsubPolicyName", "=", subPolicyName);
		ApiFilterUtils.addFilterSpec(filterSpecs, "sessionId", "=", sessionId);
		String filter = ApiFilterUtils.getFilterString(filterSpecs);
		catalogProvider.delete(volume, filter, FilterCriteria.CollectionCriteria.BASEANDVERSION.name());
	}

	/**
	 * Deletes replication records between the two volumes for one session, matching on source
	 * uuid, destination uuid and session id.
	 */
	private void removeReplicaionInfo(String srcVolPk, String dstVolPk,
			long sessionId) {
		List<ApiFilterUtils.FilterSpec> filterSpecs = ApiFilterUtils.getFilterSpec("replicationInfo.sourceVolumeUUID", "=", srcVolPk);
		ApiFilterUtils.addFilterSpec(filterSpecs, "replicationInfo.destinationVolumeUUID", "=", dstVolPk);
		ApiFilterUtils.addFilterSpec(filterSpecs, "sessionId", "=", sessionId);
		String filter = ApiFilterUtils.getFilterString(filterSpecs);
		catalogProvider.delete(new NetappReplicationInfo(), filter, FilterCriteria.CollectionCriteria.BASEANDVERSION.name());
	}

	/**
	 * A cluster destination must be given as a vserver target, whose resource id is returned; any
	 * other target type is rejected as an invalid policy. A 7-mode session returns null, so no
	 * vserver is looked up.
	 */
	private String getTargetVserverId() {
		if (dstSession.isCluster()) {
			String destinationResType = jobHelper.getResourceType(destinationTarget);
			if (!destinationResType.equals("vserver")) {
				String message = messageSource.getMessage(XSBEnv.getLogLocale(),
						LogMessages.ERROR_INVALID_POLICY_DEFN)
						+ " (destination target for a cluster has to be vserver)";
				throw new InvalidPolicyDefinitionException(message);
			}
			return jobHelper.getResourceId(destinationTarget);
		}
		return null;
	}
	// Get vserver information.
	private void getTargetVserverInfo() {
        // dstVserver stays null for 7-mode targets, and that null is what later steps use to
        // choose 7-mode paths.
        String uuid = getTargetVserverId();
        if (uuid != null) {
			NetappProvCtx req = new NetappProvCtx(dstSession);
            dstVserver  = netappProv.getVserverById(req, uuid);
        }
	}
	/*
	 * Get a list of storage pool that the policy should use. 
	 */
	private List<String> getTargetAggregateIDs() {
		// Collects uuids of aggregate resources listed in the sub-policy; other resource types are
		// ignored, and no resources give an empty list.
		List<String> aggrs = new ArrayList<String>();
		if (destinationResources != null) {
			for (Object destRes : destinationResources) {
				String resType = jobHelper.getResourceType((Map<String, Object>) destRes);
				if (resType.equals(ServiceProviderConstants.RESOURCE_TYPE_AGGREAGTE)) {
					aggrs.add(jobHelper.getResourceId(
							(Map<String, Object>) destRes));
				}
			}
		}
		return aggrs;
	}
	// Gets actual size of a source volume.
	private long getSourceVolumeSize() {
		// Total size plus reserve, then grown by the over-allocation percentage; over-allocation
		// is applied only when a reserve is reported. Example: 100 GB total, 20 GB reserve and 10
		// percent give 120 + 12 = 132 GB, with integer division.
		long srcVolumeSize = srcVolume.getSizeTotal();
		if (srcVolume.getTotalReserve() != null) {
			srcVolumeSize = srcVolumeSize + srcVolume.getTotalReserve();
			int overAlloc = jobHelper.getOverAllocVolumePercentageOption(subPolicyName);
			if (overAlloc > 0) {
				srcVolumeSize = srcVolumeSize + srcVolumeSize * overAlloc / 100;
			}
		}
		return srcVolumeSize;
	}
	/*
	 * Prints target aggregate in the Job log.
	 */
	void printTargetAggrInfo() {
		// The vserver slot is left blank for aggregates; the value shows name, host and available
		// space.
		if (dstAggr != null) {
			String key = messageSource.getMessage(XSBEnv.getLogLocale(),
					LogMessages.TARGET_AGGR);
			String value = messageSource.getMessage(XSBEnv.getLogLocale(),
					LogMessages.RESOURCE_INFO, new Object[] {
							dstAggr.getName(), dstAggr.getHost(), 
							"", ProtectionServiceProviderUtils.formatBytes(dstAggr.getSizeAvailable().doubleValue())});
			taskStatusUpdate.setStatus(key, value);
			taskStatusUpdate.sendStatusUpdate();
		}
	}
		
	/*
	 * Gets details information about the aggregate.
	 */
	private void getTargetAggregateInfo() {
		// With an existing volume, the aggregate is the one hosting it, or for a FlexGroup the
		// first of its aggregates; an error on the FlexGroup path falls back to the volume's own
		// aggregate field. Without a volume the sub-policy's listed aggregates are scanned and the
		// one with the largest available space kept; for a FlexGroup source every listed aggregate
		// name is also collected for provisioning. No listed aggregates leave dstAggr null.
		NetappProvCtx req = new NetappProvCtx(dstSession);
	 	if (dstVolume != null)  {
	 		try {
		       if (dstVolume.getStateAttr().getIsFlexGroup()) {
					String aggrName = getFgTargetAggrName(dstVolume, req);
			 		dstAggr = netappProv.getAggregate(req, aggrName);
					printTargetAggrInfo();
			       return;
			 }
	 		}
	 		catch (Exception e){}
	 		dstAggr = netappProv.getAggregate(req, dstVolume.getAggr());
			printTargetAggrInfo();
	 		return;
	 	}
		// loop thru all aggregates and find the one that has most free space aggregates
		NetappAggregate[] aggregates = netappProv.getAggregates(req);
		List<String> targAggrs = getTargetAggregateIDs();
		if (targAggrs.size() > 0) {
			for (NetappAggregate aggr : aggregates) {
				if (targAggrs.contains(aggr.getUuid())) {
					if (numSrcAggrs > 0) {
						dstAggrNames.add(aggr.getName());
					}
					double currFreeSpace = aggr.getSizeAvailable();
					if (dstAggr == null) {
						dstAggr = aggr;
					}
					else {
						double selectedOne = dstAggr.getSizeAvailable();
						if (selectedOne < currFreeSpace) {
							dstAggr = aggr;
						}
					}
				}
			}
		}
		printTargetAggrInfo();
 		return;
	}

	/*
	 * get name of aggregate hosting the flex group volume (when replication dest is existing flex group volume)
	 */
	private String getFgTargetAggrName(NetappVolume destVolume, NetappProvCtx req) {
		ArrayList<String> names = netappProv.getFgAggregateNames(req, dstVolume.getName());
		// the first aggregate is used
		return names.get(0);
	}	

	/*
	 * This is called automatically pick aggregates to be user for provisioning.
	 */
	private void autoPickTargetAggregate() {
		// Picks the aggregate with the largest available space, limited to the destination
		// vserver's aggregates when that query returns a list; ties keep the earlier aggregate. An
		// empty list leaves dstAggr null, which autoProvisionStorage reports as a lack of space.
		String msg = messageSource.getMessage(XSBEnv.getLogLocale(),
				LogMessages.AUTO_PICK_TARGET_AGGR);
		printTaskCurrentAction(msg);
		long srcVolumeSize = getSourceVolumeSize();
		NetappProvCtx req = new NetappProvCtx(dstSession);
		NetappAggregate[] aggregates = netappProv.getAggregates(req);
		if (dstVserver != null) {
			NetappAggregate[]  vserverAggregates = netappProv.getAggregatesByVserverId(req, dstVserver.getUuid());
			if (vserverAggregates != null)
				aggregates = vserverAggregates;
		}
		long targetVolumeSize = enforceTargetFreeSpace ? srcVolumeSize : 0;
		if (targetVolumeSize == 0) {
			logger.info("Selecting target volume without performing size checks");
		}
		for (NetappAggregate aggr : aggregates) {
			double currFreeSpace = aggr.getSizeAvailable();
			if (dstAggr == null) {
				dstAggr = aggr;
			}
			else {
				double selectedOne = dstAggr.getSizeAvailable();
				if (selectedOne < currFreeSpace) {
					dstAggr = aggr;
				}
			}
		}
		printTargetAggrInfo();
	}
	/**
	 * Builds the in-memory relationship description the replication provider works from:
	 * endpoints, sessions, uuids, site ids, type and throttle. An extended DP relationship is
	 * requested when the source is a FlexGroup. The source node is the system name, else the host
	 * address, and the destination system name when both ends are the same node. It must run after
	 * dstVolume and dstAggr are known.
	 */
	private void populateReplicaInformation() {
		netappReplica = new NetappReplicationInfo();
		ReplicationInfo replica = new ReplicationInfo();
		if (numSrcAggrs > 0) {
			replica.setExtendeDPRelationship(true);
		}
		else {
			replica.setExtendeDPRelationship(false);        	
		}
		replica.setDestinationVserverConnection(dstVserverSession);
		replica.setDestinationConnection(dstSession);
		replica.setDestinationVfiler(dstVolume.getOwningVfiler());
		replica.setDestinationNode(dstNodeInfo.getSystemName());
		if (dstVserver != null) {
			replica.setDestinationVserver(dstVserver.getName());
			replica.setDestinationVserverUUID(dstVserver.getUuid());
		}
		replica.setDestinationVolume(dstVolume.getName());
		replica.setDestinationAggregateUUID(dstAggr.getUuid());
		replica.setDestinationVolumeUUID(dstVolume.getPrimaryKey());
		replica.setDestinationNodeProviderId(dstNodeInfo.getId());
		replica.setDestinationSiteId(dstNodeInfo.getSiteId());
		replica.setSourceVserverConnection(srcVserverSession);
		replica.setSourceConnection(srcSession);
		if (srcNodeInfo.getSystemName() != null) 
		    replica.setSourceNode(srcNodeInfo.getSystemName());
		else
		    replica.setSourceNode(srcNodeInfo.getHostAddress());
		if (srcNodeInfo.getId().equals(dstNodeInfo.getId())) {
		    replica.setSourceNode(dstNodeInfo.getSystemName());
		}
		if (srcVolume.getVserver() != null)
		    replica.setSourceVserver(srcVolume.getVserver());
		replica.setSourceVolume(srcVolume.getName());
		replica.setSourceVfiler(srcVolume.getOwningVfiler());
		replica.setSourceVolumeUUID(srcVolume.getPrimaryKey());
		replica.setSourceNodeProviderId(srcNodeInfo.getId());
		replica.setSourceSiteId(srcNodeInfo.getSiteId());
		if (subPolicyType.equals("VAULT"))
	    	   replica.setReplicationType(ReplicationInfo.ReplicationType.NETAPP_SNAPVAULT);
	    else
	    	   replica.setReplicationType(ReplicationInfo.ReplicationType.NETAPP_SNAPMIRROR);
		int throttle = jobHelper.getThrottleOption(subPolicyName);
		replica.setMaxTransferRate(throttle);
		netappReplica.setProtectionInfo(getProtectionInfo());
		netappReplica.setReplicationInfo(replica);		
	}
	
	/**
	 * Builds a new object on each call from the current policy fields, with the current time in
	 * milliseconds as protection time, so callers do not share one instance.
	 */
	private ProtectionInfo getProtectionInfo() {
		ProtectionInfo info = new ProtectionInfo();
		info.setPolicyName(policyName);
		info.setSubPolicyName(subPolicyName);
		info.setSubPolicyType(subPolicyType);
		info.setSubPolicySubType(subPolicySubType);
		info.setSubPolicyLabel(subPolicyLabel);
		info.setProtectionTime(System.currentTimeMillis());
		info.setMirrorLabel(mirrorLabel);
		info.setSnapLabels(snapLabels);
		return info;
	}
	/*
	 * Gets the Volume name to be used for destination volume.
	 * If the source name is kept, it is the name of the primary volume.
	 * Otherwise it is a label prefix, a unique id and the source volume name.
	 */
	private String getTargetVolumeName() {
		// With keep-source-name the primary volume name is returned unchanged. Otherwise the name
		// is prefix, unique id, underscore, source name, cut to 255 characters; a configured
		// prefix such as vlt becomes vlt_ before the id.
		boolean keepSourceVolumeName = jobHelper.getKeepSourceVolumeNameOption(subPolicyName);
		if (keepSourceVolumeName) {
			return getPrimaryVolumeName();
		}
		String prefix = jobHelper.getVolumeLabelOption(subPolicyName);
		if (prefix == null || prefix.length() == 0) {
			if (subPolicyType.equals("VAULT"))
		            	prefix = SVVOLUMELABEL;
		        else
		        	prefix = SMVOLUMELABEL;
		}
		else if (!prefix.endsWith("_")) {
			prefix = prefix + "_";
		}
		// Runs before the unique id is drawn, so concurrent tasks draw ids about two seconds
		// apart.
		globalWait();
		StringBuilder sb = new StringBuilder();
		sb.append(prefix);
		String nameUniqueId = ProtectionServiceProviderUtils.getReplicationNameUniqueId(ProtectionServiceProviderUtils.StorageTypeForUniquetId.netapp);
		sb.append(nameUniqueId);
		sb.append("_");
		sb.append(srcVolume.getName());
		String s = sb.toString();
		return s.substring(0, Math.min(s.length(), 255));
	}
	
	private static synchronized void globalWait() {
		// serializes callers and spaces them two seconds apart
		try {
			Thread.sleep(2000);
		} catch (InterruptedException e) {
			e.printStackTrace();
		}
	}
	/**
	 * Creates a 7-mode volume on dstAggr sized at source total plus reserve, with no space
	 * guarantee and the source language unless it is undefined; the snapshot schedule and reserve
	 * options are applied after creation, and the volume is read back from storage.
	 */
	private NetappVolume createSevenModeVolume(NetappSession sess,
			String dstVolName) {
		NetappProvCtx req = new NetappProvCtx(sess);
		NetappVolumeCreate vol = new NetappVolumeCreate();
		vol.setName(dstVolName);
		vol.setAggregate(dstAggr.getName());
		long srcVolumeSize = srcVolume.getSizeTotal();
		if (srcVolume.getTotalReserve() != null) 
			srcVolumeSize = srcVolumeSize + srcVolume.getTotalReserve();
		vol.setSize(srcVolumeSize);
		vol.setSpaceReserve("none");
		if (srcVolume.getLanguageAttr() != null 
				&& srcVolume.getLanguageAttr().getLanguageCode() != null
				&& !srcVolume.getLanguageAttr().getLanguageCode().contains("undefined 0")) {
			vol.setLanguageCode(srcVolume.getLanguageAttr().getLanguageCode());
		}
		logger.info(messageSource.getMessage(XSBEnv.getLogLocale(), 
				LogMessages.VOL_CREATION,
		    	           new Object[] {dstNodeInfo.getName(),
		    	        		   "", dstVolName, vol.getSize()}));
		netappProv.createVolume(req, vol);
		req.setVolume(vol.getName());
		// Disable snapshot
		if (jobHelper.getDisableSystemPolicyOption(subPolicyName)) {
		    netappProv.toggleAutomaticSnapshots(req, false);
		}
		// set snapshot percentage to 0
		if (jobHelper.getDisableSnapshotReserveOption(subPolicyName)) {
			netappProv.setSnapshotReserve(req, dstVolName, 0);
		}
		return netappProv.getVolume(req, dstVolName);
	}
	/**
	 * Creates a dp-type volume on the vserver, the ONTAP type for data-protection targets, sized
	 * at source total plus reserve without over-allocation. FlexGroup fields are passed when the
	 * source is a FlexGroup, and snapshot reserve and policy go into the create request itself;
	 * the volume is read back afterwards.
	 */
	private NetappVolume createClusterVolume(NetappSession sess,
			String dstVolName) {
		NetappProvCtx req = new NetappProvCtx(sess);
		NetappVolumeCreate vol = new NetappVolumeCreate();
		vol.setName(dstVolName);
		vol.setAggregate(dstAggr.getName());	
		if (numSrcAggrs > 0) {
			vol.setNumSrcAggrs(numSrcAggrs);
			vol.setNumSrcConstituents(numSrcConstituents);
			vol.setDstAggrNames(dstAggrNames);
			vol.setMaxSrcConstituentSize(maxSrcConstituentSize);
		}
		long srcVolumeSize = srcVolume.getSizeTotal();
		if (srcVolume.getTotalReserve() != null) 
			srcVolumeSize = srcVolumeSize + srcVolume.getTotalReserve();
		vol.setSize(srcVolumeSize);
		vol.setSpaceReserve("none");
		if (srcVolume.getLanguageAttr() != null 
				&& srcVolume.getLanguageAttr().getLanguageCode() != null
				&& !srcVolume.getLanguageAttr().getLanguageCode().contains("undefined 0")) {
			vol.setLanguageCode(srcVolume.getLanguageAttr().getLanguageCode());
		}
		// set snapshot percentage to 0.
		if (jobHelper.getDisableSnapshotReserveOption(subPolicyName)) {
			vol.setPercentageSnapshotReserve(0);
		}
		// Disable snapshot policy.
		if (jobHelper.getDisableSystemPolicyOption(subPolicyName)) {
			vol.setSnapshotPolicy("none");
		}
		vol.setVolumeType("dp");
		logger.info(messageSource.getMessage(XSBEnv.getLogLocale(), 
				LogMessages.VOL_CREATION,
		    	           new Object[] {dstNodeInfo.getName(),
		    	        		 req.getVserver() == null ? "" : req.getVserver(), dstVolName, vol.getSize()}));
		netappProv.createVolume(req, vol);
		if (!dstSession.isCluster()) {
			netappProv.volumeSetOption(req, dstVolName, "fs_size_fixed", "off");
		}
		req.setVolume(vol.getName());
		return 	netappProv.getVolume(req, dstVolName);
	}
	/**
	 * Turns on storage efficiency for the destination volume through the vserver session when
	 * there is one; any failure becomes NetappVolumeSetSisException, which fails provisioning.
	 */
	private void enableSIS() {
		String msg = messageSource.getMessage(XSBEnv.getLogLocale(),
				LogMessages.ENABLE_EFFICIENCY_VOLUME);
		printTaskCurrentAction(msg);
		try {			
			NetappProvCtx req = new NetappProvCtx(dstVserverSession);
			if (dstVserverSession != null)
				req  = new NetappProvCtx(dstVserverSession);
			else 
				req  = new NetappProvCtx(dstSession);
			netappProv.sisEnable(req, dstVolume.getName());
		} catch (Exception e) {
			String message = messageSource.getMessage(XSBEnv.getLogLocale(),
					LogMessages.ERROR_SETTING_SIS,
					  new Object[]{dstNodeInfo.getName(), dstVserver.getName(),
							       dstVolume.getName(), e.getMessage()});
			throw new NetappVolumeSetSisException(message);
		}
	}
	/*
	 * Prints target volume information in the Job log.
	 */
	void printTargetVolumeInfo() {
		// The available size is shown as UNKNOWN when storage did not report it.
		String key = messageSource.getMessage(XSBEnv.getLogLocale(),
				LogMessages.TARGET_VOLUME);
		String value;
		if (dstVolume.getSizeAvail() != null) {
			value = messageSource.getMessage(XSBEnv.getLogLocale(),
					LogMessages.RESOURCE_INFO,
					new Object[] {
							dstVolume.getName(), dstVolume.getHost(), 
							dstVolume.getVserver() == null ? "" :  dstVolume.getVserver(), 
							ProtectionServiceProviderUtils.formatBytes(dstVolume.getSizeAvail().longValue())});
		}
		else {
			value = messageSource.getMessage(XSBEnv.getLogLocale(),
					LogMessages.RESOURCE_INFO,
					new Object[] {
							dstVolume.getName(), dstVolume.getHost(), 
							dstVolume.getVserver() == null ? "" :  dstVolume.getVserver(), 
									"UNKNOWN"});			
		}
		taskStatusUpdate.setStatus(key, value);
		taskStatusUpdate.sendStatusUpdate();
	}
	// Creates destination volume
	private void createTargetVolume(String dstVolName) {
		// 7-mode creation is used when there is no destination vserver. On success the volume is
		// flagged auto-provisioned, which makes destroyVolume delete it if relationship creation
		// fails later, and it is cataloged straight away.
		String msg = messageSource.getMessage(XSBEnv.getLogLocale(),
				LogMessages.CREATE_TARGET_VOLUME);
		printTaskCurrentAction(msg);
		try {
			if (dstVserver == null) {
				dstVolume = createSevenModeVolume(dstSession, dstVolName);
			}
			else {
				dstVolume = createClusterVolume(dstVserverSession, dstVolName);
			}
		} catch (Exception e) {
			String vs = "";
			if (dstVserver != null) {
				vs = dstVserver.getName();
			}
			String message = messageSource.getMessage(XSBEnv.getLogLocale(),
					LogMessages.ERROR_VOLUME_CREATION,
					new Object[]{dstNodeInfo.getName(), vs,
							     dstVolName, e.getMessage()});
			throw new NetappVolumeCreatingException(message);
		}
		autoProvisioned = true;
		catalogAutoProvisionedVolumeInfo();
	}

	/**
	 * Checks the workflow's volume-count and size quotas before creation, counting the source's
	 * used size against the size quota.
	 */
	private void  ensureQuota() {
		NetappVolumeHelper volHelper = netappVolumeHelperFactory.getVolumeHelper(dstNodeInfo, null);
		volHelper.ensureQuotaNumber(this.swfName, subPolicyName, jobHelper);
		volHelper.ensureQuotaSize(this.swfName, subPolicyName, srcVolume.getSizeUsed(), true, jobHelper);
	}
	
	/**
	 * Re-checks the size quota without adding new usage; it is called before each transfer and,
	 * when a quota size is set, on each polling round.
	 */
	private void  ensureQuotaSize() {
		NetappVolumeHelper volHelper = netappVolumeHelperFactory.getVolumeHelper(dstNodeInfo, null);
		volHelper.ensureQuotaSize(this.swfName, subPolicyName, 0L, false, jobHelper);
	}
	/*
	 * Contains logic to do auto provisioning.
	 */
	private void autoProvisionStorage() {
		// Names, places and creates the destination volume. When no listed aggregate was found,
		// one is picked automatically; if none exists the volume is recorded as failed and
		// AggregateFreeSpaceError is thrown. Quotas are checked before creation and efficiency is
		// enabled afterwards when the option is set.
		String dstVolName = getTargetVolumeName();
		LogUtil.jobLog(logger, messageSource.getMessage(XSBEnv.getLogLocale(), 
				LogMessages.AUTO_PROVISION_STORAGE, new Object[]{srcVolume.getHost() + ":" + srcVolume.getName(),
						    dstNodeInfo.getName(), dstVolName}));
		// we need to add volume
		if (dstAggr == null) {
			autoPickTargetAggregate();
			if (dstAggr == null) {
	    	   long srcVolumeSize = getSourceVolumeSize();
	    	   String msg = messageSource.getMessage(XSBEnv.getLogLocale(), 
	    			                                 LogMessages.AGGR_ERR_NO_SPACE,
	    			    		                         new Object[]{dstNodeInfo.getName(), 
	    			    	        		             dstVolName, ProtectionServiceProviderUtils.formatBytes(srcVolumeSize)});
	    		if (srcVolume.getVserver() == null)
	    			failedVolumes.put(srcVolume.getName(), msg);
	    		else 
	    			failedVolumes.put(srcVolume.getName() + '@' + srcVolume.getVserver(), msg);
	    		throw new AggregateFreeSpaceError(msg);
			}
		    LogUtil.jobLog(logger, messageSource.getMessage(XSBEnv.getLogLocale(),
		    		                                       LogMessages.AUTO_PICK_AGGR_NONE_GIVEN, 
		    		                              new Object[] {srcVolume.getHost() + ":" + srcVolume.getName(), 
		    			                                           dstNodeInfo.getName(), dstAggr.getName()}));
		}
		// At this point we know that we need to create the volume
		ensureQuota();
		createTargetVolume(dstVolName);
		boolean sisEnable = (jobHelper.getEnableEfficencyOption(subPolicyName));
		if (sisEnable) {
		    enableSIS();
		}
	}
	/*
	 * Catalogs replication information.
	 */
	private void catalogDstReplicatInfo() {
		// Sessions are detached while the record is persisted and reattached afterwards, since
		// later calls in this task still read them from the same object. The primary key is
		// generated from the source and destination paths by getReplicaUUID.
		netappReplica.getReplicationInfo().setDestinationConnection(null);
		netappReplica.getReplicationInfo().setSourceConnection(null);
		netappReplica.getReplicationInfo().setDestinationVserverConnection(null);
		netappReplica.getReplicationInfo().setSourceVserverConnection(null);
		netappReplica.setPrimaryKey(getReplicaUUID(netappReplica.getReplicationInfo()));
		netappReplica.setProviderUniqueId(dstNodeInfo.getUniqueId());
		netappReplica.setProviderNodeId(dstNodeInfo.getId());
		netappReplica.setRbacPathId(
				 NetappProtectionUtils.getRBACIdForPath(association, netappReplica,
						dstNodeInfo.getId()));
		catalogProvider.persistProviderObjects(dstNodeInfo.getName(), dstNodeInfo.getId(),
				new NetappReplicationInfo[] { netappReplica });
		netappReplica.getReplicationInfo().setDestinationConnection(dstSession);
		netappReplica.getReplicationInfo().setDestinationVserverConnection(dstVserverSession);
		netappReplica.getReplicationInfo().setSourceVserverConnection(srcVserverSession);
		netappReplica.getReplicationInfo().setSourceConnection(srcSession);
	}	
	/*
	 * Catalogs information about the autoprovisioned volume. 
	 */
	private void catalogAutoProvisionedVolumeInfo() {
		// Stamps the new volume with the destination node, site and RBAC path and the provisioning
		// sub-policy; removeReplicatedVolume later filters on that sub-policy name.
		dstVolume.setProviderUniqueId(dstNodeInfo.getUniqueId());
		dstVolume.setProviderNodeId(dstNodeInfo.getId());
		dstVolume.setSiteId(dstNodeInfo.getSiteId());
	    dstVolume.setRbacPathId(
	    		NetappProtectionUtils.getRBACIdForPath(association, dstVolume, dstNodeInfo.getId()));
		dstVolume.setAutoProvisionedsubPolicyName(subPolicyName);
		catalogProvider.persistProviderObjects(dstNodeInfo.getName(), dstNodeInfo.getId(),
				new NetappVolume[] { dstVolume });		
	}
	/*
	 * Creates a Netapp Session. The NetappSession is needed to do any NetApp API operation.
	 */
	private NetappSession createNetappSession(NetAppProviderNode node, String vServerName, int timeOut) {
    	// Options: NO_SSL is the inverse of the node's SSL flag, plus the port and a communication
    	// timeout; the two-argument form passes 600. The credentials are the ones
    	// getNodeInfoFromController filled in.
    	NetappSessionReq sessionReq = new NetappSessionReq();
		sessionReq.setHost(node.getHostAddress());
		sessionReq.setUser(node.getUsername());
		sessionReq.setPassword(node.getPassword());
		sessionReq.setLogicalHost(node.getName());
		if (vServerName != null)    
			sessionReq.setVserver(vServerName);
		Map<String, String> opts = new HashMap<String, String>();
		opts.put("NO_SSL", String.valueOf(!node.getSslConnection()));
		opts.put("PORT_NUMBER", String.valueOf(node.getPortNumber()));
		opts.put(NetappSession.Options.COMMUNICATION_TIMEOUT.name(), String.valueOf(timeOut));
		sessionReq.setOptions(opts);
		return netappProv.CreateSession(sessionReq);
	}
	private NetappSession createNetappSession(NetAppProviderNode node, String vServerName) {
		return createNetappSession(node, vServerName, 600);
	}
	/*
	 * Destroys a NetApp session.
	 */
	private void destroyNetappSession(NetappSession sess) {
		// A null session is ignored, so callers need no guard for sessions that were never opened.
		if (sess != null)
			netappProv.DestroySession(sess);
	}	
	/**
	 * Fetches the vserver resource from the platform REST API with the user session, then follows
	 * its links.netapp href to the owning node.
	 */
	private String getSourceNodeFromVserverHref(String sourceNodeURI) {
		HttpEntity<Object> request = HttpUtil.getHttpRequestWithHeaders(platformSession.getID());
		ResponseEntity<? extends Object> responseEntity = new CustomRestTemplate().exchange(
				getURI(sourceNodeURI), HttpMethod.GET, request, Map.class);
		Map<?, ?> links = (Map<?, ?>) ((Map<?, ?>) responseEntity.getBody()).get("links");
		Map<String, Object> nodelink = (Map) links.get("netapp");
		return jobHelper.getHref(nodelink);
    }
    
	/**
	 * Builds base/api/netapp/{id}/ on the platform base address and passes it through
	 * HttpUtil.replaceHttpsWithHttp.
	 */
	private String getNodeURL(String nodeId) {			
		return HttpUtil.replaceHttpsWithHttp(getendeavourURL()+ "/api/netapp/"+ nodeId + "/");
	}
	
    /**
     * Keeps only protocol, host and port of the destination target's href, dropping the path; a
     * malformed href becomes URLCreationFailedException.
     */
    private String getendeavourURL() {
		try {
			URL url1 = new URL (getAnyURL());
			URL url2 = new URL (url1.getProtocol(), url1.getHost(), url1.getPort(), "");
	    	return url2.toString();
		} catch(MalformedURLException mue) {
			String message = messageSource.getMessage(XSBEnv.getLogLocale(),
					LogMessages.ERROR_URL_CREATION);
			throw new URLCreationFailedException(message, mue);
		}
	}	
    /* get url of any resource from which to create endeavouruRL */
	private String getAnyURL(){
		// Loads the destination target on demand, so node URLs can be built while the source is
		// resolved, before getDestinationInformation sets the field.
		if (destinationTarget == null) {
			this.destinationTarget = jobHelper.getDestinationTarget((String) taskContext.getParameters()
					.getParameter("subpolicyName")); 
		}
		return jobHelper.getHref(destinationTarget);
	}
	/**
	 * Fetches the node description and fills username and password from netappMisc by node id;
	 * createNetappSession uses these credentials.
	 */
	private NetAppProviderNode getNodeInfoFromController(String nodeURL) {
		HttpEntity<Object> request = HttpUtil.getHttpRequestWithHeaders(platformSession.getID());
		ResponseEntity<NetAppProviderNode> response = new CustomRestTemplate()
				.exchange(getURI(nodeURL), HttpMethod.GET, request, NetAppProviderNode.class);
		NetAppProviderNode nodeInfo = response.getBody();
		Credential credential = netappMisc.getCredential(nodeInfo.getId());
		nodeInfo.setUsername(credential.getUsername());
		nodeInfo.setPassword(credential.getPassword());
		return nodeInfo;
    }
	/**
	 * Every platform call goes through this conversion; a syntax error becomes
	 * URLCreationFailedException.
	 */
	private URI getURI(String url) {
		try {
			return new URI(HttpUtil.replaceHttpsWithHttp(url));
		} catch (URISyntaxException e) {
			throw new URLCreationFailedException(e.getMessage());
		}
	}	
	
	/**
	 * Removes every base and version copy of the object with the given primary key; destroyVolume
	 * uses it for a deleted target volume.
	 */
	private void removeObjectWithPk(DTOProviderBase obj, String pk) {
		List<ApiFilterUtils.FilterSpec> filterSpecs = ApiFilterUtils.getFilterSpec("pk", "=", pk);
		String filter = ApiFilterUtils.getFilterString(filterSpecs);
		catalogProvider.delete(obj, filter,
				  FilterCriteria.CollectionCriteria.BASEANDVERSION.name());
	}
	/*
	 * Get information about sub-polices to be executed after this policy (RUN AFTER) 
	 */
	@SuppressWarnings("unchecked")
	private void getPolicyChildren() {
		// Children keyed by sub-policy name with their type as value; consume creates tasks only
		// for children marked to run after this parent.
		childrenPolicies = 
				jobHelper.getChildren((String) taskContext.getParameters()
						.getParameter("subpolicyName"));		
	}
	
	/**
	 * Copies the labels cataloged for this job and sub-policy, used to decide which cataloged
	 * snapshots belong to this sub-policy.
	 */
	private List<String> getSnapPrefixes(NetappVolumeHelper volHelper) {
		return new ArrayList<String>(volHelper.getCatalogedSnapLabels(taskContext.getJobsessionContext().getJobId(), subPolicyName));
	}


	/*
	 * Condenses the catalog: removes cataloged snapshots that are no longer on the storage. 
	 */
	private void condenseCatalog() {
		// Runs only when no volume failed. Finds cataloged snapshots of the destination no longer
		// on storage, condenses them with their session's replicated-volume and replication
		// records, and keeps the newest condensed creation time in lastCondenseTime for
		// condenseOrphanedVolumes. tdp marks a 7-mode source feeding a clustered destination;
		// generic records are condensed only in the other cases.
		if (failedVolumes.size() == 0) {
			boolean isNetappPolicy = isNetappProtectionPolicy();
			NetappVolumeHelper volHelper = netappVolumeHelperFactory.getVolumeHelper(dstNodeInfo, dstVolume);			
			boolean tdp = false;
			if (srcVserverSession == null &&  dstVserverSession != null)
				tdp = true;
			List<NetappSnapshot> netappSnapshots = 
						volHelper.getSnapshotsNotInStorage(mirrorLabel, getSnapPrefixes(volHelper), false, tdp, 
								taskContext.getJobsessionContext().getJobId(), subPolicyName);
			CatalogCondense catCondense = new CatalogCondense();
			logger.info("Number of snapshots for condensing:" + netappSnapshots.size());
			lastCondenseTime = 0L;
			for (NetappSnapshot netappSnapshot : netappSnapshots) {
				catCondense.condenseSnapshot(netappSnapshot, catalogProvider, 
							isNetappPolicy, false);
				Long sessionId = netappSnapshot.getSessionId();
				removeReplicatedVolume(dstVolume, sessionId);
				removeReplicaionInfo(srcVolume.getPrimaryKey(), dstVolume.getPrimaryKey(), sessionId);
				Long snapTime = netappSnapshot.getCreateUTC();
				if (snapTime > lastCondenseTime) {
					lastCondenseTime = snapTime; 
				}
			}
			if (!tdp) {
				List<StorageCatalogSnapshot> storageSnapshots = 
						volHelper.getCatalogedStorageCatalogSnapshotsNotOnStorage(mirrorLabel, getSnapPrefixes(volHelper), false,
								taskContext.getJobsessionContext().getJobId(), subPolicyName);
				logger.info("Condense min(1024," + storageSnapshots.size() + ") in recovery_StorageCatalogSnapshot");
				for (StorageCatalogSnapshot storageSnapshot : storageSnapshots) {
					catCondense.condenseStorageSnapshot(storageSnapshot, catalogProvider, false);
				}
			}
		}
	}

	/**
	 * Reads protectionPolicyNetapp from the job context; a missing or non-Boolean value counts as
	 * false.
	 */
	boolean isNetappProtectionPolicy() {
		JobsessionContext jobContext = taskContext.getJobsessionContext();
		Object objNetAppPolicy = jobContext.getProperty("protectionPolicyNetapp");
		if (objNetAppPolicy != null && objNetAppPolicy instanceof Boolean) {
			return (Boolean) objNetAppPolicy;
		}
		return false;
	}
	/* (non-Javadoc)
	 * Do all the pre-processig. It will:
	 * - find the source node information and volume info
	 * - print task information about the source
	 * - find the destination node and volume
	 * - create the sessions needed for the execution.
	 * 
	 * @see com.melrotra.dp.xsb.job.executor.ChunkExecutor#beforeExecution(com.melrotra.dp.xsb.job.TaskContext)
	 */
	@Override
	public void beforeExecution(TaskContext context) {
		// Get Policy and logging information.
		taskContext = context;			
		// The status updater must exist before getSourcePolicyInformation, which publishes status
		// lines.
		taskStatusUpdate = new TaskStatusUpdater(taskContext);
		swfName = (String) taskContext.getParameters().getParameter("storageworkflowname");
		// The node name stays UNKNOWN until the source node is resolved, so afterExecution can
		// still log and summarize a task whose setup failed.
		sti = new SummaryTaskInfo(taskContext.getTaskId(), context.getParameters().getTaskType());
		sti.setNodeName("UNKNOWN");
		sti.setSubPolicyName((String) taskContext.getParameters().getParameter("subpolicyName"));
		sti.setSubPolicyLabel((String) taskContext.getParameters().getParameter("subpolicylabel"));
		// Catalog provider, job helper and user session are shared through job context properties,
		// not injected.
		catalogProvider = (ProtectionCatalogProviderContext) taskContext
				.getJobsessionContext().getProperty("catalogProvider");
		jobHelper = (ProtectionJobHelper) taskContext.getJobsessionContext()
				.getProperty("JOB_HELPER");
		platformSession = (SessionIdentifier) taskContext.getJobsessionContext().getProperty("userSessionId");
		LifeCyclePolicyHelper policyHelper =  policyHelperFactory.getLifeCyclePolicyHelper(null, null);
		try {
			// Get source policy informtion
			getSourcePolicyInformation();
			// Clear the existing task info
			policyHelper.startTask(taskContext, getProtectionTaskInfoPrimaryKey());		
		} catch (Exception e) {
			 // because source node information was not obtained you will not be able to replicate the volume
			 String msg = messageSource.getMessage(XSBEnv.getLogLocale(), 
				LogMessages.REPLICATION_FAILED_FIND_SOURCE_MSG, 
			    new Object[]{e.getMessage()});
			 logger.error(msg);
			 // When the volume was resolved before the failure, the task is started so
			 // afterExecution's stopTask has an entry, and the volume is recorded as failed; next
			 // then returns null because failedVolumes is not empty.
			 if (srcVolume != null) {
				 policyHelper.startTask(taskContext, getProtectionTaskInfoPrimaryKey());		 
				 if (srcVolume.getVserver() == null) 
					 failedVolumes.put( srcVolume.getName(), msg);
				 else
					 failedVolumes.put( srcVolume.getName() + '@' + srcVolume.getVserver(), msg);
			 }
			 // No point in doing pre-processing since you already have errors.
			 // Chunking will not even be performed.
			 return;
		}
		sti.setNodeName(srcNodeInfo.getName());
		// Report background processing information.
		if (srcVolume.getVserver() != null)
		  LogUtil.jobLog(logger, messageSource.getMessage(XSBEnv.getLogLocale(),
                    LogMessages.START_REPLICATION_TASK,
                    new Object[]{taskContext.getTaskId(), srcNodeInfo.getName(), srcVolume.getName(),
                                 srcVolume.getVserver()}));
		else
		  LogUtil.jobLog(logger, messageSource.getMessage(XSBEnv.getLogLocale(),
                    LogMessages.START_REPLICATION_TASK7MODE,
                    new Object[]{taskContext.getTaskId(), srcNodeInfo.getName(), srcVolume.getName()}));
		// Report policy options information.
		displayReplicationSubPolicyOptions();
		try {
			// get destination information and create sessions.
			getDestinationInformation();
		}
		catch (Exception e) {
			 // The vault claim is released before the failure is recorded, so a waiting task can
			 // proceed.
			 endUsingTargetVolume();
			 // Error destination location, no point in doing replication
			 String msg = messageSource.getMessage(XSBEnv.getLogLocale(), LogMessages.REPLICATION_FAILED_FIND_DESTINATION_MSG, 
			                                        new Object[]{e.getMessage()});
			 logger.error(msg);
			 if (srcVolume.getVserver() == null) 
				 failedVolumes.put( srcVolume.getName(), msg);
			 else
				 failedVolumes.put( srcVolume.getName() + '@' + srcVolume.getVserver(), msg);
			 // No point in doing pre-processing since you already have errors.
			 // Chunking will not even be performed.
			 return;
		}		
		// The provider is chosen from the replication type, SnapMirror or SnapVault, and handles
		// every later relationship call of this task.
		provider = replicationFactory.getProvider(netappReplica.getReplicationInfo());
		getPolicyChildren();
	}
	/*
	 * Find the next snapshot to process VAULT type.
	 */
	private Object nextVault() {
	    // A cancel request yields null and ends the chunk. The first call computes the sorted
	    // list; later calls hand out one snapshot each, oldest first, until the array is used up.
	    // Any failure recorded so far stops iteration.
	    if (JobAndTaskContextUtils.isJobCancelRequested(taskContext)) {
  		    return null;
	    }
		if (failedVolumes.size() == 0) {
			if (!processed) {
				processed = true;
				getSnapshotsToBeReplicated();
			}
			if (snapshotsToBeReplicatedIndex < snapshotsToBeReplicated.length) {
				return snapshotsToBeReplicated[snapshotsToBeReplicatedIndex++];
			}
		}	
		return null;
	}
	/*
	 * Find the next snapshot to process MIRROR type.
	 */
	private Object nextMirror() {
	    // Hands out at most one item per task, the newest due snapshot, on the first call without
	    // errors; later calls and cancel requests return null.
	    if (JobAndTaskContextUtils.isJobCancelRequested(taskContext)) {
		    return null;
		}
	    // Only the first call without errors returns an item. 
		if (!processed && failedVolumes.size() == 0) {
			processed = true;
			getSnapshotsToBeReplicated();
			if (snapshotsToBeReplicatedIndex < snapshotsToBeReplicated.length) {
			    // Mirror always uses the last snapshot in the list.
			    return snapshotsToBeReplicated[snapshotsToBeReplicated.length - 1];
			}
			else {
				return new Object();
			}
		}	
		return null;
	}
	/* (non-Javadoc)
	 * Get the next obj which could be item to be replicated or null is there as nothing to process. 
	 * @see com.melrotra.dp.xsb.job.executor.ChunkExecutor#next()
	 */
	@Override
	public Object next() {
		// Returns the item cached by process once, then clears the flag so the following call
		// advances again.
		if (nextCalled) {
			nextCalled = false;
			return next;
		}
		return getNext();
	}	
	
	/**
	 * Errors while finding snapshots, such as none matching, are turned into a failed volume and a
	 * null item; the vault claim is released first.
	 */
	private Object getNext() {
		try {
			Object next = null;
            if (subPolicyType.equals("VAULT")) {
            	next = nextVault();
            }
            else {
            	next = nextMirror();
            }
			return next;
		} catch (Exception e) {
			endUsingTargetVolume();
			String msg = messageSource.getMessage(XSBEnv.getLogLocale(),
					LogMessages.REPLICATION_GET_NEXT_OBJ_TO_PROCESS_ERROR,
					new Object[]{e.getMessage()});
			logger.error(msg);
			if (srcVolume.getVserver() == null) 
				 failedVolumes.put( srcVolume.getName(), msg);
			else
				 failedVolumes.put( srcVolume.getName() + '@' + srcVolume.getVserver(), msg);
			return null;
		}
	}
	/* (non-Javadoc)
	 * Replicates the items one by one.
	 * In mirror, the last object in the chunk arrives here.
	 *
	 * @see com.melrotra.dp.xsb.job.executor.ChunkExecutor#process(java.lang.Object)
	 */
	@Override
	public Object process(Object item) {
	   // For a snapshot item, decides which snapshot name the relationship transfers, then starts
	   // the transfer, waits for it, catalogs it and applies retention. It then pre-fetches the
	   // next item; when none is left it catalogs the destination snapshots and condenses the
	   // catalog and orphaned volumes. A transfer error marks the volume failed and returns null.
	   if (item != null) {
		   NetappSnapshot srcSnapshot = null;
		   long snapshotTime = 0;
	       if (item instanceof NetappSnapshot) {
	           srcSnapshot = (NetappSnapshot) item;
	           snapshotTime = srcSnapshot.getCreateUTC();
	    	   boolean relInitialized = true;
	    	   ReplicationInfo replica = null;
	    	   // A missing relationship is expected on a first run; both not-found errors leave
	    	   // replica null, which counts as uninitialized.
	    	   try {
	    		    replica = provider.getReplica();
	    	   }
	    	   catch (NetappSnapmirrorNotFoundException e) {
	    	   }
	    	   catch (NetappSnapvaultNotFoundException e) {
	     	   }
	    	   if (replica == null || replica.getState() == null ||
	    		   replica.getState().equalsIgnoreCase("uninitialized")) {
	    		   relInitialized = false;
	    	   }
	    	   // Decide whether the replication uses this source snapshot.
	    	   if (!subPolicyType.equals("SNAPSHOT")) {
	    	       if (parentSubPolicyType.equals("SNAPSHOT")
	    		       || parentSubPolicyType.equals("VMCOPY")) {
	    		        netappReplica.getReplicationInfo().setSourceSnapshot(srcSnapshot.getName());
	    		        
	    	       }
	    	       // An initialized vault relationship replicates this snapshot.
	    	       else if (relInitialized && subPolicyType.equals("VAULT")) {
	    	             netappReplica.getReplicationInfo().setSourceSnapshot(srcSnapshot.getName());
	    	       }
	    		}
	    	   else {
	    		    netappReplica.getReplicationInfo().setSourceSnapshot(srcSnapshot.getName());
	    	   }	    	   
	    	   // Replication from 7-mode to a vserver does not use a source snapshot.
	    	   if (srcVserverSession == null && dstVserverSession != null)
	    		   netappReplica.getReplicationInfo().setSourceSnapshot(null); 
	        }
	       try {
	           if (JobAndTaskContextUtils.isJobCancelRequested(taskContext)) {
	  		       return null;
		       }
	           replicateData(srcSnapshot);
	           // Wait for replication to complete.
	           checkStatus();
	           onlineVolume();
	           // Stop if the job was cancelled.
	           if (JobAndTaskContextUtils.isJobCancelRequested(taskContext)) {
	  		       return null;
		       }
			   // Primary object has been replicated. 
			   primarySnapshotReplicatedTime = snapshotTime * 1000;
			   // This will catalog snapshot that was replicated.
			   catalog(srcSnapshot);
			   // Only vault holds a claim; it is dropped once every snapshot has been handed out
			   // or the job is cancelled.
			   if (snapshotsToBeReplicatedIndex >= snapshotsToBeReplicated.length
					   || JobAndTaskContextUtils.isJobCancelRequested(taskContext))
				   endUsingTargetVolume(); 
	       }
	       catch (Exception e) {
	    	 endUsingTargetVolume();
	    	 // error during replication
	    	 String msg = messageSource.getMessage(XSBEnv.getLogLocale(), LogMessages.REPLICATION_FAILED_MSG, 
			                                        new Object[]{e.getMessage()});
	    	 logger.error(msg);
	    	 if (srcVolume.getVserver() == null) 
	    		 failedVolumes.put( srcVolume.getName(), msg);
	    	 else
	    		 failedVolumes.put( srcVolume.getName() + '@' + srcVolume.getVserver(), msg);
	    	 // No point continuing as long as there is an error.
	    	 return null;
	       }
		   // Retention runs after each successful transfer; condense returns at once for non-vault
		   // types.
		   condense();
		   // Get the next item to be processed in the chunk.
		   next = getNext();
		   nextCalled = true;
		   // No more objects to be processed in the chunk.
		   if (next == null) {
			   // Processing that occurs per volume.
			   catalogReplicatedSnapshots();
		       condenseCatalog();
		       condenseOrphanedVolumes();
		   }
	   }
	   return item;
	}
	
	private void enableSnapMirror() {
		// This type of operation happen for seven mode only. cDOT does not need it.
		if (dstVolume.getVserver() == null)  {
			NetappProvCtx req = new NetappProvCtx(dstSession);
			// SnapMirror must be on on both source and destination.
			netappProv.snapmirrorOn(req);
			req = new NetappProvCtx(srcSession);			
			netappProv.snapmirrorOn(req);
			// The allow entry is written through the source context, since req was switched to the
			// source session above, and it names the destination system and the source volume.
			String key = "options.files.snapmirror.allow." + dstNodeInfo.getSystemName() + ":" + 
					srcVolume.getName();
			// Allow source to replicated volume to destination.
			String value = srcNodeInfo.getSystemName() + "#" + srcVolume.getName();
			netappProv.setRegistryKey(req, key, value);
		}
	}
	
	private void restrictVolume() {
		// Volume should be in restricted state before replication can happen
		if (!dstVolumeDeleted && dstVolume.getVserver() == null) {
			NetappProvCtx req = new NetappProvCtx(dstSession);
			// The fresh read replaces dstVolume, so the state test and later code see the current
			// volume.
			dstVolume = netappProv.getVolume(req, dstVolume.getName());
			if (!dstVolume.getState().equals("restricted")) {
				netappProv.restrictVolume(req, dstVolume.getName(), null);
			}
		}
	}
	
	private void onlineVolume() {
		// Volume should be online state for application to use it.
		if (!dstVolumeDeleted && dstVolume.getVserver() == null) {
			NetappProvCtx req = new NetappProvCtx(dstSession);
			// The fresh read replaces dstVolume; an already online volume is left untouched.
			dstVolume = netappProv.getVolume(req, dstVolume.getName());
			if (!dstVolume.getState().equals("online")) {
				netappProv.onlineVolume(req, dstVolume.getName());
			}
		}
	}
	/*
	 * Print protection policy options for snap vault or snap mirror.
	 */
	
	private void displayReplicationSubPolicyOptions() {
	    // Logs the effective options: a zero threshold option falls back to the configured
	    // default, and retention is shown as instances when that count is positive, otherwise as
	    // age.
	    int retentionInstances = jobHelper.getRetentionInstanceOption(subPolicyName);
	    int retentionAge = jobHelper.getRetentionAgeOption(subPolicyName);
	    boolean efficiency =
	    		jobHelper.getEnableEfficencyOption(subPolicyName);
	    int freeSpaceWarn =
	    		jobHelper.getTargetFreeSpaceWarnPercentageOption(subPolicyName) == 0 ? 
	    		targetFreeSpaceWarnPercentage : 
	    			jobHelper.getTargetFreeSpaceWarnPercentageOption(subPolicyName);
	    int freeSpaceError =
	    		jobHelper.getTargetErrorSpaceWarnPercentageOption(subPolicyName) == 0 ? 
	    		targetFreeSpaceErrorPercentage :
	    			jobHelper.getTargetErrorSpaceWarnPercentageOption(subPolicyName);
	    int throttle = 	jobHelper.getThrottleOption(subPolicyName);	    
	    int maxTasks = jobHelper.getMaxTasksOption(subPolicyName);
	    String retentionType = (retentionInstances > 0) ? "instances" : "age";
	    int retentionCount = ((retentionInstances > 0) ? retentionInstances : retentionAge);
		String volumeLabel = jobHelper.getVolumeLabelOption(subPolicyName);
		String optionsMessage = null;
		if (subPolicyType.equals("VAULT")) {
		    optionsMessage = messageSource.getMessage(XSBEnv.getLogLocale(), LogMessages.SNAPVAULT_POLICY_OPTIONS,
		                   new Object[]{retentionType, retentionCount, efficiency, 
		    		                freeSpaceWarn, freeSpaceError, throttle, maxTasks, volumeLabel});
		}
		else if (subPolicyType.equals("MIRROR")){
		    optionsMessage = messageSource.getMessage(XSBEnv.getLogLocale(), LogMessages.SNAPMIRROR_POLICY_OPTIONS,
		            new Object[]{efficiency, freeSpaceWarn, freeSpaceError, throttle, maxTasks,
		            		 volumeLabel});
		}
		LogUtil.jobLog(logger, optionsMessage);		
	}	
	/**
	 * Paths are node:volume with :vserver appended when set, for example n1:v1:vs1; the two paths
	 * feed the GUID generator to give the relationship's catalog key.
	 */
	private String getReplicaUUID(ReplicationInfo info) {
		String srcPath = info.getSourceNode() + ":" + info.getSourceVolume();
		if (info.getSourceVserver() != null) {
			srcPath = srcPath + ":" + info.getSourceVserver();
		}
		String dstPath = info.getDestinationNode() + ":" + info.getDestinationVolume();
		if (info.getDestinationVserver() != null) {
			dstPath = dstPath + ":" + info.getDestinationVserver();
		}
		return GuidGenerator.generateGUID(srcPath, dstPath);
	}
	/*
	 * Replication name has the following format
	 * srcVserver@srcNode:Volume==>dstVserver@dstNode:Volume
	 */
	private String getReplicaName() {
		StringBuilder name = new StringBuilder();
		if (srcVolume.getVserver() != null) {
			name.append(srcVolume.getVserver() + "@");
		}
		name.append(srcNodeInfo.getName() + ":" + srcVolume.getName() + "==>");
		if (dstVolume.getVserver() != null) {
			name.append(dstVolume.getVserver() + "@");
		}
		name.append(dstNodeInfo.getName() + ":" + dstVolume.getName());
		return name.toString();
	}
	/*
	 * If the parent is a snapshot sub-policy, the primary is the source volume.
	 * Otherwise policies can be nested, so the primary volume is taken from
	 * the parent replication.
	 */
	private String getPrimaryVolumeName() {
		if (parentSubPolicyType.equals("SNAPSHOT")
				|| parentSubPolicyType.equals("VMCOPY")) {
			return srcVolume.getName();
		}
		else {
			NetappReplicationInfo info = catalogProvider.getParentVolumeReplicationInstance(
					taskContext.getJobsessionContext().getJobId(), 
					policyName, parentSubPolicyName, srcVolume.getPrimaryKey(), false);
			if (info != null) {
				return info.getPrimarySourceVolumeName();
			}
		}
		// Falls back to the source name when the parent replication record is missing.
		return srcVolume.getName();
	}
	/*
	 * Populate all the primary information.
	 * - same as source location when the parent is a snapshot sub-policy
	 * - otherwise taken from the parent replication (policies can be nested).
	 */
	private void populatePrimarySourceInformation(NetappSnapshot srcSnapshot) {
		netappReplica.setPrimarySourceReplicatedTimeStamp(primarySnapshotReplicatedTime);
		if (parentSubPolicyType.equals("SNAPSHOT")
				|| parentSubPolicyType.equals("VMCOPY")) {
			netappReplica.setPrimarySourceNode(srcVolume.getHost());
			netappReplica.setPrimarySourceVolumeName(srcVolume.getName());
			netappReplica.setPrimarySourceVolumePk(srcVolume.getPrimaryKey());
			netappReplica.setPrimarySourceVserver(srcVolume.getVserver());
			netappReplica.setPrimarySourceNodeProviderId(srcNodeInfo.getId());
		}
		else {
			NetappReplicationInfo info = catalogProvider.getParentVolumeReplicationInstance(
					taskContext.getJobsessionContext().getJobId(), 
					policyName, parentSubPolicyName, srcVolume.getPrimaryKey(), false);
			if (info != null) {
				netappReplica.setPrimarySourceNode(info.getPrimarySourceNode());
				netappReplica.setPrimarySourceVolumeName(info.getPrimarySourceVolumeName());
				netappReplica.setPrimarySourceVolumePk(info.getPrimarySourceVolumePk());
				netappReplica.setPrimarySourceVserver(info.getPrimarySourceVserver());
				netappReplica.setPrimarySourceNodeProviderId(info.getPrimarySourceNodeProviderId());
			}
			else {
				logger.info("Missing parent instance, primary volume info won't be cataloged");
			}
		}
	}
	/*
	 * Catalog destination volume and replication information.
	 */
	private void catalog(NetappSnapshot srcSnapshot) {
		// Vault records only the current snapshot and makes it the recovery point; mirror adds
		// every snapshot in the list at once. The protection time becomes the replication
		// timestamp when the provider reported one, and sessions are detached before the record is
		// persisted.
		String msg = messageSource.getMessage(XSBEnv.getLogLocale(),
				LogMessages.CATALOGING);
		printTaskCurrentAction(msg);
		if (subPolicyType.equals("VAULT")) {
			if (srcSnapshot != null) {
			   netappReplica.getProtectionInfo().
				setRecoveryPoint(srcSnapshot.getPrimaryKey());
			   replicatedSnapshots.add(srcSnapshot);
			}
		}
		else {
			replicatedSnapshots.addAll(Arrays.asList(snapshotsToBeReplicated));
		}
		if (netappReplica.getReplicationInfo().getReplicationTimeStamp() != null) {
			netappReplica.getProtectionInfo().setProtectionTime(
					netappReplica.getReplicationInfo().getReplicationTimeStamp().longValue());			
		}
		populatePrimarySourceInformation(srcSnapshot);
		netappReplica.getReplicationInfo().setDestinationConnection(null);
		netappReplica.getReplicationInfo().setSourceConnection(null);
		netappReplica.getReplicationInfo().setDestinationVserverConnection(null);
		netappReplica.getReplicationInfo().setSourceVserverConnection(null);
		netappReplica.setPrimaryKey(getReplicaUUID(netappReplica.getReplicationInfo()));
		netappReplica.setName(getReplicaName());
		// For vault this queries the destination again, so the cost reflects the snapshots present
		// after this transfer.
		netappReplica.getProtectionInfo().setPolicySnapshotCost(getSnapshotStorageCost());
		netappReplica.setProviderUniqueId(dstNodeInfo.getUniqueId());
		netappReplica.setProviderNodeId(dstNodeInfo.getId());
		netappReplica.setRbacPathId(
				 NetappProtectionUtils.getRBACIdForPath(association, netappReplica,
						dstNodeInfo.getId()));
		catalogProvider.persistProviderObjects(dstNodeInfo.getName(), dstNodeInfo.getId(),
				new NetappReplicationInfo[] { netappReplica });		
	}
	
	/* 
	 * The storage cost is the used size of the source volume for mirror, and
	 * the reclaimable space of the matching destination snapshots otherwise.
	 */
	private long getSnapshotStorageCost() {
		// A storage error while querying reclaimable space is logged as a warning and the cost is
		// 0; no matching destination snapshots also give 0.
		if (subPolicyType.equals("MIRROR")) {
			return srcVolume.getSizeUsed();
		}
		List<NetappSnapshot> dstSnapshots = getDstSnapshots();
		List<String> snapshotNames = new ArrayList<String>();
		for (NetappSnapshot snap : dstSnapshots) {
			snapshotNames.add(snap.getName());
		}
		if (snapshotNames.size() == 0) {
			logger.info(messageSource.getMessage(XSBEnv.getLogLocale(),
					LogMessages.NO_SNAPSHOTS_REPLICATED_FOR_CATALOG,
					new Object[]{dstNodeInfo.getName(), dstVolume.getName()}));
			return 0;
		}
		logger.info(messageSource.getMessage(XSBEnv.getLogLocale(),
				LogMessages.STORAGE_COST_SNAPSHOTS,
				new Object[]{dstNodeInfo.getName(), dstVolume.getName(), 
					StringUtils.join(snapshotNames.iterator(), ",")}));
		long size = 0;
		try {
			NetappProvCtx req;
			if (dstVserverSession != null) 
				req = new NetappProvCtx(dstVserverSession);
			else 
				req = new NetappProvCtx(dstSession);
			size = netappProv.getReclaimableSnapshotSpace(req, 
				dstVolume.getName(), snapshotNames.toArray(new String[snapshotNames.size()]));  
		} catch (Exception e) {
			logger.warn("Error getting storage cost:" + e.getMessage());
		}        
		return size;
	}
	
	/**
	 * Re-catalogs the destination volume in both NetApp and generic forms with node, site, RBAC
	 * path and provisioning sub-policy; nothing happens when no destination volume was set.
	 */
	private void catalogNodeandVolume() {
		if (dstVolume != null) {
			dstVolume.setProviderUniqueId(dstNodeInfo.getUniqueId());
			dstVolume.setSiteId(dstNodeInfo.getSiteId());
			dstVolume.setAutoProvisionedsubPolicyName(subPolicyName);
		    dstVolume.setRbacPathId(
		    		NetappProtectionUtils.getRBACIdForPath(association, dstVolume, dstNodeInfo.getId()));
			catalogProvider.persistProviderObjects(dstNodeInfo.getName(), dstNodeInfo.getId(),
					new NetappVolume[] { dstVolume });			
			NetAppImpl netappImpl = new NetAppImpl();
			netappImpl.setNetappProvider(netappProv);
			netappImpl.setNode(dstNodeInfo);
			NetAppStorage storage = new NetAppStorage(netappImpl);
			String vServer = (dstVserver == null) ? null : dstVserver.getName();
			NetAppStorageServer server = new NetAppStorageServer(storage, vServer);
			NetAppVolumeImpl volume = new NetAppVolumeImpl(netappImpl, vServer, dstVolume);
			NetAppStorageVolume volume1 = new NetAppStorageVolume(server, volume);
			StorageCatalogVolume storageCatalogVolume = ObjectMappingUtil
					.convert(volume1.getCatalogObject(), StorageCatalogVolume.class);
			catalogProvider.persistProviderObjects(dstNodeInfo.getName(), dstNodeInfo.getId(),
					new StorageCatalogVolume[] { storageCatalogVolume });			
		}
	}
	
	/**
	 * Size and duration are totals over every transfer of this task; the duration is in seconds.
	 */
	void printReplicationStatus(long size, long duration ) {
		String key = messageSource.getMessage(XSBEnv.getLogLocale(),
				LogMessages.TOTAL_TRANSFER_SIZE);
		taskStatusUpdate.setStatus(key, ProtectionServiceProviderUtils.formatBytes(size));
		key = messageSource.getMessage(XSBEnv.getLogLocale(),
				LogMessages.TOTAL_TRANSFER_DURATION);
		taskStatusUpdate.setStatus(key, duration + " seconds");
		taskStatusUpdate.sendStatusUpdate();		
	}
	/*
	 * Checks if replication is completed (copy done)
	 * - aborts it if the user canceled the operation.
	 * - errors encountered such as in the space monitoring.
	 */
	private void checkStatus() {
		// Waits 30 seconds, then polls provider.getReplica every 30 seconds. Each round publishes
		// running totals, throws on a transfer error, stops when idle or on cancel (aborting the
		// transfer on cancel), and re-checks quota and target space, aborting and rethrowing on
		// failure. Example: earlier transfers total 5 GB and this one reports 2 GB, so the status
		// shows 7 GB.
		long lastTransferProgress = 0;
		String dstvServerName = "";
		if (dstVserver != null) {
			dstvServerName = dstVserver.getName();
		}
		// Wait before the first status query.
		try {
			Thread.sleep(30 * 1000);
		} catch (InterruptedException e) {
			e.printStackTrace();
		}
		long currentTransferSize = 0;
		long currentTransferDuration = 0;
		while (true) {
			ReplicationInfo replica = provider.getReplica();
			if (replica.getTransferSize() != null) 
				currentTransferSize = replica.getTransferSize();
			if (replica.getTransferDuration() != null)
				currentTransferDuration = replica.getTransferDuration();
			printReplicationStatus(transferSize + currentTransferSize, transferDuration + currentTransferDuration);
			if (replica.getTransferError() != null) {
                String msg = messageSource.getMessage(XSBEnv.getLogLocale(), 
                                         LogMessages.REPLICATION_TRANSFER_ERROR, 
                           new Object[]{srcNodeInfo.getName(),
                            		    srcVolume.getName(), dstNodeInfo.getName(), dstvServerName, 
                            		    dstVolume.getName(), replica.getTransferError(), 
                            		    srcVolume.getVserver() == null ? "" : srcVolume.getVserver()});
                throw new ReplicationTransferError(msg);
			}
			// The status is checked too because the transfer type is not always populated,
			// e.g. during a mirror split.
			if (replica.getTransferType() == null || replica.getStatus().equalsIgnoreCase("Idle")) {
                LogUtil.jobLog(logger, messageSource.getMessage(XSBEnv.getLogLocale(), 
                		                              LogMessages.REPLICATION_ENDED,
                		new Object[]{srcNodeInfo.getName(), srcVolume.getName(), dstNodeInfo.getName(), dstvServerName,
                				dstVolume.getName(), srcVolume.getVserver() == null ? "" : srcVolume.getVserver()}));
				break;
			}
			if (JobAndTaskContextUtils.isJobCancelRequested(taskContext)) {
		           LogUtil.jobLog(logger, messageSource.getMessage(XSBEnv.getLogLocale(), 
                                            LogMessages.ABORTING_DATA_TRANSFER));
		           provider.abortTransfer(false, false);
		           LogUtil.jobLog(logger, messageSource.getMessage(XSBEnv.getLogLocale(), 
                                          LogMessages.ABORTED_DATA_TRANSFER));
		           break;
			}
			if (lastTransferProgress < replica.getTransferProgress()) {
				lastTransferProgress = replica.getTransferProgress();
			}
			try {
				//we check if we need to abort the operation.
				if (jobHelper.getTargetQuotaSize(subPolicyName) > 0) {
					ensureQuotaSize();
				}
				checkErrorConditionForTargetSpace();
			}
			catch (Exception e) {
				logger.error("Space check: " + e.getMessage());
				// Abort the ongoing transfer
				LogUtil.jobLog(logger, messageSource.getMessage(XSBEnv.getLogLocale(), 
                                                 LogMessages.ABORTING_DATA_TRANSFER));
				provider.abortTransfer(false, false);		
				LogUtil.jobLog(logger, messageSource.getMessage(XSBEnv.getLogLocale(), 
                                                 LogMessages.ABORTED_DATA_TRANSFER));
				throw e;
			}
			try {
				Thread.sleep(30 * 1000);
			} catch (InterruptedException e) {
				e.printStackTrace();
			}
		}
		// Update space consumptions
		transferSize = transferSize + currentTransferSize;
		transferDuration = transferDuration + currentTransferDuration;
		return;
	}
	/**
	 * Deletes only a volume this task auto-provisioned, removes its catalog record and marks it
	 * deleted so restrict and online calls skip it; errors are printed and ignored. The flag is
	 * cleared in any case, so a volume is destroyed at most once.
	 */
	private void destroyVolume() {
		// delete the auto-provisioned volume
		if (autoProvisioned) {
			NetappProvCtx req;
			try {
				if (dstVserverSession != null)
					req = new NetappProvCtx(dstVserverSession);
				else 
					req = new NetappProvCtx(dstSession);
				netappProv.destroyVolume(req, dstVolume.getName(), true, false);
				dstVolumeDeleted = true;
				removeObjectWithPk(new NetappVolume(), dstVolume.getPrimaryKey());
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
		autoProvisioned = false;
	}
	//Prints replication information in the Job log.
	void printReplicationInfo(NetappSnapshot srcSnapshot) {
		// A null snapshot removes the current-snapshot entry; afterExecution uses that to clear
		// it.
		String key = messageSource.getMessage(XSBEnv.getLogLocale(),
				LogMessages.CURRENT_REPLICATING_SNAPSHOT);
		if (srcSnapshot == null) 
			taskStatusUpdate.removeEntry(key);
		else 
			taskStatusUpdate.setStatus(key, srcSnapshot.getName());
		taskStatusUpdate.sendStatusUpdate();
	}

	
	// Initiates the chunk replication.
	private void replicateData(NetappSnapshot srcSnapshot) throws Exception {
		// Printing the Replication Snapshot which is active now.
		printReplicationInfo(srcSnapshot);
		// Logs the transfer, re-checks quota and free space, then initializes an uninitialized
		// relationship, updates an existing one, or creates a new one.
		String dstvServerName = "";
		if (dstVserver != null)
			dstvServerName = dstVserver.getName();
		if (srcSnapshot == null || subPolicyType.equals("MIRROR")) {
		  LogUtil.jobLog(logger, messageSource.getMessage(XSBEnv.getLogLocale(),
                                                          LogMessages.REPLICATING_DATA,
                new Object[] { srcNodeInfo.getName(),
		                       srcVolume.getName(), dstNodeInfo.getName(), dstvServerName, dstVolume.getName(), 
		                       srcVolume.getVserver() == null ? "" : srcVolume.getVserver(), subPolicyType }));
		}
		else {
		LogUtil.jobLog(logger, messageSource.getMessage(XSBEnv.getLogLocale(),
                                                        LogMessages.REPLICATING_SNAPSHOT,
                                                        new Object[]{srcNodeInfo.getName(),
		                       srcVolume.getName(), dstNodeInfo.getName(), 
		                       dstvServerName, dstVolume.getName(),
		                       srcVolume.getVserver() == null ? "" : srcVolume.getVserver(), 
		                       subPolicyType, srcSnapshot.getName()}));
		}
		// Check for quota adjustment before
		// replication starts 
		ensureQuotaSize();
		// Check the free space on the target.
		checkSpaceAvailabilityForTargetSpace();
		ReplicationInfo replica = null;
		try {
         replica = provider.getReplica();
		}
		catch (NetappSnapmirrorNotFoundException e) {
		}
		catch (NetappSnapvaultNotFoundException e) {
		}
		if (replica != null && replica.getState() != null) {
			// The replica exists; initialize it again if it is uninitialized
			if (replica.getState().equalsIgnoreCase("uninitialized")) {
				// needs to be restricted first.
				restrictVolume();
				provider.initializeReplica();
			}
			else {
				updateReplica();
			}
		}
		else {
			// Creation restricts a 7-mode target, enables SnapMirror on both 7-mode nodes, and
			// checks aggregate space for used size plus 10 percent. A relationship that already
			// exists is updated instead; any other error destroys an auto-provisioned volume and
			// rethrows.
			try {
			   String msg = messageSource.getMessage(XSBEnv.getLogLocale(), 
				LogMessages.CREATING_REPLICA);
			   printTaskCurrentAction(msg);
			   restrictVolume();
			   enableSnapMirror();
			   checkAllocatedSpaceOnTarget();		   
			   provider.createReplica();
			} catch (NetappRelationExistsException e) {
			   String msg = messageSource.getMessage(XSBEnv.getLogLocale(), 
				LogMessages.UPDATING_REPLICA);
			   printTaskCurrentAction(msg);
			   updateReplica();
			}
            catch (Exception e) {
            	destroyVolume();
            	throw e;
            }			
			// Once the relationship exists the target is no longer an unused leftover, so
			// afterExecution keeps it; the new relationship is cataloged right away.
			autoProvisioned = false;
			// Catalog the replication info
			catalogDstReplicatInfo();
		}
	}
	/*
	 * Checks if the available space left on the target for space is within the threshold specified
	 * in the configuration file. This is just informational, it will not abort the job.
	 */
	private void checkWarnConditionForTargetSpace() {
		// Free percentage is 100 minus the aggregate's used percentage; for example 85 used gives
		// 15 free, which triggers the warning when the threshold is 20.
		int warnPercentage =
				jobHelper.getTargetFreeSpaceWarnPercentageOption(subPolicyName);
		if (warnPercentage == 0) {
			warnPercentage = targetFreeSpaceWarnPercentage;
		}
		int percentageFree = 100 - dstAggr.getSizePercentageUsed().intValue();
		String volName = srcVolume.getName();
		if (dstSession.isCluster()) {
			volName = volName + "@" + srcVolume.getVserver();
		}
		if (warnPercentage > percentageFree) {
			logger.warn(messageSource.getMessage(XSBEnv.getLogLocale(), 
					LogMessages.VOL_WARN_SPACE_AVAIL,
					  new Object[]{dstNodeInfo.getName(), volName, percentageFree, warnPercentage}));
		}
	}
	/*
	 * Checks if the available space left on the target for space is within the threshold specified
	 * in the configuration file. If this configuration is set, Job will fail if not respected.
	 */
	private void checkErrorConditionForTargetSpace() {
		// Same computation clamped at 0; for example 97 used gives 3 free, and a threshold of 5
		// fails the volume with VolumeFreeSpaceError. The failure key is the source name, with
		// @vserver on cluster sessions.
		int errorPercentage = jobHelper.getTargetErrorSpaceWarnPercentageOption(subPolicyName);
		if (errorPercentage == 0) {
			errorPercentage = targetFreeSpaceErrorPercentage;	
		}
		int percentageFree = 100 - dstAggr.getSizePercentageUsed().intValue();
		if (percentageFree < 0) percentageFree = 0;
		String volName = srcVolume.getName();
		if (dstSession.isCluster()) {
			volName = volName + '@' + srcVolume.getVserver();
		}
		if (errorPercentage > percentageFree) {
			String msg = messageSource.getMessage(XSBEnv.getLogLocale(), 
					LogMessages.AGGR_ERR_SPACEPER_AVAIL,
					  new Object[]{dstNodeInfo.getName(), dstAggr.getName(), percentageFree, errorPercentage});
    		failedVolumes.put(volName, msg);			
    		throw new VolumeFreeSpaceError(msg);			
		}
	}
	
	private void checkAllocatedSpaceOnTarget() {
		// Required space is used size plus 10 percent with integer division; for example 50 GB
		// used needs 55 GB available in the aggregate.
		long requiredSpace =  srcVolume.getSizeUsed() + (srcVolume.getSizeUsed() * 10/100);
		String volName = srcVolume.getName();
		if (dstSession.isCluster()) {
			volName = volName + '@' + srcVolume.getVserver();
		}
		if (dstAggr.getSizeAvailable() < requiredSpace) {
			String msg = messageSource.getMessage(XSBEnv.getLogLocale(), 
					LogMessages.AGGR_ERR_NO_ALLOC_SPACE,
					  new Object[]{dstAggr.getName(), volName, dstNodeInfo.getName(), 
						ProtectionServiceProviderUtils.formatBytes(dstAggr.getSizeAvailable().doubleValue()), 
						ProtectionServiceProviderUtils.formatBytes(requiredSpace)});
    		failedVolumes.put(volName, msg);						
    		throw new AggregateFreeSpaceError(msg);
		}
	}
	/*
	 * Checks the free space on the target aggregate.
	 * Error is if the % of free space is less than what is set in the configuration
	 * Warn is if free space is less than what is set in the configuration
	 */
	private void checkSpaceAvailabilityForTargetSpace() {
		// The error check runs first, so a failing aggregate throws before any warning is logged.
		checkErrorConditionForTargetSpace();
		checkWarnConditionForTargetSpace();
    }
	
	private void updateReplica() {
		// A 7-mode target has to be online before an update; onlineVolume does nothing for cluster
		// targets.
		onlineVolume();
		provider.updateReplica();
	}
	
	private String getStatus() {
		// Later checks overwrite earlier ones, giving precedence FAILED over PARTIAL over STOPPED
		// over COMPLETED.
		String replicationStatus = XSBStatus.COMPLETED.name();
		if (JobAndTaskContextUtils.isJobCancelRequested(taskContext)) {
			replicationStatus = XSBStatus.STOPPED.name();		
		}
		if (partiallySuccessfulVolumes.size() > 0) {
			replicationStatus = XSBStatus.PARTIAL.name();		
		}
		if (failedVolumes.size() > 0) {
			replicationStatus = XSBStatus.FAILED.name();
		}
	    return replicationStatus;
	}	
	
	public List<JobTaskParameters> consume(Object item) {
	    // Produces child tasks only after a successful volume: vault waits until every snapshot
	    // was handed out, mirror after its single item. Each child gets a cascade task type, a
	    // unique resource id and this destination volume as its replication source.
	    if (JobAndTaskContextUtils.isJobCancelRequested(taskContext)) {
  		    return Collections.emptyList();
	    }
		List<JobTaskParameters> jobParams = new ArrayList<JobTaskParameters>();
		// No sub policy to run
		if (childrenPolicies.size() == 0) {
			return jobParams;  
		}
		// For vault, child tasks are only created after the last snapshot was processed.
		if (subPolicyType.equals("VAULT") &&
				snapshotsToBeReplicatedIndex != snapshotsToBeReplicated.length) {
			return jobParams;  
		}
		if (item != null && failedVolumes.size() == 0) {
			// srcPath is volume@host:vserver for clustered targets or volume@host otherwise, for
			// example v1@h1:vs1.
			String srcPath  = dstVolume.getName() + '@';
			if (dstVolume.getVserver() != null) {
				srcPath = srcPath + dstVolume.getHost() + ":" + dstVolume.getVserver();
			}
			else {
				srcPath = srcPath + dstVolume.getHost();
			}
			// Catalog the task info before the child tasks run.
			catalogTaskInfo(getStatus());
		    for (Map.Entry<String, String> cP : childrenPolicies.entrySet()) {
		    	// Children not marked to run after this parent are skipped.
		    	if (!jobHelper.isRunAfterParent(cP.getKey())) continue;
				JobTaskParameters jp = new JobTaskParameters();
				jp.setJobsessionId(taskContext.getSessionId());
				jp.setTaskType("CASCADE " + cP.getValue() + "(" + srcPath + ")");
				jp.setTaskName("basicOneStepJob");
				jp.setResourceId(taskContext.getSessionId() + "_"  + srcPath + '_' + index++);
				jp.setWeight(1);
				jp.setTaskExecutorType("NETAPP_PROTECTION_REPLICATION_TASK");
				jp.setParameter("REPLICATION_SOURCE_VOLUME_PK", dstVolume.getPrimaryKey());
				jp.setParameter("subpolicyType", cP.getValue());
				jp.setParameter("subpolicyName", cP.getKey());
				String subPolicyID = jobHelper.getSubPoilicyId(cP.getKey());
				jp.setParameter("subPolicyId", subPolicyID);
				jp.setParameter("storageworkflowname", swfName);
				jobParams.add(jp);
			}
		}
		return jobParams;
	}
	
	/* (non-Javadoc)
	 * @see com.melrotra.dp.xsb.job.executor.ChunkExecutor#afterExecution(com.melrotra.dp.xsb.commons.policy.XSBStatus)
	 */
	@Override
	public void afterExecution(XSBStatus status) {
		// An auto-provisioned volume still flagged here was not used by a replication;
		// it is deleted to avoid stranded volumes.
		if (autoProvisioned) {
			destroyVolume();
		}
		// Reset current status
		printReplicationInfo(null);
        // Reset processing
		printTaskCurrentAction(null);
		//This is the last task, the job will not be processing any child task
		if (childrenPolicies.size() == 0 && failedVolumes.size() == 0) {
			catalogTaskInfo(getStatus());
		}	
		// Sessions are destroyed here; destroyNetappSession ignores null, so the node sessions
		// need no guard.
		destroyNetappSession(srcSession);
		destroyNetappSession(dstSession);
		if (srcVserverSession != null)
			destroyNetappSession(srcVserverSession);
		if (dstVserverSession != null)
			destroyNetappSession(dstVserverSession);
		// The final status is recomputed from counts and replaces the status passed in: no list
		// means setup failed, all replicated is COMPLETED, none is FAILED, and some is PARTIAL.
		// Mirror adds its whole list at once, so it ends as COMPLETED or FAILED.
		if (snapshotsToBeReplicated == null) {
			sti.setExecutionResult(XSBStatus.FAILED);
			status = XSBStatus.FAILED;
		}
		else if (replicatedSnapshots.size() == snapshotsToBeReplicated.length) {
		    sti.setExecutionResult(XSBStatus.COMPLETED);
		    status = XSBStatus.COMPLETED;
		}
		else if (replicatedSnapshots.size() == 0) {
		    sti.setExecutionResult(XSBStatus.FAILED);
		    status = XSBStatus.FAILED;
		}
		else {
		    sti.setExecutionResult(XSBStatus.PARTIAL);
		    status = XSBStatus.PARTIAL;
		}
		SummaryTaskInfo.AdditionalInfo info = new SummaryTaskInfo.AdditionalInfo();
		info.setFailedObjects(failedVolumes);
		info.setPartiallySuccessfulObjects(partiallySuccessfulVolumes);
		info.setType("Volumes");
		List<SummaryTaskInfo.AdditionalInfo> infoList = new ArrayList<SummaryTaskInfo.AdditionalInfo>();
		infoList.add(info);
		sti.setTransferDuration(transferDuration);
		sti.setTransferSize(transferSize);
		sti.setAdditionalInfo(infoList);
		JobAndTaskContextUtils.addSummaryTaskInfo(taskContext, sti);
		long transferRate = 0;
		// Rate in bytes per second with integer division; a zero duration leaves it at 0.
		if (transferDuration > 0) {
			// Compute transfer rate : bytes per second.
			transferRate = transferSize/transferDuration;
		}
		// Compute time completion in seconds and display/
		String timeCompletion = TimeConversionUtil.convertTime(sti.getElapsedTime());
		String volDesc = (srcVolume == null) ? sti.getNodeName() :
			sti.getNodeName() + (srcVolume.getVserver() == null ? "" : "/" + srcVolume.getVserver()) + ":" + srcVolume.getName();
	    LogUtil.jobLog(logger, 
	    	messageSource.getMessage(XSBEnv.getLogLocale(),
			LogMessages.END_REPLICATION_TASK, new Object[]{ taskContext.getTaskId(), 
			 volDesc, 
			 timeCompletion, sti.getExecutionResult().toString(), ProtectionServiceProviderUtils.formatBytes(transferRate)}));
		// Failure messages are joined with | into the last error message, which stays null when
		// there are none.
		StringBuilder errMsg = new StringBuilder();
		for (Map.Entry<String, String> entity : failedVolumes.entrySet()) {
			if (errMsg.length() > 0)
				errMsg.append("|");
			errMsg.append(entity.getValue());
		}
		String lastErrorMessage = null;
		if (errMsg.length() > 0) { 
			lastErrorMessage = errMsg.toString();
		}
		// Stop the task in the catalog with the final status and the collected errors (null if none).
		LifeCyclePolicyHelper policyHelper =  policyHelperFactory.getLifeCyclePolicyHelper(null, null);
		// stopTask needs srcVolume for its key, so it is skipped when the source volume was never
		// resolved.
		if (srcVolume != null)
			policyHelper.stopTask(taskContext, status, 
							lastErrorMessage, getProtectionTaskInfoPrimaryKey());
	}	
	
}
