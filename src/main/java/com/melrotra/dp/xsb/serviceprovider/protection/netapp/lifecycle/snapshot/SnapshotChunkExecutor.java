/*
 * Runs one snapshot task for a single NetApp source node, or for one vserver on a clustered node,
 * as a chunk executor: the framework calls beforeExecution, then next, process and consume in turn
 * for each volume, then afterExecution. The first next call resolves the source node, vserver,
 * session and eligible volumes, then hands out one volume per call; once none remain it catalogs
 * the node, vserver and failed volumes. process takes a snapshot, applies retention and may
 * disable system snapshots, recording failures and partial successes in shared maps. consume
 * catalogs the volume and snapshot and emits replication tasks for child policies that run after
 * this one. afterExecution publishes deferred snapshot deletions, closes the session and works out
 * the final status and summary.
 */
package com.melrotra.dp.xsb.serviceprovider.protection.netapp.lifecycle.snapshot;

import com.fasterxml.jackson.core.JsonProcessingException;
import com.fasterxml.jackson.databind.ObjectMapper;
import com.melrotra.dp.xsb.association.Association;
import com.melrotra.dp.xsb.commons.LogUtil;
import com.melrotra.dp.xsb.commons.SessionIdentifier;
import com.melrotra.dp.xsb.commons.XSBException;
import com.melrotra.dp.xsb.commons.context.EnumMessageSource;
import com.melrotra.dp.xsb.commons.env.XSBEnv;
import com.melrotra.dp.xsb.commons.policy.XSBStatus;
import com.melrotra.dp.xsb.commons.utility.GuidGenerator;
import com.melrotra.dp.xsb.commons.utility.TimeConversionUtil;
import com.melrotra.dp.xsb.job.JobTaskParameters;
import com.melrotra.dp.xsb.job.TaskContext;
import com.melrotra.dp.xsb.job.executor.ChunkExecutor;
import com.melrotra.dp.xsb.netappprovider.NetappProvider;
import com.melrotra.dp.xsb.netappprovider.NetappSession;
import com.melrotra.dp.xsb.netappprovider.type.CondenseReq;
import com.melrotra.dp.xsb.netappprovider.type.NetappCifsShare;
import com.melrotra.dp.xsb.netappprovider.type.NetappNfsExport;
import com.melrotra.dp.xsb.netappprovider.type.NetappNodeInfo;
import com.melrotra.dp.xsb.netappprovider.type.NetappProvCtx;
import com.melrotra.dp.xsb.netappprovider.type.NetappSessionReq;
import com.melrotra.dp.xsb.netappprovider.type.NetappSnapshot;
import com.melrotra.dp.xsb.netappprovider.type.NetappVolume;
import com.melrotra.dp.xsb.netappprovider.type.NetappVserver;
import com.melrotra.dp.xsb.persistence.dto.DTOProviderBase;
import com.melrotra.dp.xsb.persistence.dto.ProtectionInfo;
import com.melrotra.dp.xsb.persistence.dto.SubPolicyStatus;
import com.melrotra.dp.xsb.serviceprovider.commons.NetAppProviderNode;
import com.melrotra.dp.xsb.serviceprovider.commons.SummaryTaskInfo;
import com.melrotra.dp.xsb.serviceprovider.commons.TaskStatusUpdater;
import com.melrotra.dp.xsb.serviceprovider.commons.exception.InvalidPolicyDefinitionException;
import com.melrotra.dp.xsb.serviceprovider.commons.policy.CatalogCondense;
import com.melrotra.dp.xsb.serviceprovider.commons.policy.JobAndTaskContextUtils;
import com.melrotra.dp.xsb.serviceprovider.commons.policy.LifeCyclePolicyHelper;
import com.melrotra.dp.xsb.serviceprovider.commons.policy.NetappVolumeHelper;
import com.melrotra.dp.xsb.serviceprovider.commons.policy.ProtectionCatalogProviderContext;
import com.melrotra.dp.xsb.serviceprovider.commons.policy.ProtectionJobHelper;
import com.melrotra.dp.xsb.serviceprovider.commons.policy.ProtectionSourceSpecResolver;
import com.melrotra.dp.xsb.serviceprovider.commons.policy.factory.LifeCyclePolicyHelperFactory;
import com.melrotra.dp.xsb.serviceprovider.commons.policy.factory.NetappVolumeHelperFactory;
import com.melrotra.dp.xsb.serviceprovider.commons.policy.factory.ProtectionSourceSpecResolutionFactory;
import com.melrotra.dp.xsb.serviceprovider.commons.type.ProtectionTaskInfo;
import com.melrotra.dp.xsb.serviceprovider.helper.vmware.type.RecoveryPoint;
import com.melrotra.dp.xsb.serviceprovider.protection.common.SnapshotTaskProgressCollector;
import com.melrotra.dp.xsb.serviceprovider.protection.netapp.messages.LogMessages;
import com.melrotra.dp.xsb.serviceprovider.protection.netapp.util.NetappProtectionUtils;

import java.io.File;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.TreeMap;
import java.util.TreeSet;
import java.util.concurrent.ConcurrentHashMap;

import org.apache.commons.lang.StringUtils;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.context.annotation.Scope;
import org.springframework.stereotype.Component;

/**
 * Prototype scope makes the Spring container return a new instance on each lookup, so the per-task
 * state held in the instance fields below is not shared between tasks.
 */
@Component("netappProtectionSnapshotChunkExecutor")
@Scope("prototype")

public class SnapshotChunkExecutor implements ChunkExecutor {

	private final static Logger logger = LoggerFactory.getLogger(SnapshotChunkExecutor.class.getSimpleName());
	/**
	 * Compared with NetappVolume.getState() in getUnsupportedVolumes to exclude offline and
	 * restricted volumes.
	 */
	private final static String VOL_OFFLINE = "offline";
	private final static String VOL_RESTRICTED = "restricted";
	private TaskContext taskContext;
	/**
	 * Stays false until the first next call finishes setup; if source selection fails there it is
	 * not set.
	 */
	private boolean processed = false;
	@Autowired
	private EnumMessageSource messageSource;
	private NetappSession session;
	@Autowired
	private NetappProvider netappProv;
	@Autowired
	private ProtectionSourceSpecResolutionFactory sourceResolutionFactory;
	/**
	 * Appended to each child task resource id in consume and incremented per child task, so ids
	 * stay distinct across volumes and child policies of this task.
	 */
	private int index = 0;
	private ProtectionJobHelper jobHelper;
	private SummaryTaskInfo sti;
	private String nodePk;
	/**
	 * Keyed by the volume primary key as returned, unlike failedVolumesId, which is keyed by the
	 * lower-cased key; catalogFailedVolumes matches on that lower-cased form.
	 */
	private final Map<String, NetappVolume> selectedVolumes = new HashMap<>();
	private final Map<String, String> failedVolumesId = new HashMap<>();
	private final Map<String, String> partiallySuccessfulVolumesId = new HashMap<>();
	/**
	 * Keyed by volume name, or name@vserver on clustered sessions, and handed to the summary in
	 * afterExecution; a non-empty partial map turns the status into PARTIAL.
	 */
	private final Map<String, String> failedVolumeNames = new HashMap<>();
	private final Map<String, String> partiallySuccessfulVolumeNames = new HashMap<>();

	private Map<String, String> childrenPolicies = new HashMap<>();
	/**
	 * Raw iterator over selectedVolumes entries, created once in next after selection; next casts
	 * each entry back to a String/NetappVolume pair.
	 */
	private Iterator selectedVolumesItr;
	/**
	 * Filled by catalogSnapshotAndVolume; afterExecution treats an empty map as a failed task and
	 * skips cataloging task info.
	 */
	private final Map<String, NetappVolume> protectedVolumes = new HashMap<>();
	private List<NetappVolume> netappVolumes = new ArrayList<>();
	private int retentionAge;
	private int retentionInstances;
	private boolean disableSystemSnapshot;
	private boolean skipunsupportedvolumes;
	ProtectionCatalogProviderContext catalogProvider;
	private String subPolicyType;
	private String subPolicySubType;
	private String subPolicyName;
	private String subPolicyId;
	private String subPolicyLabel;
	/**
	 * Vserver name to source vserver primary key, filled in createSnapshot; cluster volumes use it
	 * as their catalog parent key.
	 */
	private final Map<String, String> vServerNamePkMap = new HashMap<>();
	private NetappNodeInfo[] nodes;
	private TaskStatusUpdater taskStatusUpdate;
	private String snapshotName;
	/**
	 * Set once in next just before the first volume is handed out, so every catalog record written
	 * by this task carries the same protection time.
	 */
	private long protectionTime = 0L;
	private String recPointprimaryKey;
	/**
	 * Cached by getMirrorLabel on first use, so the first volume that needs it fixes the label for
	 * the rest of the task.
	 */
	private String mirrorLabel;
	/**
	 * Cached by getSnapPrefixes on its first call with a non-null volume; later calls return
	 * copies of this set.
	 */
	private Set<String> snapLabels;
	/**
	 * Overwritten by every createSnapshot call and read by catalogSnapshotAndVolume, so they
	 * describe the exports and shares of the volume last snapshotted.
	 */
	private NetappCifsShare[] shares;
	private NetappNfsExport[] nfsExports;
	private NetAppProviderNode sourceNode;
	private ProtectionSourceSpecResolver sourceSpecResolver;
	private NetappVserver sourceVserver;
	private String sourceNodeStr;
	private List<Object> sourceSelection;
	@Autowired
	private NetappVolumeHelperFactory netappVolumeHelperFactory;
	@Autowired
	private LifeCyclePolicyHelperFactory policyHelperFactory;
	private String swfName;
	private SnapshotTaskProgressCollector snapshotTaskProgressCollector;
	@Autowired
	private Association association;
	
	/**
	 * Static, so one map is shared by every instance and job session in the JVM; keys start with
	 * the session id to tell sessions apart, and afterExecution puts the whole map into the job
	 * context when it is non-empty.
	 */
	private static ConcurrentHashMap<String, CondenseReq> deferrals = new ConcurrentHashMap<String, CondenseReq>();

	/**
	 * Reads each option from the job helper and also stores it as a job session property. The log
	 * line reports instance retention when it is set and age retention otherwise:
	 * retentionInstances 3 with retentionAge 7 logs "instances", 3; retentionInstances 0 with
	 * retentionAge 7 logs "age", 7. Needs jobHelper and the sub-policy fields set, which
	 * beforeExecution does first.
	 */
	void getPolicyOptions() {
		snapshotName = jobHelper.getSnapshotName(subPolicyId, subPolicyName,
				taskContext.getJobsessionContext().getPolicySnapshot().getId(), "netapp");
		taskContext.getJobsessionContext().setProperty("OPTION_SNAPSHOT_NAME", snapshotName);
		String msg;

		retentionAge = jobHelper.getRetentionAgeOption(subPolicyName);
		taskContext.getJobsessionContext().setProperty("OPTION_RETENTION_AGE", retentionAge);
		retentionInstances = jobHelper.getRetentionInstanceOption(subPolicyName);
		taskContext.getJobsessionContext().setProperty("OPTION_RETENTION_INSTANCES", retentionInstances);

		disableSystemSnapshot = jobHelper.getDisableSystemPolicyOption(subPolicyName);
		taskContext.getJobsessionContext().setProperty("OPTION_DISABLE_SYSTEM_SNAPSHOTS", disableSystemSnapshot);

		skipunsupportedvolumes = jobHelper.getSkipUnsupportedVolumeOption(subPolicyName);
		taskContext.getJobsessionContext().setProperty("OPTION_DISABLE_SKIP_UNSUPPORTED_VOLS",
				skipunsupportedvolumes);

		String retentionType = (retentionInstances > 0) ? "instances" : "age";
		int retentionCount = (retentionInstances > 0) ? retentionInstances : retentionAge;
		msg = messageSource.getMessage(XSBEnv.getLogLocale(), LogMessages.SNAPSHOT_POLICY_OPTIONS,
				new Object[] { retentionType, retentionCount, disableSystemSnapshot, snapshotName,
						skipunsupportedvolumes, jobHelper.getLabel(subPolicyName) });
		LogUtil.jobLog(logger, msg);
	}

	/**
	 * Builds the session from the credentials of sourceNode, so sourceNode must be resolved first.
	 * A null vserver gives a node-level session, which getNode uses; otherwise the session is
	 * scoped to the vserver name.
	 */
	private NetappSession createNetappSession(NetappVserver vserver) {

		NetappSessionReq sessionReq = new NetappSessionReq();

		sessionReq.setHost(sourceNode.getHostAddress());
		sessionReq.setUser(sourceNode.getUsername());
		sessionReq.setPassword(sourceNode.getPassword());
		sessionReq.setLogicalHost(sourceNode.getName());

		if (vserver != null) {
			sessionReq.setVserver(vserver.getName());
		}

		Map<String, String> opts = new HashMap<String, String>();

		// The option holds the negation of the SSL flag: an SSL connection yields "false" and a
		// plain one yields "true".
		opts.put("NO_SSL", String.valueOf(!(sourceNode.getSslConnection())));
		opts.put("PORT_NUMBER", String.valueOf(sourceNode.getPortNumber()));
		opts.put(NetappSession.Options.COMMUNICATION_TIMEOUT.name(), String.valueOf(300));
		sessionReq.setOptions(opts);

		return netappProv.CreateSession(sessionReq);

	}

	/**
	 * Clears the field after destroying, so a second call does nothing.
	 */
	private void destroyNetappSession() {
		if (session != null) {
			netappProv.DestroySession(session);
			session = null;
		}
	}

	/**
	 * A null selection from the job helper is a policy definition error; it is thrown from
	 * getNodeAndVserverInfoAndCreateSession, outside the try in next, so it leaves next uncaught.
	 */
	void getSourceSelectionSpec() {
		sourceSelection = jobHelper.getSourceSelection(subPolicyName);

		if (sourceSelection == null) {
			String message = messageSource.getMessage(XSBEnv.getLogLocale(), LogMessages.ERROR_INVALID_POLICY_DEFN)
					+ " (source is not primary)";
			throw new InvalidPolicyDefinitionException(message);
		}
	}

	/**
	 * Maps each ineligible volume's lower-cased primary key to a localized reason. The checks run
	 * in a fixed order (constituent, read-only, restricted, offline, data-protection mirror), and
	 * a volume gets only the first reason that matches; volumes matching none are left out of the
	 * map.
	 */
	Map<String, String> getUnsupportedVolumes() {

		Map<String, String> exclList = new HashMap<String, String>();
		String message;

		for (NetappVolume netappVol : netappVolumes) {

			if ((netappVol.getStateAttr() != null) && netappVol.getStateAttr().isConstituent() != null
					&& netappVol.getStateAttr().isConstituent()) {
				message = messageSource.getMessage(XSBEnv.getLogLocale(), LogMessages.ERROR_CONSTITUENT_VOL);
				exclList.put(netappVol.getPrimaryKey().toLowerCase(), message);
			} else if ((netappVol.isReadOnly() != null) && netappVol.isReadOnly()
					.booleanValue()) {
				message = messageSource.getMessage(XSBEnv.getLogLocale(), LogMessages.ERROR_READONLY_VOL);
				exclList.put(netappVol.getPrimaryKey().toLowerCase(), message);
			} else if (netappVol.getState().equals(VOL_RESTRICTED)) {
				message = messageSource.getMessage(XSBEnv.getLogLocale(), LogMessages.ERROR_RESTRICTED_VOL);
				exclList.put(netappVol.getPrimaryKey().toLowerCase(), message);
			} else if (netappVol.getState().equals(VOL_OFFLINE)) {
				message = messageSource.getMessage(XSBEnv.getLogLocale(), LogMessages.ERROR_OFFLINE_VOL);
				exclList.put(netappVol.getPrimaryKey().toLowerCase(), message);
			} else if (netappVol.getMirrorAttr() != null && netappVol.getMirrorAttr().isDataProtectionMirror()) {
				message = messageSource.getMessage(XSBEnv.getLogLocale(), LogMessages.ERROR_MIRROR_DESTINATION);
				exclList.put(netappVol.getPrimaryKey().toLowerCase(), message);
			}
		}
		return exclList;
	}

	/**
	 * Resolves the volumes of the source node and vserver and, when skipping is enabled, removes
	 * ineligible ones from netappVolumes itself, so catalogFailedVolumes later sees only the
	 * pruned list. The survivors fill selectedVolumes, the status panel is updated, and an empty
	 * result throws, which next catches and records as a failure.
	 */
	void getSourceSelection() {
		netappVolumes = sourceSpecResolver.getNetappVolumes(sourceNode, sourceVserver);

		if (skipunsupportedvolumes) {
			Map<String, String> unSupportedList = getUnsupportedVolumes();

			StringBuilder msg = new StringBuilder();
			// Removal goes through the iterator so the list can be changed while it is walked. The
			// log text lists each skipped volume with a trailing comma, e.g. "v1 (reason ),v2
			// (reason ),".
			Iterator<NetappVolume> volItr = netappVolumes.iterator();
			while (volItr.hasNext()) {
				NetappVolume vol = volItr.next();
				if (unSupportedList.containsKey(vol.getPrimaryKey().toLowerCase())) {
					msg.append(vol.getName()
							+ " (" + unSupportedList.get(vol.getPrimaryKey().toLowerCase()) + " ),");
					volItr.remove();
				}
			}
			if (msg.length() > 0) {
				String message = messageSource.getMessage(XSBEnv.getLogLocale(),
						LogMessages.SKIP_UNSUPPORTED_SNAPSHOT_VOLUMES, new Object[] { sourceNodeStr, msg });
				LogUtil.jobLog(logger, message);
			}
		}

		List<String> selectedVols = new ArrayList<>();
		for (NetappVolume vol : netappVolumes) {
			selectedVolumes.put(vol.getPrimaryKey(), vol);
			selectedVols.add(vol.getName());
		}
		String msg = messageSource.getMessage(XSBEnv.getLogLocale(), LogMessages.SNAPSHOT_VOLUME_SELECTION,
				new Object[] { sourceNodeStr, StringUtils.join(selectedVols.iterator(), ",") });
		logger.info(msg);

		// Runs before the empty check, so the status panel shows a count of zero even when the
		// task then fails.
		printTaskSelectedVolumes();

		if (selectedVolumes.size() < 1) {
			String message = messageSource.getMessage(XSBEnv.getLogLocale(), LogMessages.ERROR_INVALID_POLICY_DEFN)
					+ " (no eligible volumes found, check your selection and options(unsupported))";
			logger.error(message);
			throw new InvalidPolicyDefinitionException(message);
		}
	}

	/**
	 * Takes a snapshot of one volume under the policy snapshot name, then looks up the volume's
	 * NFS exports and CIFS shares for cataloging. On clustered sessions flex volumes also get the
	 * mirror label, and the lookups use the junction path; otherwise they use the separator plus
	 * the volume name. A failed lookup is only logged, and the snapshot is still returned.
	 */
	private NetappSnapshot createSnapshot(NetappVolume volume) {

		String msg = messageSource.getMessage(XSBEnv.getLogLocale(), LogMessages.CATALOG_BY_CREATING_SNAPSHOT,
				new Object[] { snapshotName, volume.getName(), sourceNode.getName() });
		LogUtil.jobLog(logger, msg);

		printTaskCurrentAction(msg);

		NetappProvCtx req = new NetappProvCtx(session);
		req.setVolume(volume.getName());
		req.setSnapShotName(snapshotName);

		boolean isClusterFlag = session.isCluster();

		if (isClusterFlag && volume.getVolumeType().equals("flex")) {
			req.setMirrorLabel(getMirrorLabel(volume));
		}

		NetappSnapshot snapshot = null;
		String vServerName = volume.getVserver();

		// Every volume with a vserver name maps that name to the single source vserver of this
		// task; catalogSnapshotAndVolume and catalogFailedVolumes read the map back.
		if (vServerName != null) {
			vServerNamePkMap.put(vServerName, sourceVserver.getPrimaryKey());
		}
		snapshot = netappProv.createSnapshot(req);

		// fetch NFS exports and CIFS shares of the volume for cataloging
		String vServerId = volume.getVserverUuid();
		String junctionPath = volume.getJunctionPath();
		String path = File.separator + volume.getName();

		try {
			if (isClusterFlag) {
				nfsExports = netappProv.getNfsExportsForPath(req, junctionPath, vServerId);
				shares = netappProv.getCifsSharesForPath(req, vServerName, junctionPath);
			} else {
				nfsExports = netappProv.getNfsExportsForPath(req, path, vServerId);
				shares = netappProv.getCifsSharesForPath(req, vServerName, path);
			}
		} catch (Exception e) {
			logger.error(messageSource.getMessage(XSBEnv.getLogLocale(), LogMessages.ERROR_GET_NFS_EXPORTS_CIFS_SHARES,
					new Object[] { volume.getName(), e.getLocalizedMessage() }));
		}

		return snapshot;
	}

	/**
	 * Asks the volume helper for snapshots that match the label or prefixes but are no longer on
	 * storage, and condenses each of them out of the catalog.
	 */
	private void condenseCatalog(NetappVolume volume, String mirrorLabel, List<String> snapPrefixes) {
		NetappVolumeHelper volHelper = netappVolumeHelperFactory.getVolumeHelper(sourceNode, volume);
		List<NetappSnapshot> netappSnapshots = volHelper.getSnapshotsNotInStorage(mirrorLabel, snapPrefixes, false, false);

		CatalogCondense catCondense = new CatalogCondense();
		logger.info("Number of snapshots for condensing:" + netappSnapshots.size());
		for (NetappSnapshot netappSnapshot : netappSnapshots) {
			catCondense.condenseSnapshot(netappSnapshot, catalogProvider, true, false);
		}
	}

	/**
	 * Looks up the label the catalog holds for this job and sub-policy; when there is none, as on
	 * the first run, it falls back to the label defined in the policy. The result is cached in the
	 * field and reused for every later volume.
	 */
	private String getMirrorLabel(NetappVolume volume) {
		if (mirrorLabel == null) {
			// get the catalogged mirror label
			NetappVolumeHelper volHelper = netappVolumeHelperFactory.getVolumeHelper(sourceNode, volume);
			mirrorLabel = volHelper.getCatalogedMirrorLabel(taskContext.getJobsessionContext().getJobId(),
					subPolicyName);
			// if its not in catalog (first time) then use the one defined in the job policy
			if (mirrorLabel == null) {
				mirrorLabel = jobHelper.getLabelOption(subPolicyId, subPolicyName,
						taskContext.getJobsessionContext().getPolicySnapshot().getId());
			}
		}

		return mirrorLabel;
	}

	/**
	 * On the first call with a volume, loads the cataloged snapshot labels and adds the policy's
	 * current prefix; because it is a set, a prefix already cataloged is not repeated. It returns
	 * a fresh list each time. When no volume call has happened yet, a null volume, as from
	 * catalogTaskInfo, gets null.
	 */
	private List<String> getSnapPrefixes(NetappVolume volume) {

		if (snapLabels == null && volume != null) {
			NetappVolumeHelper volHelper = netappVolumeHelperFactory.getVolumeHelper(sourceNode, volume);
			snapLabels = volHelper.getCatalogedSnapLabels(taskContext.getJobsessionContext().getJobId(),
					subPolicyName);
			snapLabels.add(jobHelper.getSnapshotPrefix(subPolicyId, subPolicyName,
					taskContext.getJobsessionContext().getPolicySnapshot().getId()));
		}

		if (snapLabels != null) {
			return (new ArrayList<String>(snapLabels));
		} else {
			return null;
		}
	}

	/**
	 * Applies snapshot retention to one volume and does nothing when neither age nor instance
	 * retention is set. Non-clustered sessions select snapshots by prefix and clustered ones by
	 * mirror label. When a MIRROR or VAULT child runs after this policy, the request also carries
	 * the source vserver, node, provider and context.
	 */
	private void condense(NetappVolume volume) {

		if (retentionAge == 0 && retentionInstances == 0) {
			return;
		}

		String mirrorLabel = getMirrorLabel(volume);

		List<String> snapPrefixes = getSnapPrefixes(volume);

		NetappProvCtx ctx = new NetappProvCtx(session);
		ctx.setVolume(volume.getName());
		ctx.setVserver(volume.getVserver());

		CondenseReq cReq = new CondenseReq();

		if (replicationPending()) {
			cReq.setReplicationPending(true);
			cReq.setSrcVserverName(sourceVserver.getName());
			cReq.setProviderNode(sourceNode);
			cReq.setProvider(netappProv);
			cReq.setCtx(ctx);
		}
		cReq.setAgeInDays(retentionAge);
		cReq.setNumInstances(retentionInstances);

		if (!session.isCluster()) {
			cReq.setSnapPrefixes(snapPrefixes);
		} else {
			cReq.setMirrorLabel(mirrorLabel);
		}

		// A provider refusal that deferSnapshotDeletion accepts is turned into a deferred deletion
		// and is not rethrown; any other XSBException is wrapped and rethrown, so process records
		// the volume as partially successful. The catalog condense below runs only on the first of
		// these two paths.
		try {
			netappProv.condense(ctx, cReq);
		} catch (XSBException e) {
			if (cReq.isReplicationPending() && deferSnapshotDeletion(e)) {

				// The first exception parameter is cast to the snapshot the provider refused to
				// delete.
				Object[] referenceSnapshots = e.getParams();

				cReq.setExplicitSnapshot((NetappSnapshot) referenceSnapshots[0]);
				NetappSnapshot deferredSnapshot = (NetappSnapshot) referenceSnapshots[0];

				// Generate unique key for this job
				String key = sourceNode.getName() + "_" 
						+ sourceVserver.getName() + "_"
						+ volume.getName() + "_"
						+ deferredSnapshot.getName();

				key = taskContext.getJobsessionContext().getSessionId() + "::" + key;

				// Locate in catalog the snapshot which is selected for deferred deletion
				findReferenceSnapshotInCatalog(volume.getName(), sourceNode.getName(), cReq);

				// Save for deferred deletion
				deferrals.put(key, cReq);
				logger.info("Detected attempted deletion of reference copy "
						+ "snapshot=" + cReq.getExplicitSnapshot().getName());
			} else {
				throw new XSBException(e.getMessage(), e);
			}
		}

		condenseCatalog(volume, mirrorLabel, snapPrefixes);
	}

	/**
	 * Replaces the explicit snapshot in the request with its catalog copy and marks the request
	 * for deferred deletion. If no cataloged snapshot has that name, only an error is logged, and
	 * condense still stores the request without the deferred flag.
	 */
	private void findReferenceSnapshotInCatalog(String volName, String hostName, CondenseReq cReq) {
		String snapshotName = cReq.getExplicitSnapshot().getName();
		List<NetappSnapshot> snapshots = catalogProvider.getSnapshots(volName, hostName, cReq.getSrcVserverName());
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
	 * Deferral applies only when exactly one instance is retained and the lower-cased error
	 * message contains both the reference-copy phrase and the numeric code text.
	 */
	private boolean deferSnapshotDeletion(XSBException e) {
		if (retentionInstances != 1) {
			return false;
		}
		String errMsg = e.getMessage().toLowerCase();
		if (errMsg.contains("reference snapshot copy") && errMsg.contains("13012")) {
			return true;
		}
		return false;
	}

	/**
	 * True when some child policy that runs after this one is of type MIRROR or VAULT; children
	 * that do not run after the parent are ignored.
	 */
	private boolean replicationPending() {
		Map<String, String> childPolicies = jobHelper.getChildren(subPolicyName);
		for (Map.Entry<String, String> childPolicy : childPolicies.entrySet()) {
			if (!jobHelper.isRunAfterParent(childPolicy.getKey())) {
				continue;
			}

			if ((childPolicy != null) && (childPolicy.getValue().equals("MIRROR") || childPolicy.getValue().equals("VAULT"))) {
				return true;
			}
		}
		return false;
	}

	/**
	 * Turns off automatic snapshots on the volume only when the policy option asks for it.
	 */
	private void disableSystemSchedule(NetappVolume volume) {
		if (!disableSystemSnapshot) {
			return;
		}
		NetappProvCtx ctx = new NetappProvCtx(session);
		ctx.setVolume(volume.getName());
		netappProv.toggleAutomaticSnapshots(ctx, false);
	}

	/**
	 * Builds catalog protection details for a volume or, with a null volume, for the node or
	 * vserver. storageInfo is JSON mapping the node name to a sorted set of volume names, e.g.
	 * {"n1":["v1"]}, or {"n1":null} without a volume. If serialization fails, it is logged and
	 * storageInfo stays unset.
	 */
	private ProtectionInfo getProtectionInfo(String recPoint, NetappVolume volume) {

		ObjectMapper om = new ObjectMapper();
		ProtectionInfo info = new ProtectionInfo();
		Map<String, Set<String>> storageInfo = new TreeMap<String, Set<String>>();

		info.setPolicyName(taskContext.getJobsessionContext().getPolicySnapshot().getName());
		info.setSubPolicyName(subPolicyName);
		info.setSubPolicyLabel(subPolicyLabel);
		info.setSubPolicyType(subPolicyType);
		info.setSubPolicySubType(subPolicySubType);
		info.setProtectionTime(protectionTime);
		if (volume != null) {
			Set<String> volumes = new TreeSet<>();
			volumes.add(volume.getName());
			storageInfo.put(sourceNode.getName(), volumes);
		} else {
			storageInfo.put(sourceNode.getName(), null);
		}
		try {
			info.setStorageInfo(om.writeValueAsString(storageInfo));
		} catch (JsonProcessingException e) {
			logger.error("Failed to set storageInfo", e);
		}
		info.setRecoveryPoint(recPoint);
		info.setMirrorLabel(mirrorLabel);
		info.setSnapShotName(snapshotName);
		info.setSnapLabels(getSnapPrefixes(volume));

		return info;
	}

	/**
	 * Persists one recovery point for a single snapshot and keeps its key in recPointprimaryKey,
	 * which the following catalog calls attach to the volume, snapshot, node and vserver. The
	 * key's second part is the session id followed by the snapshot key as text (a long plus a
	 * String concatenates), e.g. 42 and "abc" give "42abc".
	 */
	public void catalogRecoveryPoint(NetappSnapshot snapshot) {

		RecoveryPoint rp = new RecoveryPoint();

		String policyName = taskContext.getJobsessionContext().getPolicySnapshot().getName();

		rp.setPolicyName(policyName);
		rp.setPolicyType(taskContext.getJobsessionContext().getPolicySnapshot().getType());
		rp.setPolicyId(taskContext.getJobsessionContext().getPolicySnapshot().getId());
		rp.setSubPolicyName(subPolicyName);
		rp.setSubPolicyLabel(subPolicyLabel);
		rp.setProtectionTime(protectionTime);
		rp.setName(policyName);

		rp.setPrimaryKey(GuidGenerator.generateGUID(policyName
				+ taskContext.getJobsessionContext().getPolicySnapshot().getId()
				+ taskContext.getJobsessionContext().getPolicySnapshot().getType(),
				taskContext.getSessionId().longValue() + snapshot.getPrimaryKey()));

		rp.setNetappSnapshots(new NetappSnapshot[] { snapshot });

		catalogProvider.persistProviderObjects(sourceNode.getName(), sourceNode.getId(),
				new RecoveryPoint[] { rp });

		recPointprimaryKey = rp.getPrimaryKey();
	}

	/**
	 * Measures snapshot storage with the same mirror label and prefixes used for retention; any
	 * exception is logged and a cost of 0 is returned, so cataloging continues.
	 */
	private long getStorageCost(final NetAppProviderNode node, final NetappVolume volume) {
		long storageCost = 0;
		try {
			final NetappVolumeHelper volHelper = netappVolumeHelperFactory.getVolumeHelper(node, volume);
			storageCost = volHelper.getSnapshotStorageCost(getMirrorLabel(volume), getSnapPrefixes(volume));

		} catch (Exception e) {
			String message = messageSource.getMessage(XSBEnv.getLogLocale(), LogMessages.ERROR_GET_STORAGE_COST,
					new Object[] { e.getMessage() });
			logger.warn(message);
			logger.info(message, e);
		}
		return storageCost;
	}

	/**
	 * Must start with catalogRecoveryPoint, because the protection info built next reads
	 * recPointprimaryKey. The volume and the snapshot each get their own ProtectionInfo, and only
	 * the snapshot's is marked primary. The snapshot is persisted before the volume, followed by
	 * the exports and shares fetched in the last createSnapshot call. The volume is then recorded
	 * as protected, which is what afterExecution counts.
	 */
	private void catalogSnapshotAndVolume(NetappVolume volume, NetappSnapshot snapshot) {

		catalogRecoveryPoint(snapshot);
		volume.setProtectionInfo(getProtectionInfo(recPointprimaryKey, volume));
		volume.getProtectionInfo().setSnapshotIds(new String[] { snapshot.getVersionUUID() });
		volume.setSiteId(sourceNode.getSiteId());
		volume.setProviderUniqueId(sourceNode.getUniqueId());
		volume.setRbacPathId(NetappProtectionUtils.getRBACIdForPath(association, volume, sourceNode.getId()));
		snapshot.setParentPrimaryKey(volume.getPrimaryKey());
		snapshot.setProtectionInfo(getProtectionInfo(recPointprimaryKey, volume));
		snapshot.getProtectionInfo().setPrimary(true);
		snapshot.setRecoveryPoint(recPointprimaryKey);
		snapshot.setSiteId(sourceNode.getSiteId());
		snapshot.setProviderUniqueId(sourceNode.getUniqueId());
		snapshot.setRbacPathId(NetappProtectionUtils.getRBACIdForPath(association, snapshot, sourceNode.getId()));
		volume.getProtectionInfo().setPolicySnapshotCost(getStorageCost(sourceNode, volume));

		// On non-clustered sessions the node found by getNode is the volume's parent; on clustered
		// ones it is the source vserver, looked up by the volume's vserver name.
		String volParentPk = nodePk;
		if (session.isCluster()) {
			volParentPk = vServerNamePkMap.get(volume.getVserver());
		}

		volume.setParentPrimaryKey(volParentPk);
		catalogProvider.persistProviderObjects(sourceNode.getName(), sourceNode.getId(),
				new NetappSnapshot[] { snapshot });
		catalogProvider.persistProviderObjects(sourceNode.getName(), sourceNode.getId(),
				new NetappVolume[] { volume });

		if (nfsExports != null) {
			for (NetappNfsExport export : nfsExports) {

				export.setParentPrimaryKey(volume.getPrimaryKey());
				export.setProviderUniqueId(sourceNode.getUniqueId());
				export.setRbacPathId(NetappProtectionUtils.getRBACIdForPath(association, export, sourceNode.getId()));
			}
			// The export and share arrays are cast to the common DTO base array type expected by
			// persistProviderObjects.
			catalogProvider.persistProviderObjects(sourceNode.getName(), sourceNode.getId(),
					(DTOProviderBase[]) nfsExports);
		}

		if (shares != null) {
			for (NetappCifsShare share : shares) {
				share.setParentPrimaryKey(volume.getPrimaryKey());
				share.setProviderUniqueId(sourceNode.getUniqueId());
				share.setRbacPathId(NetappProtectionUtils.getRBACIdForPath(association, share, sourceNode.getId()));
			}
			catalogProvider.persistProviderObjects(sourceNode.getName(), sourceNode.getId(),
					(DTOProviderBase[]) shares);
		}
		protectedVolumes.put(volume.getPrimaryKey(), volume);
	}

	/**
	 * Produces "jobId_subPolicy_vserverPk" for vserver tasks and "jobId_subPolicy_nodeId"
	 * otherwise; startTask, stopTask and catalogTaskInfo all use it to refer to the same task
	 * record.
	 */
	private String getProtectionTaskInfoPrimaryKey() {
		if (sourceVserver != null) {
			return taskContext.getJobsessionContext().getJobId() + "_" + subPolicyName + "_"
					+ sourceVserver.getPrimaryKey();
		}
		return taskContext.getJobsessionContext().getJobId() + "_" + subPolicyName + "_" + sourceNode.getId();
	}

	/**
	 * Writes the task-instance record for this node or vserver. The policy status of the latest
	 * instance for the job and sub-policy is carried over with the new status, and that instance
	 * is deleted when it has no primary key. Each volume protected in this run is listed with its
	 * name, vserver, protection time and snapshot name.
	 */
	private void catalogTaskInfo(String status) {

		ProtectionTaskInfo protectionTaskInfo = catalogProvider.getLatestProtectionTaskInstance(taskContext.getJobsessionContext().getJobId(),
				subPolicyName, null, null);
		SubPolicyStatus policyStatus = null;
		if (protectionTaskInfo != null) {
			policyStatus = protectionTaskInfo.getPolicyStatus();
			if (protectionTaskInfo.getPrimaryKey() == null) {
				catalogProvider.deleteProtectionTaskInstance(taskContext.getJobsessionContext().getJobId(),
						subPolicyName);
			}
			policyStatus.setCurrentStatus(status);
		}

		ProtectionTaskInfo jInfo = new ProtectionTaskInfo();
		jInfo.setPolicyId(taskContext.getJobsessionContext().getPolicySnapshot().getId());
		jInfo.setPolicyName(taskContext.getJobsessionContext().getPolicySnapshot().getName());
		jInfo.setSubPolicyName(subPolicyName);
		jInfo.setSubPolicyLabel(subPolicyLabel);
		jInfo.setSubPolicyType(subPolicyType);
		jInfo.setSubPolicySubType(subPolicySubType);
		jInfo.setProtectionTime(protectionTime);
		jInfo.setParentSubPolicyName(jobHelper.getParentSubPolicyName(jInfo.getSubPolicyName()));
		jInfo.setParentSubPolicyType(jobHelper.getSubPolicyType(jInfo.getParentSubPolicyName()));
		jInfo.setStatus(status);
		jInfo.setMirrorLabel(mirrorLabel);
		jInfo.setPolicyLabels(getSnapPrefixes(null));
		jInfo.setJobId(taskContext.getJobsessionContext().getJobId());
		jInfo.setPolicyStatus(policyStatus);

		List<ProtectionTaskInfo.VolumeInfo> pVols = new ArrayList<ProtectionTaskInfo.VolumeInfo>();
		for (Map.Entry<String, NetappVolume> entry : protectedVolumes.entrySet()) {
			ProtectionTaskInfo.VolumeInfo pVol = new ProtectionTaskInfo.VolumeInfo();
			pVol.setNode((entry.getValue()).getHost());
			pVol.setVolumeName((entry.getValue()).getName());
			pVol.setVolumePk((entry.getValue()).getPrimaryKey());
			pVol.setVserver((entry.getValue()).getVserver());
			pVol.setProtectionTime((entry.getValue()).getProtectionInfo().getProtectionTime());
			pVol.setSnapShotName((entry.getValue()).getProtectionInfo().getSnapShotName());
			pVols.add(pVol);
		}
		jInfo.setProtectedVolumes(pVols);
		jInfo.setName(jInfo.getPolicyName() + "(" + jInfo.getSubPolicyName() + ":" + sourceNode.getName() + ")");
		jInfo.setPrimaryKey(getProtectionTaskInfoPrimaryKey());

		// For a status other than completed, volumes protected in the previous instance but not in
		// this run are kept in the list.
		if (status != XSBStatus.COMPLETED.name()) {
			updateProtectedVolumeListFromPrevious(jInfo);
		}

		catalogProvider.persistProviderObjects(sourceNode.getName(), sourceNode.getId(),
				new ProtectionTaskInfo[] { jInfo });
	}

	/**
	 * Finds the latest instance scoped to the vserver primary key, or to the node id when there is
	 * no vserver, and appends its volumes whose keys are not in protectedVolumes.
	 */
	private void updateProtectedVolumeListFromPrevious(ProtectionTaskInfo jInfo) {
		ProtectionTaskInfo catJinfo;
		if (sourceVserver == null) {
			catJinfo = catalogProvider.getLatestProtectionTaskInstance(taskContext.getJobsessionContext().getJobId(), subPolicyName,
					sourceNode.getId(), null);

		} else {
			catJinfo = catalogProvider.getLatestProtectionTaskInstance(taskContext.getJobsessionContext().getJobId(), subPolicyName,
					sourceVserver.getPrimaryKey(), null);
		}

		if (catJinfo != null) {
			List<ProtectionTaskInfo.VolumeInfo> catPvols = catJinfo.getProtectedVolumes();
			for (ProtectionTaskInfo.VolumeInfo vol : catPvols) {
				if (!protectedVolumes.containsKey(vol.getVolumePk())) {
					jInfo.getProtectedVolumes().add(vol);
				}
			}
		}
	}

	/**
	 * Writes a catalog entry with the last error message for each volume whose snapshot failed,
	 * matching netappVolumes against the lower-cased keys in failedVolumesId. Parent keys follow
	 * the same node-or-vserver rule as catalogSnapshotAndVolume.
	 */
	private void catalogFailedVolumes() {
		if (failedVolumesId.size() > 0) {
			NetappVolume[] vols = new NetappVolume[failedVolumesId.size()];
			int i = 0;
			for (NetappVolume nvol : netappVolumes) {
				if (failedVolumesId.containsKey((nvol.getPrimaryKey()).toLowerCase())) {
					ProtectionInfo info = new ProtectionInfo();
					info.setPolicyName(taskContext.getJobsessionContext().getPolicySnapshot().getName());
					info.setSubPolicyName(subPolicyName);
					info.setSubPolicyLabel(subPolicyLabel);
					info.setSubPolicyType(subPolicyType);
					info.setSubPolicySubType(subPolicySubType);
					info.setLastErrorMessage(failedVolumesId.get((nvol.getPrimaryKey()).toLowerCase()));
					nvol.setProtectionInfo(info);

					String volParentPk = nodePk;
					if (session.isCluster()) {
						volParentPk = vServerNamePkMap.get(nvol.getVserver());
					}

					nvol.setParentPrimaryKey(volParentPk);
					nvol.setProviderUniqueId(sourceNode.getUniqueId());
					nvol.setRbacPathId(NetappProtectionUtils.getRBACIdForPath(association, nvol, sourceNode.getId()));
					vols[i++] = nvol;
				}
			}
			catalogProvider.persistProviderObjects(sourceNode.getName(), sourceNode.getId(),
					(DTOProviderBase[]) vols);
		}
	}

	/**
	 * Uses a separate node-level session to read system info. With one node, that node's key is
	 * used; with several, the last one whose type is "Cluster" wins. Failures are only logged, so
	 * nodes or nodePk may stay null, and the temporary session is destroyed either way.
	 */
	private void getNode() {

		NetappSession nodeSession = null;

		try {
			nodeSession = createNetappSession(null);
			NetappProvCtx req = new NetappProvCtx(nodeSession);
			req.setExtendedInfo(true);
			nodes = netappProv.getSystemInfo(req);
			if (nodes != null) {
				if (nodes.length == 1) {
					nodePk = nodes[0].getPrimaryKey();
				} else {
					for (NetappNodeInfo node : nodes) {
						if (node.getNodeType() != null && (node.getNodeType()).equalsIgnoreCase("Cluster")) {
							nodePk = node.getPrimaryKey();
						}
					}
				}
			}
		} catch (Exception e) {
			logger.error(messageSource.getMessage(XSBEnv.getLogLocale(), LogMessages.GET_NODES_FAILED,
					new Object[] { sourceNodeStr, e.getMessage() }));
		}
		if (nodeSession != null) {
			nodeSession.DestroySession();
		}
	}

	/**
	 * Persists only the node whose key equals nodePk, with protection info built from the last
	 * recovery point key.
	 */
	private void catalogNode() {

		// node info may be unavailable if the system info lookup failed
		if (nodes == null) {
			return;
		}

		for (NetappNodeInfo node : nodes) {
			if ((node.getPrimaryKey()).equals(nodePk)) {
				node.setProtectionInfo(getProtectionInfo(recPointprimaryKey, null));
				node.setSiteId(sourceNode.getSiteId());
				node.setProviderUniqueId(sourceNode.getUniqueId());
				node.setRbacPathId(NetappProtectionUtils.getRBACIdForPath(association, node, sourceNode.getId()));		
				catalogProvider.persistProviderObjects(sourceNode.getName(), sourceNode.getId(),
						new NetappNodeInfo[] { node });
			}
		}
	}

	/**
	 * Runs only when a vserver was resolved, which happens only for clustered source nodes.
	 */
	private void catalogSourceVserver() {
		if (sourceVserver != null) {
			sourceVserver.setProtectionInfo(getProtectionInfo(recPointprimaryKey, null));
			sourceVserver.setProviderUniqueId(sourceNode.getUniqueId());
			sourceVserver.setSiteId(sourceNode.getSiteId());
			sourceVserver.setRbacPathId(NetappProtectionUtils.getRBACIdForPath(association, sourceVserver, sourceNode.getId()));
			catalogProvider.persistProviderObjects(sourceNode.getName(), sourceNode.getId(),
					new NetappVserver[] { sourceVserver });
		}
	}

	/**
	 * Because beforeExecution gives the label the name's value when it is missing before calling
	 * this, the label key is the one shown on that path.
	 */
	void printTaskSnapshotStart() {

		String key;
		String value;

		if (subPolicyLabel == null) {
			key = messageSource.getMessage(XSBEnv.getLogLocale(), LogMessages.PROTECTION_SUBPOLICY_NAME);
			taskStatusUpdate.setStatus(key, subPolicyName);
		} else {
			key = messageSource.getMessage(XSBEnv.getLogLocale(), LogMessages.PROTECTION_SUBPOLICY_LABEL);
			taskStatusUpdate.setStatus(key, subPolicyLabel);
		}

		key = messageSource.getMessage(XSBEnv.getLogLocale(), LogMessages.PROTECTION_IDENTIFY_SOURCEVOLUMES);
		value = messageSource.getMessage(XSBEnv.getLogLocale(), LogMessages.PROTECTION_STATUS_PROCESSING);
		taskStatusUpdate.setStatus(key, value);

		taskStatusUpdate.sendStatusUpdate();
	}

	/**
	 * Replaces the "identifying source volumes" entry with the count of selected volumes and the
	 * snapshot name.
	 */
	void printTaskSelectedVolumes() {

		String key = messageSource.getMessage(XSBEnv.getLogLocale(), LogMessages.PROTECTION_IDENTIFY_SOURCEVOLUMES);
		taskStatusUpdate.removeEntry(key);

		key = messageSource.getMessage(XSBEnv.getLogLocale(), LogMessages.PROTECTION_SELECTED_VOLUMES);
		String[] volumes = new String[selectedVolumes.size()];
		int i = 0;
		for (Map.Entry<String, NetappVolume> entry : selectedVolumes.entrySet()) {
			if ((entry.getValue()).getVserver() == null)
				volumes[i++] = (entry.getValue()).getName();
			else {
				volumes[i++] = (entry.getValue()).getName() + "("
						+ (entry.getValue()).getVserver() + ")";
			}
		}

		int selectedVolSize = selectedVolumes != null ? selectedVolumes.size() : 0;
		taskStatusUpdate.setStatus(key, selectedVolSize);

		key = messageSource.getMessage(XSBEnv.getLogLocale(), LogMessages.PROTECTION_SNAPSHOT_NAME);
		taskStatusUpdate.setStatus(key, snapshotName);

		taskStatusUpdate.sendStatusUpdate();
	}

	/**
	 * A null message removes the processing entry, which afterExecution uses to clear the current
	 * action.
	 */
	void printTaskCurrentAction(String msg) {
		String key = messageSource.getMessage(XSBEnv.getLogLocale(), LogMessages.PROTECTION_STATUS_PROCESSING);
		if (msg != null) {
			taskStatusUpdate.setStatus(key, msg);
		} else {
			taskStatusUpdate.removeEntry(key);
		}
		taskStatusUpdate.sendStatusUpdate();
	}

	/**
	 * Reads the task parameters into fields and must run before next. The job helper and catalog
	 * provider come from the job session, and getPolicyOptions and getPolicyChildren depend on the
	 * helper already being set. sourceNodeStr gains the vserver for logging, e.g. "n1(vs1)", while
	 * the summary keeps the plain node name.
	 */
	public void beforeExecution(TaskContext context) {
		this.taskContext = context;

		taskStatusUpdate = new TaskStatusUpdater(taskContext);

		sti = new SummaryTaskInfo(this.taskContext.getTaskId(), context.getParameters().getTaskType());

		subPolicyName = (String) taskContext.getParameters().getParameter("subpolicyName");
		subPolicyId = (String) taskContext.getParameters().getParameter("subPolicyId");

		sti.setSubPolicyName(subPolicyName);
		subPolicyLabel = (String) taskContext.getParameters().getParameter("subpolicylabel");

		if (subPolicyLabel == null) {
			subPolicyLabel = subPolicyName;
		}
		swfName = (String) taskContext.getParameters().getParameter("storageworkflowname");

		sti.setSubPolicyLabel(subPolicyLabel);
		subPolicyType = (String) taskContext.getParameters().getParameter("subpolicyType");
		subPolicySubType = (String) taskContext.getParameters().getParameter("subpolicySubType");
		jobHelper = (ProtectionJobHelper) taskContext.getJobsessionContext().getProperty("JOB_HELPER");

		catalogProvider = (ProtectionCatalogProviderContext) taskContext.getJobsessionContext()
				.getProperty("catalogProvider");

		sourceNodeStr = (String) taskContext.getParameters().getParameter("SOURCE_NODENAME");
		sti.setNodeName(sourceNodeStr);
		String sourceVserverName = (String) taskContext.getParameters().getParameter("SOURCE_VSERVER_NAME");

		if (sourceVserverName != null) {
			sourceNodeStr = sourceNodeStr + "(" + sourceVserverName + ")";
		}

		// pick up snapshot progress information collector
		snapshotTaskProgressCollector = (SnapshotTaskProgressCollector) taskContext.getJobsessionContext()
				.getProperty("snapshotTaskProgressCollectionObject");

		String msg = messageSource.getMessage(XSBEnv.getLogLocale(), LogMessages.START_SNAPSHOT_TASK,
				new Object[] { taskContext.getTaskId(), sourceNodeStr });

		LogUtil.jobLog(logger, msg);

		getPolicyOptions();
		getPolicyChildren();
		printTaskSnapshotStart();
	}

	/**
	 * Resolves the source node by SOURCE_NODEID from the nodes of the selection spec, then, for a
	 * "Cluster" node, the vserver by SOURCE_VSERVER_PK. A cancel request returns before any
	 * session exists. Otherwise the task is registered under its task-info key, and the session is
	 * opened scoped to the vserver when one was found.
	 */
	private void getNodeAndVserverInfoAndCreateSession() {

		getSourceSelectionSpec();
		SessionIdentifier platSession = (SessionIdentifier)taskContext.getJobsessionContext().getProperty("userSessionId");
		sourceSpecResolver = sourceResolutionFactory.getLifeCyclePolicyHelper(sourceSelection,
				platSession.getID(), taskContext.getJobsessionContext().getRunAsUserContext());

		String msg = messageSource.getMessage(XSBEnv.getLogLocale(), LogMessages.GET_SOURCE_NODE_INFO);

		printTaskCurrentAction(msg);
		List<NetAppProviderNode> netappNodes = sourceSpecResolver.getNetappNodes();
		for (NetAppProviderNode node : netappNodes) {
			if (node.getId().equals(this.taskContext.getParameters().getParameter("SOURCE_NODEID"))) {
				sourceNode = node;
				break;
			}
		}

		if (JobAndTaskContextUtils.isJobCancelRequested(taskContext)) {
			return;
		}

		if (sourceNode != null && sourceNode.getType().equalsIgnoreCase("Cluster")) {
			msg = messageSource.getMessage(XSBEnv.getLogLocale(), LogMessages.GET_SOURCE_VSERVER_INFO);

			printTaskCurrentAction(msg);
			List<NetappVserver> vservers = sourceSpecResolver.getVservers(sourceNode);
			for (NetappVserver vserver : vservers) {
				if (vserver.getPrimaryKey()
						.equals(this.taskContext.getParameters().getParameter("SOURCE_VSERVER_PK"))) {
					sourceVserver = vserver;
					break;
				}
			}
		}
		LifeCyclePolicyHelper policyHelper = policyHelperFactory.getLifeCyclePolicyHelper(null, null);
		policyHelper.startTask(this.taskContext, getProtectionTaskInfoPrimaryKey());
		session = createNetappSession(sourceVserver);
	}

	/**
	 * Cached so consume can emit child replication tasks without asking the helper for the
	 * children each time.
	 */
	private void getPolicyChildren() {
		childrenPolicies = jobHelper.getChildren(subPolicyName);
	}

	/**
	 * Returns null on cancel. The first call performs setup; a selection failure is recorded with
	 * its message as both key and value, and null is returned. Later calls return one selected
	 * volume each. When no volumes remain, the node, vserver and failed volumes are cataloged and
	 * null is returned.
	 */
	@Override
	public Object next() {

		if (JobAndTaskContextUtils.isJobCancelRequested(taskContext)) {
			return null;
		}

		if (!processed) {
			getNodeAndVserverInfoAndCreateSession();
			try {
				getSourceSelection();
			} catch (Exception e) {
				// If source selection is incorrect, fail the job with error msg
				failedVolumeNames.put(e.getMessage(), e.getMessage());
				return null;
			}
			// The iterator is created only after selection succeeds, and the protection time only
			// after getNode, so every volume handed out shares one timestamp.
			selectedVolumesItr = selectedVolumes.entrySet().iterator();
			getNode();
			this.protectionTime = System.currentTimeMillis();
			processed = true;
		}

		if (selectedVolumesItr.hasNext()) {
			Map.Entry<String, NetappVolume> entry = (Map.Entry<String, NetappVolume>) selectedVolumesItr.next();
			return entry.getValue();
		}
		catalogNode();
		catalogSourceVserver();
		catalogFailedVolumes();

		return null;
	}

	/**
	 * Handles one volume. A snapshot failure marks the volume failed and returns null, so consume
	 * does nothing for it. A retention or schedule failure is only recorded as partial, and the
	 * snapshot is still passed on. The return value is a single-entry map from the volume to its
	 * snapshot.
	 */
	@Override
	public Object process(Object item) {

		if (JobAndTaskContextUtils.isJobCancelRequested(taskContext)) {
			return null;
		}

		String msg;
		NetappSnapshot snapshot = null;

		NetappVolume volume = (NetappVolume) item;

		try {
			snapshot = createSnapshot(volume);
		} catch (Exception e) {
			logger.error(messageSource.getMessage(XSBEnv.getLogLocale(), LogMessages.VOLUME_SNAPSHOT_FAILED,
					new Object[] { sourceNode.getName(), volume.getName(), e.getMessage() }));
			msg = messageSource.getMessage(XSBEnv.getLogLocale(), LogMessages.SNAPSHOT_FAILED_MSG,
					new Object[] { e.getMessage() });
			failedVolumesId.put(volume.getPrimaryKey().toLowerCase(), msg);
			// Clustered names get an @vserver suffix, e.g. "v1@vs1", so volumes with the same name
			// on different vservers stay apart.
			if (!session.isCluster())
				failedVolumeNames.put(volume.getName(), msg);
			else
				failedVolumeNames.put(volume.getName() + "@" + volume.getVserver(), msg);
			return null;
		}

		try {
			msg = messageSource.getMessage(XSBEnv.getLogLocale(), LogMessages.PROTECTION_CONDENSING_SNAPSHOT,
					new Object[] { volume.getName() });

			printTaskCurrentAction(msg);
			condense(volume);

		} catch (Exception e) {
			logger.error(
					messageSource.getMessage(XSBEnv.getLogLocale(), LogMessages.VOLUME_SNAPSHOT_RETENTION_UPDATE_FAILED,
							new Object[] { sourceNode.getName(), volume.getName(), e.getMessage() }));
			msg = messageSource.getMessage(XSBEnv.getLogLocale(), LogMessages.SNAPSHOT_CONDENSE_FAILURE_MSG,
					new Object[] { e.getMessage() });
			partiallySuccessfulVolumesId.put(volume.getPrimaryKey(), msg);
			if (!session.isCluster())
				partiallySuccessfulVolumeNames.put(volume.getName(), msg);
			else
				partiallySuccessfulVolumeNames.put(volume.getName() + "@" + volume.getVserver(), msg);
		}

		try {
			disableSystemSchedule(volume);
		} catch (Exception e) {

			logger.error(
					messageSource.getMessage(XSBEnv.getLogLocale(), LogMessages.VOLUME_DISABLE_SYSTEM_SCHEDULE_FAILED,
							new Object[] { sourceNode.getName(), volume.getName(), e.getMessage() }));
			msg = messageSource.getMessage(XSBEnv.getLogLocale(), LogMessages.VOLUME_DISABLE_SYSTEM_SCHEDULE_FAILURE_MSG,
					new Object[] { e.getMessage() });
			partiallySuccessfulVolumesId.put(volume.getPrimaryKey(), msg);
		}

		if (snapshotTaskProgressCollector != null) {
			// The progress node is "host/vserver", or just the host when the snapshot has no
			// vserver.
			String node = snapshot.getHost() + (snapshot.getVserver() == null ? "" : ("/" + snapshot.getVserver()));
			snapshotTaskProgressCollector.addSnapshotInfo(taskContext.getParameters().getResourceId(),
					new SnapshotTaskProgressCollector.SnapshotInfo(node, volume.getName(),
							snapshot.getName()));
		}
		Map<NetappVolume, NetappSnapshot> data = new HashMap<NetappVolume, NetappSnapshot>();
		data.put(volume, snapshot);

		return data;
	}

	/**
	 * Catalogs each volume and snapshot from process, then builds one replication task per child
	 * policy that runs after this one. For volume v1 on host h1 and vserver vs1, the source path
	 * is "v1@h1:vs1" and a MIRROR child gets task type "MIRROR(v1@h1:vs1)". A null item yields an
	 * empty list.
	 */
	@Override
	public List<JobTaskParameters> consume(Object item) {

		if (JobAndTaskContextUtils.isJobCancelRequested(taskContext)) {
			return Collections.emptyList();
		}

		JobTaskParameters jp;

		List<JobTaskParameters> jobParams = new ArrayList<>();

		if (item != null) {
			Map<NetappVolume, NetappSnapshot> data = (Map<NetappVolume, NetappSnapshot>) item;

			for (Map.Entry<NetappVolume, NetappSnapshot> entry : data.entrySet()) {
				catalogSnapshotAndVolume(entry.getKey(), entry.getValue());

				for (Map.Entry<String, String> cP : childrenPolicies.entrySet()) {
					if (!jobHelper.isRunAfterParent(cP.getKey())) {
						continue;
					}

					String srcPath = entry.getKey().getName() + "@";

					if (entry.getKey().getVserver() != null) {
						srcPath = srcPath + entry.getKey().getHost() + ":"
								+ entry.getKey().getVserver();
					} else {
						srcPath = srcPath + entry.getKey().getHost();
					}

					jp = new JobTaskParameters();
					jp.setJobsessionId(taskContext.getSessionId());
					jp.setTaskType(cP.getValue() + "(" + srcPath + ")");

					jp.setTaskName("basicOneStepJob");
					// Resource ids take the form session_node_volume_index, and the shared counter
					// keeps them distinct.
					jp.setResourceId(taskContext.getSessionId() + "_" + sti.getNodeName() + "_"
							+ entry.getKey().getName() + "_" + this.index++);

					jp.setWeight(1);

					jp.setTaskExecutorType("NETAPP_PROTECTION_REPLICATION_TASK");
					jp.setParameter("REPLICATION_SOURCE_VOLUME_PK", entry.getKey().getPrimaryKey());
					jp.setParameter("subpolicyType", cP.getValue());
					jp.setParameter("subpolicyName", cP.getKey());

					String subPolicyID = jobHelper.getSubPoilicyId(cP.getKey());
					jp.setParameter("subPolicyId", subPolicyID);
					jp.setParameter("storageworkflowname", swfName);

					jobParams.add(jp);
				}
			}
		}
		return jobParams;
	}

	/**
	 * Exports any deferred deletions to the job context, closes the session, and records the
	 * summary with failed and partial volume names. A stop request gives CANCELLED and a cancel
	 * request gives STOPPED. Otherwise partial volumes give PARTIAL, and no protected volume gives
	 * FAILED, with the task record written only when some volume was protected. A null status is
	 * reported as UNKNOWN.
	 */
	@Override
	public void afterExecution(XSBStatus status) {

		// Deferred snapshot deletions found?
		if (deferrals.size() > 0) {
			taskContext.getJobsessionContext().setProperty("JOB_CONTEXT_DEFERRED_SNAPSHOT_DELETIONS",
					deferrals);
		}
		try {
			destroyNetappSession();
			printTaskCurrentAction(null);
			SummaryTaskInfo.AdditionalInfo info = new SummaryTaskInfo.AdditionalInfo();
			info.setFailedObjects(failedVolumeNames);
			info.setPartiallySuccessfulObjects(partiallySuccessfulVolumeNames);
			info.setType("Volumes");
			List<SummaryTaskInfo.AdditionalInfo> infoList = new ArrayList<>();
			infoList.add(info);
			this.sti.setAdditionalInfo(infoList);
			JobAndTaskContextUtils.addSummaryTaskInfo(taskContext, this.sti);
			String snapshotStatus = XSBStatus.COMPLETED.name();

			if (JobAndTaskContextUtils.isJobStopRequested(taskContext)) {
				snapshotStatus = XSBStatus.CANCELLED.name();
				status=XSBStatus.CANCELLED;
			} else if (JobAndTaskContextUtils.isJobCancelRequested(taskContext)) {
				snapshotStatus = XSBStatus.STOPPED.name();
				status=XSBStatus.STOPPED;
			} else {
				
				if (partiallySuccessfulVolumeNames.size()>0) {
					snapshotStatus = XSBStatus.PARTIAL.name();
					status=XSBStatus.PARTIAL;
				}
				// FAILED replaces the returned status but not snapshotStatus; since no task info
				// is cataloged in that case, snapshotStatus is not used further.
				if(protectedVolumes.size()==0) {
					status=XSBStatus.FAILED;
				}

				// update the task instance info
				if (protectedVolumes.size() > 0) {
					catalogTaskInfo(snapshotStatus);
				}
			}
			sti.setExecutionResult((status == null) ? XSBStatus.UNKNOWN : status);
			String timeCompletion = TimeConversionUtil.convertTime(sti.getElapsedTime());
			String msg = messageSource.getMessage(XSBEnv.getLogLocale(), LogMessages.END_SNAPSHOT_TASK,
					new Object[] { taskContext.getTaskId(), sti.getNodeName(), timeCompletion,
							sti.getExecutionResult().toString() });

			LogUtil.jobLog(logger, msg);

			// Only vserver-scoped tasks call stopTask; failure messages are joined with "|", e.g.
			// "m1|m2", and an empty map passes null.
			if (sourceVserver != null) {

				StringBuilder errMsg = new StringBuilder();

				for (Map.Entry<String, String> entity : failedVolumeNames.entrySet()) {
					if (errMsg.length() > 0) {
						errMsg.append("|");
					}
					errMsg.append(entity.getValue());
				}

				String lastErrorMessage = null;
				if (errMsg.length() > 0) {
					lastErrorMessage = errMsg.toString();
				}
				LifeCyclePolicyHelper policyHelper = this.policyHelperFactory.getLifeCyclePolicyHelper(null, null);
				policyHelper.stopTask(this.taskContext, status, lastErrorMessage, getProtectionTaskInfoPrimaryKey());
			}
		} finally {
			// Placed in finally so the progress collector learns that this task finished even if
			// the summary or catalog steps throw.
			if (snapshotTaskProgressCollector != null) {
				snapshotTaskProgressCollector.snapshotTaskCompleted(taskContext.getParameters().getResourceId());
			}
		}
	}
}
