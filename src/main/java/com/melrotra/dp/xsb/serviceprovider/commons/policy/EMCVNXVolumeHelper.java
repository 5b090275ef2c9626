/*
 * Works on one EMC VNX file system or LUN: it lists the snapshots that exist on the array,
 * compares them with the snapshots recorded in the recovery catalog, removes catalog records, and
 * enforces per-subpolicy size and count quotas. A connection client is opened at construction time
 * or whenever the provider is replaced, and it is closed on destroy. The catalog context is
 * created on first use by getSnapShotsNotInStorage, getCatalogedSnapShotLabels or the quota
 * checks. condenseSnapShotsFromCatalog and getCatalogedSnapShots use that context without creating
 * it, so one of those methods must run first. Quota checks take a lock on the class, so checks
 * from all helpers in the JVM run one at a time.
 */
package com.melrotra.dp.xsb.serviceprovider.commons.policy;

import com.melrotra.dp.xsb.emcvnxprovider.EMCVNXProvider;
import com.melrotra.dp.xsb.emcvnxprovider.type.EMCVNXClient;
import com.melrotra.dp.xsb.emcvnxprovider.type.EMCVNXClientParam;
import com.melrotra.dp.xsb.emcvnxprovider.type.EMCVNXFileSystem;
import com.melrotra.dp.xsb.emcvnxprovider.type.EMCVNXLun;
import com.melrotra.dp.xsb.emcvnxprovider.type.EMCVNXSnapshot;
import com.melrotra.dp.xsb.catalog.catalogmanager.FilterCriteria;
import com.melrotra.dp.xsb.catalog.catalogprovider.CatalogFactory;
import com.melrotra.dp.xsb.catalog.catalogprovider.recoveryvmware.RecoveryVmwareCatalogProvider;
import com.melrotra.dp.xsb.commons.context.EnumMessageSource;
import com.melrotra.dp.xsb.commons.env.XSBEnv;
import com.melrotra.dp.xsb.persistence.dto.DTOProviderBase;
import com.melrotra.dp.xsb.serviceprovider.commons.EMCVNXProviderNode;
import com.melrotra.dp.xsb.serviceprovider.commons.ProtectionServiceProviderUtils;
import com.melrotra.dp.xsb.serviceprovider.commons.exception.StorageQuotaExceeded;
import com.melrotra.dp.xsb.serviceprovider.commons.messages.LogMessages;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import javax.annotation.PostConstruct;
import javax.annotation.PreDestroy;

import org.apache.commons.lang.StringUtils;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Autowired;

public class EMCVNXVolumeHelper {

	private static final Logger logger = LoggerFactory.getLogger(
			EMCVNXVolumeHelper.class.getSimpleName());

	@Autowired
	private EnumMessageSource messageSource;

	@Autowired
	public EMCVNXProvider emcVnxSvcProvider;

	@Autowired
	private CatalogFactory catalogFactory;

	/**
	 * Created once by createCatalogSession and reused for the life of this helper; stays null
	 * until then.
	 */
	private ProtectionCatalogProviderContext vCatProvider = null;
	/**
	 * Supplies the host address and credentials for the connection, and the node name used in log
	 * and quota messages.
	 */
	private final EMCVNXProviderNode node;
	/**
	 * The single file system or LUN that every query in this helper is about; fixed at
	 * construction.
	 */
	private final DTOProviderBase volume;

	/*
	 * Connection object
	 */
	private EMCVNXClient client = null;

	public void setMessages(EnumMessageSource msgRes) {
		this.messageSource = msgRes;
	}

	/**
	 * Reconnects through the new provider with the same node credentials, so the client field
	 * always belongs to the current provider.
	 */
	public void setEMCVNXProvider(EMCVNXProvider emcVnxProvider) {
		// A client opened before is closed first so the new one does not replace it while it is
		// still open.
		destroyEMCVNXSession();
		this.emcVnxSvcProvider = emcVnxProvider;
		createEMCVNXSession();
	}

	public void setCatalogFactory(CatalogFactory catalogFactory) {
		this.catalogFactory = catalogFactory;
	}

	/**
	 * A null or empty prefix list matches nothing; with ["hourly_", "daily_"] a snapshot named
	 * "daily_01" matches on the second prefix.
	 */
	private boolean matchBySnapShotPrefix(EMCVNXSnapshot snapshot,
			List<String> prefixes) {
		if (prefixes != null) {
			for (String prefix : prefixes) {
				if (snapshot.getName().startsWith(prefix)) {
					return true;
				}
			}
		}
		return false;
	}

	/**
	 * Snapshots the catalog records for this job and subpolicy that no longer exist on the array.
	 * Example: the array has a1 and a2, the catalog has a1, a2 and a3 (all matching a prefix), so
	 * only a3 is returned and logged.
	 */
	public List<EMCVNXSnapshot> getSnapShotsNotInStorage(
			List<String> snapPrefixes, String subPolicyName, String jobId) {

		List<String> liveSnapShotNames = new ArrayList<String>();

		for (EMCVNXSnapshot snap : getLiveSnapshots(snapPrefixes)) {
			liveSnapShotNames.add(snap.getName());
		}

		// Must run before getCatalogedSnapShots, which uses vCatProvider without creating it.
		createCatalogSession();
		List<EMCVNXSnapshot> snapShotsNotInStorage = new ArrayList<EMCVNXSnapshot>();

		List<String> snapshotNames = new ArrayList<String>();

		for (EMCVNXSnapshot snap : getCatalogedSnapShots(null, snapPrefixes,
				subPolicyName, jobId)) {
			if (!liveSnapShotNames.contains(snap.getName())) {
				snapShotsNotInStorage.add(snap);
				snapshotNames.add(snap.getName());
			}
		}

		logger.info(messageSource.getMessage(XSBEnv.getLogLocale(),
				LogMessages.EMC_SNAPSHOTS_NOT_IN_STORAGE, new Object[] {
						volume.getHost(), volume.getName(),
						StringUtils.join(snapshotNames.iterator(), ",") }));
		return snapShotsNotInStorage;
	}

	/**
	 * Relies on vCatProvider having been created by an earlier catalog call on this helper, such
	 * as getSnapShotsNotInStorage.
	 */
	public void condenseSnapShotsFromCatalog(List<EMCVNXSnapshot> snapShots) {

		List<String> snapshotNames = new ArrayList<String>();

		for (EMCVNXSnapshot snap : snapShots) {
			snapshotNames.add(snap.getName());
		}

		logger.info(messageSource.getMessage(XSBEnv.getLogLocale(),
				LogMessages.FLASHCOPY_CATALOG_CONDENSE, new Object[] {
						volume.getHost(), volume.getName(),
						StringUtils.join(snapshotNames.iterator(), ",") }));

		vCatProvider.deleteEMCVNXSnapshots(snapShots);
	}

	public List<EMCVNXSnapshot> getCatalogedSnapShots(String mirrorLabel,
			List<String> snapPrefixes, String subPolicyName, String jobId) {

		// The volume must be an EMCVNXFileSystem or an EMCVNXLun; any other type reaches the LUN
		// cast.
		String id = "";
		if (volume instanceof EMCVNXFileSystem) {
			id = ((EMCVNXFileSystem) volume).getPrimaryKey();
		} else {
			id = ((EMCVNXLun) volume).getPrimaryKey();
		}

		List<EMCVNXSnapshot> snapshots = vCatProvider.getEMCVNXSnapshots(id,
				volume.getHost(), jobId, subPolicyName);
		List<EMCVNXSnapshot> matchingSnapShots = new ArrayList<EMCVNXSnapshot>();
		for (EMCVNXSnapshot snapShot : snapshots) {
			if (matchBySnapShotPrefix(snapShot, snapPrefixes)) {
				matchingSnapShots.add(snapShot);
			}
		}
		return matchingSnapShots;
	}

	/**
	 * jobId and subpolicyName must not be null because equals is called on them. Labels from every
	 * snapshot that matches both are merged, and the set drops duplicates.
	 */
	public Set<String> getCatalogedSnapShotLabels(String jobId,
			String subpolicyName) {
		createCatalogSession();
		Set<String> labels = new HashSet<String>();
		List<EMCVNXSnapshot> snapshots = vCatProvider.getEMCVNXSnapshots(
				volume.getPrimaryKey(), volume.getHost());
		for (EMCVNXSnapshot snapshot : snapshots) {
			if (jobId.equals(snapshot.getJobId())
					&& snapshot.getProtectionInfo() != null
					&& subpolicyName.equals(snapshot.getProtectionInfo()
							.getSubPolicyName())
					&& snapshot.getProtectionInfo().getSnapLabels() != null) {
				labels.addAll(snapshot.getProtectionInfo().getSnapLabels());
			}
		}
		return labels;
	}

	public EMCVNXVolumeHelper(EMCVNXProviderNode node, DTOProviderBase volume) {
		this.node = node;
		this.volume = volume;
	}

	/**
	 * Connects to the "recovery" catalog only on the first call; later calls reuse the same
	 * context.
	 */
	private void createCatalogSession() {
		if (vCatProvider == null) {
			vCatProvider = new ProtectionCatalogProviderContext(
					(RecoveryVmwareCatalogProvider) catalogFactory.getCatalog("recovery", null)
							.connect(null), null, this.messageSource);
		}
	}

	/**
	 * Looks snapshots up by the volume's storage resource id rather than its primary key, keeps
	 * only names that match a prefix, and logs the kept names. Null prefixes give an empty list.
	 */
	public List<EMCVNXSnapshot> getLiveSnapshots(List<String> prefixes) {

		String id = "";
		if (volume instanceof EMCVNXFileSystem) {
			id = ((EMCVNXFileSystem) volume).getStorageResource().getId();
		} else {
			id = ((EMCVNXLun) volume).getStorageResource().getId();
		}

		EMCVNXSnapshot[] snapshots = emcVnxSvcProvider.getSnapshots(client, id);

		List<EMCVNXSnapshot> matchingSnapshots = new ArrayList<EMCVNXSnapshot>();
		List<String> snapshotNames = new ArrayList<String>();
		for (EMCVNXSnapshot snapshot : snapshots) {
			if (matchBySnapShotPrefix(snapshot, prefixes)) {
				matchingSnapshots.add(snapshot);

				snapshotNames.add(snapshot.getName());
			}
		}

		logger.info(messageSource.getMessage(XSBEnv.getLogLocale(),
				LogMessages.EMC_STORAGE_SNAPSHOTS, new Object[] {
						node.getName(), volume.getName(),
						StringUtils.join(snapshotNames.iterator(), ",") }));
		return matchingSnapshots;
	}

	/**
	 * Runs after injection, so node credentials and emcVnxSvcProvider must already be set. It
	 * overwrites client without closing an earlier one.
	 */
	@PostConstruct
	/**
	 * Create EMCVNX Session.
	 */
	private void createEMCVNXSession() {
		EMCVNXClientParam req = new EMCVNXClientParam(node.getHostAddress(),
				node.getUsername(), node.getPassword());
		client = emcVnxSvcProvider.createConnection(req);
	}

	/**
	 * Destroy EMC VNX session.
	 */
	@PreDestroy
	private void destroyEMCVNXSession() {
		// The null check and reset make a second call do nothing.
		if (client != null) {
			emcVnxSvcProvider.destroyConnection(client);
			client = null;
		}
	}

	/**
	 * Rejects new work when the subpolicy's replicated LUNs already fill its size quota. With
	 * initialSizeCheck it also rejects work when the source volume plus 4096 bytes would not fit.
	 */
	public void ensureQuotaSize(String swfName, String subPolicyName,
			long srcVolumeSize, boolean initialSizeCheck,
			ProtectionJobHelper jobHelper) {
		// The class lock makes concurrent checks on any helper read the usage one at a time.
		synchronized (EMCVNXVolumeHelper.class) {
			long maxSize = jobHelper.getTargetQuotaSize(subPolicyName);
			// A quota below 1, including 0 and negative values, disables the check.
			if (maxSize < 1) {
				return; // no quota size
			}

			long sizeUsed = getStorageUsedBySP(subPolicyName);
			// Fails when used is at least the quota: with maxSize 1000 and sizeUsed 1000, 1001 >
			// 1000 throws, while sizeUsed 999 passes.
			if ((sizeUsed + 1) > maxSize) {
				// used space exceeds quota
				String message = messageSource.getMessage(
						XSBEnv.getLogLocale(),
						LogMessages.ERROR_QUOTA_SIZE, new Object[] {
								node.getName(), swfName, subPolicyName,
								ProtectionServiceProviderUtils
										.formatBytes(sizeUsed),
								ProtectionServiceProviderUtils
										.formatBytes(maxSize) });
				throw new StorageQuotaExceeded(message);
			}

			if (initialSizeCheck) {
				// Example: maxSize 10,000,000, sizeUsed 6,000,000 and srcVolumeSize 3,996,000 give
				// 10,000,096, which exceeds the quota and throws.
				if (sizeUsed + srcVolumeSize
						+ 4096L > maxSize) {
					// used space plus volume size exceeds quota
					String message = messageSource.getMessage(
							XSBEnv.getLogLocale(),
							LogMessages.ERROR_QUOTA_SIZE_INITIAL,
							new Object[] {
									node.getName(),
									swfName,
									subPolicyName,
									ProtectionServiceProviderUtils
											.formatBytes(sizeUsed),
									ProtectionServiceProviderUtils
											.formatBytes(maxSize),
									ProtectionServiceProviderUtils
											.formatBytes(sizeUsed
													+ srcVolumeSize
													+ 4096L) });

					throw new StorageQuotaExceeded(message);
				}
			}
		} // vnx sync
	}

	/**
	 * Fails once the number of LUNs cataloged for the subpolicy reaches the quota: with maxNum 5,
	 * numUsed 5 throws and numUsed 4 passes. A maxNum below 1 disables the check.
	 */
	public void ensureQuotaNumber(String swfName, String subPolicyName,
			ProtectionJobHelper jobHelper) {
		synchronized (EMCVNXVolumeHelper.class) {
			int maxNum = jobHelper.getTargetQuotaNumber(subPolicyName);
			if (maxNum < 1) {
				return; // no quota number
			}

			int numUsed = getNumberOfVolumesUsedBySP(subPolicyName);
			if ((numUsed + 1) > maxNum) {
				// used volumes exceeds quota
				String message = messageSource.getMessage(
						XSBEnv.getLogLocale(),
						LogMessages.ERROR_QUOTA_NUMBER, new Object[] {
								node.getName(), swfName, subPolicyName,
								numUsed, maxNum });
				throw new StorageQuotaExceeded(message);
			}
		} // vnx sync
	}

	/**
	 * Returns base catalog records of LUNs whose autoProvisionedsubPolicyName equals
	 * subPolicyName, creating the catalog context if needed.
	 */
	private List<EMCVNXLun> getReplicatedVolumes(String subPolicyName) {
		createCatalogSession();

		List<ApiFilterUtils.FilterSpec> filterSpec = ApiFilterUtils
				.getFilterSpec("autoProvisionedsubPolicyName", "=",
						subPolicyName);
		String filterString = ApiFilterUtils.getFilterString(filterSpec);
		return (List<EMCVNXLun>) vCatProvider.query(new EMCVNXLun(),
				filterString, null, 0, 4096,
				FilterCriteria.CollectionCriteria.BASEONLY.name());
	}

	/**
	 * Sums the array-side used size of each cataloged LUN whose primary key matches a LUN on the
	 * array; cataloged LUNs missing from the array add nothing.
	 */
	private long getStorageUsedBySP(String subPolicy) {

		long sizeUsed = 0;
		List<EMCVNXLun> vols = getReplicatedVolumes(subPolicy);
		for (EMCVNXLun vol : vols) {
			// The array's full LUN list is fetched again for every cataloged volume.
			EMCVNXLun[] dstVols = emcVnxSvcProvider.getLuns(client);
			for (EMCVNXLun dstVol : dstVols) {
				if (dstVol.getPrimaryKey().equals(vol.getPrimaryKey())) {
					sizeUsed = sizeUsed + dstVol.getSizeUsed();
					String policyName = "";
					if (vol.getProtectionInfo() != null) {
						policyName = vol.getProtectionInfo().getPolicyName();
					}
					logger.info(messageSource.getMessage(
							XSBEnv.getLogLocale(),
							LogMessages.SWF_STORAGE_USAGE, new Object[] {
									subPolicy, vol.getHost(), vol.getName(),
									policyName, vol.getSizeUsed() }));
				}
			}
		}
		logger.info("Total size used by subpolicy:" + subPolicy + " ="
				+ sizeUsed);
		return sizeUsed;
	}

	/**
	 * Counts catalog records only; the array is not consulted.
	 */
	private int getNumberOfVolumesUsedBySP(String subPolicy) {
		List<EMCVNXLun> vols = getReplicatedVolumes(subPolicy);
		logger.info("Total volumes used by subpolicy:" + subPolicy + " ="
				+ vols.size());
		return vols.size();
	}
}
