package com.melrotra.dp.xsb.serviceprovider.protection.common;
import com.catalogic.ecx.serviceprovider.common.storage.StorageServer;
import com.catalogic.ecx.serviceprovider.common.storage.StorageSnapshot;
import com.catalogic.ecx.serviceprovider.common.storage.StorageVolume;
import com.catalogic.ecx.serviceprovider.common.storage.StorageVolumeParams;
import com.catalogic.ecx.serviceprovider.common.storage.catalog.StorageCatalogObject;
import com.catalogic.ecx.serviceprovider.common.storage.catalog.StorageCatalogReplication;
import com.catalogic.ecx.serviceprovider.common.storage.catalog.StorageCatalogSnapshot;
import com.catalogic.ecx.serviceprovider.common.storage.exception.StorageConnectionException;
import com.catalogic.ecx.serviceprovider.common.storage.exception.StorageNotFoundException;
import com.catalogic.ecx.serviceprovider.common.storage.exception.StorageSnapshotGetException;
import com.catalogic.ecx.serviceprovider.common.storage.exception.StorageVolumeGetException;
import com.catalogic.ecx.serviceprovider.common.storage.exception.StorageVolumeNotFoundException;
import com.catalogic.ecx.serviceprovider.common.storage.util.StorageCache;
import com.fasterxml.jackson.databind.DeserializationFeature;
import com.fasterxml.jackson.databind.ObjectMapper;
import com.melrotra.dp.xsb.catalog.catalogmanager.FilterCriteria;
import com.melrotra.dp.xsb.catalog.catalogprovider.CatalogFactory;
import com.melrotra.dp.xsb.catalog.catalogprovider.application.ApplicationCatalogProvider;
import com.melrotra.dp.xsb.catalog.catalogprovider.recoveryvmware.RecoveryVmwareCatalogProvider;
import com.melrotra.dp.xsb.commons.LogUtil;
import com.melrotra.dp.xsb.commons.SessionIdentifier;
import com.melrotra.dp.xsb.commons.UserContext;
import com.melrotra.dp.xsb.commons.context.EnumMessageSource;
import com.melrotra.dp.xsb.commons.utility.ShellUtility;
import com.melrotra.dp.xsb.job.TaskContext;
import com.melrotra.dp.xsb.persistence.dao.JobsessionDAO;
import com.melrotra.dp.xsb.persistence.dto.DTOProviderBase;
import com.melrotra.dp.xsb.persistence.dto.JobsessionDTO;
import com.melrotra.dp.xsb.serviceprovider.commons.policy.ApiFilterUtils;
import com.melrotra.dp.xsb.serviceprovider.commons.policy.AppCatalogProviderContext;
import com.melrotra.dp.xsb.serviceprovider.commons.policy.Policies;
import com.melrotra.dp.xsb.serviceprovider.commons.policy.PolicyUtils;
import com.melrotra.dp.xsb.serviceprovider.commons.policy.PolicyUtilsImpl;
import com.melrotra.dp.xsb.serviceprovider.commons.policy.ProtectionCatalogProviderContext;
import com.melrotra.dp.xsb.serviceprovider.commons.policy.ProtectionSourceSpecResolver;
import com.melrotra.dp.xsb.serviceprovider.commons.policy.factory.ProtectionSourceSpecResolutionFactory;
import com.melrotra.dp.xsb.serviceprovider.protection.common.messages.LogMessages;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Comparator;
import java.util.Date;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Optional;
import java.util.Set;
import java.util.stream.Collectors;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.context.annotation.Scope;
import org.springframework.stereotype.Component;

@Component("protectionCleanupImpl")
@Scope("prototype")
public class ProtectionCleanupImpl implements ProtectionCleanup {

  private static final Logger logger = LoggerFactory.getLogger(ProtectionCleanupImpl.class);

  private TaskContext taskContext;
  private Policies.Policy policy;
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
  private ObjectMapper om;
  private List<String> allCatalogedSnapshotPksForJob = null;

  List<Map<String, Object>> subPolicies = null;
  private StorageCache storageCache = null;
  private Map<String, StorageCatalogPartner> partnersMap = null;

  @Autowired
  private PolicyUtils policyUtils;
  @Autowired
  private JobsessionDAO jobsessionDAO;
  @Autowired
  private EnumMessageSource messageSource;
  @Autowired
  private ProtectionSourceSpecResolutionFactory sourceResolutionFactory;
  @Autowired
  private CatalogFactory catalogFactory;
  private boolean removeRelationshipForLastReplicationSnapshot;

  /**
   * Resets per-run state: the failure flag, the counters and the subpolicy sets. The policy and
   * taskContext must be set before this runs, because policy.getName() and the job session context
   * are read directly.
   */
  private void init() {
    cleanupFailed = false;
    totalObjectsDeleted = 0;

    subpolicyNames.clear();
    removedSubpolicyNames.clear();
    orgPolicyName = PolicyUtilsImpl.getPolicyNameFromDeletedName(policy.getName());

    // Failures here are only logged, so a policy that no longer exists leaves subPolicies null and
    // init continues.
    this.getSubPolicies();

    LogUtil.jobLog(logger, LogUtil.LogType.INFO, null, LogMessages.CLEANING_UP_POLICY,
        orgPolicyName, policy.isLogicalDelete());

    anyUrl = policy.getJobsHref();
    UserContext userId = taskContext.getJobsessionContext().getRunAsUserContext();
    jobIdsForCleanup = policyUtils.getJobIds(policy.getId(), userId);
    sessionIdsToRemove = policyUtils.getJobSessionIds(policy.getId(), userId);

    logger.info("Job ids to cleanup:" + jobIdsForCleanup);
    getSubpolicyNames();
    logger.info("policy contains subpolicies  :::: " + subpolicyNames);
    partnersMap = (Map<String, StorageCatalogPartner>) taskContext.getJobsessionContext()
        .getProperty("partnersMap");
    // The userSessionId property must be present; without it platSession.getID() throws
    // NullPointerException.
    SessionIdentifier platSession = (SessionIdentifier) taskContext.getJobsessionContext()
        .getProperty("userSessionId");
    sourceSpecResolver = sourceResolutionFactory.getLifeCyclePolicyHelper(null, platSession.getID(),
        taskContext.getJobsessionContext().getRunAsUserContext());

    createRecoveryCatalogProvider();
    createApplicationProvider();

    snapshotToCloneErrorMsgMap = new HashMap<>();

    // The start time of this run is kept as the "flags" value in updateData.
    markerTime = new Date().getTime();
    updateData.put("flags", markerTime);
    allCatalogedSnapshotPksForJob = getAllStoragePksCatalogSnapshotForJob();

    // Unknown JSON fields are ignored during deserialization instead of failing it.
    om = new ObjectMapper();
    om.configure(DeserializationFeature.FAIL_ON_UNKNOWN_PROPERTIES, false);
  }

  private void getSubPolicies() {

    if (null != policy)
      logger.info("Getting subpolicies for policy " + policy.getName());
    try {
      subPolicies = policyUtils.getSWFSubpolicies(policy,
          taskContext.getJobsessionContext().getRunAsUserContext(), false);
    } catch (Exception e) {
      logger.info("Failed to get subPolicies for policy ,policy may not exist" + e);
    }
    try {
      subPoliciess = policyUtils.getSWFSubpolicies(policy,
          taskContext.getJobsessionContext().getRunAsUserContext(), false);
    } catch (Exception e) {
      logger.info("Failed to get subPolicies for policy ,policy may not exist" + e);
    }

  }

  List<Map<String, Object>> subPoliciess = null;

  /**
   * Connects to the application catalog only once per bean instance; later calls reuse the
   * existing context.
   */
  private void createApplicationProvider() {
    /* connect to application db */
    if (appCatalogProviderContext != null) {
      return;
    }
    AppCatalogProviderContext spCatalogProviderContext = new AppCatalogProviderContext(
        (ApplicationCatalogProvider) catalogFactory
            .getCatalog("application", null).connect(null),
        taskContext.getJobsessionContext(), messageSource);
    appCatalogProviderContext = spCatalogProviderContext;
  }

  /**
   * Same reuse rule for the recovery catalog context.
   */
  private void createRecoveryCatalogProvider() {
    /* connect to recovery db */
    if (recoveryCatalogProviderContext != null) {
      return;
    }
    ProtectionCatalogProviderContext spCatalogProviderContext = new ProtectionCatalogProviderContext(
        (RecoveryVmwareCatalogProvider) catalogFactory.getCatalog("recovery", null).connect(null),
        taskContext.getJobsessionContext(), messageSource);

    recoveryCatalogProviderContext = spCatalogProviderContext;
  }

  private void findAndDeleteInvalidReplication(List<StorageServer> servers, String storageType,
      List<Long> sessionsToDeleteList) {
    // A null server list means no storage of this type, so nothing is checked.
    if (null == servers) {
      logger.info("No storage server of type " + storageType
          + " available, skipping InvalidReplication removal");
      return;
    }
    List<StorageCatalogReplication> storageCatalogReplications = getStorageCommonReplicationsToDelete();
    for (String jobId : jobIdsForCleanup) {
      if (storageCatalogReplications != null) {
        for (StorageCatalogReplication storageCatalogReplication : storageCatalogReplications) {
          logger.info("trying to remove relationship :::: " + storageCatalogReplication.getName()
              + " id " + storageCatalogReplication.getPrimaryKey() + " for policy "
              + policy.getName());
          // A logical delete removes every relationship found for the job ids. Otherwise only
          // relationships whose session is being deleted and that pass
          // isReplicationQualifyToBeDelete are removed.
          if (policy.isLogicalDelete()) {
            removeOneStorageVolumeRelationship(storageCatalogReplication, servers);
          } else {
            if (sessionsToDeleteList.contains(storageCatalogReplication.getSessionId())) {
              if (isReplicationQualifyToBeDelete(servers, storageCatalogReplication)) {
                removeOneStorageVolumeRelationship(storageCatalogReplication, servers);
              }
            }
          }

        }
      }
    }
  }

  private void findAndDeleteInvalidS3Backups(TaskContext taskContext, List<Long> sessionsToDelete) {
    String cloudEndPoint = (String) taskContext.getProperty("CLOUD_ENDPOINT");
    if (null == cloudEndPoint || cloudEndPoint.isEmpty()) {
      logger.info("Not a S3 storage, skipping S3 cleanup");
      return;
    }
    String cloud_endpoint = (String) taskContext.getProperty("CLOUD_ENDPOINT");
    String cloud_apikey = (String) taskContext.getProperty("CLOUD_APIKEY");
    String cloud_apisecret = (String) taskContext.getProperty("CLOUD_APISECRET");
    String cloud_bucket = (String) taskContext.getProperty("CLOUD_BUCKET");
    String cloud_provider = (String) taskContext.getProperty("CLOUD_PROVIDER");

    // The timestamp is taken once, before the loop, so every session deleted in one call logs to
    // the same file.
    String logFileDeleteBackup =
        "/data/log/catalogprotection/managedb-cloud-delete-backup-" + System.currentTimeMillis()
            + ".log";
    for (Long expiredSession : sessionsToDelete) {
      String jobSession = String.valueOf(expiredSession);
      JobsessionDTO jobsessionDTO = jobsessionDAO.getJobsession(expiredSession);
      Optional<String> cloudIdOptional =
          Optional.ofNullable((String) jobsessionDTO.getContextProperties()
              .get("cloudProvider"));
      // Only sessions whose context carries a cloudProvider property are handed to the delete
      // script; the others are skipped.
      if (!cloudIdOptional.isPresent()) {
        continue;
      }


      final String[] DELETE_BACKUP_COMMAND = new String[] {
          "/opt/ECX/tools/scripts/cloudvenv/bin/python3", "-u",
          "/opt/ECX/tools/scripts/managedb-cloud.pyc", "--mode", "delete",
          "--log", logFileDeleteBackup, "--cloud-job-session", jobSession, "--cloud-endpoint",
          cloud_endpoint, "--cloud-api-key", cloud_apikey, "--cloud-api-secret", cloud_apisecret,
          "--cloud-bucket", cloud_bucket, "--cloud-provider", cloud_provider};

      // Credentials are masked in the logged copy of the command
      final String[] loggedCommand = DELETE_BACKUP_COMMAND.clone();
      // Positions 12 and 14 are the API key and secret values in DELETE_BACKUP_COMMAND; adding or
      // reordering arguments before them would put a credential in the log unmasked.
      loggedCommand[12] = "****";
      loggedCommand[14] = "****";

      int retCode = 0;
      try {
        ShellUtility.ShellCommandResult cmdResult = null;
        logger.info(
            "Deleting backup from S3 using command: " + String.join(" ", loggedCommand));
        cmdResult = ShellUtility.command(DELETE_BACKUP_COMMAND, -1);
        retCode = cmdResult.getExitCode();
        if (!ShellUtility.isRunShellCommandSuccessful(cmdResult)) {
          switch (retCode) {
            case 0:
              expireJobSessionFromCatalog(expiredSession);
              logger.info("S3 delete backup exit code: " + String.valueOf(retCode)
                  + "for job session: " + jobSession);
              break;
            // Exit code 118 is handled like success: the session is expired from the catalog, even
            // though no data was found.
            case 118:
              expireJobSessionFromCatalog(expiredSession);
              logger.info("S3 delete did not find any data for job session: " + jobSession);
              break;
            default:
              LogUtil.jobLog(logger, LogUtil.LogType.ERROR, null,
                  "Failed to delete the backup to cloud.", cmdResult.getError());
              logger.info("S3 delete backup exit code: " + String.valueOf(retCode)
                  + " for job session: " + jobSession);
              break;
          }
        }
      } catch (Exception e) {
        e.printStackTrace();
      }
    }
  }

  /**
   * Returns true when the replication relationship may be removed. Any failure to reach a server,
   * volume or snapshot list returns false, so the relationship is kept.
   */
  public boolean isReplicationQualifyToBeDelete(List<StorageServer> servers,
      StorageCatalogReplication storageCatalogReplication) {
    storageCatalogReplication.getSourceObjectId();
    StorageVolumeParams params = null;
    StorageServer srcServer = null;
    StorageServer dstServer = null;
    StorageVolume targetVolume = null;
    StorageSnapshot[] targetSnapshots = null;
    StorageControllerInfo srcController = new StorageControllerInfo(
        storageCatalogReplication.getSourceStorageId(),
        storageCatalogReplication.getSourceStoragerServerId(),
        storageCatalogReplication.getStorageType());
    StorageControllerInfo targetController = new StorageControllerInfo(
        storageCatalogReplication.getTargetStorageId(),
        storageCatalogReplication.getTargetStorageServerId(),
        storageCatalogReplication.getStorageType());
    try {
      dstServer = getStorageServer(servers, targetController);
    } catch (StorageNotFoundException e) {
      logger.info("Storage not found " + e);
      return false;
    } catch (StorageConnectionException e) {
      logger.info("Failed to get source server on Storage replication "
          + storageCatalogReplication.getName() + " for policy " + policy.getName() + " reason "
          + e);
      return false;
    }

    // Cloud and archive replications need the partner type and id to find the target volume. Other
    // types look it up with null params.
    if (storageCatalogReplication.getReplicationType().equalsIgnoreCase("cloud")
        || storageCatalogReplication.getReplicationType()
            .equalsIgnoreCase("archive")) {
      params = new StorageVolumeParams();
      params.setPartnerType(storageCatalogReplication.getReplicationType());
      params.setCloudPartnerId(storageCatalogReplication.getPartnerId());
    }
    try {
      logger.info("checking if target volume is eligible for relationship deletion ::: isReplicationQualifyToBeDelete");

      targetVolume = storageCache.getVolume(dstServer, storageCatalogReplication.getTargetObjectId(), params);
      targetSnapshots = targetVolume.getSnapshots();
      // When this flag is set, the target snapshot count alone decides: more than one keeps the
      // relationship, zero or one releases it. A null snapshot array falls through to the source
      // checks. Because of the early return, the oldest-snapshot check further down only runs when
      // the flag is off.
      if (removeRelationshipForLastReplicationSnapshot) {
        try {
          if (targetSnapshots != null && targetSnapshots.length > 1) {
            logger.info(
                "More than 1 Target snapshots presents replication relationship cannot be deleted , without policy "
                    + policy.getName() + " delete");
            return false;
          } else if (targetSnapshots != null && targetSnapshots.length <= 1) {
            return true;
          }
        } catch (StorageSnapshotGetException e) {
          logger.info("Unable to get Snapshots on volume " + targetVolume.getName() + "reason " + e);
          return false;
        }
      }
    } catch (StorageConnectionException | StorageVolumeGetException e) {
      logger.info("Uable to get Storage Replication target volume " + e);
      return false;
    } catch (StorageVolumeNotFoundException e) {
      logger.info("Storage Replication target volume not found for relationship "
          + storageCatalogReplication.getName() + "vol name "
          + storageCatalogReplication.getTargetObjectName() + " for policy " + policy.getName());
      LogUtil.jobLog(logger, LogUtil.LogType.WARN, null,
          LogMessages.VOLUME_NOT_FOUND_FOR_RELATIONSHIP, storageCatalogReplication.getName(),
          storageCatalogReplication.getTargetObjectName(), policy.getName());
      // A missing target volume means nothing on that side is left to protect, so the relationship
      // may be removed. A warning is also written to the job log.
      return true;
    }

    try {
      srcServer = getStorageServer(servers, srcController);
    } catch (StorageNotFoundException e1) {

      logger.info("Storage not found " + e1);
      return false;
    } catch (StorageConnectionException e) {
      logger.info("Failed to get source server on Storage replication "
          + storageCatalogReplication.getName() + " reson " + e);
      return false;
    }

    try {
      logger.info("checking if source volume is eligible for relationship deletion ::: isReplicationQualifyToBeDelete");
      final StorageVolume srcVolume =
          storageCache.getVolume(srcServer, storageCatalogReplication.getSourceObjectId(), null);
      try {
        final StorageSnapshot[] snapshots = srcVolume.getSnapshots();
        // With several target snapshots, the relationship may go once the oldest one is no longer on the source
        if (targetSnapshots != null && targetSnapshots.length > 1) {
          StorageSnapshot oldestSnapshot =
              Arrays.stream(targetSnapshots).filter(t -> t != null)
                  .min(Comparator.comparing(StorageSnapshot::getCreationTimeInSeconds)).get();
          // With several target snapshots, the relationship may go once the source no longer holds
          // the oldest target snapshot. For example, with targets created at 100, 200 and 300
          // seconds, the one at 100 is checked.
          if ((null != oldestSnapshot
              && !checkOldestTargetSnapshotOnSource(snapshots, oldestSnapshot))) {
            return true;
          }
        }

        // Otherwise any snapshot still on the source keeps the relationship.
        if (snapshots != null && snapshots.length > 0) {
          logger.info(
              "Source snapshots presents replication relationship cannot be deleted , without policy "
                  + policy.getName() + " delete");
          return false;
        }
        return true;
      } catch (StorageSnapshotGetException e) {
        logger.info("Unable to get Snapshots on volume " + storageCatalogReplication.getName()
            + "reason " + e);
        return false;
      }
    } catch (StorageConnectionException | StorageVolumeGetException e) {
      logger.info("Uable to get Storage Replication source volume " + e);
      return false;
    } catch (StorageVolumeNotFoundException e) {
      logger.info("Storage Replication source volume not found for relationship "
          + storageCatalogReplication.getName() + "vol name "
          + storageCatalogReplication.getSourceObjectName());
      // A missing source volume likewise allows removal.
      return true;
    }
  }

  /**
   * Returns true only when some non-null source snapshot has the target snapshot's version id,
   * compared ignoring case. An empty or null source array gives false, which the caller reads as
   * "oldest snapshot gone" and so as deletable.
   */
  private boolean checkOldestTargetSnapshotOnSource(StorageSnapshot[] sourceSnapshots,
      StorageSnapshot targetSnapshot) {
    boolean checkOldestTargetSnapshotOnSource = false;
    Optional<StorageSnapshot> oldestTargetSnapshotOnSource = null;
    if (null != sourceSnapshots && sourceSnapshots.length != 0) {
      if (targetSnapshot == null) {
        return false;
      } else {
        oldestTargetSnapshotOnSource =
            Arrays.stream(sourceSnapshots)
                .filter(s -> s != null
                    && s.getVersionId().equalsIgnoreCase(targetSnapshot.getVersionId()))
                .map(s -> s).findAny();
        if (oldestTargetSnapshotOnSource.isPresent()) {
          return true;
        } else {
          return checkOldestTargetSnapshotOnSource;
        }
      }
    }

    return false;


  }

  private List<StorageCatalogReplication> getStorageCommonReplicationsToDelete() {
    List<ApiFilterUtils.FilterSpec> filterSpecs = ApiFilterUtils.getFilterSpec("jobId", "IN", jobIdsForCleanup);

    String filterString = ApiFilterUtils.getFilterString(filterSpecs);
    List<StorageCatalogReplication> replications = recoveryCatalogProviderContext.query(
        new StorageCatalogReplication(), filterString, null, 0, 32768,
        FilterCriteria.CollectionCriteria.BASEONLY.name());
    // Returns null rather than an empty list when nothing matches, and callers check for null.
    // Only the first page of up to 32768 rows is read.
    if (replications == null || replications.isEmpty())
      return null;

    HashSet<String> uniqueReplicaSet = new HashSet<>();
    // Duplicate rows with the same primary key are dropped. The first one is kept and the order is
    // preserved.
    replications = replications.stream().filter(r -> uniqueReplicaSet.add(r.getPrimaryKey()))
        .collect(Collectors.toList());
    logger.info("Number of replications for job :::: " + replications.size());
    return replications;
  }

  /**
   * Matches on job ids, the target storage and volume of the snapshot, and the volume's offload
   * partner type.
   */
  private StorageCatalogReplication getStorageReplicationsForVolume(
      StorageVolumeSnapshot storageVolumeSnapshot) {
    List<ApiFilterUtils.FilterSpec> filterSpecs = ApiFilterUtils.getFilterSpec("jobId", "IN", jobIdsForCleanup);
    filterSpecs = ApiFilterUtils.addFilterSpec(filterSpecs, "targetStorageId", "=",
        storageVolumeSnapshot.getSnapshot().getStorageId());
    filterSpecs = ApiFilterUtils.addFilterSpec(filterSpecs, "targetObjectId", "=",
        storageVolumeSnapshot.getSnapshot().getVolumeId());
    filterSpecs = ApiFilterUtils.addFilterSpec(filterSpecs, "replicationType", "=",
        storageVolumeSnapshot.getVolume().getOffloadPartnerType());

    String filterString = ApiFilterUtils.getFilterString(filterSpecs);
    // Asks for one version-only row and returns it, or null when none matches.
    List<StorageCatalogReplication> replications = recoveryCatalogProviderContext.query(
        new StorageCatalogReplication(), filterString, null, 0, 1,
        FilterCriteria.CollectionCriteria.VERSIONONLY.name());
    if (replications.size() == 0)
      return null;
    else
      return replications.get(0);
  }

  private void deletStorageCatalogSnapshot(String primarKey) {
    List<ApiFilterUtils.FilterSpec> filterSpec = ApiFilterUtils.getFilterSpec("pk", "=", primarKey);
    String snapshotFilter = ApiFilterUtils.getFilterString(filterSpec);
    // BASEANDVERSION removes both the base and the version records for this key.
    recoveryCatalogProviderContext.delete(new StorageCatalogSnapshot(), snapshotFilter,
        FilterCriteria.CollectionCriteria.BASEANDVERSION.name());
  }

  /**
   * Groups the objects by provider node id, keeping input order within each group. Objects with a
   * null id share one group, since HashMap allows a null key.
   */
  private <T extends StorageCatalogObject> Map<String, List<T>> categorizeStorageCatalogObjectsBasedOnServer(
      List<T> storageCatalogObjects) {
    Map<String, List<T>> categorizedStorageObjects = new HashMap<String, List<T>>();
    // Group the catalog objects by their provider node id (storage server)

    for (T storageCatalogObject : storageCatalogObjects) {
      String providerId = storageCatalogObject.getProviderNodeId();
      List<T> storageObjects = categorizedStorageObjects.get(providerId);
      if (storageObjects == null) {
        storageObjects = new ArrayList<T>();
        categorizedStorageObjects.put(providerId, storageObjects);
      }
      storageObjects.add(storageCatalogObject);
    }

    return categorizedStorageObjects;
  }

  private void removeAllObjects(DTOProviderBase obj) {
    // Scoped to the job ids gathered in init, so init must run first.
    removeAllObjects(obj, ApiFilterUtils.getFilterSpec("jobId", "IN", jobIdsForCleanup));
  }
}
