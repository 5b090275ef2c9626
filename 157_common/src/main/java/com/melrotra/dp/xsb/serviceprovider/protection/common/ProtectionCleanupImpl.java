package com.melrotra.dp.xsb.serviceprovider.protection.common;
import com.melrotra.dp.xsb.serviceprovider.common.application.domain.ApplicationServerRegistar;
import com.melrotra.dp.xsb.serviceprovider.common.hypervisor.HypervisorResourceAssociationManager;
import com.melrotra.dp.xsb.serviceprovider.common.resourcelocker.ResourceLocker;
import com.melrotra.dp.xsb.serviceprovider.common.storage.StorageServer;
import com.melrotra.dp.xsb.serviceprovider.common.storage.StorageSessionFactory;
import com.melrotra.dp.xsb.serviceprovider.common.storage.catalog.StorageCatalogSnapshot;
import com.melrotra.dp.xsb.serviceprovider.common.storage.util.StorageCache;
import com.melrotra.dp.xsb.serviceprovider.helper.application.cal.ApplicationProtectionHelper;
import com.melrotra.dp.xsb.serviceprovider.helper.application.cal.ApplicationUtils;
import com.melrotra.dp.xsb.serviceprovider.helper.application.cal.logbackup.LogBackupHelper;
import com.fasterxml.jackson.databind.ObjectMapper;
import com.melrotra.dp.xsb.catalog.catalogprovider.CatalogFactory;
import com.melrotra.dp.xsb.commons.LogUtil;
import com.melrotra.dp.xsb.commons.context.EnumMessageSource;
import com.melrotra.dp.xsb.job.TaskContext;
import com.melrotra.dp.xsb.persistence.dao.BlobDAO;
import com.melrotra.dp.xsb.persistence.dao.CloudProviderDAO;
import com.melrotra.dp.xsb.persistence.dao.JobsessionDAO;
import com.melrotra.dp.xsb.persistence.dao.NotificationDAO;
import com.melrotra.dp.xsb.persistence.dao.StorageDAO;
import com.melrotra.dp.xsb.persistence.dto.PreferenceDTO;
import com.melrotra.dp.xsb.persistence.dto.PreferenceValue;
import com.melrotra.dp.xsb.service.authentication.AuthService;
import com.melrotra.dp.xsb.service.preference.PreferenceService;
import com.melrotra.dp.xsb.service.preference.PreferenceServiceFactory;
import com.melrotra.dp.xsb.serviceprovider.commons.policy.AppCatalogProviderContext;
import com.melrotra.dp.xsb.serviceprovider.commons.policy.Policies;
import com.melrotra.dp.xsb.serviceprovider.commons.policy.ProtectionCatalogProviderContext;
import com.melrotra.dp.xsb.serviceprovider.commons.policy.ProtectionJobHelper;
import com.melrotra.dp.xsb.serviceprovider.commons.policy.ProtectionSourceSpecResolver;
import com.melrotra.dp.xsb.serviceprovider.commons.policy.factory.ProtectionSourceSpecResolutionFactory;
import com.melrotra.dp.xsb.serviceprovider.protection.common.messages.LogMessages;
import com.melrotra.dp.xsb.serviceprovider.replication.ReplicationFactory;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ConcurrentSkipListSet;
import java.util.stream.Collectors;

import javax.annotation.PostConstruct;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.context.annotation.Scope;
import org.springframework.stereotype.Component;

/**
 * Prototype scope gives each caller its own instance. Fields such as policy, taskContext,
 * maintenanceSummary and the cleanup flags hold state for a single cleanup run, so they must not
 * be shared.
 */
@Component("protectionCleanupImpl")
@Scope("prototype")
public class ProtectionCleanupImpl implements ProtectionCleanup {

	private static final Logger logger = LoggerFactory.getLogger(ProtectionCleanupImpl.class);

	public static final String POLICY_SUB_TYPE_REPLICATION = "REPLICATION";

	private static final String JOBSESSION_URL = "http://localhost:8082/api/endeavour/jobsession";
	private TaskContext taskContext;
	private Policies.Policy policy;
	private ProtectionJobHelper jobHelper;
	private ProtectionCatalogProviderContext recoveryCatalogProviderContext;
	private AppCatalogProviderContext appCatalogProviderContext;
	private String anyUrl;
	private boolean cleanupFailed;
	private Set<String> jobIdsForCleanup;
	private Set<String> sessionIdsToRemove;
	private HashMap<String, String> snapshotToCloneErrorMsgMap;
	private String orgPolicyName;
	private ProtectionSourceSpecResolver sourceSpecResolver;
	private int totalObjectsDeleted;
	private final Map<String, Object> updateData = new HashMap<>();
	private long markerTime;

	private Set<String> subpolicyNames = new HashSet<>();
	private Set<String> removedSubpolicyNames = new HashSet<>();
	private Map<Long, CleanupSummaryInfo> maintenanceSummary = new HashMap<>();

	boolean isSummaryInfoEnabled = false;
	boolean isIncremenatlCG = false;

	private ObjectMapper om;
	private List<String> allCatalogedSnapshotPksForJob = null;

	List<Map<String, Object>> subPolicies = null;
	List<Map<String, Object>> subPoliciess = null;

	/**
	 * A concurrent set, so entries can be added without external locking.
	 */
	private Set<String> disableLogBackupJobIds = new ConcurrentSkipListSet<String>();

	private static final String SESSION_ID = "sessionId";
	private static final String MESSAGENAME_OFFLOAD_STORAGE_SNAPSHOT_EXCEPTION = "ALERT_OFFLOAD_STORAGE_SNAPSHOT_LOCKED_EXCEPTION";
	private static final String MESSAGENAME_REPLICATION_STORAGE_SNAPSHOT_EXCEPTION = "ALERT_REPLICATION_STORAGE_SNAPSHOT_LOCKED_EXCEPTION";
	private static final String HYPERVISOR_VMWARE = "vmware";
	private static final String HYPERVISOR_HYPERV = "hyperv";
	private static final String HYPERVISOR_BACKUP_SERVICE_ID = "serviceprovider.protection.hypervisor";
	private static final String HYPERVISOR_BACKUP_SERVICE_ID_LEGACY = "com.melrotra.dp.xsb.serviceprovider.protection.hypervisor";
	private static final String APPLICATION_BACKUP_SERVCE_ID = "serviceprovider.protection.application";

	private StorageCache storageCache = null;

	private Map<String, StorageCatalogPartner> partnersMap = null;
	@Autowired
	private com.melrotra.dp.xsb.serviceprovider.commons.policy.PolicyUtils policyUtils;
	@Autowired
	private JobsessionDAO jobsessionDAO;
	@Autowired
	private EnumMessageSource messageSource;
	@Autowired
	private ReplicationFactory replicationFactory;
	@Autowired
	private AuthService authService;
	@Autowired
	private ProtectionSourceSpecResolutionFactory sourceResolutionFactory;
	@Autowired
	private CatalogFactory catalogFactory;
	@Autowired
	private StorageSessionFactory storageSessionFactory;

	@Autowired
	private CommonStorageCleanup commonStorageCleanup;

	@Autowired
	private StorageDAO storageDAO;

	@Autowired
	private BlobDAO blobDAO;

	@Autowired
	private LogBackupHelper logBackupHelper;

	@Autowired
	private ApplicationServerRegistar applicationServerRegistar;

	@Autowired
	private NotificationDAO notificationDAO;

	@Autowired
	private CloudProviderDAO cloudProviderDAO;

	@Autowired
	ApplicationUtils applicationUtils;

	@Autowired
	private PreferenceServiceFactory preferenceServiceFactory;
	
	@Autowired
	private JobSessionUtility jobSessionUtility;
	
	@Autowired
	private JobStorageServerLoader jobStorageServerLoader;
	
	@Autowired
	private CommonProtectionUtils commonProtectionUtils;
	
	@Autowired
	private ApplicationProtectionHelper applicationProtectionHelper;
	
	@Autowired	
	private ResourceLocker resourceLocker;
	@Autowired	
	private HypervisorResourceAssociationManager hypervisorResourceAssociationManagerImpl;
	private boolean removeRelationshipForLastReplicationSnapshot;
	private boolean enableRemoveUnselectedVmfromSLA;

	private static String uploadDirPath = "/home/sppguest/upload";
	public static final String PARTNERS_CACHE = "partnersMap";
	public static final int S3_DATA_NOTPRESENT = 118;
	public static final String DATA2_UPLOADS_DIR_PATH = "/data2/uploads";
	public static final String DATA2_FILECATLOG_DIR_PATH = "/data2/filecatalog";
	private static final int OK = 0;
	private CatalogCondense catCondense = new CatalogCondense();

	private boolean enableBackwardCompatibilityCleanup = false;

	/**
	 * The default of 5 is replaced on each run with the configured maintenance thread count.
	 */
	private int mainteanceThreadCount = 5;
	
	/**
	 * Each preference is read in its own try block. A failing lookup leaves that flag at its
	 * default and does not stop the other flags from loading.
	 */
	@PostConstruct
	private void initialize() {
		
		
		try {
		Boolean valueBoolean = (Boolean) ((PreferenceService) preferenceServiceFactory.getService())
				.getValue("pref.protection.protectionprovider.removeRelationshipForLastReplicationSnapshot");
		if (valueBoolean != null) {
			removeRelationshipForLastReplicationSnapshot = valueBoolean;
		}
	}catch (Exception e) {
	}
		try {
			
			PreferenceDTO existing = null;
			try {
				// If this lookup throws, the inner catch leaves the flag false and existing null,
				// so the custom property below can still turn the cleanup on.
				enableBackwardCompatibilityCleanup = (Boolean) ((PreferenceService) preferenceServiceFactory.getService())
						.getValue("pref.protection.protectionprovider.mainteance.backwardCompatibility");
			existing = ((PreferenceService) preferenceServiceFactory.getService())
					.get("pref.protection.protectionprovider.mainteance.backwardCompatibility");
			
			}catch (Exception e) {}	
			
			boolean enableBackwardCompatibilityCleanupFromProperties = commonProtectionUtils
					.getBooleanCustomProperties("enableBackwardCompatibilityCleanup");
		
			// Either the preference or the custom property is enough to enable the backward
			// compatibility cleanup.
			if (enableBackwardCompatibilityCleanup|| enableBackwardCompatibilityCleanupFromProperties) {
				enableBackwardCompatibilityCleanup = true;
			}
			logger.info("Value of enable backward compatibility cleanup" + enableBackwardCompatibilityCleanup);
			
			LogUtil.jobLog(logger, LogUtil.LogType.INFO, null, LogMessages.GLOBAL_PREF_VALUES.toString(), "Backward compatibility cleanup",
					enableBackwardCompatibilityCleanup);
		
			
			// the backward compatibility cleanup runs once, so the preference is reset
			if (enableBackwardCompatibilityCleanup) {
				PreferenceValue value = existing.getValue();
				value.setValue(false);
				existing.updateValue(value);
				((PreferenceService) preferenceServiceFactory.getService()).update("pref.protection.protectionprovider.mainteance.backwardCompatibility",
						existing);
			}
		
		} catch (Exception e) {
		}
		try {
			
			// Starts as false so that a failed preference lookup still lets the custom property
			// decide.
			Boolean valueBoolean = false;
			try {
					 valueBoolean = (Boolean) ((PreferenceService) preferenceServiceFactory.getService())
						.getValue("pref.protection.protectionprovider.mainteance.enableRemoveUnselectedVmfromSLA");
			}catch (Exception e) {}	
				boolean enableRemoveUnselectedVmfromSLAFromProperties = commonProtectionUtils
				.getBooleanCustomProperties("enableRemoveUnselectedVmfromSLA");
			// Either source enables removal of unselected VMs; nothing here turns it off once set.
			if (valueBoolean || enableRemoveUnselectedVmfromSLAFromProperties) {
				enableRemoveUnselectedVmfromSLA = true;
				}
			LogUtil.jobLog(logger, LogUtil.LogType.INFO, null, LogMessages.GLOBAL_PREF_VALUES.toString(), "Remove Unselected Vm from SLA",
					enableRemoveUnselectedVmfromSLA);

		} catch (Exception e) {
		}
		
		
	}

	/**
	 * Runs the cleanup stages in a fixed order and checks for cancellation between stages. A
	 * cancelled task stops at the next check, leaving any later stages and the cleanup status
	 * untouched.
	 */
	@Override
	public void cleanupPolicy(Policies.Policy policy, TaskContext taskContext) {
		isSummaryInfoEnabled = isSummaryInfoEnabled();
		logger.info("policy cleanup started for policy " + policy.getName());
		this.policy = policy;
		this.taskContext = taskContext;
		String cloudEndPoint = (String) taskContext.getProperty("CLOUD_ENDPOINT");
		boolean isCloudStorage = (cloudEndPoint != null && !cloudEndPoint.isEmpty()) ? true : false;
		// mainteance thread count
		mainteanceThreadCount = commonProtectionUtils.getMainteanceThreadCount();

		// The type checks run in order of priority: vsnap by default, awsebs for policy names
		// containing "aws", and cloud last, so a cloud endpoint overrides the name check.
		String storageType = "vsnap";

		if (policy.getName().contains("aws")) {
			storageType = "awsebs";
		}
		
		if (isCloudStorage) {
			storageType = "cloud";
		}

		List<StorageServer> servers = jobStorageServerLoader.init(taskContext);
		boolean noStorage = servers == null || servers.isEmpty();
		
		// Container policies and cloud storage carry on without storage servers. Any other policy
		// with no servers returns here, before the cache and init() run.
		if (!isContainerPolicy(policy) && !isCloudStorage && noStorage) {
			logger.info("no storage server found");
			return;
		}

		initalizeCache(taskContext);
		Set<String> orphanSnapshots = new HashSet<String>();

		init();

		if (isCancelled(taskContext))
			return;

		// Runs only after init(), since jobIdsForCleanup is passed on from here.
		commonStorageCleanup.initCommonStorageCleanupParameter(taskContext, jobIdsForCleanup);

		// get all expired sessions which have a catalog
		Long[] sessionsToDelete = jobSessionUtility.getJobsessionsExpiredWhichHasCatalog(jobIdsForCleanup);

		// Copies the array into a growable list because Arrays.asList is fixed-size and addAll
		// below would throw on it. The original array is still passed on separately.
		List<Long> sessionsToDeleteList = new ArrayList<>(Arrays.asList(sessionsToDelete));

		if (sessionsToDeleteList == null || sessionsToDeleteList.isEmpty())
			sessionsToDeleteList = new ArrayList<Long>();

		// The current time, as a string, is the cutoff for finding expired sessions.
		Long timeExpired = System.currentTimeMillis();
		String timeOfExpiry = Long.toString(timeExpired);

		List<Long> expiredSessions = getExpiredJobSession(timeOfExpiry, null);

		// Only sessions that isJobSessionAlreadyExpired confirms are deleted here; the others are
		// left for the catalog-based steps.
		for (Long expiredSession : expiredSessions) {
			if (isJobSessionAlreadyExpired(expiredSession)) {
				deleteExpiredJobSession(expiredSession);
			}
		}

		// fetch already expired job session which has catalog
		List<Long> alreadyExpiredSession = jobSessionUtility.getExpiredJobSession(policy.getServiceId(),
				jobIdsForCleanup);

		if (alreadyExpiredSession != null && !alreadyExpiredSession.isEmpty()) {
			sessionsToDeleteList.addAll(alreadyExpiredSession);
		}

		if (isCancelled(taskContext))
			return;

		// Sanity check for S3 environment
		if (policy.isS3Policy()) {
			findAndDeleteInvalidS3Backups(taskContext, sessionsToDeleteList);
		}

		// find and delete invalid replication for the storage servers of this policy
		findAndDeleteInvalidReplication(servers, storageType, sessionsToDeleteList);

		// deletes expired volumegroup replica snapshots
		finaAndDeleteVolumGroup(taskContext, servers, storageType, sessionsToDeleteList);

		if (isCancelled(taskContext))
			return;

		condenseFileLevelIndexing();

		if (isCancelled(taskContext))
			return;

		// Disable log backup for the jobs being cleaned up
		logger.info("disable log backup start");
		disableLogBackup(jobIdsForCleanup);
		logger.info("disable log backup end");

		if (isCancelled(taskContext))
			return;

		// Condensing is skipped for a run that does backward compatibility cleanup.
		if (enableBackwardCompatibilityCleanup == false)
			condenseExpiredSessionsFromCatalogManager(servers, sessionsToDelete, sessionsToDeleteList, orphanSnapshots);

		if (isCancelled(taskContext))
			return;

		// Comparing VMs needs storage servers, so this is skipped when none were found, even if
		// the option is enabled.
		if (enableRemoveUnselectedVmfromSLA && !noStorage)
			comapreAndDeletVmFromVolume(servers);

		if (isCancelled(taskContext))
			return;

		printCombinedSnapshotCloneError();

		// printing cleanup summary message
		printCleanupSummary(10);

		if (isCancelled(taskContext))
			return;

		if (orphanSnapshots.size() > 0) {
			String orphanSnapStr = commonProtectionUtils.messageFormat(orphanSnapshots);
			logger.info("removing orphan snapshots " + orphanSnapStr + " size " + orphanSnapshots.size() + " policy "
					+ policy.getName());

			LogUtil.jobLog(logger, LogUtil.LogType.INFO, null, LogMessages.REMOVING_ORPHANED_SNAPSHOT.toString(),
					orphanSnapStr);
		}

		if (isCancelled(taskContext))
			return;
		// The policy is purged only when nothing failed, it is logically deleted, all of its
		// sessions are expired from the catalog and no snapshots remain. Integer.MAX_VALUE is
		// passed so that every remaining snapshot is counted.
		if (!cleanupFailed && policy.isLogicalDelete()) {
			List<StorageCatalogSnapshot> catalogSnaps = getAllStorageCatalogSnapshotForJob(Integer.MAX_VALUE);
			logger.info("Number of snap left " + catalogSnaps.size() + " for job " + policy.getName());
			if (jobSessionUtility.areAllSessionExpiredFromCatalog(jobIdsForCleanup) && (catalogSnaps.size() == 0)) {
				try {
					// Job sessions are removed before the policy itself. A failure here is only
					// logged, and the cleanup status is still set below.
					cleanupJobSessions();
					purgePolicy();
				} catch (Exception e) {
					logger.info("cleanup policy failed" + e);
				}
			}
		}
		// Reached whether or not the purge ran; skipped only by the early returns.
		setCleanupStatus();
		logger.info("policy cleanup ended for policy " + policy.getName());
	}

	/**
	 * Acts only on logically deleted policies whose names start with "ossm", and only on their
	 * "sp" storage servers.
	 */
	private void finaAndDeleteVolumGroup(TaskContext taskContext2, List<StorageServer> servers, String storageType,
			List<Long> sessionsToDeleteList) {

		// finds only Ossm policies
		if (!policy.getName().startsWith("ossm"))
			return;

		// policy is not logically deleted, so the volume group is still in use
		if (!policy.isLogicalDelete()) {
			logger.info("Volume group is used for policy " + policy.getName());
			return;
		}

		// Null entries are dropped before getStorageType is called on them.
		List<StorageServer> listOfGroupServers = servers.stream().filter(s -> {
			if (s == null)
				return false;
			else
				return s.getStorageType().equalsIgnoreCase("sp");
		}).collect(Collectors.toList());

		policyDeletionGroupReplication(listOfGroupServers);
		
	}

	

	/**
	 * The prefix match is case-insensitive because the name is lowercased first.
	 */
	private boolean isContainerPolicy(Policies.Policy policy) {
		String lowerPolicyName = policy.getName().toLowerCase();
		return (lowerPolicyName.startsWith("k8s") || lowerPolicyName.startsWith("openshift")
				|| lowerPolicyName.startsWith("azurevm"));
	}

	private boolean isSummaryInfoEnabled() {

		return commonProtectionUtils.isCustomBooleanPropertyEnabled("enableSummaryInfo");

	}

	/**
	 * Groups per-session summaries into one job log line per sessionsInOneMsgCall entries. For
	 * example, 23 sessions with a batch size of 10 give messages of 10, 10 and 3. The null-key
	 * entry holds orphan snapshots and is reported separately.
	 */
	private void printCleanupSummary(int sessionsInOneMsgCall) {

		try {
			// Declared final because the lambda captures it; it is cleared after each batch rather
			// than reassigned.
			final List<CleanupSummaryInfo> cleanupScaleLocalList = new ArrayList<>();
			maintenanceSummary.forEach((key, value) -> {

				if (key != null) {
					cleanupScaleLocalList.add(value);
				}
				if (cleanupScaleLocalList.size() == sessionsInOneMsgCall) {
					displaySummaryMessage(cleanupScaleLocalList);
					cleanupScaleLocalList.clear();
				}
			});

			if (!cleanupScaleLocalList.isEmpty()) {
				displaySummaryMessage(cleanupScaleLocalList);
			}
			// HashMap allows a null key, which is where orphan snapshot info is stored.
			CleanupSummaryInfo orphanInfo = maintenanceSummary.get(null);

			if (orphanInfo != null) {
				displayOrphanSummaryMessage(orphanInfo);
			}

		} catch (Exception e) {
			logger.error("Unable to printCleanupSummary due to following reason " + e);
		}

	}

	private void displayOrphanSummaryMessage(CleanupSummaryInfo orphanInfo) {
		StringBuilder message = new StringBuilder();

		try {
			// Each part of the message is appended only when its list is non-empty, so the logged
			// message can be empty.
			if (!orphanInfo.getOrphanSnapshosts().isEmpty())
				message.append("Orphan snapshots during maintenance : "+
				orphanInfo.getOrphanSnapshosts().stream().map(snapshot -> snapshot.getName())
						.collect(Collectors.joining(" ")));

			if (!orphanInfo.getFailedOrphanSnapshosts().isEmpty())
				 message.append(" Failed orphan snapshots during maintenance : "+
				orphanInfo.getFailedOrphanSnapshosts().stream().map(snapshot -> snapshot.getName())
						.collect(Collectors.joining(" "))) ;
			
			LogUtil.jobLog(logger, LogUtil.LogType.SUMMARY, null, LogMessages.SUMMARY_CLEANUP_REPORT.toString(),
					message.toString());

		} catch (Exception e) {
			logger.error("Unable to displayOrphanSummaryMessage due to following reason " + e);
		}
	}

	private void displaySummaryMessage(List<CleanupSummaryInfo> cleanupScaleLocalList) {

		List<String> messageList = new ArrayList<>();
		 String messageToBeDisplayed=null;
			try {
				for (CleanupSummaryInfo info : cleanupScaleLocalList) {

					StringBuilder message = new StringBuilder();
					message.append("[ Job Session : "+info.getJobSessionId().toString());

					if (!info.getCleanedSnapshosts().isEmpty())
						message.append(",  Snapshots for Jobs session : "+
						info.getCleanedSnapshosts().stream().map(snapshot -> snapshot.getName())
								.collect(Collectors.joining(" "))) ;

					if (!info.getFailedSnapshosts().isEmpty())
						message.append(", Failed Snasphot : "+
							info.getFailedSnapshosts().stream().map(snapshot -> snapshot.getName())
								.collect(Collectors.joining(" "))) ;

					if (!info.getCleanedVolumes().isEmpty())
						message.append(",  Volumes for Job Session : "+
								info.getCleanedVolumes().stream().map(volume -> volume.getName())
								.collect(Collectors.joining(" ")) );

					if (!info.getFailedVolumes().isEmpty())
						message.append(",  FAiled volumes for Job Session : "+ 
								info.getFailedVolumes().stream().map(volume -> volume.getName())
								.collect(Collectors.joining(" ")) );

					message.append(" ]");
					messageList.add(message.toString());

				}
				messageToBeDisplayed = messageList.stream().collect(Collectors.joining(" "));

				LogUtil.jobLog(logger, LogUtil.LogType.SUMMARY, null, LogMessages.SUMMARY_CLEANUP_REPORT.toString(),
						messageToBeDisplayed);

			} catch (Exception e) {
				logger.error("Unable to displaySummaryMessage due to following reason " + e);
			}
		}

	/**
	 * Does nothing unless enableSummaryInfo was set at the start of the run. Exceptions are logged
	 * so that a summary problem never interrupts the cleanup.
	 */
	private void updateMaintenanceSummary(Long jobSessionId, String snapshostId, String snapshost, String volumeId,
			String volume, boolean isFailed) {

		try {
			if (isSummaryInfoEnabled) {

				// The first call for a session creates its entry. Later calls reuse it, so the
				// constructor arguments only seed the first record.
				maintenanceSummary.computeIfAbsent(jobSessionId, summary -> {

					return new CleanupSummaryInfo(jobSessionId, snapshostId, snapshost, volumeId, volume, isFailed);

				});
				// a null job session collects the orphan snapshots
				if (jobSessionId != null) {
					// All four adders receive the same item and the isFailed flag, both for the
					// cleaned and the failed variants.
					maintenanceSummary.get(jobSessionId).addCleanedSnapshost(snapshostId, snapshost, isFailed);
					maintenanceSummary.get(jobSessionId).addFailedSnapshost(snapshostId, snapshost, isFailed);
					maintenanceSummary.get(jobSessionId).addCleanedVolume(volumeId, volume, isFailed);
					maintenanceSummary.get(jobSessionId).addFailedVolume(volumeId, volume, isFailed);
				} else {
					maintenanceSummary.get(jobSessionId).addOrphanSnapshot(snapshostId, snapshost, isFailed);
					maintenanceSummary.get(jobSessionId).addFailedOrphanSnapshot(snapshostId, snapshost, isFailed);
				}
			}
		} catch (Exception e) {
			logger.error("Unable to updateMaintenanceSummary due to following reason " + e);
		}

	}

	
	/**
	 * Logs one combined warning for the snapshots that could not be deleted because of active
	 * clones. It returns silently when no clone errors were recorded.
	 */
	public void printCombinedSnapshotCloneError() {
		if ((snapshotToCloneErrorMsgMap == null) || (snapshotToCloneErrorMsgMap.isEmpty())) {
			return;
		}
		StringBuffer combinedError = new StringBuffer();
		combinedError.append("The following snapshot(s) with active clone(s) could not be deleted. \n");
		boolean hasCloneErrorOccured = false;

		int count = 0;
		for (Map.Entry<String, String> entry : snapshotToCloneErrorMsgMap.entrySet()) {
			String snapshotPK = entry.getKey();
			String eMsg = entry.getValue();

			// Null messages are skipped, and the warning is logged only if at least one message
			// was added.
			if (eMsg != null) {
				combinedError.append(eMsg);
				// The separator is left out after the last map entry by position. With three
				// entries, it follows only the entries at count 0 and 1.
				if (count != (snapshotToCloneErrorMsgMap.size() - 1)) {
					combinedError.append(" , \n");
				}
			
				hasCloneErrorOccured = true;
			}
			count++;
		}

		if (hasCloneErrorOccured) {
			logger.warn(combinedError.toString());
		}

	}
}
