/*
 * Wraps one NetApp volume on one storage node and compares the snapshots physically on that volume
 * with the snapshot records the recovery catalog holds for it. The catalog and live listings are
 * filtered the same way (by mirror label or name prefix, or by job and sub-policy), and catalog
 * entries whose identity is absent from storage are returned, optionally reduced to those with no
 * replicated instances, so callers can condense the catalog. It also enforces per-sub-policy
 * storage quotas by summing the catalog's auto-provisioned volumes that still exist on storage.
 * Callers construct it with a node and volume, then set the message source, catalog factory and
 * NetApp provider; setting the provider opens the storage session that most calls need, and
 * destroy closes it.
 */
package com.melrotra.dp.xsb.serviceprovider.commons.policy;

import com.melrotra.dp.xsb.serviceprovider.common.storage.catalog.StorageCatalogSnapshot;
import com.melrotra.dp.xsb.catalog.catalogmanager.FilterCriteria;
import com.melrotra.dp.xsb.catalog.catalogprovider.CatalogFactory;
import com.melrotra.dp.xsb.catalog.catalogprovider.recoveryvmware.RecoveryVmwareCatalogProvider;
import com.melrotra.dp.xsb.commons.context.EnumMessageSource;
import com.melrotra.dp.xsb.commons.env.XSBEnv;
import com.melrotra.dp.xsb.netappprovider.NetappProvider;
import com.melrotra.dp.xsb.netappprovider.NetappSession;
import com.melrotra.dp.xsb.netappprovider.exception.NetappVolumeNotFoundException;
import com.melrotra.dp.xsb.netappprovider.type.NetappProvCtx;
import com.melrotra.dp.xsb.netappprovider.type.NetappSessionReq;
import com.melrotra.dp.xsb.netappprovider.type.NetappSnapshot;
import com.melrotra.dp.xsb.netappprovider.type.NetappVolume;
import com.melrotra.dp.xsb.serviceprovider.commons.NetAppProviderNode;
import com.melrotra.dp.xsb.serviceprovider.commons.ProtectionServiceProviderUtils;
import com.melrotra.dp.xsb.serviceprovider.commons.exception.StorageQuotaExceeded;
import com.melrotra.dp.xsb.serviceprovider.commons.messages.LogMessages;
import com.melrotra.dp.xsb.serviceprovider.commons.policy.factory.ProtectionSourceSpecResolutionFactory;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.apache.commons.lang.StringUtils;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Autowired;

/**
 * This class is an abstraction layer on top of NetApp Provider. It mainly
 * facilitates catalog operations.
 * 
 */
public class NetappVolumeHelper {
	private static final Logger logger = LoggerFactory
			.getLogger(NetappVolumeHelper.class.getSimpleName());
	private static final String JOBURL = "http://localhost:8082/api/endeavour/job/";
	private EnumMessageSource messageSource;

	private NetappProvider netappProvider;

	private CatalogFactory catalogFactory;

	/**
	 * Created lazily by createCatalogSession and reused afterwards; methods that read it without
	 * calling createCatalogSession first depend on an earlier call having done so.
	 */
	private ProtectionCatalogProviderContext vCatProvider = null;

	private final NetAppProviderNode node;
	private final NetappVolume volume;
	/**
	 * Opened in setNetappProvider and set back to null by destroy; every live-snapshot,
	 * reclaimable-space and quota call builds its provider context from it.
	 */
	private NetappSession session = null;

	@Autowired
	private ProtectionSourceSpecResolutionFactory sourceResolutionFactory;

	public void setMessages(EnumMessageSource msgRes) {
		this.messageSource = msgRes;
	}

	/**
	 * Opening the session here reads node and volume, so the constructor must have supplied them;
	 * each call opens a new session and replaces the reference.
	 */
	public void setNetappProvider(NetappProvider netappProvider) {
		this.netappProvider = netappProvider;
		createNetappSession();
	}

	public void setCatalogFactory(CatalogFactory catalogFactory) {
		this.catalogFactory = catalogFactory;
	}

	/**
	 * A snapshot matches when its name starts with any listed prefix, e.g. prefixes daily and
	 * hourly accept hourly.0 but not weekly.0; a null list matches nothing.
	 */
	private boolean matchBySnapPrefix(NetappSnapshot snap, List<String> snapPrefixes) {
		if (snapPrefixes != null) {
			for (String snapPrefix : snapPrefixes) {
				if (snap.getName().startsWith(snapPrefix)) {
					return true;
				}
			}
		}
		return false;
	}

	/**
	 * Exact, case-sensitive comparison; a null label or a snapshot without a SnapMirror label
	 * never matches.
	 */
	private boolean matchBySnapMirrorLabel(NetappSnapshot snap, String mirrorLabel) {
		if (mirrorLabel != null
				&& snap.getSnapMirrorLabel() != null
				&& snap.getSnapMirrorLabel().equals(mirrorLabel)) {
			return true;
		}
		return false;
	}

	/**
	 * Same prefix rule as matchBySnapPrefix, applied to the catalog's storage snapshot records.
	 */
	private boolean matchByStorageSnapPrefix(StorageCatalogSnapshot snap, List<String> snapPrefixes) {
		if (snapPrefixes != null) {
			for (String snapPrefix : snapPrefixes) {
				if (snap.getName().startsWith(snapPrefix)) {
					return true;
				}
			}
		}
		return false;
	}

	/**
	 * Reads the label from the record's protection info, so a record must carry protection info
	 * before this is called.
	 */
	private boolean matchByStorageSnapMirrorLabel(StorageCatalogSnapshot snap, String mirrorLabel) {
		if (mirrorLabel != null
				&& snap.getProtectionInfo().getMirrorLabel() != null
				&& snap.getProtectionInfo().getMirrorLabel().equals(mirrorLabel)) {
			return true;
		}
		return false;
	}

	/**
	 * Returns catalog storage snapshots whose replication id matches no live snapshot's version
	 * UUID. Both sides use the same label-or-prefix filter, and the catalog side is also narrowed
	 * by job id and sub-policy name in the catalog query.
	 */
	public List<StorageCatalogSnapshot> getCatalogedStorageCatalogSnapshotsNotOnStorage(
			String mirrorLabel, List<String> snapPrefixes, boolean skipIfReplicated, String jobId,String subPolicyName) {

		// Snapshots on storage
		List<String> liveSnapshotUUIDs = new ArrayList<String>();
		// Only clustered systems are handled; 7-mode volumes yield an empty list and nothing is
		// read from the catalog.
		if (!session.isCluster()) {
			logger.warn("Ignoring 7-mode call to getCatalogedStorageCatalogSnapshotsNotOnStorage");
			return new ArrayList<StorageCatalogSnapshot>();
		}

		// Live snapshots are filtered by mirror label or prefix, the same as the catalog
		// side.
		for (NetappSnapshot snap : getLiveSnapshots(mirrorLabel, snapPrefixes)) {
			liveSnapshotUUIDs.add(snap.getVersionUUID());
		}

		// Snapshots in catalog
		this.createCatalogSession();

		// Get all cataloged snapshots belonging to the mirror label
		List<StorageCatalogSnapshot> catalogedSnapshotsNotOnStorage = new ArrayList<StorageCatalogSnapshot>();
		List<String> snapshotNames = new ArrayList<String>();
		for (StorageCatalogSnapshot snap : getCatalogedStorageSnapshots(mirrorLabel, jobId, snapPrefixes, subPolicyName)) {
			// Catalog records are keyed by their replication id, which corresponds to the live
			// snapshot's version UUID; a name match alone does not count.
			if (!liveSnapshotUUIDs.contains(snap.getSnapshotReplicationId())) {
				logger.info("Storage snapshot " + snap.getName()
						+ "(" + snap.getSnapshotReplicationId() + ") is in catalog but not on storage");
				catalogedSnapshotsNotOnStorage.add(snap);
				snapshotNames.add(snap.getName());
			}
		}
		logger.info(messageSource.getMessage(XSBEnv.getLogLocale(),
			LogMessages.SNAPSHOTS_NOT_IN_STORAGE, new Object[] {
						this.volume.getHost(), this.volume.getVserver(),
						this.volume.getName(),
						StringUtils.join(snapshotNames.iterator(), ",") }));

		return catalogedSnapshotsNotOnStorage;
	}

	public List<NetappSnapshot> getSnapshotsNotInStorage(String mirrorLabel,
			List<String> snapPrefixes, boolean skipIfReplicated, boolean sevenmtt) {
		return getSnapshotsNotInStorage(mirrorLabel, snapPrefixes, skipIfReplicated, sevenmtt, null,null);
	}

	/**
	 * In cluster mode the comparison is by version UUID and snapPrefixes is not used; selection is
	 * by mirror label unless both jobId and subPolicyName are given, in which case it is by job.
	 * For example, with a mirror label of weekly, live UUIDs {A, B} and cataloged weekly snapshots
	 * with UUIDs {A, C}, only the snapshot with C is returned.
	 */
	public List<NetappSnapshot> getSnapshotsNotInStorage(String mirrorLabel,
			List<String> snapPrefixes, boolean skipIfReplicated, boolean sevenmtt, String jobId, String subPolicyName) {

		// A non-clustered session or the sevenmtt flag switches to name-based matching, since
		// UUIDs and labels are not used there.
		if (!session.isCluster() || sevenmtt) {
			return getSnapshotsNotInStorage7Mode(snapPrefixes, skipIfReplicated);
		}

		// Snapshots on storage
		List<String> liveSnapshotUUIDs = new ArrayList<String>();
		List<NetappSnapshot> liveSnapshots = null;

		/*
		 * If jobId and subPolicyName are both not null then take all snapshots
		 * on storage, else match only on mirrorLabel.
		 */
		if ( jobId != null && subPolicyName != null ) {
			// The job-based path compares against every snapshot on the volume, so a cataloged
			// snapshot is reported only when its UUID is absent from the whole volume, regardless
			// of label.
			liveSnapshots = getAllLiveSnapshots(); 
		} else {
			liveSnapshots = getLiveSnapshots(mirrorLabel, null);
		}
		for (NetappSnapshot snap : liveSnapshots ) {
			liveSnapshotUUIDs.add(snap.getVersionUUID());
		}

		// Snapshots in catalog
		this.createCatalogSession();

		List<NetappSnapshot> snapshotsNotInStorage = new ArrayList<NetappSnapshot>();
		List<String> snapshotNames = new ArrayList<String>();

		List<NetappSnapshot> catalogedSnapshots = null;
		/*
		 * If jobId and subPolicyName are both not null then match snapshot on jobId 
		 * else match only on mirrorLabel.
		 */
		if ( jobId != null && subPolicyName != null ) {
			catalogedSnapshots = getCatalogedSnapshotsByJob(jobId, subPolicyName);
		} else {
			catalogedSnapshots = getCatalogedSnapshots(mirrorLabel, null);
		}

		for (NetappSnapshot snap : catalogedSnapshots) {
			if (!liveSnapshotUUIDs.contains(snap.getVersionUUID())) {
				snapshotsNotInStorage.add(snap);
				snapshotNames.add(snap.getName());
			}
		}
		logger.info(messageSource.getMessage(XSBEnv.getLogLocale(),
				LogMessages.SNAPSHOTS_NOT_IN_STORAGE, new Object[] {
						this.volume.getHost(), this.volume.getVserver(),
						this.volume.getName(),
						StringUtils.join(snapshotNames.iterator(), ",") }));

		// Keeps only the missing snapshots for which the catalog records no replicated instances;
		// snapshotNames is reused so the second log lists just the survivors.
		if (skipIfReplicated) {
			snapshotNames.clear();
			List<NetappSnapshot> snapshotsNotReplicated = new ArrayList<NetappSnapshot>();
			for (NetappSnapshot snap : snapshotsNotInStorage) {
				List<NetappSnapshot> snapshotInstances = vCatProvider.getReplicatedSnapshotInstances(snap);
				if (snapshotInstances.size() == 0) {
					snapshotsNotReplicated.add(snap);
					snapshotNames.add(snap.getName());
				}
			}
			logger.info(messageSource.getMessage(XSBEnv.getLogLocale(),LogMessages.SNAPSHOTS_NOT_REPLICATED, new Object[] {
					this.volume.getHost(), this.volume.getVserver(), this.volume.getName(), StringUtils.join(snapshotNames.iterator(), ",") }));
			return snapshotsNotReplicated;
		} else {
			return snapshotsNotInStorage;
		}
	}

	/**
	 * For 7-mode (pre-CDOT) volumes mirror labels are not supported, so
	 * snapshot prefixes are the only way to select the snapshots. Snapshots
	 * are matched by name.
	 */
	public List<NetappSnapshot> getSnapshotsNotInStorage7Mode(
			List<String> snapPrefixes, boolean skipIfReplicated) {

		// Live snapshots are selected by prefix only (label null), and the comparison below is by
		// exact name.
		List<String> liveSnapshotNames = new ArrayList<String>();
		for (NetappSnapshot snap : getLiveSnapshots(null, snapPrefixes)) {
			liveSnapshotNames.add(snap.getName());
		}

		// Snapshots in catalog
		this.createCatalogSession();

		// Get all cataloged snapshots belonging to the snapPrefixes
		List<NetappSnapshot> snapshotsNotInStorage = new ArrayList<NetappSnapshot>();
		List<String> snapshotNames = new ArrayList<String>();
		for (NetappSnapshot snap : getCatalogedSnapshots(null, snapPrefixes)) {
			if (!liveSnapshotNames.contains(snap.getName())) {
				snapshotsNotInStorage.add(snap);
				snapshotNames.add(snap.getName());
			}
		}
		// The vserver slot of the log message is filled with an empty string because 7-mode
		// volumes are not addressed through a vserver here.
		logger.info(messageSource.getMessage(XSBEnv.getLogLocale(),
				LogMessages.SNAPSHOTS_NOT_IN_STORAGE, new Object[] {
						this.volume.getHost(), "", this.volume.getName(),
						StringUtils.join(snapshotNames.iterator(), ",") }));

		if (skipIfReplicated) {
			snapshotNames.clear();
			List<NetappSnapshot> snapshotsNotReplicated = new ArrayList<NetappSnapshot>();
			for (NetappSnapshot snap : snapshotsNotInStorage) {
				List<NetappSnapshot> snapshotInstances = vCatProvider.getReplicatedSnapshotInstances(snap);
				if (snapshotInstances.size() == 0) {
					snapshotsNotReplicated.add(snap);
					snapshotNames.add(snap.getName());
				}
			}
			logger.info(messageSource.getMessage(XSBEnv.getLogLocale(),LogMessages.SNAPSHOTS_NOT_REPLICATED, new Object[] {
							this.volume.getHost(), "", this.volume.getName(), StringUtils.join(snapshotNames.iterator(), ",") }));
			return snapshotsNotReplicated;
		} else {
			return snapshotsNotInStorage;
		}
	}
	
	/**
	 * Deletes the given snapshot records from the catalog after logging their names; vCatProvider
	 * must already have been created by an earlier catalog call on this helper.
	 */
	public void condenseSnapshotsFromCatalog(List<NetappSnapshot> snapshots) {
		List<String> snapshotNames = new ArrayList<String>();
		for (NetappSnapshot snap : snapshots) {
			snapshotNames.add(snap.getName());
		}
		logger.info(messageSource.getMessage(XSBEnv.getLogLocale(),
				LogMessages.SNAPSHOT_CATALOG_CONDENSE,
				new Object[] { this.volume.getHost(), this.volume.getVserver(),
						this.volume.getName(),
						StringUtils.join(snapshotNames.iterator(), ",") }));

		vCatProvider.deleteSnapshots(snapshots);
	}

	/**
	 * The three delete calls below go straight to the catalog context and, like
	 * condenseSnapshotsFromCatalog, need vCatProvider to exist already.
	 */
	public void condenseProtectionInfoInstanceFromCatalog(List<NetappSnapshot> snapshots) {
		vCatProvider.deleteProtectionInfoInstance(snapshots);
	}

	public void condenseVserverInstanceFromCatalog(List<NetappSnapshot> snapshots) {
		vCatProvider.deleteVserverInstance(snapshots);
	}

	public void condenseNodeInstanceFromCatalog(List<NetappSnapshot> snapshots) {
		vCatProvider.deleteNodeInstance(snapshots);
	}

	/**
	 * Marks cataloged snapshots that are missing from storage as logically deleted, using the
	 * label path on clustered systems and the prefix path on 7-mode, without the replication
	 * filter. The lookup creates the catalog session, so vCatProvider is set before
	 * logicalDeleteSnapshots runs.
	 */
	public void doLogicalCondense(String mirrorLabel, List<String> snapPrefixes) {
		List<NetappSnapshot> snapshots = this.getSnapshotsNotInStorage(mirrorLabel,
				snapPrefixes, false, false);
		List<String> snapshotNames = new ArrayList<String>();
		for (NetappSnapshot snap : snapshots) {
			snapshotNames.add(snap.getName());
		}
		// Nothing is logged or deleted when no snapshot is missing.
		if (snapshots.size() > 0) {
			logger.info(messageSource.getMessage(XSBEnv.getLogLocale(),
		      LogMessages.LOGICAL_SNAPSHOT_CATALOG_CONDENSE, new Object[] {
		      this.volume.getHost(), this.volume.getVserver(),
		      this.volume.getName(),
		      StringUtils.join(snapshotNames.iterator(), ",") }));
			vCatProvider.logicalDeleteSnapshots(snapshots);
		}
	}

	/**
	 * Lists the catalog's snapshots for this volume by name, host and vserver and keeps those
	 * matching the label or any prefix; both filters null returns an empty list. Does not open the
	 * catalog session itself.
	 */
	public List<NetappSnapshot> getCatalogedSnapshots(String mirrorLabel, List<String> snapPrefixes) {
		List<NetappSnapshot> snapshots = vCatProvider.getSnapshots(
				this.volume.getName(), this.volume.getHost(),
				this.volume.getVserver());

		List<NetappSnapshot> matchingSnaps = new ArrayList<NetappSnapshot>();
		for (NetappSnapshot snap : snapshots) {
			if (matchBySnapMirrorLabel(snap, mirrorLabel) || matchBySnapPrefix(snap, snapPrefixes) ) {
				matchingSnaps.add(snap);
			}
		}
		return matchingSnaps;
	}

	/**
	 * jobId and subPolicyName must be non-null because equals is called on them; snapshots without
	 * protection info are skipped rather than failing.
	 */
	public List<NetappSnapshot> getCatalogedSnapshotsByJob(String jobId, String subPolicyName) {
		List<NetappSnapshot> snapshots = vCatProvider.getSnapshots(
				this.volume.getName(), this.volume.getHost(),
				this.volume.getVserver());

		List<NetappSnapshot> matchingSnaps = new ArrayList<NetappSnapshot>();
		for (NetappSnapshot snap : snapshots) {
			if (jobId.equals(snap.getJobId()) && snap.getProtectionInfo() != null &&
				subPolicyName.equals(snap.getProtectionInfo().getSubPolicyName())) {
				matchingSnaps.add(snap);
			}
		}
		return matchingSnaps;
	}

	/**
	 * The catalog query is scoped by volume name, host, job id and sub-policy name, not by
	 * vserver; the label-or-prefix filter is then applied in memory, and both counts are logged so
	 * a drop between them shows the filter's effect.
	 */
	public List<StorageCatalogSnapshot> getCatalogedStorageSnapshots(
			String mirrorLabel, String jobId, List<String> snapPrefixes, String subPolicyName) {

		List<StorageCatalogSnapshot> snapshots = vCatProvider.getStorageCatalogSnapshotCopies(
				this.volume.getName(), this.volume.getHost(), jobId, subPolicyName);

		List<StorageCatalogSnapshot> matchingSnaps = new ArrayList<StorageCatalogSnapshot>();

		logger.info("Found " + snapshots.size() + " cataloged storage snapshots for jobId="
				+ jobId + " and volume=" + this.volume.getName());

		for (StorageCatalogSnapshot snap : snapshots) {
			if (matchByStorageSnapMirrorLabel(snap, mirrorLabel) || matchByStorageSnapPrefix(snap, snapPrefixes) ) {
				matchingSnaps.add(snap);
			}
		}
		logger.info("Returning " + matchingSnaps.size() + " cataloged storage snapshots for jobId="
				+ jobId + " and volume=" + this.volume.getName());
		return matchingSnaps;
	}

	/**
	 * Returns the mirror label of the first cataloged snapshot, in catalog order, whose job id and
	 * sub-policy match, or null when none does; both arguments must be non-null.
	 */
	public String getCatalogedMirrorLabel(String jobId, String subpolicyName) {

		this.createCatalogSession();

		List<NetappSnapshot> snapshots = vCatProvider.getSnapshots(
				this.volume.getName(), this.volume.getHost(),
				this.volume.getVserver());

		for (NetappSnapshot snap : snapshots) {
			if (jobId.equals(snap.getJobId()) && snap.getProtectionInfo() != null &&
			subpolicyName.equals(snap.getProtectionInfo().getSubPolicyName())) {
				return snap.getProtectionInfo().getMirrorLabel();
			}
		}
		return null;
	}

	/**
	 * Unions the snap labels of every snapshot matching the job and sub-policy, so duplicate
	 * labels appear once and no match gives an empty set; snapshots with null protection info or
	 * null label lists are skipped.
	 */
	public Set<String> getCatalogedSnapLabels(String jobId, String subpolicyName) {

		this.createCatalogSession();
		Set<String> labels = new HashSet<String>();
		List<NetappSnapshot> snapshots = vCatProvider.getSnapshots(
				this.volume.getName(), this.volume.getHost(),
				this.volume.getVserver());

		for (NetappSnapshot snap : snapshots) {
			if (jobId.equals(snap.getJobId()) && snap.getProtectionInfo() != null
				&& subpolicyName.equals(snap.getProtectionInfo().getSubPolicyName()) &&
				snap.getProtectionInfo().getSnapLabels() != null) {
				labels.addAll(snap.getProtectionInfo().getSnapLabels());
			}
		}
		return labels;
	}

	/**
	 * Only stores the node and volume; no session or catalog connection exists until
	 * setNetappProvider and a catalog call run.
	 */
	public NetappVolumeHelper(NetAppProviderNode node, NetappVolume volume) {

		this.node = node;
		this.volume = volume;
	}

	/**
	 * Connects once, on first use, to the catalog registered as recovery and wraps it with the
	 * message source current at that moment, so setCatalogFactory and setMessages must precede the
	 * first catalog call. The connected catalog must be a RecoveryVmwareCatalogProvider or the
	 * cast throws ClassCastException.
	 */
	private void createCatalogSession() {
		if (vCatProvider == null) {
			vCatProvider = new ProtectionCatalogProviderContext(
					(RecoveryVmwareCatalogProvider) 
					catalogFactory.getCatalog("recovery", null).connect(null), 
					null, 
					messageSource);
		}
	}

	public List<NetappSnapshot> getAllLiveSnapshots() {
		// The context names the volume and its vserver; the provider lookup itself is keyed by the
		// volume's primary key.
		NetappProvCtx ctx = new NetappProvCtx(session);
		ctx.setVolume(volume.getName());
		ctx.setName(volume.getVserver());
		NetappSnapshot[] snapshots = netappProvider.getSnapshots(ctx, volume.getPrimaryKey());

		List<NetappSnapshot> matchingSnaps = new ArrayList<NetappSnapshot>();
		List<String> snapshotNames = new ArrayList<String>();
		for (NetappSnapshot snap : snapshots) {
			matchingSnaps.add(snap);
			snapshotNames.add(snap.getName());
		}
		logger.info(messageSource.getMessage(XSBEnv.getLogLocale(),
				LogMessages.STORAGE_SNAPSHOTS,
				new Object[] {volume.getHost(),volume.getVserver(),volume.getName(), 
						StringUtils.join(snapshotNames.iterator(), ",") }));
		return matchingSnaps;
	}

	/**
	 * Same listing as getAllLiveSnapshots, but keeps only snapshots matching the mirror label or a
	 * prefix, and the logged names are just the kept ones.
	 */
	public List<NetappSnapshot> getLiveSnapshots(String mirrorLabel, List<String> snapPrefixes) {
		NetappProvCtx ctx = new NetappProvCtx(session);
		ctx.setVolume(volume.getName());
		ctx.setName(volume.getVserver());
		NetappSnapshot[] snapshots = netappProvider.getSnapshots(ctx, volume.getPrimaryKey());

		List<NetappSnapshot> matchingSnaps = new ArrayList<NetappSnapshot>();
		List<String> snapshotNames = new ArrayList<String>();
		for (NetappSnapshot snap : snapshots) {
			if (matchBySnapMirrorLabel(snap, mirrorLabel) || matchBySnapPrefix(snap, snapPrefixes) ) {
				matchingSnaps.add(snap);
				snapshotNames.add(snap.getName());
			}
		}
		logger.info(messageSource.getMessage(XSBEnv.getLogLocale(),
				LogMessages.STORAGE_SNAPSHOTS,
				new Object[] {volume.getHost(),volume.getVserver(),volume.getName(), 
						StringUtils.join(snapshotNames.iterator(), ",") }));
		return matchingSnaps;
	}

	/**
	 * Asks the provider how much space deleting the named snapshots would free; the snapshots are
	 * passed by name only, and the context carries just the volume name.
	 */
	public long getReclaimableSpace(List<NetappSnapshot> snapshots) {
		List<String> snapshotNames = new ArrayList<String>();
		for (NetappSnapshot snap : snapshots) {
			snapshotNames.add(snap.getName());
		}

		NetappProvCtx ctx = new NetappProvCtx(session);
		ctx.setVolume(volume.getName());
		return netappProvider.getReclaimableSnapshotSpace(ctx, this.volume.getName(), snapshotNames.toArray(new String[snapshotNames.size()]));
	}

	/**
	 * Builds the session request from the node's address, credentials and logical name, adding the
	 * volume's vserver when known. NO_SSL is the inverse of the node's SSL flag, so an SSL node
	 * sends false; the port and a communication timeout of 300 are passed as strings.
	 */
	private void createNetappSession() {
		NetappSessionReq sessionReq = new NetappSessionReq();
		sessionReq.setHost(node.getHostAddress());
		sessionReq.setUser(node.getUsername());
		sessionReq.setPassword(node.getPassword());
		sessionReq.setLogicalHost(node.getName());
		if ( volume != null && volume.getVserver() != null ) {
		   sessionReq.setVserver(volume.getVserver());
		}
		Map<String, String> opts = new HashMap<String, String>();
		opts.put("NO_SSL", String.valueOf(!node.getSslConnection()));
		opts.put("PORT_NUMBER", String.valueOf(node.getPortNumber()));
		opts.put(NetappSession.Options.COMMUNICATION_TIMEOUT.name(),String.valueOf(300));
		sessionReq.setOptions(opts);

		session = netappProvider.CreateSession(sessionReq);
	}

	public long getSnapshotStorageCost(String mirrorLabel, List<String> snapPrefixes) {

		return 0;
	}

	/**
	 * Repeated calls do nothing once the session is null, so the helper can be torn down more than
	 * once.
	 */
	public void destroy() throws Exception {
		if (this.session != null) {
			this.netappProvider.DestroySession(session);
			this.session = null;
		}
	}

	/**
	 * Throws StorageQuotaExceeded when the sub-policy's quota is already used up or, on an initial
	 * check, when adding the source volume would exceed it. The lock is on the class, so quota
	 * checks from all helpers in the JVM run one at a time.
	 */
	public void ensureQuotaSize(String swfName, String subPolicyName, long srcVolumeSize,
			boolean initialSizeCheck, ProtectionJobHelper jobHelper) {
		synchronized (NetappVolumeHelper.class) {
			long maxSize = jobHelper.getTargetQuotaSize(subPolicyName);
			// A quota below 1 means no size limit, so nothing is checked.
			if (maxSize < 1) {
				return;
			}
			long sizeUsed = getStorageUsedBySP(subPolicyName);
			// Fails once usage has reached the quota: with a quota of 1000 bytes, 1000 used throws
			// (1001 > 1000) while 999 used passes.
			if (sizeUsed + 1 > maxSize) {
				String message = messageSource.getMessage(XSBEnv.getLogLocale(), LogMessages.ERROR_QUOTA_SIZE, new Object[] {
						node.getName(), swfName, subPolicyName,
						ProtectionServiceProviderUtils.formatBytes(sizeUsed),
						ProtectionServiceProviderUtils.formatBytes(maxSize) });
				throw new StorageQuotaExceeded(message);
			}
			// Adds the source volume size and 4096 bytes of headroom: with 5000 used, a 4000-byte
			// source and a 10000-byte quota, 5000 + 4000 + 4096 = 13096 exceeds the quota and
			// throws.
			if (initialSizeCheck && sizeUsed + srcVolumeSize + 4096 > maxSize) {
				String message = messageSource.getMessage(XSBEnv.getLogLocale(), LogMessages.ERROR_QUOTA_SIZE_INITIAL, new Object[] {
						node.getName(), swfName, subPolicyName,
						ProtectionServiceProviderUtils.formatBytes(sizeUsed),
						ProtectionServiceProviderUtils.formatBytes(maxSize),
						ProtectionServiceProviderUtils.formatBytes(sizeUsed + srcVolumeSize + 4096) });
				throw new StorageQuotaExceeded(message);
			}
		}
	}

	/**
	 * Same pattern for volume count: a quota below 1 disables the check, and with a quota of 3
	 * volumes, 3 already used throws because one more would make 4.
	 */
	public void ensureQuotaNumber(String swfName, String subPolicyName,	ProtectionJobHelper jobHelper) {
		synchronized (NetappVolumeHelper.class) {
			int maxNum = jobHelper.getTargetQuotaNumber(subPolicyName);
			if (maxNum < 1) {
				return;
			}
			int numUsed = getNumberOfVolumesUsedBySP(subPolicyName);
			if (numUsed + 1 > maxNum) {
				String message = messageSource.getMessage(XSBEnv.getLogLocale(), LogMessages.ERROR_QUOTA_NUMBER, new Object[] {
						node.getName(), swfName, subPolicyName, numUsed, maxNum });
				throw new StorageQuotaExceeded(message);
			}
		}
	}

	/**
	 * Sums the catalog's recorded used size of each auto-provisioned volume for the sub-policy,
	 * counting a volume only if the provider still finds it on storage by instance UUID, or by
	 * UUID when no instance UUID is recorded.
	 */
	public long getStorageUsedBySP(String subPolicy) {
		long sizeUsed = 0L;

		List<NetappVolume> vols = getNetappReplicatedVolumes(subPolicy);

		for (NetappVolume vol : vols) {
			NetappProvCtx ctx = null;
			{
				ctx = new NetappProvCtx(session);
				ctx.setVolume(vol.getName());
				ctx.setName(vol.getVserver());
			}

			try {
				String uuid = vol.getInstanceUuid() != null?vol.getInstanceUuid():vol.getUuid();
				// Called only as an existence probe; its result is not read, and the size added
				// comes from the catalog record.
				netappProvider.getVolumeById(ctx, uuid);

				sizeUsed += vol.getSizeUsed();

				String policyName = "";
				if(vol.getProtectionInfo() != null) {
					policyName = vol.getProtectionInfo().getPolicyName();
				}

				logger.info(messageSource.getMessage(XSBEnv.getLogLocale(), LogMessages.SWF_STORAGE_USAGE, new Object[]{subPolicy, vol.getHost(), vol.getName(), policyName,vol.getSizeUsed()}));
			} catch (NetappVolumeNotFoundException e) {
				// Volume no longer exists on storage; it is not counted
			}
		}
		logger.info("Total size used by subpolicy:"+subPolicy+" ="+sizeUsed);
		return sizeUsed;
	}

	/**
	 * Counts distinct catalog volumes for the sub-policy by primary key, whether or not they still
	 * exist on storage, unlike getStorageUsedBySP.
	 */
	public int getNumberOfVolumesUsedBySP(String subPolicy) {
		List<NetappVolume> vols = getNetappReplicatedVolumes(subPolicy);
		logger.info("Total volumes used by subpolicy:"+subPolicy+" ="+vols.size());
		return vols.size();
	}

	/**
	 * Queries the catalog for volume versions whose auto-provisioned sub-policy name equals the
	 * given one, then collapses entries sharing a primary key. When keys repeat, the later entry
	 * replaces the earlier, and the returned order follows the HashMap, not the catalog.
	 */
	private List<NetappVolume> getNetappReplicatedVolumes(String subPolicyName) {

		createCatalogSession();
		List<ApiFilterUtils.FilterSpec> filterSpec = ApiFilterUtils.getFilterSpec("autoProvisionedsubPolicyName", "=", subPolicyName);
		String filterString = ApiFilterUtils.getFilterString(filterSpec);
		@SuppressWarnings("unchecked")
		List<NetappVolume> vols = (List<NetappVolume>)vCatProvider.query(new NetappVolume(), filterString, null, 0, 4096, FilterCriteria.CollectionCriteria.VERSIONONLY.name());
		// Remove any duplicates
		Map<String, NetappVolume> pkVolmap = new HashMap<String, NetappVolume>();
		for (NetappVolume vol : vols) {
			pkVolmap.put(vol.getPrimaryKey(), vol);
		}
		return new ArrayList<NetappVolume>(pkVolmap.values());
	}
}
