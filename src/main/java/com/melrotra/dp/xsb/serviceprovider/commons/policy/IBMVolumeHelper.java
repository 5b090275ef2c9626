/*
 * Links one storage node and one volume on an IBM SVC system to the recovery catalog. It compares
 * the FlashCopy mappings and FlashCopy consistency groups that are live on storage with those
 * recorded in the catalog, and enforces size and count quotas for each sub-policy. Live data comes
 * through an SVC client, which is either borrowed from the node or opened by this helper. Catalog
 * data comes through a provider context that is opened on first use and then reused. The "not in
 * storage" methods filter both sides by name prefix and return catalog entries that have no live
 * counterpart, and condenseFlashCopiesFromCatalog removes a given list of entries from the
 * catalog.
 */
package com.melrotra.dp.xsb.serviceprovider.commons.policy;

import com.melrotra.dp.xsb.ibmsvcprovider.IBMSVCProvider;
import com.melrotra.dp.xsb.ibmsvcprovider.type.IBMSVCClient;
import com.melrotra.dp.xsb.ibmsvcprovider.type.IBMSVCClientParam;
import com.melrotra.dp.xsb.ibmsvcprovider.type.IBMSVCFCConsistGroup;
import com.melrotra.dp.xsb.ibmsvcprovider.type.IBMSVCFlashCopy;
import com.melrotra.dp.xsb.ibmsvcprovider.type.IBMSVCVolume;
import com.melrotra.dp.xsb.catalog.catalogmanager.FilterCriteria;
import com.melrotra.dp.xsb.catalog.catalogprovider.CatalogFactory;
import com.melrotra.dp.xsb.catalog.catalogprovider.recoveryvmware.RecoveryVmwareCatalogProvider;
import com.melrotra.dp.xsb.commons.context.EnumMessageSource;
import com.melrotra.dp.xsb.commons.env.XSBEnv;
import com.melrotra.dp.xsb.serviceprovider.commons.IBMProviderNode;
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

public class IBMVolumeHelper {
	private static final Logger logger = LoggerFactory.getLogger(IBMVolumeHelper.class.getSimpleName());

	@Autowired
	private EnumMessageSource messageSource;

	@Autowired
	private IBMSVCProvider ibmSvcProvider;

	@Autowired
	private CatalogFactory catalogFactory;
	
	/**
	 * Stays null until createCatalogSession runs; after that, every catalog read and delete goes
	 * through this one context.
	 */
	private ProtectionCatalogProviderContext vCatProvider = null;
	private final IBMProviderNode node;
	private final IBMSVCVolume volume;
	/**
	 * Holds the SVC connection used for every live query; createIBMSession sets it and
	 * destroyIBMSession clears it back to null.
	 */
	private IBMSVCClient client = null;
	// To see whether we need to process the connection for destruction later
	private boolean connectionCreated = true;

	public void setMessages(EnumMessageSource msgRes) {
		this.messageSource = msgRes;
	}

	public void setIBMSVCProvider(IBMSVCProvider ibmSvcProvider) {
		// A client this helper opened before is closed first so the new one does not replace it
		// while it is still open.
		destroyIBMSession();
		this.ibmSvcProvider = ibmSvcProvider;
		// With the new provider, this either takes the node's client again or opens a fresh
		// connection.
		createIBMSession();
	}

	public void setCatalogFactory(CatalogFactory catalogFactory) {
		this.catalogFactory = catalogFactory;
	}

	/**
	 * A null prefix set matches nothing, so the caller gets an empty result rather than an error.
	 */
	private boolean matchByFlashCopyPrefix(IBMSVCFlashCopy flashcopy, Set<String> prefixes) {
		if (null != prefixes) {
			for (String prefix : prefixes) {
				if (flashcopy.getTargetVolumeName().startsWith(prefix)) {
					return true;
				}
			}
		}
		return false;
	}

	private boolean matchByFCConsistencyGroupPrefix(String name, List<String> prefixes) {
		if (null != prefixes) {
			for (String prefix : prefixes) {
				if (name.startsWith(prefix)) {
					return true;
				}
			}
		}
		return false;
	}

	public List<IBMSVCFlashCopy> getFlashCopiesNotInStorage(List<String> snapPrefixes, String subPolicyName,
			String jobId, IBMSVCVolume incFcVol) {
		List<String> liveFlashCopyNames = new ArrayList<>();
		IBMSVCVolume liveVolume =null;
		// The live side may check a different volume (incFcVol), but the catalog side below always
		// looks up this helper's own volume.
		if(incFcVol!=null){
			liveVolume = incFcVol;
		}else{
			liveVolume = volume;
		}
		for (IBMSVCFlashCopy snap : getLiveFlashCopys(snapPrefixes, liveVolume)) {
			liveFlashCopyNames.add(snap.getTargetVolumeName());
		}

		createCatalogSession();
		final List<IBMSVCFlashCopy> flashCopiesNotInStorage = new ArrayList<IBMSVCFlashCopy>();
		final List<String> snapshotNames = new ArrayList<String>();
		// snapPrefixes must not be null here, because it is copied into a set before filtering.
		for (IBMSVCFlashCopy snap : getCatalogedFlashCopys(null, new HashSet<String>(snapPrefixes), subPolicyName, jobId)) {
			// Entries are matched by target volume name only. For example, if the catalog holds
			// snapA and snapB but only snapA is live, the method returns snapB.
			if (!liveFlashCopyNames.contains(snap.getTargetVolumeName())) {
				flashCopiesNotInStorage.add(snap);
				snapshotNames.add(snap.getTargetVolumeName());
			}
		}
		logger.info(messageSource.getMessage(XSBEnv.getLogLocale(), LogMessages.FLASHCOPIES_NOT_IN_STORAGE,
				volume.getHost(), volume.getName(), StringUtils.join(snapshotNames.iterator(),
						",")));
		return flashCopiesNotInStorage;
	}

	public List<IBMSVCFCConsistGroup> getConsistencyGroupNotInStorage(List<String> snapPrefixes, String subPolicyName,
			String jobId) {
		// Delegates with the safeguarded flag set to false.
		return getConsistencyGroupNotInStorage(snapPrefixes, subPolicyName, jobId, false);
	}

	public List<IBMSVCFCConsistGroup> getConsistencyGroupNotInStorage(List<String> snapPrefixes, String subPolicyName,
			String jobId, boolean isSafeGuarded) {
		List<String> liveNames = new ArrayList<>();
		for (IBMSVCFCConsistGroup grp : getLiveConsistencyGroups(snapPrefixes)) {
			liveNames.add(grp.getName());
		}

		createCatalogSession();
		List<IBMSVCFCConsistGroup> grpNotInStorage = new ArrayList<>();
		List<String> names = new ArrayList<>();
		// Live groups come from the whole system, but catalog groups are limited to this job and
		// sub-policy, so the result only holds this job's groups that are missing on storage.
		for (IBMSVCFCConsistGroup grp : getCatalogedConsistencyGroups(snapPrefixes, subPolicyName, jobId)) {
			if (!liveNames.contains(grp.getName())) {
				grpNotInStorage.add(grp);
				names.add(grp.getName());
			}
		}
		logger.info(messageSource.getMessage(XSBEnv.getLogLocale(), LogMessages.CC_NOT_IN_STORAGE, node.getName(),
				StringUtils.join(names.iterator(), ",")));
		return grpNotInStorage;
	}

	public void condenseFlashCopiesFromCatalog(List<IBMSVCFlashCopy> flashCopies) {
		final List<String> snapshotNames = new ArrayList<String>();
		for (IBMSVCFlashCopy snap : flashCopies) {
			snapshotNames.add(snap.getTargetVolumeName());
		}
		logger.info(messageSource.getMessage(XSBEnv.getLogLocale(), LogMessages.FLASHCOPY_CATALOG_CONDENSE,
				volume.getHost(), volume.getName(), StringUtils.join(snapshotNames.iterator(),
						",")));
		// This uses vCatProvider without opening it, so one of the catalog read methods must have
		// run on this helper first.
		vCatProvider.deleteFlashCopies(flashCopies);
	}

	public List<IBMSVCFlashCopy> getCatalogedFlashCopys(String mirrorLabel, Set<String> snapPrefixes,
			String subPolicyName, String jobId) {
		createCatalogSession();
		String volName = volume.getName();
		// Names longer than 63 characters are cut to their first 62 before the lookup. For
		// example, a 70-character name is queried as its 62-character prefix.
		volName = volName.length() > 63 ? volName.substring(0, 62) : volName;
		List<IBMSVCFlashCopy> flashcopies = vCatProvider.getFlashCopies(volName, volume.getHost(), jobId, subPolicyName);
		List<IBMSVCFlashCopy> matchingFlashCopies = new ArrayList<IBMSVCFlashCopy>();
		for (IBMSVCFlashCopy flashCopy : flashcopies) {
			if (matchByFlashCopyPrefix(flashCopy, snapPrefixes)) {
				matchingFlashCopies.add(flashCopy);
			}
		}
		return matchingFlashCopies;
	}

	private List<IBMSVCFCConsistGroup> getCatalogedConsistencyGroups(String jobId, String subPolicyName) {
		createCatalogSession();
		// The query combines a jobId filter and a protectionInfo.subPolicyName filter, so only
		// groups matching both are returned.
		List<ApiFilterUtils.FilterSpec> filterSpecs = ApiFilterUtils.getFilterSpec("jobId", "=", jobId);
		filterSpecs = ApiFilterUtils.addFilterSpec(filterSpecs, "protectionInfo.subPolicyName", "=", subPolicyName);
		String filterString = ApiFilterUtils.getFilterString(filterSpecs);
		return (List<IBMSVCFCConsistGroup>) vCatProvider.query(new IBMSVCFCConsistGroup(), filterString, null, 0, 2048,
				FilterCriteria.CollectionCriteria.BASEONLY.name());
	}

	public List<IBMSVCFCConsistGroup> getCatalogedConsistencyGroups(List<String> snapPrefixes, String subPolicyName,
			String jobId) {
		List<IBMSVCFCConsistGroup> grps = getCatalogedConsistencyGroups(jobId, subPolicyName);
		List<IBMSVCFCConsistGroup> matchingCopies = new ArrayList<>();
		for (IBMSVCFCConsistGroup grp : grps) {
			if (matchByFCConsistencyGroupPrefix(grp.getName(), snapPrefixes)) {
				matchingCopies.add(grp);
			}
		}
		return matchingCopies;
	}

	public Set<String> getCatalogedFlashCopyLabels(String jobId, String subpolicyName) {
		createCatalogSession();
		Set<String> labels = new HashSet<String>();
		List<IBMSVCFlashCopy> flashcopies = vCatProvider.getFlashCopies(volume.getName(), volume.getHost());
		for (IBMSVCFlashCopy flashcopy : flashcopies) {
			// jobId must not be null because it is the receiver of equals. Entries without
			// protection info or snap labels are skipped, and the set merges labels that repeat
			// across entries.
			if (jobId.equals(flashcopy.getJobId())
					&& flashcopy.getProtectionInfo() != null
					&& subpolicyName.equals(flashcopy.getProtectionInfo().getSubPolicyName())
					&& flashcopy.getProtectionInfo().getSnapLabels() != null) {
				labels.addAll(flashcopy.getProtectionInfo().getSnapLabels());
			}
		}
		return labels;
	}

	public IBMVolumeHelper(IBMProviderNode node, IBMSVCVolume volume) {
		this.node = node;
		this.volume = volume;
	}

	private void createCatalogSession() {
		// The catalog is connected only once for each helper; later calls reuse the same context.
		if (vCatProvider == null) {
			vCatProvider = new ProtectionCatalogProviderContext(
					(RecoveryVmwareCatalogProvider) catalogFactory.getCatalog("recovery", null).connect(null), null,
					messageSource);
		}
	}

	public List<IBMSVCFlashCopy> getLiveFlashCopys(List<String> prefixes, IBMSVCVolume incFcVol) {

		String primaryKey = null;
		if(incFcVol!=null){
			primaryKey = incFcVol.getPrimaryKey();
		}else{
			primaryKey = volume.getPrimaryKey();
		}
		IBMSVCFlashCopy[] fashcopies = ibmSvcProvider.getFlashCopies(client, primaryKey);
		List<IBMSVCFlashCopy> matchingFlashCopies = new ArrayList<>();
		List<String> flashCopyNames = new ArrayList<>();
		for (IBMSVCFlashCopy fashcopy : fashcopies) {
			// prefixes must not be null, because it is copied into a set before filtering.
			if (matchByFlashCopyPrefix(fashcopy, new HashSet<>(prefixes))) {
				matchingFlashCopies.add(fashcopy);
				flashCopyNames.add(fashcopy.getTargetVolumeName());
			}
		}
		logger.info(messageSource.getMessage(XSBEnv.getLogLocale(), LogMessages.STORAGE_SNAPSHOTS, node.getName(),
				volume.getName(), StringUtils.join(flashCopyNames.iterator(), ",")));
		return matchingFlashCopies;
	}

	public List<IBMSVCFCConsistGroup> getLiveConsistencyGroups(List<String> prefixes) {
		// All consistency groups on the system are fetched, and the prefixes do the narrowing.
		IBMSVCFCConsistGroup[] grps = ibmSvcProvider.getFCConsistGroups(client, false, null);
		List<IBMSVCFCConsistGroup> matchingCopies = new ArrayList<IBMSVCFCConsistGroup>();
		List<String> names = new ArrayList<String>();
		for (IBMSVCFCConsistGroup grp : grps) {
			if (matchByFCConsistencyGroupPrefix(grp.getName(), prefixes)) {
				matchingCopies.add(grp);
				names.add(grp.getName());
			}
		}
		logger.info(messageSource.getMessage(XSBEnv.getLogLocale(), LogMessages.CONSISTENCY_GROUPS, node.getName(),
				StringUtils.join(names.iterator(), ",")));
		return matchingCopies;
	}

	@PostConstruct
	private void createIBMSession() {
		// When the node already holds a client, it is reused and marked as not owned, so
		// destroyIBMSession leaves it open.
		if (node.getClient() != null) {
			this.client = node.getClient();
			connectionCreated = false;
			return;
		}

		// Otherwise a new connection is opened from the node's address and credentials.
		// connectionCreated keeps its initial true, so this connection is closed on destroy.
		IBMSVCClientParam param = new IBMSVCClientParam(node.getHostAddress(), node.getUsername(), node.getPassword());
		client = ibmSvcProvider.createConnection(param);
	}

	@PreDestroy
	private void destroyIBMSession() {
		// A borrowed client is only dropped from this helper; only a client this helper opened is
		// closed on the provider.
		if (client != null) {
			if (connectionCreated) {
				ibmSvcProvider.destroyConnection(client);
			}
			client = null;
		}
	}

	public void ensureQuotaSize(String swfName, String subPolicyName, long srcVolumeSize, boolean initialSizeCheck,
			ProtectionJobHelper jobHelper) {
		// The lock is on the class, so quota checks from every helper in the JVM run one at a time
		// and usage cannot change between reading it and comparing it.
		synchronized (IBMVolumeHelper.class) {
			long maxSize = jobHelper.getTargetQuotaSize(subPolicyName);
			// A quota below 1 means no size limit, and the check is skipped.
			if (maxSize < 1) {
				return;
			}

			long sizeUsed = getStorageUsedBySP(subPolicyName);

			// This fails once usage reaches the quota. For example, with maxSize 1000 and sizeUsed
			// 1000, 1001 > 1000 throws.
			if (sizeUsed + 1 > maxSize) {
				String message = messageSource.getMessage(XSBEnv.getLogLocale(), LogMessages.ERROR_QUOTA_SIZE,
						node.getName(), swfName, subPolicyName,
						ProtectionServiceProviderUtils.formatBytes(sizeUsed),
						ProtectionServiceProviderUtils.formatBytes(maxSize));
				throw new StorageQuotaExceeded(message);
			}

			// The first check also reserves the source volume size plus 4096. For example, with
			// used 5000, source 4000 and max 10000, the total 13096 exceeds 10000 and the call
			// throws.
			if (initialSizeCheck && sizeUsed + srcVolumeSize + (4 * 1024) > maxSize) {
				String message = messageSource.getMessage(XSBEnv.getLogLocale(), LogMessages.ERROR_QUOTA_SIZE_INITIAL,
						node.getName(), swfName, subPolicyName,
						ProtectionServiceProviderUtils.formatBytes(sizeUsed),
						ProtectionServiceProviderUtils.formatBytes(maxSize),
						ProtectionServiceProviderUtils.formatBytes(sizeUsed + srcVolumeSize + (4 * 1024)));
				throw new StorageQuotaExceeded(message);
			}
		}
	}

	public void ensureQuotaNumber(String swfName, String subPolicyName, ProtectionJobHelper jobHelper) {
		synchronized (IBMVolumeHelper.class) {
			int maxNum = jobHelper.getTargetQuotaNumber(subPolicyName);
			// A count quota below 1 means no limit.
			if (maxNum < 1) {
				return;
			}

			int numUsed = getNumberOfVolumesUsedBySP(subPolicyName);

			// This throws when the count already used reaches the maximum. For example, with 3
			// used and a maximum of 3, one more volume is refused.
			if (numUsed + 1 > maxNum) {
				String message = messageSource.getMessage(XSBEnv.getLogLocale(), LogMessages.ERROR_QUOTA_NUMBER,
						node.getName(), swfName, subPolicyName, numUsed, maxNum);
				throw new StorageQuotaExceeded(message);
			}
		}
	}

	private List<IBMSVCVolume> getReplicatedVolumes(String subPolicyName) {
		createCatalogSession();
		// Selects catalog volumes that were auto-provisioned for this sub-policy.
		List<ApiFilterUtils.FilterSpec> filterSpec = ApiFilterUtils.getFilterSpec("autoProvisionedsubPolicyName", "=", subPolicyName);
		String filterString = ApiFilterUtils.getFilterString(filterSpec);
		return (List<IBMSVCVolume>) vCatProvider.query(
				new IBMSVCVolume(), filterString, null, 0,
				4096, FilterCriteria.CollectionCriteria.BASEONLY.name());
	}

	public long getStorageUsedBySP(String subPolicy) {
		long sizeUsed = 0;
		List<IBMSVCVolume> vols = getReplicatedVolumes(subPolicy);

		for (IBMSVCVolume vol : vols) {
			// For each catalog volume, all live volumes are listed and matched by primary key. A
			// catalog volume with no live match adds nothing to the total.
			IBMSVCVolume[] dstVols = ibmSvcProvider.getVolumes(client, 0);
			for (IBMSVCVolume dstVol : dstVols) {
				if (dstVol.getPrimaryKey().equals(vol.getPrimaryKey())) {
					IBMSVCVolume dstVolWithSize = ibmSvcProvider.getVolume(client, vol.getPrimaryKey());
					// The used capacity of the first copy of the detailed volume record is what
					// counts toward the quota.
					sizeUsed += dstVolWithSize.getCopies()[0].getUsedCapacity();
					// If the volume has no protection info, the log line shows an empty policy
					// name.
					String policyName ="";
					if(vol.getProtectionInfo()!=null){
						policyName=vol.getProtectionInfo().getPolicyName();
					}
					logger.info(messageSource.getMessage(XSBEnv.getLogLocale(), LogMessages.SWF_STORAGE_USAGE,
							subPolicy, vol.getHost(), vol.getName(), policyName,
							dstVolWithSize.getCopies()[0].getUsedCapacity()));
				}
			}
		}

		logger.info("Total size used by subpolicy:" + subPolicy + " =" + sizeUsed);
		return sizeUsed;
	}

	public int getNumberOfVolumesUsedBySP(String subPolicy) {
		// The count is taken from catalog records only and is not checked against what is live on
		// storage.
		List<IBMSVCVolume> vols = getReplicatedVolumes(subPolicy);

		logger.info("Total volumes used by subpolicy:" + subPolicy + " =" + vols.size());
		return vols.size();
	}
}
