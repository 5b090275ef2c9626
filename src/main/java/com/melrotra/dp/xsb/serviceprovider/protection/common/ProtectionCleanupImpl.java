/*
 * Runs the maintenance pass for one protection policy. It finds job sessions whose retention has
 * expired, destroys their snapshots and emptied volumes on the storage servers, and removes stale
 * replication relationships. It also disables application log backups, condenses the recovery and
 * application catalogs, and purges the policy once it is logically deleted and nothing remains.
 * cleanupPolicy is the entry point, and init must run before the later steps because it fills the
 * instance fields they read. Snapshot and volume deletion runs on fixed thread pools, so the
 * summary map, the clone error map and cleanupFailed are written from worker threads.
 * setCleanupStatus reports the result to the task context.
 */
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
import com.melrotra.dp.xsb.serviceprovider.common.storage.StorageSession;
import com.melrotra.dp.xsb.serviceprovider.common.storage.StorageVolume;
import com.melrotra.dp.xsb.serviceprovider.common.storage.StorageVolumeParams;
import com.melrotra.dp.xsb.serviceprovider.common.storage.catalog.StorageCatalogReplication;
import com.melrotra.dp.xsb.serviceprovider.common.storage.exception.RetrievalFailedException;
import com.melrotra.dp.xsb.serviceprovider.common.storage.exception.StorageConnectionException;
import com.melrotra.dp.xsb.serviceprovider.common.storage.exception.StorageNotFoundException;
import com.melrotra.dp.xsb.serviceprovider.common.storage.exception.StorageReplicationDeleteException;
import com.melrotra.dp.xsb.serviceprovider.common.storage.exception.StorageVolumeGetException;
import com.melrotra.dp.xsb.serviceprovider.common.storage.exception.StorageVolumeNotFoundException;
import com.melrotra.dp.xsb.catalog.catalogmanager.FilterCriteria;
import com.melrotra.dp.xsb.commons.SessionIdentifier;
import com.melrotra.dp.xsb.commons.UserContext;
import com.melrotra.dp.xsb.commons.policy.XSBStatus;
import com.melrotra.dp.xsb.restclient.filter.FilterWithOp;
import com.melrotra.dp.xsb.restclient.util.HttpUtil;
import com.melrotra.dp.xsb.serviceprovider.commons.policy.ApiFilterUtils;
import com.melrotra.dp.xsb.serviceprovider.commons.policy.JobSessions;
import java.net.URI;
import java.net.URLEncoder;
import java.util.Iterator;
import org.springframework.http.HttpEntity;
import org.springframework.http.HttpMethod;
import org.springframework.web.client.RestTemplate;
import com.melrotra.dp.xsb.serviceprovider.common.storage.StorageSnapshot;
import com.melrotra.dp.xsb.serviceprovider.common.storage.catalog.StorageCatalogObject;
import com.melrotra.dp.xsb.serviceprovider.common.storage.exception.StorageSnapshotGetException;
import com.fasterxml.jackson.databind.DeserializationFeature;
import com.melrotra.dp.xsb.catalog.catalogprovider.application.ApplicationCatalogProvider;
import com.melrotra.dp.xsb.catalog.catalogprovider.recoveryvmware.RecoveryVmwareCatalogProvider;
import com.melrotra.dp.xsb.commons.utility.ShellUtility;
import com.melrotra.dp.xsb.persistence.dto.DTOProviderBase;
import com.melrotra.dp.xsb.persistence.dto.JobsessionDTO;
import com.melrotra.dp.xsb.serviceprovider.commons.policy.PolicyUtils;
import com.melrotra.dp.xsb.serviceprovider.commons.policy.PolicyUtilsImpl;
import java.util.Comparator;
import java.util.Date;
import java.util.Optional;
import com.melrotra.dp.xsb.serviceprovider.catalog.storage.StorageCatalogProviderContext;
import com.melrotra.dp.xsb.serviceprovider.common.storage.catalog.StorageCatalogStorage;
import com.melrotra.dp.xsb.serviceprovider.common.storage.catalog.StorageCatalogVolume;
import com.melrotra.dp.xsb.serviceprovider.common.storage.exception.StorageException;
import com.melrotra.dp.xsb.serviceprovider.commons.exception.URLCreationFailedException;
import com.melrotra.dp.xsb.commons.XSBException;
import com.melrotra.dp.xsb.commons.env.XSBEnv;
import com.melrotra.dp.xsb.persistence.dto.ProtectionInfo;
import com.melrotra.dp.xsb.serviceprovider.commons.policy.ApiFilterUtils.FilterSpec;
import com.melrotra.dp.xsb.serviceprovider.commons.policy.JobAndTaskContextUtils;
import com.melrotra.dp.xsb.serviceprovider.commons.type.ProtectionTaskInfo;
import com.melrotra.dp.xsb.serviceprovider.helper.vmware.type.RecoveryPoint;
import java.net.MalformedURLException;
import java.net.URL;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import com.melrotra.dp.xsb.serviceprovider.helper.application.type.DatabaseFolderInfo;
import com.melrotra.dp.xsb.serviceprovider.helper.application.type.DatabaseInfo;
import com.melrotra.dp.xsb.serviceprovider.helper.application.type.InstanceInfo;
import com.melrotra.dp.xsb.commons.XSBAlert;
import com.melrotra.dp.xsb.commons.XSBCategory;
import com.melrotra.dp.xsb.commons.XSBMessageType;
import com.melrotra.dp.xsb.commons.XSBSubtype;
import com.melrotra.dp.xsb.persistence.dto.AlertDTO;
import com.melrotra.dp.xsb.persistence.dto.LogMessageLangType;
import java.util.Collection;
import java.util.Collections;
import com.melrotra.dp.xsb.serviceprovider.common.storage.exception.StorageSnapshotDeleteClonePresentException;
import com.melrotra.dp.xsb.serviceprovider.common.storage.exception.StorageSnapshotDeleteReplicationActiveException;
import com.melrotra.dp.xsb.serviceprovider.common.storage.exception.StorageSnapshotLockedException;
import com.melrotra.dp.xsb.serviceprovider.common.storage.exception.StorageSnapshotPendingException;
import com.melrotra.dp.xsb.serviceprovider.common.storage.exception.StorageVolumeDestroyException;
import com.melrotra.dp.xsb.job.JobsessionContext;
import com.melrotra.dp.xsb.serviceprovider.commons.type.BackupMetaData;
import com.melrotra.dp.xsb.serviceprovider.common.application.CloudRegistration;
import com.melrotra.dp.xsb.serviceprovider.helper.application.cal.DatabaseInputInfo;
import com.melrotra.dp.xsb.serviceprovider.helper.application.cal.ExpireBackupInput;
import com.melrotra.dp.xsb.serviceprovider.helper.application.cal.ExpireBackupOutput;
import com.melrotra.dp.xsb.serviceprovider.helper.application.cal.InstanceInputInfo;
import com.melrotra.dp.xsb.serviceprovider.helper.application.cal.Utils;
import com.melrotra.dp.xsb.serviceprovider.helper.application.type.AppServer;
import com.melrotra.dp.xsb.serviceprovider.helper.application.type.AppServerVmInfo;
import com.melrotra.dp.xsb.serviceprovider.helper.application.type.ApplicationCredentials;
import com.melrotra.dp.xsb.serviceprovider.helper.application.type.JobInfo;
import com.melrotra.dp.xsb.restclient.CustomRestTemplate;
import java.net.URISyntaxException;
import java.util.Objects;
import java.util.function.Function;
import org.springframework.http.ResponseEntity;
import com.melrotra.dp.xsb.serviceprovider.common.hypervisor.catalog.HypervisorClusterDTO;
import com.melrotra.dp.xsb.serviceprovider.common.hypervisor.catalog.HypervisorFolderDTO;
import com.melrotra.dp.xsb.serviceprovider.common.hypervisor.catalog.HypervisorHostDTO;
import com.melrotra.dp.xsb.serviceprovider.common.hypervisor.catalog.HypervisorManagementServerDTO;
import com.melrotra.dp.xsb.serviceprovider.common.hypervisor.catalog.HypervisorNetworkDTO;
import com.melrotra.dp.xsb.serviceprovider.common.hypervisor.catalog.HypervisorScsiDiskDTO;
import com.melrotra.dp.xsb.serviceprovider.common.hypervisor.catalog.HypervisorVirtualDatacenterDTO;
import com.melrotra.dp.xsb.serviceprovider.common.hypervisor.catalog.HypervisorVirtualDiskDTO;
import com.melrotra.dp.xsb.serviceprovider.common.hypervisor.catalog.HypervisorVirtualMachineConfigInfoDTO;
import com.melrotra.dp.xsb.serviceprovider.common.hypervisor.catalog.HypervisorVirtualMachineDTO;
import com.melrotra.dp.xsb.serviceprovider.common.hypervisor.catalog.HypervisorVirtualMachineGroupDTO;
import com.melrotra.dp.xsb.serviceprovider.common.hypervisor.catalog.HypervisorVirtualMachineSnapshotDTO;
import com.melrotra.dp.xsb.serviceprovider.common.hypervisor.catalog.HypervisorVirtualNicDTO;
import com.melrotra.dp.xsb.serviceprovider.common.hypervisor.catalog.HypervisorVolumeDTO;
import com.melrotra.dp.xsb.serviceprovider.common.storage.catalog.StorageCatalogConsistencyGroup;
import com.melrotra.dp.xsb.serviceprovider.common.storage.catalog.StorageCatalogServer;
import com.melrotra.dp.xsb.serviceprovider.helper.application.cal.DeleteSnapshotInput;
import com.melrotra.dp.xsb.serviceprovider.helper.application.cal.DeleteSnapshotOutput;
import com.melrotra.dp.xsb.serviceprovider.helper.application.type.AppServerInfo;
import com.melrotra.dp.xsb.serviceprovider.helper.application.type.DatabaseGroupInfo;
import com.melrotra.dp.xsb.serviceprovider.helper.application.type.DatabaseLabelInfo;
import com.melrotra.dp.xsb.serviceprovider.helper.application.type.DisksInfo;
import com.melrotra.dp.xsb.serviceprovider.helper.application.type.VolumeInfo;
import com.melrotra.dp.xsb.serviceprovider.helper.application.type.VssBackupDocMetadata;
import com.melrotra.dp.xsb.serviceprovider.helper.application.type.VssWriterDocMetadata;
import com.melrotra.dp.xsb.persistence.dto.DTOBase;
import com.melrotra.dp.xsb.serviceprovider.helper.vmware.type.VsphereDatacenter;
import com.melrotra.dp.xsb.serviceprovider.helper.vmware.type.VsphereDatastore;
import com.melrotra.dp.xsb.serviceprovider.helper.vmware.type.VsphereFolder;
import com.melrotra.dp.xsb.serviceprovider.helper.vmware.type.VsphereNetwork;
import com.melrotra.dp.xsb.serviceprovider.helper.vmware.type.VsphereNodeInfo;
import com.melrotra.dp.xsb.serviceprovider.helper.vmware.type.VsphereVDisk;
import com.melrotra.dp.xsb.serviceprovider.helper.vmware.type.VsphereVM;
import com.melrotra.dp.xsb.serviceprovider.helper.vmware.type.VsphereVNIC;
import com.melrotra.dp.xsb.serviceprovider.helper.vmware.type.VsphereVapp;
import com.melrotra.dp.xsb.serviceprovider.helper.vmware.type.VsphereVsnapShot;
import com.melrotra.dp.xsb.serviceprovider.common.storage.exception.StorageSnapshotNotFoundException;
import com.melrotra.dp.xsb.serviceprovider.commons.exception.InvalidPolicyDefinitionException;
import com.melrotra.dp.xsb.serviceprovider.commons.policy.LifeCycleSubPolicyHelper;
import java.io.File;
import java.io.IOException;
import java.util.concurrent.TimeUnit;
import org.apache.commons.io.FileUtils;
import com.melrotra.dp.xsb.serviceprovider.helper.application.cal.DisableLogBackupInput;
import com.melrotra.dp.xsb.serviceprovider.helper.application.cal.DisableLogBackupOutput;
import com.melrotra.dp.xsb.serviceprovider.commons.type.LogBackupInfo;
import com.melrotra.dp.xsb.serviceprovider.common.application.domain.ApplicationServer;
import org.apache.commons.lang.ArrayUtils;

/**
 * Prototype-scoped component, so each lookup from the container yields a new instance with its own
 * per-run fields. Those fields (policy, job ids, catalog contexts, caches, summary data) are
 * filled by cleanupPolicy or cleanupLeftOverCatalog and read by nearly every helper below. The
 * helpers therefore assume one of those entry points has run on the same instance.
 */
@Component("protectionCleanupImpl")
@Scope("prototype")
public class ProtectionCleanupImpl implements ProtectionCleanup {

	private static final Logger logger = LoggerFactory.getLogger(ProtectionCleanupImpl.class);

	/**
	 * Subpolicy type label for replication copies; the same literal is also compared directly in
	 * containsReplication and passed to the condense chain.
	 */
	public static final String POLICY_SUB_TYPE_REPLICATION = "REPLICATION";

	/**
	 * Base address of the local job session REST service, used by the failed and non-failed
	 * session queries; other methods build the same address inline before adding filters.
	 */
	private static final String JOBSESSION_URL = "http://localhost:8082/api/endeavour/jobsession";
	/**
	 * Task context of the current run; every REST call reads the user session id from its job
	 * session context, and the final cleanup status is written back into it.
	 */
	private TaskContext taskContext;
	/**
	 * Policy being cleaned; cleanupLeftOverCatalog replaces it with a placeholder policy for each
	 * leftover job.
	 */
	private Policies.Policy policy;
	private ProtectionJobHelper jobHelper;
	private ProtectionCatalogProviderContext recoveryCatalogProviderContext;
	private AppCatalogProviderContext appCatalogProviderContext;
	private String anyUrl;
	/**
	 * Set when a snapshot, storage-server or log-backup step fails. setCleanupStatus turns it into
	 * PARTIAL or FAILED, and while it is set the final purge of a logically deleted policy is
	 * skipped. init resets it to false.
	 */
	private boolean cleanupFailed;
	/**
	 * Job ids of the policy, loaded in init and used as the "jobId" filter in almost every catalog
	 * query and REST request. cleanupLeftOverCatalog narrows it to one job at a time through
	 * setJobIdsToCleanup.
	 */
	private Set<String> jobIdsForCleanup;
	/**
	 * Job session ids of the policy as strings; cleanupJobSessions parses each one to a Long
	 * before expiring it from the catalog.
	 */
	private Set<String> sessionIdsToRemove;
	/**
	 * Snapshot primary key mapped to a "server : snapshot" label for snapshots that could not be
	 * deleted because clones exist; filled by parallel deletion workers and reported once by
	 * printCombinedSnapshotCloneError.
	 */
	private HashMap<String, String> snapshotToCloneErrorMsgMap;
	/**
	 * Policy name with the deleted-name marker removed by PolicyUtilsImpl, used in job log
	 * messages that the user sees.
	 */
	private String orgPolicyName;
	/**
	 * Source spec resolver built in init from the platform session id and the run-as user.
	 */
	private ProtectionSourceSpecResolver sourceSpecResolver;
	/**
	 * Read by setCleanupStatus: when cleanup failed, a count above zero yields PARTIAL instead of
	 * FAILED. init resets it to zero.
	 */
	private int totalObjectsDeleted;
	/**
	 * Update payload holding "flags" set to markerTime in init; updateObjectWithTime writes it
	 * onto catalog records.
	 */
	private final Map<String, Object> updateData = new HashMap<>();
	/**
	 * Epoch milliseconds taken in init. getStorageCatalogVolumeForJobSession excludes volumes
	 * whose flags equal this value, so records stamped during this run are skipped.
	 */
	private long markerTime;

	/**
	 * Names of the subpolicies still defined on a policy that is not logically deleted; objects
	 * whose subpolicy name is absent from this set belong to removed subpolicies.
	 */
	private Set<String> subpolicyNames = new HashSet<>();
	/**
	 * Subpolicy names whose catalog objects are to be removed; filled by getStorageObjectsToRemove
	 * and getObjsToRemove and consumed by removeAllObjects for non-deleted policies.
	 */
	private Set<String> removedSubpolicyNames = new HashSet<>();
	/**
	 * Per job session summary of cleaned and failed snapshots and volumes, written only when
	 * summary info is enabled. The null key gathers orphan snapshots that belong to no session.
	 */
	private Map<Long, CleanupSummaryInfo> maintenanceSummary = new HashMap<>();

	/**
	 * Refreshed at the start of cleanupPolicy from the custom property "enableSummaryInfo"; when
	 * false, updateMaintenanceSummary records nothing.
	 */
	boolean isSummaryInfoEnabled = false;
	boolean isIncremenatlCG = false;

	/**
	 * Jackson mapper set in init to ignore unknown properties, so getAppServers can convert
	 * registrar server objects into the helper AppServer type even when their fields differ.
	 */
	private ObjectMapper om;
	/**
	 * Primary keys of every catalog snapshot of the policy's jobs, captured once in init.
	 * checkAndOrphanedLiveSnapshot treats a live snapshot whose key is missing here as orphaned;
	 * later deletions in the run do not update the list.
	 */
	private List<String> allCatalogedSnapshotPksForJob = null;

	/**
	 * Both lists come from the same getSWFSubpolicies call in getSubPolicies. subPolicies is read
	 * only by getSubPolicyNameFromType; subPoliciess serves every other subpolicy lookup.
	 */
	List<Map<String, Object>> subPolicies = null;
	List<Map<String, Object>> subPoliciess = null;

	/**
	 * Job ids whose application log backups were already processed by this instance. The
	 * concurrent set lets parallel volume deletions share it, and disableApplicationLogBackups
	 * skips ids found here.
	 */
	private Set<String> disableLogBackupJobIds = new ConcurrentSkipListSet<String>();

	private static final String SESSION_ID = "sessionId";
	private static final String MESSAGENAME_OFFLOAD_STORAGE_SNAPSHOT_EXCEPTION = "ALERT_OFFLOAD_STORAGE_SNAPSHOT_LOCKED_EXCEPTION";
	private static final String MESSAGENAME_REPLICATION_STORAGE_SNAPSHOT_EXCEPTION = "ALERT_REPLICATION_STORAGE_SNAPSHOT_LOCKED_EXCEPTION";
	private static final String HYPERVISOR_VMWARE = "vmware";
	private static final String HYPERVISOR_HYPERV = "hyperv";
	/**
	 * Service ids checked by the hypervisor and application branches; the comparisons below use
	 * these literals directly and accept both the short and the fully qualified hypervisor form.
	 */
	private static final String HYPERVISOR_BACKUP_SERVICE_ID = "serviceprovider.protection.hypervisor";
	private static final String HYPERVISOR_BACKUP_SERVICE_ID_LEGACY = "com.melrotra.dp.xsb.serviceprovider.protection.hypervisor";
	private static final String APPLICATION_BACKUP_SERVCE_ID = "serviceprovider.protection.application";

	/**
	 * Per-task cache of storage volume handles from jobStorageServerLoader. Lookups go through
	 * getVolume, and removeVolume evicts a handle once the volume is destroyed or found missing.
	 */
	private StorageCache storageCache = null;

	/**
	 * Catalog storage partners keyed by primary key. The map is shared through the job session
	 * context property "partnersMap", so later tasks of the same job reuse it instead of querying
	 * again.
	 */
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
	/**
	 * Preference read in initialize. When true, isReplicationQualifyToBeDelete decides from the
	 * target snapshot count alone: one or none allows removal, more than one forbids it.
	 */
	private boolean removeRelationshipForLastReplicationSnapshot;
	/**
	 * Turned on by a preference or a custom property; with storage present, it makes cleanupPolicy
	 * delete from the storage volumes the backup folders of VMs no longer associated with the SLA.
	 */
	private boolean enableRemoveUnselectedVmfromSLA;

	/**
	 * Folder swept by deleteUploadFolders, which removes only empty subfolders older than one day.
	 */
	private static String uploadDirPath = "/home/sppguest/upload";
	public static final String PARTNERS_CACHE = "partnersMap";
	/**
	 * Exit code of the cloud delete script meaning no data was found for the session;
	 * findAndDeleteInvalidS3Backups still expires that session from the catalog.
	 */
	public static final int S3_DATA_NOTPRESENT = 118;
	public static final String DATA2_UPLOADS_DIR_PATH = "/data2/uploads";
	public static final String DATA2_FILECATLOG_DIR_PATH = "/data2/filecatalog";
	/**
	 * Exit code that findAndDeleteInvalidS3Backups treats as a completed delete.
	 */
	private static final int OK = 0;
	/**
	 * Helper that condenses catalog records for deleted snapshots, recovery points and database
	 * metadata. The application paths set its provider context before they use it.
	 */
	private CatalogCondense catCondense = new CatalogCondense();

	/**
	 * When true, condenseExpiredSessionsFromCatalogManager is skipped for the run. initialize
	 * writes the stored preference back to false so the next run does the normal condense.
	 */
	private boolean enableBackwardCompatibilityCleanup = false;

	/**
	 * Size of each fixed thread pool used for parallel snapshot and volume deletion; the default
	 * of 5 is replaced at the start of every cleanupPolicy run.
	 */
	private int mainteanceThreadCount = 5;
	
	/**
	 * Reads three settings once after injection. Each block swallows its exceptions, so a missing
	 * preference or property leaves the corresponding flag at its field default of false.
	 */
	@PostConstruct
	private void initialize() {
		
		
		try {
		// An absent preference yields null, and the null check keeps the default of false.
		Boolean valueBoolean = (Boolean) preferenceServiceFactory.getService()
				.getValue("pref.protection.protectionprovider.removeRelationshipForLastReplicationSnapshot");
		if (valueBoolean != null) {
			removeRelationshipForLastReplicationSnapshot = valueBoolean;
		}
	}catch (Exception e) {
	}
		try {
			
			// The preference object is kept so that the same record can be written back with false
			// after a one-time run.
			PreferenceDTO existing = null;
			try {
				// A null preference value fails the unboxing to boolean. The empty catch swallows
				// that, leaving the flag false and existing null.
				enableBackwardCompatibilityCleanup = (Boolean) preferenceServiceFactory.getService()
						.getValue("pref.protection.protectionprovider.mainteance.backwardCompatibility");
			existing = preferenceServiceFactory.getService()
					.get("pref.protection.protectionprovider.mainteance.backwardCompatibility");
			
			}catch (Exception e) {}	
			
			// Either the preference or the custom property enables the cleanup, so a value from
			// either source of true wins.
			boolean enableBackwardCompatibilityCleanupFromProperties = commonProtectionUtils
					.getBooleanCustomProperties("enableBackwardCompatibilityCleanup");
		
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
				preferenceServiceFactory.getService().update("pref.protection.protectionprovider.mainteance.backwardCompatibility",
						existing);
			}
		
		} catch (Exception e) {
		}
		try {
			
			// Starts as false so that a failed preference lookup, swallowed below, still leaves a
			// valid value for the combined check.
			Boolean valueBoolean = false;
			try {
					 valueBoolean = (Boolean) preferenceServiceFactory.getService()
						.getValue("pref.protection.protectionprovider.mainteance.enableRemoveUnselectedVmfromSLA");
			}catch (Exception e) {}	
				boolean enableRemoveUnselectedVmfromSLAFromProperties = commonProtectionUtils
				.getBooleanCustomProperties("enableRemoveUnselectedVmfromSLA");
			// As with the backward-compatibility flag, a true preference or a true custom property
			// enables removal of VMs no longer selected in the SLA.
			if (valueBoolean || enableRemoveUnselectedVmfromSLAFromProperties) {
				enableRemoveUnselectedVmfromSLA = true;
				}
			LogUtil.jobLog(logger, LogUtil.LogType.INFO, null, LogMessages.GLOBAL_PREF_VALUES.toString(), "Remove Unselected Vm from SLA",
					enableRemoveUnselectedVmfromSLA);

		} catch (Exception e) {
		}
		
		
	}

	/**
	 * Entry point for one policy. Steps run in a fixed order: storage discovery, caches, init,
	 * expired-session gathering, S3, replication and volume-group cleanup, file-level index
	 * condense, log backup disabling, catalog-driven condense, removal of unselected VMs,
	 * reporting and purge. isCancelled is polled between steps; a cancel returns at once and skips
	 * setCleanupStatus, leaving the FAILED status that isCancelled wrote.
	 */
	@Override
	public void cleanupPolicy(Policies.Policy policy, TaskContext taskContext) {
		isSummaryInfoEnabled = isSummaryInfoEnabled();
		logger.info("policy cleanup started for policy " + policy.getName());
		this.policy = policy;
		this.taskContext = taskContext;
		String cloudEndPoint = (String) taskContext.getProperty("CLOUD_ENDPOINT");
		// Cloud storage is assumed whenever the task carries a non-empty CLOUD_ENDPOINT property,
		// whether or not storage servers exist.
		boolean isCloudStorage = (cloudEndPoint != null && !cloudEndPoint.isEmpty()) ? true : false;
		// mainteance thread count
		mainteanceThreadCount = commonProtectionUtils.getMainteanceThreadCount();

		// The storage type label is replaced when the policy name contains the substring tested
		// below, and a cloud endpoint overrides both. It is passed to the replication and
		// volume-group steps, which use it only in log text.
		String storageType = "vsnap";

		if (policy.getName().contains("aws")) {
			storageType = "awsebs";
		}
		
		if (isCloudStorage) {
			storageType = "cloud";
		}

		// Storage servers for the job, loaded once and handed to every storage step; a null or
		// empty list means no storage.
		List<StorageServer> servers = jobStorageServerLoader.init(taskContext);
		boolean noStorage = servers == null || servers.isEmpty();
		
		// Without storage, only container-named policies or cloud storage continue. Any other
		// policy stops here, before init, so no cleanup status is written for it.
		if (!isContainerPolicy(policy) && !isCloudStorage && noStorage) {
			logger.info("no storage server found");
			return;
		}

		// Built before init because later volume lookups go through storageCache; when partners
		// are missing, initalizeCache connects the recovery catalog itself to load them.
		initalizeCache(taskContext);
		Set<String> orphanSnapshots = new HashSet<String>();

		// Must precede every step below: it loads job ids, subpolicies, catalog contexts, the
		// marker time and the cached snapshot keys that the helpers read from fields.
		init();

		if (isCancelled(taskContext))
			return;

		// Passes the task context and job ids to the shared storage cleanup component before any
		// deletion starts.
		commonStorageCleanup.initCommonStorageCleanupParameter(taskContext, jobIdsForCleanup);

		// get all expired sessions which have a catalog
		Long[] sessionsToDelete = jobSessionUtility.getJobsessionsExpiredWhichHasCatalog(jobIdsForCleanup);

		// Copied into a mutable list so that already-expired sessions can be appended; the
		// original array is still passed on separately to the catalog-manager condense.
		List<Long> sessionsToDeleteList = new ArrayList<>(Arrays.asList(sessionsToDelete));

		if (sessionsToDeleteList == null || sessionsToDeleteList.isEmpty())
			sessionsToDeleteList = new ArrayList<Long>();

		// Current time in epoch milliseconds, used as the expiration threshold in the job session
		// filter.
		Long timeExpired = System.currentTimeMillis();
		String timeOfExpiry = Long.toString(timeExpired);

		// Sessions of the cleanup jobs with expirationTime at or before now and hasCatalog=false,
		// merged across jobs and sorted ascending.
		List<Long> expiredSessions = getExpiredJobSession(timeOfExpiry, null);

		for (Long expiredSession : expiredSessions) {
			// Each matching session is confirmed again against a fresh expired list and then
			// deleted through the REST service, which first checks that the session still exists.
			if (isJobSessionAlreadyExpired(expiredSession)) {
				deleteExpiredJobSession(expiredSession);
			}
		}

		// fetch already expired job session which has catalog
		List<Long> alreadyExpiredSession = jobSessionUtility.getExpiredJobSession(policy.getServiceId(),
				jobIdsForCleanup);

		// Appends sessions reported as already expired. The list may then hold duplicates, which
		// is harmless because later steps only test membership with contains.
		if (alreadyExpiredSession != null && !alreadyExpiredSession.isEmpty()) {
			sessionsToDeleteList.addAll(alreadyExpiredSession);
		}

		if (isCancelled(taskContext))
			return;

		// Sanity check for S3 environment
		if (policy.isS3Policy()) {
			// The S3 step runs only for S3 policies; the method also returns early when no cloud
			// endpoint is set.
			findAndDeleteInvalidS3Backups(taskContext, sessionsToDeleteList);
		}

		// find and delete invalid replication for the storage servers of this policy
		findAndDeleteInvalidReplication(servers, storageType, sessionsToDeleteList);

		// deletes expired volumegroup replica snapshots
		finaAndDeleteVolumGroup(taskContext, servers, storageType, sessionsToDeleteList);

		// Cancellation is checked after each storage-heavy step so that a cancel takes effect
		// before the next batch of deletions.
		if (isCancelled(taskContext))
			return;

		// Acts only for hypervisor service ids: it condenses file-level index catalogs by
		// day-based retention and sweeps old upload and indexing folders.
		condenseFileLevelIndexing();

		if (isCancelled(taskContext))
			return;

		// Disable log backup for the jobs being cleaned up
		logger.info("disable log backup start");
		// disableLogBackup does work only when the policy is logically deleted or every session of
		// the jobs has expired from the catalog.
		disableLogBackup(jobIdsForCleanup);
		logger.info("disable log backup end");

		if (isCancelled(taskContext))
			return;

		// The catalog-manager condense is skipped for a run in which the one-time
		// backward-compatibility cleanup is enabled.
		if (enableBackwardCompatibilityCleanup == false)
			condenseExpiredSessionsFromCatalogManager(servers, sessionsToDelete, sessionsToDeleteList, orphanSnapshots);

		if (isCancelled(taskContext))
			return;

		// Needs both the flag and at least one storage server, because folder deletion goes
		// through a server found from the volume key.
		if (enableRemoveUnselectedVmfromSLA && !noStorage)
			comapreAndDeletVmFromVolume(servers);

		if (isCancelled(taskContext))
			return;

		// Reported after the parallel deletions, whose pools are fully shut down by then, so the
		// clone error map is complete.
		printCombinedSnapshotCloneError();

		// printing cleanup summary message
		printCleanupSummary(10);

		if (isCancelled(taskContext))
			return;

		// Only reports the names collected into the set; nothing is destroyed at this point.
		if (orphanSnapshots.size() > 0) {
			String orphanSnapStr = commonProtectionUtils.messageFormat(orphanSnapshots);
			logger.info("removing orphan snapshots " + orphanSnapStr + " size " + orphanSnapshots.size() + " policy "
					+ policy.getName());

			LogUtil.jobLog(logger, LogUtil.LogType.INFO, null, LogMessages.REMOVING_ORPHANED_SNAPSHOT.toString(),
					orphanSnapStr);
		}

		if (isCancelled(taskContext))
			return;
		// Purge requires a clean run and a logically deleted policy; then every session must have
		// expired from the catalog and no catalog snapshot may remain.
		if (!cleanupFailed && policy.isLogicalDelete()) {
			// Integer.MAX_VALUE is the page size, so every remaining catalog snapshot of the
			// policy is counted.
			List<StorageCatalogSnapshot> catalogSnaps = getAllStorageCatalogSnapshotForJob(Integer.MAX_VALUE);
			logger.info("Number of snap left " + catalogSnaps.size() + " for job " + policy.getName());
			if (jobSessionUtility.areAllSessionExpiredFromCatalog(jobIdsForCleanup) && (catalogSnaps.size() == 0)) {
				try {
					// Sessions are expired from the catalog before the policy is purged. A
					// failure, such as a non-numeric session id, is logged and skips the purge,
					// but the status is still written.
					cleanupJobSessions();
					purgePolicy();
				} catch (Exception e) {
					logger.info("cleanup policy failed" + e);
				}
			}
		}
		// Written last so that later tasks see the outcome of all steps above.
		setCleanupStatus();
		logger.info("policy cleanup ended for policy " + policy.getName());
	}

	/**
	 * Removes group replication relationships only for logically deleted policies whose name
	 * starts with the prefix tested below. Only servers whose storage type is "sp", ignoring case,
	 * are passed on, and null entries in the list are dropped.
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

		List<StorageServer> listOfGroupServers = servers.stream().filter(s -> {
			if (s == null)
				return false;
			else
				return s.getStorageType().equalsIgnoreCase("sp");
		}).collect(Collectors.toList());

		policyDeletionGroupReplication(listOfGroupServers);
		
	}

	

	/**
	 * Case-insensitive prefix test on the policy name; policies matching one of the three prefixes
	 * may proceed without any storage server.
	 */
	private boolean isContainerPolicy(Policies.Policy policy) {
		String lowerPolicyName = policy.getName().toLowerCase();
		return (lowerPolicyName.startsWith("k8s") || lowerPolicyName.startsWith("openshift")
				|| lowerPolicyName.startsWith("azurevm"));
	}

	/**
	 * Read from the custom property "enableSummaryInfo" at the start of every run.
	 */
	private boolean isSummaryInfoEnabled() {

		return commonProtectionUtils.isCustomBooleanPropertyEnabled("enableSummaryInfo");

	}

	/**
	 * Logs the per-session summary in batches of sessionsInOneMsgCall. With 23 sessions and a
	 * batch size of 10, three entries are logged with 10, 10 and 3 sessions. The null-key orphan
	 * entry is never added to a batch and is logged separately afterwards. HashMap iteration order
	 * decides which sessions share a batch, and any exception is only logged.
	 */
	private void printCleanupSummary(int sessionsInOneMsgCall) {

		try {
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
			CleanupSummaryInfo orphanInfo = maintenanceSummary.get(null);

			if (orphanInfo != null) {
				displayOrphanSummaryMessage(orphanInfo);
			}

		} catch (Exception e) {
			logger.error("Unable to printCleanupSummary due to following reason " + e);
		}

	}

	/**
	 * Builds one message naming destroyed and failed orphan snapshots, each list space-separated,
	 * and logs it as a SUMMARY entry even when both lists are empty.
	 */
	private void displayOrphanSummaryMessage(CleanupSummaryInfo orphanInfo) {
		StringBuilder message = new StringBuilder();

		try {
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

	/**
	 * Builds one bracketed segment per session listing its cleaned and failed snapshots and
	 * volumes, omitting empty lists. The segments are joined with spaces into a single SUMMARY log
	 * entry.
	 */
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
	 * Records one snapshot or volume event when summary info is enabled. The entry is created on
	 * first use from that event, and the same ids, names and isFailed flag are then passed to each
	 * add method. A HashMap accepts the null key, which gathers the orphan snapshot events. Errors
	 * are logged and never stop the deletion that reported them.
	 */
	private void updateMaintenanceSummary(Long jobSessionId, String snapshostId, String snapshost, String volumeId,
			String volume, boolean isFailed) {

		try {
			if (isSummaryInfoEnabled) {

				maintenanceSummary.computeIfAbsent(jobSessionId, summary -> {

					return new CleanupSummaryInfo(jobSessionId, snapshostId, snapshost, volumeId, volume, isFailed);

				});
				// a null job session collects the orphan snapshots
				if (jobSessionId != null) {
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
	 * Logs one warning listing every snapshot that kept its clones. For three entries, separators
	 * are written after the first two only, because count is compared with size minus one. Nothing
	 * is logged when all values are null.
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

			if (eMsg != null) {
				combinedError.append(eMsg);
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

	// ************************************ Clean replication Catalogs  *********************************
	
    /**
	 * 
	 *  Clean replciation relationship and catalog 
	 *  
	 * */
	
	public void policyDeletionGroupReplication(List<StorageServer> servers){
		if(!policy.isLogicalDelete()){
			return;
		}
		String storageType = "sp";
		if(servers != null && !servers.isEmpty()){
			for(String jobIdToCleanup : jobIdsForCleanup){
				List<StorageCatalogReplication> storageCatalogReplications = getLatestStorageCatalogReplications(jobIdToCleanup);
				removeStorageGroupRelationships(jobIdToCleanup ,storageCatalogReplications, servers);
			}
		}else{
			logger.info("No Storage Server of type "+storageType );
		}
	}
	
	/**
	 * Matches serverId against each server's storage id, ignoring case, and loads the server
	 * through jobStorageServerLoader when none matches. A null list or null serverId returns null.
	 */
	public StorageServer getStorageServerById(List<StorageServer> storageServers, String serverId, String storageId){
		StorageServer storageServer = null;
		if(storageServers != null && serverId != null){
			Iterator<StorageServer> it = storageServers.iterator();
			while(it.hasNext()){
				StorageServer server = it.next();
				if(server.getStorageId() != null && server.getStorageId().equalsIgnoreCase(serverId)){
					storageServer = server;
					break;
				}
			}
			if(storageServer == null){
				storageServer = jobStorageServerLoader.getJobStorageServer(serverId, storageId, taskContext);
			}
		}
		return storageServer;
	}
	
	@SuppressWarnings({ "unchecked" })
	private boolean hasCatalogForOnlyJobSession(Long jobSession){
		RestTemplate restTemplate = new RestTemplate();
		SessionIdentifier userSessionId = (SessionIdentifier)taskContext.getJobsessionContext().getProperty("userSessionId");
		Map<String, Object>  response = null;
		List<Map<String,Object>> sessions = null;
		try{
			    HttpEntity<Object> request = HttpUtil.getHttpRequestWithHeaders(userSessionId.getID());
			    List<FilterWithOp> filter =  new ArrayList<>();
				FilterWithOp  endTimeRange = new FilterWithOp("hasCatalog", "=", "true");
				filter.add(endTimeRange);
				String jobSessionsURL = "http://localhost:8082/api/endeavour/jobsession"+"?filter="+URLEncoder.encode(filter.toString(),"UTF-8");
				String JobSessUrlMaxPage = jobSessionsURL+"&pageSize="+ Integer.MAX_VALUE+"&pageStartIndex="+0;
				logger.info("REST API CTALAOG MANAGER : hasCatalog for jobSession when clearing unregistered cloud " + JobSessUrlMaxPage);
				// JOB SESSION
				response= restTemplate.exchange(new URI(JobSessUrlMaxPage), HttpMethod.GET, request, Map.class).getBody();
				 sessions =  (List<Map<String,Object>>)response.get("sessions");
				}catch(Exception e){
					logger.info("Failed to get has catalog for job when clearing unregistered cloud "+e);
				}
			if(sessions != null && sessions.size()>0){
				for(Map<String, Object> session : sessions){
					String sessionIdString = session.get("id").toString();
					if (sessionIdString != null) {
						Long sessionId = Long.parseLong(sessionIdString);
						if(sessionId.longValue() == jobSession.longValue()){
							logger.info("Job Session which have catalog data to expire with session id: "+jobSession.longValue());
							return true;
						}
					}
				}
				logger.info("Job Session which have catalog data to expire with session id :"+jobSession.longValue());
		}
		return false;
	}
	@SuppressWarnings("unchecked")
	private boolean hasCatalogForJobSession(Long jobSession){
		RestTemplate restTemplate = new RestTemplate();
		SessionIdentifier userSessionId = (SessionIdentifier)taskContext.getJobsessionContext().getProperty("userSessionId");
		Map<String, Object>  response = null;
		List<Map<String,Object>> sessions = null;
		List<ApiFilterUtils.FilterSpec> sortSpec = new ArrayList<ApiFilterUtils.FilterSpec>();
		try{
			    HttpEntity<Object> request = HttpUtil.getHttpRequestWithHeaders(userSessionId.getID());
			    List<FilterWithOp> filter =  new ArrayList<>();
				FilterWithOp  endTimeRange = new FilterWithOp("hasCatalog", "=", "true");
				filter.add(endTimeRange);
				String jobSessionsURL = "http://localhost:8082/api/endeavour/jobsession"+"/"+String.valueOf(jobSession)+"?filter="+URLEncoder.encode(filter.toString(),"UTF-8");
				String JobSessUrlMaxPage = jobSessionsURL+"&pageSize="+ Integer.MAX_VALUE+"&pageStartIndex="+0;
				logger.info("REST API CTALAOG MANAGER : hasCatalog for jobSession" + JobSessUrlMaxPage);
				// JOB SESSION
				response= restTemplate.exchange(new URI(JobSessUrlMaxPage), HttpMethod.GET, request, Map.class).getBody();
				if(response != null && response.size()>0){
					return true;
				}
		}catch(Exception e){
			logger.info("Failed to get jobsession "+jobSession+ "which has catalog for policy "+policy.getName()+"reason "+e);
		}
		return false;
	}
	@SuppressWarnings("unchecked")
	private boolean hasJobSessionCatalogForPolicy(){
		RestTemplate restTemplate = new RestTemplate();
		SessionIdentifier userSessionId = (SessionIdentifier)taskContext.getJobsessionContext().getProperty("userSessionId");
		Map<String, Object>  response = null;
		List<Map<String,Object>> sessions = null;
		List<FilterWithOp> filter;
		
		List<ApiFilterUtils.FilterSpec> sortSpec = new ArrayList<ApiFilterUtils.FilterSpec>();
		for(String jobId : jobIdsForCleanup){
			try{
			    HttpEntity<Object> request = HttpUtil.getHttpRequestWithHeaders(userSessionId.getID());
			    filter =  new ArrayList<>();
				FilterWithOp  endTimeRange = new FilterWithOp("hasCatalog", "=", "true");
				filter.add(endTimeRange);
				FilterWithOp jobFilter = new FilterWithOp("jobId", "=", jobId);
				filter.add(jobFilter);
				String jobSessionsURL = "http://localhost:8082/api/endeavour/jobsession"+"?filter="+URLEncoder.encode(filter.toString(),"UTF-8");
				String JobSessUrlMaxPage = jobSessionsURL+"&pageSize="+ Integer.MAX_VALUE+"&pageStartIndex="+0;
				logger.info("REST API CTALAOG MANAGER : has catalog for any policy jobSession" + JobSessUrlMaxPage);
				// JOB SESSION
				response= restTemplate.exchange(new URI(JobSessUrlMaxPage), HttpMethod.GET, request, Map.class).getBody();
				sessions =  (List<Map<String,Object>>)response.get("sessions");
				}catch(Exception e){
					logger.info("Failed to get has catalog job session for service ID "+e);
					return true;
				}
			if(sessions != null && sessions.size()>0){
				return true;
			}
		}
		return false;
	}
	
	/**
	 * True as soon as one session is completed or partial; an empty list yields false.
	 */
	private boolean hasAnyNonFailedSessions(List<JobSessions.JobSession> sessionRess){
		Iterator<JobSessions.JobSession> it = sessionRess.iterator();
		while(it.hasNext()){
			JobSessions.JobSession sesn = it.next();
			if(sesn.isCompleted() || sesn.isPartial()){
				return true;
			}
		}
		return false;
	}
	
	/**
	 * Queries the group replication records of one job sorted by sessionId descending with a page
	 * size of 1, so at most the newest record is returned. Null means none exist. The sort values
	 * carry their own quotes because the list is sent in its toString form.
	 */
	private List<StorageCatalogReplication> getLatestStorageCatalogReplications(String jobId){
		List<ApiFilterUtils.FilterSpec> filterSpecs = null;
		filterSpecs = ApiFilterUtils.getFilterSpec("jobId", "=", jobId);
		filterSpecs = ApiFilterUtils.addFilterSpec(filterSpecs, "replicationObjectType", "=", "group");
		List<Object> sortList = new ArrayList<>();
		Map<String, Object> sort = new HashMap<>();
		sort.put("property", "\"sessionId\"");
		sort.put("direction", "\"DESC\"");
		sortList.add(sort);
		String filterString = ApiFilterUtils.getFilterString(filterSpecs);
		List<StorageCatalogReplication> dbs = recoveryCatalogProviderContext.query(new StorageCatalogReplication(),
				filterString, sortList.toString(), 0, 1, FilterCriteria.CollectionCriteria.VERSIONONLY.name());
		if (dbs != null && dbs.size() > 0) {
			return dbs;
		}
		return null;
	}
	/**
	 * 
	 * Check for Replication relationship if policy is enabled for replication
	 *  
	 * */
	
	private boolean containsReplication(Policies.Policy policy) {
		Set<String> subPolicyTypes = getSubPolicyTypes(policy);
		for(String subPolicyType:subPolicyTypes){
			if(subPolicyType.equalsIgnoreCase("REPLICATION")){
				return true;
			}
		}
		return false;
	}	
	
	/**
	 * 
	 * Remove storage volume relationships 
	 *  
	 * */

	private void removeStorageVolumeRelationships(String jobId, List<StorageCatalogReplication>  storageCatalogReplications, List<StorageServer> servers){
		if(storageCatalogReplications != null && !storageCatalogReplications.isEmpty()){
			for(StorageCatalogReplication storageCatalogReplication : storageCatalogReplications){
				removeOneStorageVolumeRelationship(storageCatalogReplication, servers);
			}
		}
	}
	
	/**
	 * 
	 * Remove storage group relationships 
	 *  
	 * */
	
	private void removeStorageGroupRelationships(String jobId, List<StorageCatalogReplication>  storageCatalogReplications, List<StorageServer> servers){
		if(storageCatalogReplications != null && !storageCatalogReplications.isEmpty()){
			for(StorageCatalogReplication storageCatalogReplication : storageCatalogReplications){
				removeOneStorageGroupRelationship(storageCatalogReplication, servers);
			}
		}
	}
	
	
	/**
	 * Opens a storage session for the run-as user and always closes it in finally. A retrieval
	 * failure is logged and returns null, the same as when no server exists.
	 */
	public List<StorageServer> getAllStorageServersForType(String storageType){
		List<StorageServer> servers = null;
		UserContext userContext = taskContext.getJobsessionContext().getRunAsUserContext();
		StorageSession session = storageSessionFactory.getStorageSession(userContext);
		try{
			servers = session.getServersByStorageType(storageType);
			if(servers != null && !servers.isEmpty()){
				
			}else{
				logger.info("No Storage Server found , skipping condense failed job sessions");
			}
		}catch(RetrievalFailedException e){
			logger.info("Unable to get storage server for storage type vsnapreason "+e);
		}finally{
			session.close();
		}
		return servers;
	}
	
	/**
	 * 
	 * Remove single Storage Group replication entry and relationship
	 *  
	 * */
	
	private void removeOneStorageGroupRelationship(StorageCatalogReplication storageCatalogReplication, List<StorageServer> servers){
		boolean isSourceReplicationDeleted = false;
		boolean isTargetReplicationDeleted = true;
		LogUtil.jobLog(logger, LogUtil.LogType.INFO, null, LogMessages.REMOVING_RELATIONSHIP_POLICY.toString(), 
				new Object[]{storageCatalogReplication.getName(), policy.getName()});
		StorageServer srcServer = null;
		StorageServer dstServer = null;
		StorageControllerInfo srcController = new StorageControllerInfo(storageCatalogReplication.getSourceStorageId(),
						 storageCatalogReplication.getSourceStoragerServerId(), storageCatalogReplication.getStorageType());
		try{
			srcServer = getStorageServer(servers, srcController);
		}catch(StorageNotFoundException e){
			logger.info("Storage not found "+e);
			logger.info("Remove storageCatalog replication entry as src or dst server missing for policy"+storageCatalogReplication.getPrimaryKey()+" policy "+policy.getName());
			return;
		}catch(StorageConnectionException e){
			logger.info("Failed to get source server on Storage replication "+storageCatalogReplication.getName()+ " reson "+e);
		}
		
		// get destination server object , if available
		StorageControllerInfo dstController = new StorageControllerInfo(storageCatalogReplication.getTargetStorageId(),
				 storageCatalogReplication.getTargetStorageServerId(), storageCatalogReplication.getStorageType());
		try{
			dstServer = getStorageServer(servers, dstController);
		}catch(StorageNotFoundException e){
			logger.info("Storage not found "+e);
			return;
		}catch(StorageConnectionException e){
			logger.info("Failed to get source server on Storage replication "+storageCatalogReplication.getName()+ " reson "+e);
		}
		if(srcServer == null){
			logger.info("cannot get src server for policy "+policy.getName());
		}
		if(dstServer == null ){
			logger.info("Destination server missing for storage replication "+storageCatalogReplication.getName()+ " for policy "+policy.getName());
		}
		try{
			if(srcServer!= null && policy.isLogicalDelete()){
				srcServer.deleteStorageGroupReplication(storageCatalogReplication.getReplicationId());	
				removeObjectWithPk(new StorageCatalogReplication(), storageCatalogReplication.getPrimaryKey());
			}
		}catch(Exception e){
			logger.info("Remving group replication exception occured"+e);
		}
	}
	
	
	
	/**
	 * 
	 * Remove single Storage Volume replication entry and relationship on source/target volume
	 *  
	 * */
	private void removeOneStorageVolumeRelationship(StorageCatalogReplication storageCatalogReplication, List<StorageServer> servers){
		boolean isSourceReplicationDeleted = false;
		boolean isTargetReplicationDeleted = true;
		LogUtil.jobLog(logger, LogUtil.LogType.INFO, null, LogMessages.REMOVING_RELATIONSHIP_POLICY.toString(), 
				new Object[]{storageCatalogReplication.getName(), policy.getName()});
		StorageServer srcServer = null;
		StorageServer dstServer = null;
		StorageControllerInfo srcController = new StorageControllerInfo(storageCatalogReplication.getSourceStorageId(),
						 storageCatalogReplication.getSourceStoragerServerId(), storageCatalogReplication.getStorageType());
		try{
			srcServer = getStorageServer(servers, srcController);
		}catch(StorageNotFoundException e){
			logger.info("Storage not found "+e);
			logger.info("Remove storageCatalog replication entry as src or dst server missing for policy"+storageCatalogReplication.getPrimaryKey()+" policy "+policy.getName());
			return;
		}catch(StorageConnectionException e){
			logger.info("Failed to get source server on Storage replication "+storageCatalogReplication.getName()+ " reson "+e);
		}
		
		// get destination server object , if available
		StorageControllerInfo dstController = new StorageControllerInfo(storageCatalogReplication.getTargetStorageId(),
				 storageCatalogReplication.getTargetStorageServerId(), storageCatalogReplication.getStorageType());
		try{
			dstServer = getStorageServer(servers, dstController);
		}catch(StorageNotFoundException e){
			logger.info("Storage not found "+e);
			return;
		}catch(StorageConnectionException e){
			logger.info("Failed to get source server on Storage replication "+storageCatalogReplication.getName()+ " reson "+e);
		}
		if(srcServer == null){
			logger.info("cannot get src server for policy "+policy.getName());
		}
		if(dstServer == null ){
			logger.info("Destination server missing for storage replication "+storageCatalogReplication.getName()+ " for policy "+policy.getName());
		}
		
		if(srcServer!= null){
			StorageVolume volume = null;
			try{
				StorageVolumeParams params = null;
				// The source volume handle comes from the per-task cache. A missing volume means
				// the relationship cannot exist any more, so it counts as removed and any cached
				// handle is evicted.
				volume = storageCache.getVolume(srcServer,storageCatalogReplication.getSourceObjectId(), null);
				volume.destroyStorageReplicationOnVolume(storageCatalogReplication.getReplicationId(),storageCatalogReplication.getReplicationType());
				isSourceReplicationDeleted = true;
			}catch(StorageVolumeNotFoundException e){
				if(volume != null){
					storageCache.removeVolume(srcServer, volume.getId(), null);
				}
				isSourceReplicationDeleted = true;
				logger.info("SourceVolume for replication "+storageCatalogReplication.getName()+ " not found , relationship invalid "+e);
			}catch(StorageConnectionException | StorageVolumeGetException e){
				isSourceReplicationDeleted = false;
				logger.info("Unable to delete replication ,Failed to get target volume  for replication "+e);
			}catch(StorageReplicationDeleteException e){
				logger.info("Failed to destory soruce replication relationship "+e);
				// A delete error whose message contains "not found", ignoring case, is treated as
				// the relationship already being gone.
				if(e.getMessage() != null && e.getMessage().toLowerCase().contains("not found")){
					isSourceReplicationDeleted = true;
				}else{
					isSourceReplicationDeleted = false;
				}
			}
			
		}
		if(dstServer != null){
			StorageVolume targetVolume = null;
			if(policy.isLogicalDelete()){
			try{
				StorageVolumeParams params = null;
				// Cloud and archive targets are addressed through partner parameters carrying the
				// replication type and partner id.
				if(storageCatalogReplication.getReplicationType().equalsIgnoreCase("cloud") 
						|| storageCatalogReplication.getReplicationType().equalsIgnoreCase("archive")){
					params = new StorageVolumeParams();
					params.setPartnerType(storageCatalogReplication.getReplicationType());
					params.setCloudPartnerId(storageCatalogReplication.getPartnerId());
				}
				targetVolume = dstServer.getVolume(storageCatalogReplication.getTargetObjectId(), params);
				targetVolume.destroyStorageReplicationOnVolume(storageCatalogReplication.getReplicationId(),storageCatalogReplication.getReplicationType());
				isTargetReplicationDeleted = true;
			}catch(StorageVolumeNotFoundException e){
				isTargetReplicationDeleted = true;
				logger.info("TargetVolume for replication "+storageCatalogReplication.getName()+ " not found , relationship invalid "+e);
			}catch(StorageConnectionException | StorageVolumeGetException e){
				isTargetReplicationDeleted = false;
				logger.info("Unable to delete target replicaiton,Failed to get target volume  for replication "+e);
			}catch(StorageReplicationDeleteException e){
				logger.info("Failed to destory target replication relationship on target volume "+e);
				if(e.getMessage() != null && e.getMessage().toLowerCase().contains("not found")){
					isTargetReplicationDeleted = true;
				}else{
					isTargetReplicationDeleted = false;
				}
			}
			}
		}
		logger.info("is source volume relationship deleted "+isSourceReplicationDeleted+"  is Target volume relationship deleted "+isTargetReplicationDeleted+ " for policy "+policy.getName());
		// Both ends must be gone, or count as gone, before the catalog record is deleted;
		// otherwise it stays for a later run.
		if(isSourceReplicationDeleted && isTargetReplicationDeleted){
			removeObjectWithPk(new StorageCatalogReplication(), storageCatalogReplication.getPrimaryKey());
		}
	}
	
	/**
	 * Deletes the base and version records of every volume-level replication of the job in a
	 * single catalog delete.
	 */
	private void deleteAllStorageCatalogReplications(String jobId){
		List<ApiFilterUtils.FilterSpec> filterSpecs = null;
		filterSpecs = ApiFilterUtils.getFilterSpec("jobId", "=", jobId);
		filterSpecs = ApiFilterUtils.addFilterSpec(filterSpecs, "replicationObjectType", "=", "volume");
		String filterString = ApiFilterUtils.getFilterString(filterSpecs);
		recoveryCatalogProviderContext.delete(new StorageCatalogReplication(), filterString, FilterCriteria.CollectionCriteria.BASEANDVERSION.name());
	}
	
	
	@SuppressWarnings("unchecked")
	private Set<String> getSubPolicyTypes(Policies.Policy policy) {
		Set<String> subpolicyTypes = new HashSet<String>();
		for (@SuppressWarnings("rawtypes")
		Map subpolicy : subPoliciess) {
			if (subpolicy != null && (subpolicy.get("type")instanceof String)) {
				subpolicyTypes.add((String)subpolicy.get("type"));
			}
		}
		return subpolicyTypes;
	}
	
	
	/**
	 * 
	 * Storage server identity: storage type, storage server id and storage id
	 * 
	 * */
	private class StorageServerInfo{
		String storageType;
		String storageServerId;
		String storageId;
		
		
		public String getStorageType() {
			return storageType;
		}
		public void setStorageType(String storageType) {
			this.storageType = storageType;
		}
		public String getStorageServerId() {
			return storageServerId;
		}
		public void setStorageServerId(String storageServerId) {
			this.storageServerId = storageServerId;
		}
		public String getStorageId() {
			return storageId;
		}
		public void setStorageId(String storageId) {
			this.storageId = storageId;
		}
		
	}
	
	/** 
	 * Sets the storage cleanup status in taskContext for subsequent tasks to access it.
	 * */
	private void setCleanupStatus(){
	    XSBStatus status = XSBStatus.COMPLETED;
	    if(cleanupFailed){
	        if(totalObjectsDeleted > 0){ // if some objects were deleted, cleanup is PARTIAL
	            status = XSBStatus.PARTIAL;
	        }
	        else{
	            status = XSBStatus.FAILED;
	        }
	    }
	    taskContext.setProperty("CLEANUP_TASK_STATUS", status);
	}

  /**
   * Resets per-run state and loads what later steps read from fields. Subpolicies are loaded
   * before subpolicy names, and the catalog providers are connected before the snapshot key query,
   * because each step depends on the one before it.
   */
  private void init() {
    cleanupFailed = false;
    totalObjectsDeleted = 0;

    subpolicyNames.clear();
    removedSubpolicyNames.clear();
    // Strips the deleted-name marker so messages show the name the user gave the policy.
    orgPolicyName = PolicyUtilsImpl.getPolicyNameFromDeletedName(policy.getName());

    this.getSubPolicies();

    LogUtil.jobLog(logger, LogUtil.LogType.INFO, null, LogMessages.CLEANING_UP_POLICY,
        orgPolicyName, policy.isLogicalDelete());

    // Jobs href of the policy, kept for getendeavourURL to derive the service base address.
    anyUrl = policy.getJobsHref();
    UserContext userId = taskContext.getJobsessionContext().getRunAsUserContext();
    // Job ids and session ids are read for the run-as user; every "jobId" filter in the run uses
    // this set.
    jobIdsForCleanup = policyUtils.getJobIds(policy.getId(), userId);
    sessionIdsToRemove = policyUtils.getJobSessionIds(policy.getId(), userId);

    logger.info("Job ids to cleanup:" + jobIdsForCleanup);
    getSubpolicyNames();
    logger.info("policy contains subpolicies  :::: " + subpolicyNames);
    // May still be null here; initalizeCache, called before init, has already stored a loaded map
    // in the context when none was present.
    partnersMap = (Map<String, StorageCatalogPartner>) taskContext.getJobsessionContext()
        .getProperty("partnersMap");
    SessionIdentifier platSession = (SessionIdentifier) taskContext.getJobsessionContext()
        .getProperty("userSessionId");
    sourceSpecResolver = sourceResolutionFactory.getLifeCyclePolicyHelper(null, platSession.getID(),
        taskContext.getJobsessionContext().getRunAsUserContext());

    createRecoveryCatalogProvider();
    createApplicationProvider();

    snapshotToCloneErrorMsgMap = new HashMap<>();

    // A fresh marker for each run, so volumes stamped in an earlier run are not excluded by
    // getStorageCatalogVolumeForJobSession.
    markerTime = new Date().getTime();
    updateData.put("flags", markerTime);
    // Captured after the catalog provider exists, so the orphan check compares live snapshots
    // against the catalog as it was at the start of the run.
    allCatalogedSnapshotPksForJob = getAllStoragePksCatalogSnapshotForJob();

    om = new ObjectMapper();
    om.configure(DeserializationFeature.FAIL_ON_UNKNOWN_PROPERTIES, false);
  }

  /**
   * Loads both subpolicy lists with the same call; a failure is logged and leaves that field at
   * its previous value, which is null on a first run.
   */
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

  /**
   * Connects to the application catalog once per instance and reuses the context on later calls.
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
   * Connects to the recovery catalog once per instance. The guard lets initalizeCache, init and
   * getVmsForJobFromCatalog all call this without reconnecting.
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

  /**
   * Only a null server list is skipped; an empty list still proceeds. For a logically deleted
   * policy every replication of the jobs is torn down. Otherwise only relationships created by a
   * session being deleted are torn down, and only when isReplicationQualifyToBeDelete approves.
   * The query behind the list already covers all cleanup jobs.
   */
  private void findAndDeleteInvalidReplication(List<StorageServer> servers, String storageType,
      List<Long> sessionsToDeleteList) {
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

  /**
   * Deletes backups from object storage by running the cloud delete script once per expired
   * session that has a "cloudProvider" context property. Endpoint, keys, bucket and provider come
   * from task properties. One timestamped log file name is shared by every session of the run.
   */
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

    String logFileDeleteBackup =
        "/data/log/catalogprotection/managedb-cloud-delete-backup-" + System.currentTimeMillis()
            + ".log";
    for (Long expiredSession : sessionsToDelete) {
      String jobSession = String.valueOf(expiredSession);
      // Sessions without a cloudProvider property were not written to the cloud and are skipped.
      JobsessionDTO jobsessionDTO = jobsessionDAO.getJobsession(expiredSession);
      Optional<String> cloudIdOptional =
          Optional.ofNullable((String) jobsessionDTO.getContextProperties()
              .get("cloudProvider"));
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
      // Index 11 is the api key flag, so index 12 is the key itself, and index 14 follows the api
      // secret flag at index 13; only these two values are masked in the logged copy.
      loggedCommand[12] = "****";
      loggedCommand[14] = "****";

      int retCode = 0;
      try {
        ShellUtility.ShellCommandResult cmdResult = null;
        logger.info(
            "Deleting backup from S3 using command: " + String.join(" ", loggedCommand));
        cmdResult = ShellUtility.command(DELETE_BACKUP_COMMAND, -1);
        retCode = cmdResult.getExitCode();
        // The exit code is examined only when the helper reports the command as unsuccessful. OK
        // and the no-data code both expire the session from the catalog; any other code is logged
        // as a job error and the session is left for a later run.
        if (!ShellUtility.isRunShellCommandSuccessful(cmdResult)) {
          switch (retCode) {
            case OK:
              expireJobSessionFromCatalog(expiredSession);
              logger.info("S3 delete backup exit code: " + String.valueOf(retCode)
                  + "for job session: " + jobSession);
              break;
            case S3_DATA_NOTPRESENT:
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
        // Any failure for one session is printed and the loop moves on to the next session.
        e.printStackTrace();
      }
    }
  }

  /**
   * Decides whether a replication relationship may be torn down. An unreachable target server
   * forbids it, and a missing target volume allows it. With the last-snapshot preference, more
   * than one target snapshot forbids it and one or none allows it. Next, an unreachable source
   * server forbids it, and a missing source volume allows it. With several target snapshots,
   * removal is allowed when the oldest one no longer exists on the source. Otherwise any source
   * snapshot forbids removal, and none allows it.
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

    if (storageCatalogReplication.getReplicationType().equalsIgnoreCase("cloud")
        || storageCatalogReplication.getReplicationType()
            .equalsIgnoreCase("archive")) {
      params = new StorageVolumeParams();
      params.setPartnerType(storageCatalogReplication.getReplicationType());
      params.setCloudPartnerId(storageCatalogReplication.getPartnerId());
    }
    try {
      logger.info("checking if target volume is eligible for relationship deletion ::: isReplicationQualifyToBeDelete");

      // Cloud and archive targets are read with partner parameters; other targets use params left
      // as null.
      targetVolume = storageCache.getVolume(dstServer, storageCatalogReplication.getTargetObjectId(), params);
      targetSnapshots = targetVolume.getSnapshots();
      if (removeRelationshipForLastReplicationSnapshot) {
        try {
          // A null snapshot array falls through to the source checks, because neither branch below
          // matches it.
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
          // The oldest non-null target snapshot by creation time. Example: target snapshots at 100
          // s and 200 s with source versions {B}; the oldest target version A is absent from the
          // source, so the method returns true.
          StorageSnapshot oldestSnapshot =
              Arrays.stream(targetSnapshots).filter(t -> t != null)
                  .min(Comparator.comparing(StorageSnapshot::getCreationTimeInSeconds)).get();
          if ((null != oldestSnapshot
              && !checkOldestTargetSnapshotOnSource(snapshots, oldestSnapshot))) {
            return true;
          }
        }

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
      return true;
    }
  }

  /**
   * True only when some source snapshot has the same versionId as the target snapshot, ignoring
   * case. A null or empty source array or a null target yields false.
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

  /**
   * Base records of every replication of the cleanup jobs, up to 32768, de-duplicated by primary
   * key; returns null when none exist.
   */
  private List<StorageCatalogReplication> getStorageCommonReplicationsToDelete() {
    List<ApiFilterUtils.FilterSpec> filterSpecs = ApiFilterUtils.getFilterSpec("jobId", "IN", jobIdsForCleanup);

    String filterString = ApiFilterUtils.getFilterString(filterSpecs);
    List<StorageCatalogReplication> replications = recoveryCatalogProviderContext.query(
        new StorageCatalogReplication(), filterString, null, 0, 32768,
        FilterCriteria.CollectionCriteria.BASEONLY.name());
    if (replications == null || replications.isEmpty())
      return null;

    HashSet<String> uniqueReplicaSet = new HashSet<>();
    replications = replications.stream().filter(r -> uniqueReplicaSet.add(r.getPrimaryKey()))
        .collect(Collectors.toList());
    logger.info("Number of replications for job :::: " + replications.size());
    return replications;
  }

  /**
   * First version record whose target storage and target volume match the snapshot, and whose
   * replication type equals the volume's offload partner type; returns null when nothing matches.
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
    List<StorageCatalogReplication> replications = recoveryCatalogProviderContext.query(
        new StorageCatalogReplication(), filterString, null, 0, 1,
        FilterCriteria.CollectionCriteria.VERSIONONLY.name());
    if (replications.size() == 0)
      return null;
    else
      return replications.get(0);
  }

  /**
   * Deletes both base and version records of one catalog snapshot by primary key.
   */
  private void deletStorageCatalogSnapshot(String primarKey) {
    List<ApiFilterUtils.FilterSpec> filterSpec = ApiFilterUtils.getFilterSpec("pk", "=", primarKey);
    String snapshotFilter = ApiFilterUtils.getFilterString(filterSpec);
    recoveryCatalogProviderContext.delete(new StorageCatalogSnapshot(), snapshotFilter,
        FilterCriteria.CollectionCriteria.BASEANDVERSION.name());
  }

  /**
   * Groups catalog objects by provider node id, one list per storage server, keeping input order
   * inside each list; a null id forms its own group under the null key.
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

  /**
   * Shortcut that scopes the delete to all cleanup jobs.
   */
  private void removeAllObjects(DTOProviderBase obj) {
    removeAllObjects(obj, ApiFilterUtils.getFilterSpec("jobId", "IN", jobIdsForCleanup));
  }


	/**
	 * Method to remove all objects with certain criteria (provided using ecx
	 * filtering format)
	 * 
	 * @param obj
	 *            return type of objects in a collection
	 * @param fs
	 *            filter specs
	 */
	private void removeAllObjects(DTOProviderBase obj, List<FilterSpec> fs) {
		// A logically deleted policy loses every matching object in one delete. Otherwise one
		// delete runs per removed subpolicy name, and with no removed names nothing is deleted.
		// The working filter list is cleared and refilled from fs each time, so subpolicy filters
		// do not pile up across iterations.
		if (policy.isLogicalDelete()) {
			// delete Base and version object
			recoveryCatalogProviderContext.delete(obj, ApiFilterUtils.getFilterString(fs),
					FilterCriteria.CollectionCriteria.BASEANDVERSION.name());

		} else {
			// delete objects for each subPolicyName under the given policy
			List<FilterSpec> removedSubpolicyfs = new ArrayList<FilterSpec>();
			for (String removedSubpolicyName : removedSubpolicyNames) {
				removedSubpolicyfs.clear();
				removedSubpolicyfs.addAll(fs);
				// ProtectionTaskInfo and RecoveryPoint keep the subpolicy name at the root; every
				// other type nests it under protectionInfo.
				if (obj instanceof ProtectionTaskInfo || obj instanceof RecoveryPoint) {
					// subPolicyName at root level
					ApiFilterUtils.addFilterSpec(removedSubpolicyfs, "subPolicyName", "=", removedSubpolicyName);
				} else {
					// subPolicyName below protectionInfo
					ApiFilterUtils.addFilterSpec(removedSubpolicyfs, "protectionInfo.subPolicyName", "=",
							removedSubpolicyName);
				}
				logger.debug(messageSource.getMessage(XSBEnv.getLogLocale(),
						LogMessages.DELETING_CATALOG_DATA_SUBPOLICY_FILTER_CLASS,
						new Object[]{ApiFilterUtils.getFilterString(removedSubpolicyfs), obj.getClass().getSimpleName()}));
				recoveryCatalogProviderContext.delete(obj, ApiFilterUtils.getFilterString(removedSubpolicyfs),
						FilterCriteria.CollectionCriteria.BASEANDVERSION.name());
			}
		}
	}

	/**
	 * Method to update the object or mark logically delete (provided using ecx
	 * filtering format)
	 * 
	 * @param obj
	 *            object
	 * @param pk
	 *            pk of the object
	 */
	private void updateObjectMarkLogicallyDelete(DTOProviderBase obj, String pk) {

		Map<String, Object> updateDataFeild = new HashMap<>();
		updateDataFeild.put("flags", 1);
		List<FilterSpec> filterSpecs = ApiFilterUtils.getFilterSpec("pk", "=", pk);
		String filter = ApiFilterUtils.getFilterString(filterSpecs);

		recoveryCatalogProviderContext.update(obj, filter, updateDataFeild,
				FilterCriteria.CollectionCriteria.VERSIONONLY.name());

		recoveryCatalogProviderContext.update(obj, filter, updateDataFeild,
				FilterCriteria.CollectionCriteria.BASEONLY.name());
	}

	/**
	 * Method to get delete single object object with certain criteria (pk)
	 * 
	 * @param obj
	 *            class of objects in a collection
	 * @param pk
	 *            primary key of a object
	 */
	private void removeObjectWithPk(DTOProviderBase obj, String pk) {

		List<FilterSpec> filterSpecs = ApiFilterUtils.getFilterSpec("pk", "=", pk);
		String filter = ApiFilterUtils.getFilterString(filterSpecs);
		recoveryCatalogProviderContext.delete(obj, filter, FilterCriteria.CollectionCriteria.BASEANDVERSION.name());
	}

	/**
	 * Method to update single object with the stored update data
	 * 
	 * @param obj
	 *            class of objects in a collection
	 * @param pk
	 *            primary key of a object
	 */
	private void updateObjectWithTime(DTOProviderBase obj, String pk) {

		List<FilterSpec> filterSpecs = ApiFilterUtils.getFilterSpec("pk", "=", pk);
		String filter = ApiFilterUtils.getFilterString(filterSpecs);
		recoveryCatalogProviderContext.update(obj, filter, updateData,
				FilterCriteria.CollectionCriteria.BASEANDVERSION.name());
	}

	/**
	 * Method to get update single object object with certain criteria (pk)
	 * 
	 * @param obj
	 *            class of objects in a collection
	 * @param pk
	 *            primary key of a object
	 */
	private void updateObject(DTOProviderBase obj, String pk, Map<String, Object> data) {

		List<FilterSpec> filterSpecs = ApiFilterUtils.getFilterSpec("pk", "=", pk);
		String filter = ApiFilterUtils.getFilterString(filterSpecs);
		recoveryCatalogProviderContext.update(obj, filter, data,
				FilterCriteria.CollectionCriteria.BASEANDVERSION.name());
	}

	/**
	 * Expires every session of the policy from the catalog. expireJobSessionFromCatalog skips
	 * sessions that still have catalog snapshots or are already expired. A non-numeric id throws
	 * NumberFormatException, which the caller in cleanupPolicy logs.
	 */
	private void cleanupJobSessions() {
		// clean up for each session object
		LogUtil.jobLog(logger, LogUtil.LogType.INFO, null, LogMessages.DELETE_JOB_SESSIONS,
				new Object[]{orgPolicyName, Integer.valueOf(sessionIdsToRemove.size())});
		for (String session : sessionIdsToRemove) {
			if (session != null) {
				Long sessionId = Long.parseLong(session);
				expireJobSessionFromCatalog(sessionId);
			}
		}

		logger.info("clean up session complete ::::" + policy.getName());
		return;
	}

	/**
	 * A purge failure is logged only; the cleanup status is still decided by cleanupFailed.
	 */
	private void purgePolicy() {
		LogUtil.jobLog(logger, LogUtil.LogType.INFO, null, LogMessages.PURGING_POLICY, new Object[]{orgPolicyName});
		try {
			policyUtils.purgePolicy(policy,taskContext.getJobsessionContext().getRunAsUserContext());
			logger.info("purged policy :::: " + policy.getName());
		} catch (Exception e) {
			logger.info("Failed to purge the policy " + policy.getName() + " reason :: " + e);
		}
		return;
	}


	/**
	 * Builds the base URL (protocol, host and port) from anyUrl.
	 */
	private String getendeavourURL() {
		try {
			URL url1 = new URL(anyUrl);
			URL url2 = new URL(url1.getProtocol(), url1.getHost(), url1.getPort(), "");
			return url2.toString();
		} catch (MalformedURLException mue) {
			String message = messageSource.getMessage(XSBEnv.getLogLocale(), LogMessages.ERROR_URL_CREATION);
			throw new URLCreationFailedException(message, mue);
		}
	}
	
	/**
	 * Marks the task cancelled and writes the stopping message to the job log.
	 */
	private void displayTaskCancellingMessage() {
		JobAndTaskContextUtils.setTaskStatus(taskContext, XSBStatus.CANCELLED);
		LogUtil.jobLog(logger, LogUtil.LogType.INFO, null, LogMessages.STOPPING_TASK, new Object[0]);
	}

	/**
	 * A logically deleted policy returns every object. Otherwise it returns objects whose
	 * subpolicy name is no longer among the current subpolicies and records those names in
	 * removedSubpolicyNames. Example: current names {A, B}, with objects of A and C, returns only
	 * the C object and adds C. With no current names, nothing is returned.
	 */
	private <T extends StorageCatalogObject> List<T> getStorageObjectsToRemove(List<T> objs) {

		if (policy.isLogicalDelete()) {
			return objs;
		}

		List<T> removedObjs = new ArrayList<T>();
		if (subpolicyNames.isEmpty() || objs == null || objs.isEmpty()) {
			return removedObjs;
		}
		ProtectionInfo pi;
		for (StorageCatalogObject obj : objs) {
			pi = obj.getProtectionInfo();
			if (pi != null && pi.getSubPolicyName() != null && !subpolicyNames.contains(pi.getSubPolicyName())) {
				logger.info("removing subpolicy:" + pi.getSubPolicyName() + " policy:" + pi.getPolicyName() + " obj:"
						+ obj.getName() + " type:" + obj.getType());
				removedSubpolicyNames.add(pi.getSubPolicyName());
				removedObjs.add((T) obj);
			}
		}
		return removedObjs;
	}

	/**
	 * Same contract for DTO objects, except that it selects objects whose subpolicy name is among
	 * the current names, and it records those names as removed.
	 */
	private <T extends DTOProviderBase> List<T> getObjsToRemove(List<T> objs) {

		if (policy.isLogicalDelete()) {
			return objs;
		}

		List<T> removedObjs = new ArrayList<T>();
		if (subpolicyNames.isEmpty() || objs == null || objs.isEmpty()) {
			return removedObjs;
		}
		ProtectionInfo pi;
		for (DTOProviderBase obj : objs) {
			pi = obj.getProtectionInfo();
			if (pi != null && pi.getSubPolicyName() != null && subpolicyNames.contains(pi.getSubPolicyName())) {
				logger.info("removing subpolicy:" + pi.getSubPolicyName() + " policy:" + pi.getPolicyName() + " obj:"
						+ obj.getName() + " type:" + obj.getType());
				removedSubpolicyNames.add(pi.getSubPolicyName());
				removedObjs.add((T) obj);
			}
		}
		return removedObjs;
	}

	/**
	 * PURGE A STORAGE CATALOG OBJECTS FROM CATALOGSTORAGE BASED ON STORAGEID.
	 *
	 * @param catalogStorageCtx
	 * @param hypervisorObj
	 * @param storageId
	 * @param <T>
	 */
	private <T extends DTOProviderBase> void deleteStorageCatalogObjectByStorageId(
			StorageCatalogProviderContext catalogStorageCtx, DTOProviderBase hypervisorObj, String storageId) {

		String jsonFilterData = ApiFilterUtils.getFilterString(ApiFilterUtils.getFilterSpec("storageId", "=", storageId));
		catalogStorageCtx.delete(hypervisorObj, jsonFilterData, FilterCriteria.CollectionCriteria.BASEANDVERSION.name());

	}

	/**
	 * DELETE HYPERVISOR VADP BACKUP INFO OBJECTS FROM CATALOG BASED ON THE
	 * STORAGEID OF THEIR VOLUME DESTINATIONS.
	 *
	 * @param storageId
	 * @param <T>
	 */
	private <T extends DTOProviderBase> void deleteRecoveryHyperVisorVADPBackupInfoObjectByStorageId(String storageId) {
		List<T> hyervisorObj = null;
		String jsonFilterData = ApiFilterUtils.getFilterString(
				ApiFilterUtils.getFilterSpec("volumeDestinations.storageId", "=", storageId));
		recoveryCatalogProviderContext.delete(new HypervisorVADPBackupInfo(), jsonFilterData,
				FilterCriteria.CollectionCriteria.BASEANDVERSION.name());
	}

	/**
	 * DELETE HYRERVISOR OBJECTS FROM CATALOG BASED ON STORAGEID. PREPARE DELETE
	 * QUERY BY FILTERING STORAGEID FIELD PRESENT IN SNAPSHOTS THAT IS PRESENT
	 * IN RECOVERY POINT.
	 *
	 * @param hypervisorObj
	 * @param storageId
	 * @param <T>
	 */
	private <T extends DTOProviderBase> void deleteRecoveryHyperVisorObjectByStorageId(
			DTOProviderBase hypervisorObj, String storageId) {
		List<T> hyervisorObj = null;
		String jsonFilterData = ApiFilterUtils.getFilterString(
				ApiFilterUtils.getFilterSpec("protectionInfo.storageSnapshots.storageId", "=", storageId));
		recoveryCatalogProviderContext.delete(hypervisorObj, jsonFilterData,FilterCriteria.CollectionCriteria.BASEANDVERSION.name());

	}

	/*
	 * PURGE COMMON RECOVERY OBJECTS BASED ON STORAGEID.
	 */
	private <T extends DTOProviderBase> void deleteRecoveryStorageCommonObjsByStorageId(DTOProviderBase obj,
			String storageId) {
		List<T> storageCommonObjs = null;
		if (obj instanceof StorageCatalogStorage) {
			return;
		}
		List<FilterSpec> filterSpecs = ApiFilterUtils.getFilterSpec("storageId", "=", storageId);
		String filter = ApiFilterUtils.getFilterString(filterSpecs);
		recoveryCatalogProviderContext.delete(obj, filter, FilterCriteria.CollectionCriteria.BASEANDVERSION.name());


	}


	/**
	 * THIS UTILITY USED TO GET IF ANY OTHER SNAPSHOT EXISTS OTHER THAN PASSED
	 * AS A PARAM.
	 *
	 * @param snapshotPk
	 * @return true if another snapshot of the cleanup jobs is in the catalog
	 */
	private boolean isSnapshotInCatalog(String snapshotPk) {

		List<FilterSpec> filterSpecs = ApiFilterUtils.getFilterSpec("jobId", "IN", jobIdsForCleanup);
		filterSpecs = ApiFilterUtils.addFilterSpec(filterSpecs, "pk", "<>", snapshotPk);
		String filterString = ApiFilterUtils.getFilterString(filterSpecs);

		List<StorageCatalogSnapshot> storageSnapshots = recoveryCatalogProviderContext.query(new StorageCatalogSnapshot(),filterString, null, 0, ProtectionConstants.SNAPSHOT_QUERY_MAX_COUNT, FilterCriteria.CollectionCriteria.VERSIONONLY.name());

		if (storageSnapshots.size() > 0) {
			return true;
		}
		return false;
	}

	/**
	 * TO LEARN IF ANY SESSION HAS BEEN PURGED OR EXPIRED FROM CATATLOG BUT
	 * CONDENSE IS PENDING.
	 * 
	 * If the query for sessions with hasCondensed=false returns a non empty
	 * list then return false if not return true.
	 */
	@Override
	public boolean areAllSessionHasCondensed() {
		final RestTemplate restTemplate = new RestTemplate();
		SessionIdentifier userSessionId = (SessionIdentifier) taskContext.getJobsessionContext()
				.getProperty("userSessionId");
		Map<String, Object> response = null;
		List<Map<String, Object>> sessions = null;
		List<Long> sessionIds = new ArrayList<Long>();
		for (String jobId : jobIdsForCleanup) {
			List<FilterWithOp> filter = null;
			try {
				HttpEntity<Object> request = HttpUtil.getHttpRequestWithHeaders(userSessionId.getID());
				filter = new ArrayList<FilterWithOp>();
				FilterWithOp hasCatalog = new FilterWithOp("hasCondensed", "=", "false");
				filter.add(hasCatalog);
				FilterWithOp jobFilter1 = new FilterWithOp("jobId", "=", jobId);
				filter.add(jobFilter1);
				String jobSessionsURL = "http://localhost:8082/api/endeavour/jobsession?filter="
						+ URLEncoder.encode(filter.toString(), "UTF-8");
				String JobSessUrlMaxPage = jobSessionsURL + "&pageSize=" + Integer.MAX_VALUE + "&pageStartIndex="
						+ 0;
				logger.info("REST API CTALAOG MANAGER : " + JobSessUrlMaxPage);
				response = restTemplate.exchange(new URI(JobSessUrlMaxPage), HttpMethod.GET, request, Map.class)
						.getBody();
				sessions = (List<Map<String, Object>>) response.get("sessions");
			} catch (Exception e) {
				logger.info("Unable to get job sessions where hasCondensed is true");
				return true;
			}
			if (sessions != null) {
				for (Map<String, Object> session : sessions) {
					Long sessionId = Long.parseLong(session.get("id").toString());
					sessionIds.add(sessionId);
				}
			}
			if (sessionIds != null && sessionIds.size() > 0) {
				return false;
			}
		}
		return true;

	}

	/**
	 * Checks the job sessions of the cleanup jobs: returns false if any of
	 * them has an expiration time later than timeOfExpiry or if the job
	 * session service cannot be queried.
	 * 
	 * @param timeOfExpiry
	 * @param serviceId
	 * @return true if no session of the cleanup jobs expires after timeOfExpiry
	 */
	public boolean doesAllSessionQualifyExipration(String timeOfExpiry, String serviceId) {
		final RestTemplate restTemplate = new RestTemplate();
		SessionIdentifier userSessionId = (SessionIdentifier) taskContext.getJobsessionContext()
				.getProperty("userSessionId");
		Map<String, Object> response = null;
		List<Map<String, Object>> sessions = null;
		List<Long> sessionIds = new ArrayList<Long>();

		for (String jobId : jobIdsForCleanup) {
			List<FilterWithOp> filter = null;
			try {
				HttpEntity<Object> request = HttpUtil.getHttpRequestWithHeaders(userSessionId.getID());
				filter = new ArrayList<FilterWithOp>();
				FilterWithOp endTimeRange = new FilterWithOp("expirationTime", ">", timeOfExpiry);
				filter.add(endTimeRange);
				FilterWithOp jobFilter1 = new FilterWithOp("jobId", "=", jobId);
				filter.add(jobFilter1);
				String jobSessionsURL = "http://localhost:8082/api/endeavour/jobsession?filter="
						+ URLEncoder.encode(filter.toString(), "UTF-8");
				String JobSessUrlMaxPage = jobSessionsURL + "&pageSize=" + Integer.MAX_VALUE + "&pageStartIndex="
						+ 0;
				logger.info("REST API CTALAOG MANAGER : " + JobSessUrlMaxPage);
				response = restTemplate.exchange(new URI(JobSessUrlMaxPage), HttpMethod.GET, request, Map.class)
						.getBody();
				sessions = (List<Map<String, Object>>) response.get("sessions");
			} catch (Exception e) {
				logger.info("Unable to Get expired job Session rest called failed reason " + e);
				return false;
			}
			
			for (Map<String, Object> session : sessions) {
				Long sessionId = Long.parseLong(session.get("id").toString());
				sessionIds.add(sessionId);
			}
			if (sessionIds != null && sessionIds.size() > 0) {
				logger.info("Get marked expired Sessions for job " + jobId + " array list "
						+ Arrays.toString(sessionIds.toArray()));
				return false;
			}
		}
		return true;

	}

	
	/**
	 * TO LEARN IF ANY SESSION HAS BEEN PURGED OR EXPIRED FROM CATATLOG.
	 * 
	 * TO LEARN IF ALL JobSessions has been purged we are using following query
	 * { "filter": "hasCatalog=true","jobId = 157837","pageSize": 5000 }
	 * 
	 * If above query returns non empty array list then return false if not
	 * return true.
	 */
	public boolean areAllSessionExpiredFromCatalog() {

		final RestTemplate restTemplate = new RestTemplate();

		SessionIdentifier userSessionId = (SessionIdentifier) taskContext.getJobsessionContext()
				.getProperty("userSessionId");
		Map<String, Object> response = null;
		List<Map<String, Object>> sessions = null;
		List<Long> sessionIds = new ArrayList<Long>();

		for (String jobId : jobIdsForCleanup) {
			List<FilterWithOp> filter = null;
			try {

				HttpEntity<Object> request = HttpUtil.getHttpRequestWithHeaders(userSessionId.getID());
				filter = new ArrayList<FilterWithOp>();
				FilterWithOp hasCatalog = new FilterWithOp("hasCatalog", "=", "true");
				filter.add(hasCatalog);
				FilterWithOp jobFilter1 = new FilterWithOp("jobId", "=", jobId);
				filter.add(jobFilter1);
				String jobSessionsURL = "http://localhost:8082/api/endeavour/jobsession?filter="
						+ URLEncoder.encode(filter.toString(), "UTF-8");
				String JobSessUrlMaxPage = jobSessionsURL + "&pageSize=" + Integer.MAX_VALUE + "&pageStartIndex="
						+ 0;
				logger.info("REST API CTALAOG MANAGER : " + JobSessUrlMaxPage);
				response = restTemplate.exchange(new URI(JobSessUrlMaxPage), HttpMethod.GET, request, Map.class)
						.getBody();
				sessions = (List<Map<String, Object>>) response.get("sessions");

			} catch (Exception e) {
				logger.info("Unable to get job Session rest called failed reason " + e);
				return false;
			}
			for (Map<String, Object> session : sessions) {
				Long sessionId = Long.parseLong(session.get("id").toString());
				sessionIds.add(sessionId);
			}
			if (sessionIds != null && sessionIds.size() > 0) {
				logger.info(
						"Get purged Sessions for job " + jobId + " array list " + Arrays.toString(sessionIds.toArray()));
				return false;
			}
		}

		return true;

	}

	
	/**
	 * Method to group the expired catalog volumes by storage server and delete
	 * them in parallel on each server
	 * 
	 * @param expiredCatalogVolumes
	 *            list of expired catalog volumes
	 * @param servers
	 *            list of storage servers
	 */
	public void compareAndDeleteVolume(Set<StorageCatalogVolume> expiredCatalogVolumes, List<StorageServer> servers,
			boolean forced, boolean doesAllSessionQualifyExipration, Set<String> orphanSnapshots) {

		logger.info("Performing volume cleanup in background for policy " + policy.getName() + " size "
				+ expiredCatalogVolumes.size());

		Map<StorageControllerInfo, Set<StorageCatalogVolume>> categorizedVols = categorizedVolumesByServer(expiredCatalogVolumes);
		for (Map.Entry<StorageControllerInfo, Set<StorageCatalogVolume>> storageSnapshotInfo : categorizedVols
				.entrySet()) {
			StorageServer server = null;
			try {
				server = getStorageServer(servers, storageSnapshotInfo.getKey());
			} catch (StorageNotFoundException e) {
				logger.info("Storage not found " + e);
				continue;
			} catch (StorageConnectionException e) {
				logger.info("No Storage server found " + e);
				continue;
			}
			if (server == null) {
				logger.info("Server is null " + storageSnapshotInfo.getKey());
				continue;
			}
			performVolumeDeleteParallel(storageSnapshotInfo.getValue(), server, forced, doesAllSessionQualifyExipration,
					orphanSnapshots);
		}

	}

	/**
	 * Runs one delete task per non-null volume on a pool of mainteanceThreadCount threads, pausing
	 * briefly after each submission. shutDownThreadPool blocks until every task has finished, so
	 * this method returns only after all volumes of the server were processed.
	 */
	private void performVolumeDeleteParallel(Set<StorageCatalogVolume> catalogVolumes, StorageServer server,
			boolean forced, boolean doesAllSessionQualifyExipration, Set<String> orphanSnapshots) {
		Set<StorageCatalogVolume> removedVolumes = new HashSet<StorageCatalogVolume>();
		ExecutorService concurrentPool = Executors.newFixedThreadPool(mainteanceThreadCount);
		catalogVolumes.stream().filter(s -> s != null).forEach(storageCatalogVolume -> {
			concurrentPool.submit(() -> {
				performVolumeDelete(storageCatalogVolume, server, forced, doesAllSessionQualifyExipration,
						orphanSnapshots);
			});
			progressionApproach();

		});
		shutDownThreadPool(concurrentPool);

	}

	/**
	 * Deletes one volume and then updates the catalog. Forced mode removes every catalog object of
	 * the volume's session, while normal mode only marks the catalog volume deleted. The session
	 * is then expired unless snapshots remain. An XSBException raised because relationships or
	 * snapshots remain is logged, and the catalog is left untouched.
	 */
	private void performVolumeDelete(StorageCatalogVolume storageCatalogVolume, StorageServer server, boolean forced,
			boolean doesAllSessionQualifyExipration, Set<String> orphanSnapshots) {
		try {
			checkAndDeleteVolumeWithForcedOption(server, storageCatalogVolume, forced, doesAllSessionQualifyExipration,
					orphanSnapshots);
			if (forced) {
				logger.info("Policy " + policy.getName() + " is logically deleted so forcefull cleanup");
				removeAllObjectsForSession(storageCatalogVolume.getSessionId());
			} else {
				updateObjectMarkLogicallyDelete(new StorageCatalogVolume(), storageCatalogVolume.getPrimaryKey());
			}
			expireJobSessionFromCatalog(storageCatalogVolume.getSessionId());

		} catch (StorageException e) {
			logger.info("Unable to force delete Catalog volume " + storageCatalogVolume.getName() + " for policy "
					+ policy.getName() + " :: " + e);
		} catch (XSBException e) {
			logger.info("compare and delete volume :: Volume cannot be deleted reason " + e);
		}
	}


    /**
     * Builds the alert message from the named log message and its parameters, and also stores the
     * name, parameters and language type so the alert can be translated later.
     */
    public AlertDTO getAlertDTO(Long jobSessionId, String messageName, Object... params) {
        AlertDTO alert = getAlertDTO(jobSessionId, LogUtil.getLogMessage(null,  messageName, params));
        
        /*
         * prepare the record for translation
         */
        
        alert.setMessageName(messageName);
        alert.setMessageParams(new ArrayList<>(Arrays.asList(params)));
        alert.setMessageLangType(LogMessageLangType.EN_US.name());
        
        return alert;
    }

    /**
     * Warning alert in the storage category with zero thresholds, marked unique. Its data source
     * is "Maintenance::" followed by the session id, so alerts of different sessions stay
     * distinct.
     */
    public AlertDTO getAlertDTO(Long jobSessionId, String message) {

        AlertDTO alert = new AlertDTO();

        alert.setId(null);
        alert.setUUID(null);
        alert.setName(XSBAlert.JOB_FAILED.name());
        alert.setCategory(XSBCategory.STORAGE.name());
        alert.setType(XSBMessageType.WARN.name());
        alert.setThreshold(0L);
        alert.setThresholdWarning(0L);
        alert.setThresholdError(0L);
        alert.setSubType(XSBSubtype.ALERT.name());
        alert.setDataSource("Maintenance::" + jobSessionId);
        alert.setJobId(taskContext.getJobsessionContext().getJobId());
        alert.setJobsessionId(jobSessionId);
        alert.setNotificationTime(new Date());
        alert.setStatus(XSBStatus.ACTIVE.name());
        alert.setUnique(true);
        alert.setMessage(message);
        return alert;
    }

    /**
     * Marks a catalog snapshot as logically deleted with flags set to 1 on base and version
     * records in a single update.
     */
    public void updateCatalogSetLogicallyDeleted(String snapshotPk) {
        Map<String, Object> updateData = new HashMap<>();
        List<ApiFilterUtils.FilterSpec> filterSpec = ApiFilterUtils.getFilterSpec("pk", "=", snapshotPk);
        String filter = ApiFilterUtils.getFilterString(filterSpec);
        updateData.put("flags", 1);
        recoveryCatalogProviderContext.update(new StorageCatalogSnapshot(), filter, updateData,
                FilterCriteria.CollectionCriteria.BASEANDVERSION.name());
    }
    
    /**
     * Groups the snapshots of the given sessions and subpolicy type by storage controller. Null or
     * empty input returns null. Sessions with no catalog snapshots are skipped here and appended
     * to failedSessions by getSnapshotsForJobSession.
     */
    public Map<StorageControllerInfo, Set<StorageCatalogSnapshot>> getExpiredSnapshots(Long[] deletedJobSessions,
            String subPolicyType, List<Long> failedSessions) {
    	
        if (deletedJobSessions == null || deletedJobSessions.length == 0) {
            return null;
        }
        Map<StorageControllerInfo, Set<StorageCatalogSnapshot>> categorizedSnapshots = new HashMap<>();
        for (Long deletedSession : deletedJobSessions) {
            List<StorageCatalogSnapshot> deletedCatalogSnapshots = getSnapshotsForJobSession(deletedSession,
                    subPolicyType, failedSessions);
            if (deletedCatalogSnapshots ==  null ||  deletedCatalogSnapshots.isEmpty()) {                
                logger.info(
                        "No catalog snapshot found for jobSession " + deletedSession + " policy " + policy.getName() + " for subPolicyType " +subPolicyType);
                continue;
            }
            for (StorageCatalogSnapshot snapshot : deletedCatalogSnapshots) {
                StorageControllerInfo controller = new StorageControllerInfo(snapshot.getStorageId(),
                        snapshot.getStorageServerId(), snapshot.getStorageType());
                Set<StorageCatalogSnapshot> snapshotsOnController = categorizedSnapshots.get(controller);
                if (snapshotsOnController == null) {
                    snapshotsOnController = new HashSet<>();
                    categorizedSnapshots.put(controller, snapshotsOnController);
                }
                logger.info("Snapshot " + snapshot.getName() + " for policy "
                        + snapshot.getProtectionInfo().getPolicyName() + " is candidate for expiration for ::: " + deletedSession );
                snapshotsOnController.add(snapshot);
            }
        }
        return categorizedSnapshots;
    }

    /**
     * Version records of one session for the cleanup jobs, excluding records whose flags carry
     * this run's marker time; an empty set when none match.
     */
    private Set<StorageCatalogVolume> getStorageCatalogVolumeForJobSession(Long sessionId) {
        Set<StorageCatalogVolume> catalogVols = new HashSet<>();
        List<ApiFilterUtils.FilterSpec> filterSpecs = ApiFilterUtils.getFilterSpec("jobId", "IN", jobIdsForCleanup);
        filterSpecs = ApiFilterUtils.addFilterSpec(filterSpecs, "flags","<>", markerTime);
        filterSpecs = ApiFilterUtils.addFilterSpec(filterSpecs, "sessionId","=", sessionId);
        String filterString = ApiFilterUtils.getFilterString(filterSpecs);
        List<StorageCatalogVolume> storageVolumes = recoveryCatalogProviderContext.query(
                new StorageCatalogVolume(), filterString, null, 0, Integer.MAX_VALUE,
                FilterCriteria.CollectionCriteria.VERSIONONLY.name());
        if (storageVolumes == null || storageVolumes.isEmpty()) {
            return catalogVols;
        }
        for (StorageCatalogVolume catalogVolume : storageVolumes) {
            catalogVols.add(catalogVolume);
        }
        return catalogVols;
    }

    /**
     * Live volumes, with flags equal to 0, of the cleanup jobs, up to maxCount, grouped into sets
     * by session id; a null result gives an empty map.
     */
    private Map<Long, Set<StorageCatalogVolume>> getAllStorageCatalogVolumesForJob(int maxCount) {
        List<ApiFilterUtils.FilterSpec> filterSpecs = ApiFilterUtils.getFilterSpec("jobId", "IN", jobIdsForCleanup);
        filterSpecs = ApiFilterUtils.addFilterSpec(filterSpecs, "flags","=", 0);
        String filterString = ApiFilterUtils.getFilterString(filterSpecs);
        List<StorageCatalogVolume> storageVolumes = recoveryCatalogProviderContext.query(
                new StorageCatalogVolume(), filterString, null, 0, maxCount,
                FilterCriteria.CollectionCriteria.VERSIONONLY.name());
        if(storageVolumes != null) {
            return storageVolumes.parallelStream().collect(Collectors.groupingBy(DTOProviderBase::getSessionId, Collectors.toSet()));
        }
        return new HashMap<>();
    
    }
	
    /**
     * Primary keys of every catalog snapshot of the policy; the try block only logs them, and a
     * logging error never changes the returned list.
     */
    private List<String> getAllStoragePksCatalogSnapshotForJob() {
    	List<StorageCatalogSnapshot> allStorageCatalogSnapshots = getAllStorageCatalogSnapshotForJob(Integer.MAX_VALUE);
    	List<String> allCatalogSnapPks = allStorageCatalogSnapshots.stream()
                .filter(s -> s!=null)
                .map(s -> s.getPrimaryKey())
                .collect(Collectors.toList());
    	try {
    		if(jobIdsForCleanup != null && jobIdsForCleanup.iterator().hasNext()) {
    			logger.info("allCatalogSnapPks snapshot for Job " + policy.getName() +" jobId " + jobIdsForCleanup.iterator().next() + " are ::: " );
    		}
    		String allCatalogPkString = allCatalogSnapPks.stream()
                    .collect(Collectors.joining(" , "));
    		logger.info("allCatalogSnapPks :::" + allCatalogPkString);
    	}catch(Exception e) {
    		logger.info("all snapshot for job info error :" + e);
    	}
        
    	return allCatalogSnapPks;
    }
	
     /**
      * Catalog snapshots tagged with the policy name and, when job ids exist, limited to those
      * jobs, de-duplicated by primary key. With no job ids the result is empty even after the
      * query ran.
      */
     private List<StorageCatalogSnapshot> getAllStorageCatalogSnapshotForJob(int maxCount) {
        List<ApiFilterUtils.FilterSpec> filterSpecs = ApiFilterUtils.getFilterSpec("protectionInfo.policyName", "=", policy.getName());
        if (jobIdsForCleanup != null && jobIdsForCleanup.size() > 0) {
            filterSpecs = ApiFilterUtils.addFilterSpec(filterSpecs, "jobId", "IN", jobIdsForCleanup);
        }
        String filterString = ApiFilterUtils.getFilterString(filterSpecs);
        List<StorageCatalogSnapshot> storageSnapshots = recoveryCatalogProviderContext.query(
                new StorageCatalogSnapshot(), filterString, null, 0, maxCount,
                FilterCriteria.CollectionCriteria.VERSIONONLY.name());
        if (storageSnapshots == null || storageSnapshots.isEmpty()) {
            return Collections.emptyList();
        }
        HashSet<String> uniqueSnapshots = new HashSet<>();
        storageSnapshots = storageSnapshots.stream()
                .filter(s -> s != null)
                .filter(s -> uniqueSnapshots.add(s.getPrimaryKey()))
                .collect(Collectors.toList());

        if (jobIdsForCleanup != null && jobIdsForCleanup.iterator().hasNext()) {
            logger.info("Number of recovery storage catalog snapshot for job " + jobIdsForCleanup.iterator().next()+ " is " + storageSnapshots.size() );
        }
        else {
            final int logSize = (jobIdsForCleanup != null) ? jobIdsForCleanup.size() : 0;
            logger.info("job Ids to cleanup in getAllStorageCatalogSnapshotForJob " + logSize);
            return Collections.emptyList();
        }
        
        return storageSnapshots;
    }


    /**
     * Groups catalog snapshots into sets by storage id, server id and storage type, creating a set
     * the first time each controller appears.
     */
    public Map<StorageControllerInfo, Set<StorageCatalogSnapshot>> categorizedSnapshotsByServer(List<StorageCatalogSnapshot> catalogSnapshots) {
    	Map<StorageControllerInfo, Set<StorageCatalogSnapshot>> categorizedSnapshots = new HashMap<>();
    	for (StorageCatalogSnapshot catalogSnapshot : catalogSnapshots) {
            StorageControllerInfo controller = new StorageControllerInfo(catalogSnapshot.getStorageId(),
                    catalogSnapshot.getStorageServerId(), catalogSnapshot.getStorageType());
            Set<StorageCatalogSnapshot> snapshotsOnController = categorizedSnapshots.get(controller);
            if (snapshotsOnController == null) {
                snapshotsOnController = new HashSet<StorageCatalogSnapshot>();
                categorizedSnapshots.put(controller, snapshotsOnController);
            }
            logger.info("Snapshot " + catalogSnapshot.getName() + " for policy "
                    + policy.getName());
            snapshotsOnController.add(catalogSnapshot);
        }
        return categorizedSnapshots; 	
    }
    
    /**
     * Same grouping for catalog volumes, keyed by their storage controller.
     */
    public  Map<StorageControllerInfo, Set<StorageCatalogVolume>> categorizedVolumesByServer(Set<StorageCatalogVolume> catalogVolumes) {
    	Map<StorageControllerInfo, Set<StorageCatalogVolume>> categorizedVolumes = new HashMap<>();
    	for (StorageCatalogVolume catalogVolume : catalogVolumes) {
            StorageControllerInfo controller = new StorageControllerInfo(catalogVolume.getStorageId(),
                    catalogVolume.getStorageServerId(), catalogVolume.getStorageType());
            Set<StorageCatalogVolume> volumesOnController = categorizedVolumes.get(controller);
            if (volumesOnController == null) {
                volumesOnController = new HashSet<StorageCatalogVolume>();
                categorizedVolumes.put(controller, volumesOnController);
            }
            logger.info("Volume " + catalogVolume.getName() + " for policy "
                    + policy.getName());
            volumesOnController.add(catalogVolume);
        }
        return categorizedVolumes; 	
    }
    
    /**
     * Deletes base and version records of one type for a session.
     */
    private void removeAllObjectsForSession(DTOProviderBase obj, Long sessionId) {
        List<ApiFilterUtils.FilterSpec> filterSpecs = ApiFilterUtils.getFilterSpec("sessionId", "=", sessionId);
        String filter = ApiFilterUtils.getFilterString(filterSpecs);
        recoveryCatalogProviderContext.delete(obj, filter, FilterCriteria.CollectionCriteria.BASEANDVERSION.name());
    }
    
    /**
     * Object storage database backups of one session, read through getFilteredDbInfos; the
     * subPolicyTypeString argument does not take part in the filter.
     */
    private List<DatabaseInfo> getObjectStorageBackupsForSession(Long sessionId, String subPolicyTypeString) {
        List<ApiFilterUtils.FilterSpec> filter = ApiFilterUtils.getFilterSpec("sessionId",  "=", sessionId);
        ApiFilterUtils.addFilterSpec(filter, "protectionInfo.subPolicyType", "=", "BACKUP");
        ApiFilterUtils.addFilterSpec(filter, "protectionInfo.protectionMethod", "=",  "OBJECT_STORAGE_BACKUP");
        return getFilteredDbInfos(filter);
    }
    
    
    /**
     * Base and version records first, falling back to version-only records when none are found; up
     * to 1024 results.
     */
    private List<DatabaseInfo> getFilteredDbInfos(List<ApiFilterUtils.FilterSpec> filter) {
        List<DatabaseInfo> dbInfos = recoveryCatalogProviderContext.query(new DatabaseInfo(), ApiFilterUtils.getFilterString(filter),
                null, 0, 1024, FilterCriteria.CollectionCriteria.BASEANDVERSION.name());
        if (dbInfos.size() == 0) {
            dbInfos = recoveryCatalogProviderContext.query(new DatabaseInfo(), ApiFilterUtils.getFilterString(filter),
                    null, 0, 1024, FilterCriteria.CollectionCriteria.VERSIONONLY.name());
        }

        return dbInfos;
    }
    

    /**
     * Database records of one session whose subpolicy type contains the given text. Example:
     * "SNAPSHOT" matches any type containing that word. The filter is sent in a map's toString
     * form, so its string values carry their own quotes. Lookup uses base and version records,
     * with a version-only fallback.
     */
    public List<DatabaseInfo> getDbInfoForJobSession(Long sessionId, String subPolicyTypeString) {
        List<Object> filter = new ArrayList<>();
               
        if (sessionId != null) {
            Map<String, Object> obj = new HashMap<>();
            obj.put("property", "\"sessionId\"");
            obj.put("value", sessionId);
            obj.put("op", "\"=\"");
            filter.add(obj);
        }

        List<DatabaseInfo> catalogInfos = recoveryCatalogProviderContext.query(
                new DatabaseInfo(), filter.toString(), null, 0, 1024,
                FilterCriteria.CollectionCriteria.BASEANDVERSION.name());
        
        if (catalogInfos.size() == 0) {
            catalogInfos = recoveryCatalogProviderContext.query(new DatabaseInfo(), filter.toString(), null, 0, 1024,
                    FilterCriteria.CollectionCriteria.VERSIONONLY.name());
        }

        List<DatabaseInfo> deletedCatalogInfos = new ArrayList<>();
        for (DatabaseInfo info : catalogInfos) {            
            String subPolicyType = info.getProtectionInfo().getSubPolicyType();
            if (subPolicyType != null && subPolicyType.contains(subPolicyTypeString)) {
                logger.info("Snapshot to be deleted for session ::: " + sessionId.toString() + "snaphot " + info.getName() +"Subpolicy Type :::: " + subPolicyType );
                deletedCatalogInfos.add(info);
            }
        }
        
        return deletedCatalogInfos;
    } 
    
    /**
     * Folder records of the given instances grouped by instance key; instances without folders
     * simply have no entry.
     */
    private Map<String, List<DatabaseFolderInfo>> getDbFoldersForInstances(Collection<String> instPks) {
        final String filter = ApiFilterUtils
                .getFilterString(ApiFilterUtils.getFilterSpec("instancePk", "=", instPks));
        final List<DatabaseFolderInfo> folders = recoveryCatalogProviderContext.query(
                new DatabaseFolderInfo(), filter.toString(), null, 0, 1024,
                FilterCriteria.CollectionCriteria.BASEANDVERSION.name());
        return folders.stream().collect(Collectors.groupingBy(f -> f.getInstancePk()));
    }
    /**
     * Returns null for an empty key collection. Otherwise it loads instances, with a version-only
     * fallback, and attaches their folders, giving an instance without folders an empty list.
     */
    private List<InstanceInfo> getDbInstances(Collection<String> instPks) {
        if (instPks.size() == 0) {
            logger.info("No DB instances to retrieve from catalog");
            return null;
        }
        final String filter = ApiFilterUtils
                .getFilterString(ApiFilterUtils.getFilterSpec("pk", "IN", instPks));
        List<InstanceInfo> instances = recoveryCatalogProviderContext.query(
                new InstanceInfo(), filter, null, 0, 1024, FilterCriteria.CollectionCriteria.BASEANDVERSION.name());
        
        
        if (instances.size() == 0) {
            instances = recoveryCatalogProviderContext.query(new InstanceInfo(),
                    filter, null, 0, 1024, FilterCriteria.CollectionCriteria.VERSIONONLY.name());
        }
        
        final Map<String, List<DatabaseFolderInfo>> folders = getDbFoldersForInstances(instPks);
        for (InstanceInfo inst : instances) {
            inst.setFolders(folders.getOrDefault(inst.getPrimaryKey(), new ArrayList<>()));
        }
        return instances;        
    }
    
    /**
     * Derives the distinct instance keys from the database records, then loads those instances and
     * their folders as getDbInstances does; returns null when no keys remain.
     */
    private List<InstanceInfo> getDbInstanceFromDbInfos(Collection<DatabaseInfo> dbInfos ) {
        final Set<String> instIds = dbInfos.stream().map(db -> db.getInstancePk()).distinct().collect(Collectors.toSet());
        logger.info("SPP-12845 Helper getting instances [" +  String.join(", ", instIds) + "]");
        if (instIds.size() == 0) {
            return null;
        }
        final String filter = ApiFilterUtils.getFilterString(
                ApiFilterUtils.getFilterSpec("pk", "IN", instIds));
        List<InstanceInfo> instances = recoveryCatalogProviderContext.query(new InstanceInfo(),
                filter, null, 0, 1024, FilterCriteria.CollectionCriteria.BASEANDVERSION.name());
       
        if (instances.size() == 0) {
            instances = recoveryCatalogProviderContext.query(new InstanceInfo(),
                    filter, null, 0, 1024, FilterCriteria.CollectionCriteria.VERSIONONLY.name());
        }
        
        final Map<String, List<DatabaseFolderInfo>> folders = getDbFoldersForInstances(instIds);
        for (InstanceInfo inst : instances) {
            inst.setFolders(folders.getOrDefault(inst.getPrimaryKey(), new ArrayList<>()));
        }
        logger.info("SPP-12845 Helper retrieved [" +  instances.size()+ "]");
        return instances;
       
    }
    
    /**
     * Catalog snapshots of one session whose subpolicy type, explicit or derived by
     * getSubPolicyType, contains the requested text, de-duplicated by primary key. When the
     * session has no catalog snapshots at all, it is appended to failedSessions and an empty list
     * is returned.
     */
    public List<StorageCatalogSnapshot> getSnapshotsForJobSession(Long sessionId, String subPolicyTypeString, List<Long> failedSessions) {
        List<Object> filter = new ArrayList<>();
        List<StorageCatalogSnapshot> deletedCatalogSnapshots = new ArrayList<>();
        if (sessionId != null) {
            Map<String, Object> obj = new HashMap<>();
            obj.put("property", "\"sessionId\"");
            obj.put("value", sessionId);
            obj.put("op", "\"=\"");
            filter.add(obj);
        }
        
        List<StorageCatalogSnapshot> catalogSnapshots = recoveryCatalogProviderContext
                .query(new StorageCatalogSnapshot(), filter.toString(), null, 0, Integer.MAX_VALUE,
                        FilterCriteria.CollectionCriteria.VERSIONONLY.name());
        
        HashSet<String> uniqueSnapshots = new HashSet<>();
        if (catalogSnapshots == null || catalogSnapshots.isEmpty()) {
            logger.info("No catalog Snapshot found for sessionId "+ sessionId + " will be expired");
            failedSessions.add(sessionId);
            return deletedCatalogSnapshots;
        }
        for(StorageCatalogSnapshot snapshot : catalogSnapshots) {
            if (snapshot.getProtectionInfo() != null) {
                snapshot.getProtectionInfo().getSubPolicyName();
                String subPolicyType = getSubPolicyType(snapshot);
                if (subPolicyType != null &&  subPolicyType.contains(subPolicyTypeString)) {
                    logger.info("Snapshot to be deleted for session ::: " + sessionId.toString() + "snaphot " + snapshot.getName() +"Subpolicy Type :::: " + subPolicyType );
                    if (uniqueSnapshots.add(snapshot.getPrimaryKey())) {
                        deletedCatalogSnapshots.add(snapshot);
                    }
                }
            } 
        }
        logger.info("Number of snapshots for the job Session to be deleted :::: " + deletedCatalogSnapshots.size() );
        return deletedCatalogSnapshots;
    }

    /**
     * Every catalog snapshot of one session, up to 20 × 1024 = 20480 records, de-duplicated by
     * primary key; used to keep a session from being expired while snapshots remain.
     */
    public List<StorageCatalogSnapshot> getAllSnapshotsForJobSession(Long sessionId) {
        HashSet<String> uniqueSnapshots = new HashSet<>();
        List<Object> filter = new ArrayList<>();
        if (sessionId != null) {
            Map<String, Object> obj = new HashMap<>();
            obj.put("property", "\"sessionId\"");
            obj.put("value", sessionId);
            obj.put("op", "\"=\"");
            filter.add(obj);
        }

        List<StorageCatalogSnapshot> catalogSnapshots = recoveryCatalogProviderContext
                .query(new StorageCatalogSnapshot(), filter.toString(), null, 0, 20 * 1024,
                        FilterCriteria.CollectionCriteria.VERSIONONLY.name());
        if (catalogSnapshots == null || catalogSnapshots.isEmpty()) {
            return Collections.emptyList();
        }

        catalogSnapshots = catalogSnapshots.stream()
            .filter(s -> s != null)
            .filter(s -> uniqueSnapshots.add(s.getPrimaryKey()))
            .collect(Collectors.toList());
        return catalogSnapshots;
    }
	
	
	
	/**
	 * Live volumes of one session, with flags equal to 0. uniqueVolSet is supplied by the caller
	 * and shared across calls, so a volume already returned for an earlier session is dropped for
	 * later ones.
	 */
	public List<StorageCatalogVolume> getAllVolumesForJobSession(Long sessionId, HashSet<String> uniqueVolSet) {
		List<StorageCatalogVolume> catalogVolumes = null;

		List<Object> filter = new ArrayList<>();
		if (sessionId != null) {
			Map<String, Object> obj = new HashMap<>();
			obj.put("property", "\"sessionId\"");
			obj.put("value", sessionId);
			obj.put("op", "\"=\"");
			filter.add(obj);
		}
		Map<String, Object> obj1 = new HashMap<>();
		obj1.put("property", "\"flags\"");
		obj1.put("value", 0);
		obj1.put("op", "\"=\"");
		filter.add(obj1);
		catalogVolumes = recoveryCatalogProviderContext.query(new StorageCatalogVolume(), filter.toString(), null, 0,
				Integer.MAX_VALUE, FilterCriteria.CollectionCriteria.BASEANDVERSION.name());
		
		if (catalogVolumes != null && !catalogVolumes.isEmpty()) {
				catalogVolumes = catalogVolumes.stream()
						.filter(v -> v != null)
						.filter(v ->	uniqueVolSet.add(v.getPrimaryKey())  )
						.collect(Collectors.toList());
			logger.info("unique catalog volumes size " + catalogVolumes.size() + " for sessionId " + sessionId + " policy " + policy.getName());
			return catalogVolumes;
		
		}
		return new ArrayList<>();
	}
	
	/**
	 * Backup metadata of one database limited to the given sessions, with a version-only fallback
	 * when base and version records return nothing.
	 */
	private List<BackupMetaData> getBackupMetadatasForDatabase(DatabaseInfo db, List<Long> deletedSessions) {
		List<ApiFilterUtils.FilterSpec> filter = ApiFilterUtils.getFilterSpec("databseId", "=", db.getPrimaryKey());
        filter = ApiFilterUtils.addFilterSpec(filter, "sessionId", "IN", deletedSessions);
		List<BackupMetaData> metadatas = recoveryCatalogProviderContext.query(new BackupMetaData(),
				ApiFilterUtils.getFilterString(filter), null, 0, 1024, FilterCriteria.CollectionCriteria.BASEANDVERSION.name());
		if(metadatas.size() == 0) {
			metadatas = recoveryCatalogProviderContext.query(new BackupMetaData(),
					ApiFilterUtils.getFilterString(filter), null, 0, 1024, FilterCriteria.CollectionCriteria.VERSIONONLY.name());
		}
		return metadatas;
	}

	/**
	 * Expires the snapshots of the given sessions for one subpolicy type. The "SP" type first
	 * condenses offload snapshots. Snapshots are grouped by controller and sorted by sessionId,
	 * and the one with the highest session is processed alone before the rest run in parallel.
	 * Example: sessions 5, 9 and 12 give 12 first. Storage errors mark cleanupFailed and move on
	 * to the next controller.
	 */
	public void condenseHypervisorPolicyForSessions(List<StorageServer> servers, Long[] deletedJobSessions,
			List<Long> allExpiryTimeReachedSessions, String subPolicyType, boolean deleteByCatalogManager,
			RetentionInfo retentionInfo, boolean doesAllSessionQualifyExipration, Set<String> orphanSnapshots) {
		StorageServer server = null;
		List<StorageCatalogSnapshot> storageCatalogSnapshots = null;
		
		if (subPolicyType.equals("SP"))
			catCondense.condenseOffloadSnapshots(deletedJobSessions);
	
			List<Long> failedSessions = new ArrayList<>();
			Map<StorageControllerInfo, Set<StorageCatalogSnapshot>> categorizedSnapshots = getExpiredSnapshots(
					deletedJobSessions, subPolicyType, failedSessions);
      
		if (categorizedSnapshots == null || categorizedSnapshots.entrySet() == null
				|| categorizedSnapshots.isEmpty()) {
			return;
		}
        
		for (Map.Entry<StorageControllerInfo, Set<StorageCatalogSnapshot>> storageSnapshotInfo : categorizedSnapshots.entrySet()) {
			StorageCatalogSnapshot youngestCatalogSnapshot = null;
			try {
				try {
					server = getStorageServer(servers, storageSnapshotInfo.getKey());
				} catch (StorageNotFoundException sne) {
					logger.info("Storage not found " + sne);
					continue;
				} catch (StorageConnectionException sce) {
					logger.info("No Storage server found " + sce);
					continue;
				}

				if (server == null) {
					logger.info("Server is null " + storageSnapshotInfo.getKey());
					continue;
				}

				storageCatalogSnapshots = storageSnapshotInfo.getValue().stream()
						.sorted(Comparator.comparing(DTOProviderBase::getSessionId)).collect(Collectors.toList());
				if (storageCatalogSnapshots != null && storageCatalogSnapshots.size() >= 1) {
					youngestCatalogSnapshot = storageCatalogSnapshots.get(storageCatalogSnapshots.size() - 1);
					storageCatalogSnapshots.remove(youngestCatalogSnapshot);
				}
				// A storage error escaping here marks the run failed and moves on to the next
				// controller.
				processRemoveSnapshots(server, storageCatalogSnapshots, youngestCatalogSnapshot, deleteByCatalogManager, doesAllSessionQualifyExipration, orphanSnapshots);
			} catch (StorageNotFoundException enf) {
			} catch (StorageException e) {
				logger.info("Unable to get storage server " + e);
				LogUtil.jobLog(logger, LogUtil.LogType.ERROR, null, LogMessages.UNABLE_GET_STORAGE_SERVER.toString(),
						new Object[] { e.getMessage() });
				cleanupFailed = true;
			}
		}
	}

	/**
	 * The youngest snapshot runs on the calling thread before the pool starts; the rest run on a
	 * fixed pool whose worker errors are logged per snapshot. The method returns only after the
	 * pool has terminated.
	 */
	private void processRemoveSnapshots(StorageServer server, List<StorageCatalogSnapshot> storageCatalogSnapshots,
			StorageCatalogSnapshot youngestCatalogSnapshot, boolean deleteByCatalogManager, boolean doesAllSessionQualifyExipration, Set<String> orphanSnapshots) {
		
		//process the youngest snapshot first, the rest in parallel
		 processRemoveStorageSnapshot(server, youngestCatalogSnapshot, deleteByCatalogManager, doesAllSessionQualifyExipration, orphanSnapshots);
		
		ExecutorService concurrentPool = Executors.newFixedThreadPool(mainteanceThreadCount);	
	
		storageCatalogSnapshots.stream()
		.filter(s -> s!=null)
		.forEach(s -> {
			concurrentPool.submit(() -> {
				try {
					processRemoveStorageSnapshot(server, s, deleteByCatalogManager, doesAllSessionQualifyExipration, orphanSnapshots);	
				} catch (Exception e) {
					logger.warn("Error deleting snapshot " + s.getName() + " for policy " + policy.getName());
					logger.info("reason :: " + e);
				}
			});
			progressionApproach();
			});
		
		shutDownThreadPool(concurrentPool);
		logger.info("volume parallel cleanup process complete for " + policy.getName());
		
	}
	/**
	 * Sets the job, task, policy and session markers on the current thread's log context, so log
	 * lines written by pool threads carry the same identifiers as the main thread.
	 */
	private void setJobsessionMarkers(){
        String jobsessionId = null;
        String taskId = null;
        String policyId = null;
        String jobId = null;
        TaskContext tc = taskContext;
		if (tc != null) {
            if (tc.getSessionId() != null)
                jobsessionId = (tc.getSessionId()).toString();
            if (tc.getTaskId() != null)
                taskId = (tc.getTaskId()).toString();
            JobsessionContext sc = tc.getJobsessionContext();
            if (sc != null) {
                                if (sc.getPolicySnapshot() != null && sc.getPolicySnapshot().getId() != null)
                    policyId = (sc.getPolicySnapshot().getId()).toString();
                if (sc.getJobId() != null)
                    jobId = sc.getJobId();
            }
            LogUtil.setJobMarkers(jobsessionId, taskId, policyId, jobId);
		}
	}
	
	/**
	 * Two millisecond pause between task submissions; an interruption ends the pause early and is
	 * ignored.
	 */
	private void progressionApproach(){
		try {
			Thread.sleep(2*1L);	
		} catch (Exception e) {
		}		
	}
	
	/**
	 * Waits for all submitted tasks by polling every 15 seconds after shutdown; interruptions are
	 * swallowed and the wait continues until the pool terminates.
	 */
	private void shutDownThreadPool(ExecutorService concurrentPool){
		concurrentPool.shutdown();
		while (!concurrentPool.isTerminated()) {
			try {
				Thread.sleep(1000 * 15L);
			} catch (InterruptedException e) {
			}
		}
	}
	
	/**
	 * Deletes one expired snapshot and its catalog record. When the live snapshot exists and
	 * deletion goes through the catalog manager, the steps are: destroy, delete the backup blob,
	 * check the volume, condense the record, expire the session. When the live snapshot or its
	 * volume is gone, the volume check and condense still run. Each storage exception below picks
	 * a different outcome, and only the generic one marks the run failed.
	 */
	private void processRemoveStorageSnapshot(StorageServer server, StorageCatalogSnapshot storageCatalogSnapshot,
			boolean deleteByCatalogManager, boolean doesAllSessionQualifyExipration, Set<String> orphanSnapshots) {
     
		// Runs first so this thread's log lines, which may come from a pool thread, carry the job
		// markers.
		setJobsessionMarkers();
		
		if (isCancelled(taskContext))
			return;
		
		Long startTime = System.currentTimeMillis();
		logger.info("Processing a snapshot ::::: " + storageCatalogSnapshot.getName() + " start");
		String msg = null;
		StorageVolumeSnapshot storageVolumeSnapshot = null;
		try {
			storageVolumeSnapshot = getStorageSnapshot(server, storageCatalogSnapshot);
			if (storageVolumeSnapshot != null && storageVolumeSnapshot.getSnapshot() != null) {
				StorageSnapshot storageSnapshot = storageVolumeSnapshot.getSnapshot();

				ProtectionInfo protectionInfo = storageCatalogSnapshot.getProtectionInfo();
				String backupDocumentKey = protectionInfo.getBackupDocumentKey();

				if (deleteByCatalogManager)
					logger.info(
							"Expiring retention snapshot " + storageSnapshot.getName() + " using catalog manager");
				if (deleteByCatalogManager) {
					LogUtil.jobLog(logger, LogUtil.LogType.INFO, null,
							LogMessages.EXPIRING_RETENTION_SNAPSHOT_STORAGE_CONTROLLER_POLICY.toString(),
							new Object[] { storageSnapshot.getName(), server.getName(), policy.getName() });

					// Destroyed before the blob delete, so a failed destroy keeps the backup
					// document.
					storageSnapshot.destroy();
					// The backup document blob is deleted only after the snapshot is destroyed.
					// A non-numeric key throws NumberFormatException, which none of the storage
					// handlers here catch.
					if (backupDocumentKey != null && !backupDocumentKey.trim().isEmpty()) {
						blobDAO.delete(Long.parseLong(backupDocumentKey));
					}
					
					updateMaintenanceSummary (storageCatalogSnapshot.getSessionId(),
							 				storageSnapshot.getKey(), storageSnapshot.getName(),
							 				null, null, false);
					
					try {
						checkAndDeleteVolume(server, storageCatalogSnapshot, false, doesAllSessionQualifyExipration, orphanSnapshots);
						catCondense.condenseStorageSnapshot(storageCatalogSnapshot, recoveryCatalogProviderContext,
								appCatalogProviderContext, true, taskContext, catalogFactory, messageSource);
					
					} catch (StorageSnapshotPendingException sspe) {
						LogUtil.jobLog(logger, LogUtil.LogType.INFO, null,
								LogMessages.SNAPSHOT_LOGICALLY_DELETED_POLICY.toString(),
								new Object[] { storageCatalogSnapshot.getName(), policy.getName() });
						updateCatalogSetLogicallyDeleted(storageCatalogSnapshot.getPrimaryKey());
					} catch (StorageVolumeDestroyException ste) {
						catCondense.condenseStorageSnapshot(storageCatalogSnapshot, recoveryCatalogProviderContext,
								appCatalogProviderContext, true, taskContext, catalogFactory, messageSource);
					}
					expireJobSessionFromCatalog(storageCatalogSnapshot.getSessionId());
				}
			} else {
				try {
					checkAndDeleteVolume(server, storageCatalogSnapshot, false, doesAllSessionQualifyExipration, orphanSnapshots);
					catCondense.condenseStorageSnapshot(storageCatalogSnapshot, recoveryCatalogProviderContext,
							appCatalogProviderContext, true, taskContext, catalogFactory, messageSource);
					expireJobSessionFromCatalog(storageCatalogSnapshot.getSessionId());
				} catch (StorageVolumeDestroyException ste) {
					catCondense.condenseStorageSnapshot(storageCatalogSnapshot, recoveryCatalogProviderContext,
							appCatalogProviderContext, true, taskContext, catalogFactory, messageSource);
				}
			}
		} catch (StorageSnapshotDeleteClonePresentException sspe) {
			
			// Clones block deletion; the snapshot is recorded as failed and remembered for the
			// combined clone warning, without marking the run failed.
			updateMaintenanceSummary (storageCatalogSnapshot.getSessionId(),
									 storageCatalogSnapshot.getPrimaryKey(), storageCatalogSnapshot.getName(),
									 null, null, true);
			
			logger.info("Unable to delete snapshot " + storageCatalogSnapshot.getName()
					+ " as clones are present on it" + sspe.getMessage());
			String serverSnapshotName = server.getName() + " : " + storageCatalogSnapshot.getName();
			snapshotToCloneErrorMsgMap.put(storageCatalogSnapshot.getPrimaryKey(), serverSnapshotName);
			
			
		} catch (StorageSnapshotLockedException sspe) {
			// A locked snapshot raises an alert whose message name depends on whether it is a
			// cloud or archive offload copy. The code then tries to remove the relationship
			// holding the lock.
			AlertDTO alert = null;
			String messageName = null;
			String messageOffloadType = "";
			if (isOffloadTypeCloudOrArchive(storageCatalogSnapshot)) {
				messageName = "ALERT_OFFLOAD_STORAGE_SNAPSHOT_LOCKED_EXCEPTION";
				messageOffloadType = storageCatalogSnapshot.getOffloadPartnerType();
			} else {
				messageName = "ALERT_REPLICATION_STORAGE_SNAPSHOT_LOCKED_EXCEPTION";
			}
			Object paramList[] = new Object[] { sspe.getMessage(), messageOffloadType, policy.getName() };
			msg = LogUtil.getLogMessage(null, messageName, paramList);
			alert = getAlertDTO(taskContext.getSessionId(), messageName, paramList);
			notificationDAO.addAlert(alert);
			LogUtil.jobLog(logger, LogUtil.LogType.WARN, null,
					LogMessages.DELETING_STORAGE_SNAPSHOT_POLICY_EXCEPTION.toString(), new Object[] { msg });
			
			//removing relationship if volume has still locked
			checkAndRemoveRelationship(storageVolumeSnapshot, storageCatalogSnapshot, recoveryCatalogProviderContext,
					appCatalogProviderContext, true, taskContext, catalogFactory, messageSource);
		} catch (StorageSnapshotPendingException sspe) {
			LogUtil.jobLog(logger, LogUtil.LogType.INFO, null, LogMessages.SNAPSHOT_LOGICALLY_DELETED_POLICY.toString(),
					new Object[] { storageCatalogSnapshot.getName(), policy.getName() });
			updateCatalogSetLogicallyDeleted(storageCatalogSnapshot.getPrimaryKey());
		}  catch (StorageSnapshotDeleteReplicationActiveException sre) {
			logger.info("Will not delete snapshot " + storageCatalogSnapshot.getName()
					+ " part of active replication" + sre.getMessage() + " for policy " + policy.getName());
		}catch (StorageException se) {
			logger.info("error occured while condense policy by sessions ::: " + se);
			LogUtil.jobLog(logger, LogUtil.LogType.WARN, null, LogMessages.DELETING_STORAGE_SNAPSHOT_POLICY.toString(),
					new Object[] { policy.getName(), se.getMessage() });
			this.cleanupFailed = true;
		} 
		Long endTime = System.currentTimeMillis();
		logger.info("Processing a snapshot ::::: " + storageCatalogSnapshot.getName() + " end " + (endTime - startTime)
				+ " ms");
	}
	
	/**
	 * Tries to release a locked snapshot by removing its replication relationship, in one of three
	 * cases. No catalog replication and at most one catalog snapshot on the volume: every
	 * relationship of the volume's offload type is destroyed. A replication whose source volume is
	 * no longer live in the catalog: every relationship is destroyed along with the snapshot. A
	 * replication whose source has no catalog snapshots: that relationship and the snapshot are
	 * destroyed. After a removal the blob is deleted, the record condensed and the session
	 * expired.
	 */
	public void checkAndRemoveRelationship(StorageVolumeSnapshot storageVolumeSnapshot,
			StorageCatalogSnapshot storageCatalogSnapshot, ProtectionCatalogProviderContext catalogContext,
			AppCatalogProviderContext applicationCatalogProvider, boolean keepIncrementalMetadata,
			TaskContext taskContext, CatalogFactory catalogFactory, EnumMessageSource messageSource) {

		if (storageVolumeSnapshot == null || storageVolumeSnapshot.getVolume() == null) {
			logger.info("unavailable volume handle , trye next time to remove volume lock ");
			return;
		}
		try {
			StorageCatalogReplication catalogReplication = getStorageReplicationsForVolume(storageVolumeSnapshot);

			List<StorageCatalogSnapshot> catalogSnapOnTargetVol = getAllStorageCatalogSnapshotForVolume(
					storageVolumeSnapshot);
			boolean isRelationshipRemoved = false;
			boolean isSnapshotDestroyed = false;

			// With no catalog replication record, the inner test passes, so this case depends only
			// on at most one catalog snapshot remaining on the volume.
			if (catalogReplication == null && catalogSnapOnTargetVol.size() <= 1) {
				if (catalogReplication == null || !doesSourceVolumeHasSnapshotsPresent(catalogReplication)) {
					logger.info("No catalog replication for volume " + storageVolumeSnapshot.getVolume().getName()
							+ " and target volume has 1 last snapshot removing relationship");
					storageVolumeSnapshot.getVolume()
							.destroyAllReplicationOnVolume(storageVolumeSnapshot.getVolume().getOffloadPartnerType());
					isRelationshipRemoved = true;
				}
			} else if (catalogReplication != null && !isSourceVolumePresentInCatalog(catalogReplication)) {
				logger.info("Source volume " + catalogReplication.getSourceObjectId()
						+ " has not present and target volume has 1 last snapshot removing relationship");
				storageVolumeSnapshot.getVolume()
						.destroyAllReplicationOnVolume(storageVolumeSnapshot.getVolume().getOffloadPartnerType());
				storageVolumeSnapshot.getSnapshot().destroy();
				isSnapshotDestroyed = true;
				
				updateMaintenanceSummary (storageCatalogSnapshot.getSessionId(),
						 				  storageVolumeSnapshot.getSnapshot().getKey(), storageVolumeSnapshot.getSnapshot().getName(),
						 				  null, null, false);
				isRelationshipRemoved = true;
			} else if (catalogReplication != null && !doesSourceVolumeHasSnapshotsPresent(catalogReplication)) {
				logger.info("Source volume " + catalogReplication.getSourceObjectId()
						+ " has no snapshot and target volume has 1 last snapshot removing relationship");
				storageVolumeSnapshot.getVolume().destroyStorageReplicationOnVolume(catalogReplication.getReplicationId(),catalogReplication.getReplicationType());
				storageVolumeSnapshot.getSnapshot().destroy();
				isSnapshotDestroyed = true;
				updateMaintenanceSummary (storageCatalogSnapshot.getSessionId(),
										  storageVolumeSnapshot.getSnapshot().getKey(), storageVolumeSnapshot.getSnapshot().getName(),
										  null, null, false);
				isRelationshipRemoved = true;
			}
			// The snapshot is destroyed here only if one of the branches above has not already
			// done it, so it is never destroyed twice.
			if (isRelationshipRemoved) {
				if (!isSnapshotDestroyed) {
					storageVolumeSnapshot.getSnapshot().destroy();
					updateMaintenanceSummary(storageCatalogSnapshot.getSessionId(),
											storageVolumeSnapshot.getSnapshot().getKey(), storageVolumeSnapshot.getSnapshot().getName(),
											null, null, false);
				}
				String backupDocumentKey = storageCatalogSnapshot.getProtectionInfo().getBackupDocumentKey();
				if (backupDocumentKey != null && !backupDocumentKey.trim().isEmpty()) {
					blobDAO.delete(Long.parseLong(backupDocumentKey));
				}
				
				catCondense.condenseStorageSnapshot(storageCatalogSnapshot, recoveryCatalogProviderContext,
						appCatalogProviderContext, true, taskContext, catalogFactory,
						messageSource);
				expireJobSessionFromCatalog(storageCatalogSnapshot.getSessionId());
			}

		} catch (Exception sspe) {
			logger.info("unable to remove locked relationship on volume " + storageVolumeSnapshot.getVolume().getName()
					+ " on storage " + storageVolumeSnapshot.getVolume().getStorageName() + " policy "
					+ policy.getName());
			updateMaintenanceSummary (storageCatalogSnapshot.getSessionId(),
									  storageVolumeSnapshot.getSnapshot().getKey(), storageVolumeSnapshot.getSnapshot().getName(),
									  null, null, true);
		} 

	}


    /**
     * Collects the catalog volumes of the expired sessions and compares them with the storage
     * servers for deletion. Sessions without any catalog volumes are expired from the catalog.
     * @param allExpiryTimeReachedSessions sessions whose expiry time has been reached
     */
    @Override
    public void compareAndRemoveVolumesForAllExpiredSessions(List<Long> allExpiryTimeReachedSessions,
                                                              List<StorageServer> servers, boolean doesAllSessionQualifyExipration, Set<String> orphanSnapshots) {
        Set<StorageCatalogVolume> catalogVolumes = new HashSet<StorageCatalogVolume>();
        logger.info("Get all volumes from catalog for policy " + this.policy.getName());
        final Map<Long, Set<StorageCatalogVolume>> expiredCatalogVolumes = this.getAllStorageCatalogVolumesForJob(2000000);
        logger.info("Got all volumes from catalog for policy " + this.policy.getName());
        try {
            allExpiryTimeReachedSessions.stream().forEach(s -> {
                Set<StorageCatalogVolume> expiredVolumesForSessions = expiredCatalogVolumes.get(s);
                if(expiredVolumesForSessions == null || expiredVolumesForSessions.isEmpty()) {
                    this.expireJobSessionFromCatalog(s);
                }else {
                    catalogVolumes.addAll(expiredVolumesForSessions);
                }
            });

            this.compareAndDeleteVolume(catalogVolumes, servers, false, doesAllSessionQualifyExipration, orphanSnapshots);

        }catch(Exception e) {
            logger.info("Error occured during cleanup of volumes" + e);
        }
        logger.info("compareAndRemoveVolumesForAllExpiredSessions verification end");
    }

    /**
     * Returns null for every input.
     */
    @Override
    public List<StorageCatalogVolume> findAndExpireSessionWithNoVolumes(List<Long> allExpiryTimeReachedSessions, List<StorageServer> servers) {
        return null;
    }

    /**
     * Turns a malformed address into URLCreationFailedException so callers need not handle the
     * checked exception.
     */
    private URI getUriFromUriString(String uriString) {
        URI uri = null;
        try {
            uri = new URI(uriString);
        } catch (URISyntaxException e) {
            throw new URLCreationFailedException("URL creation failed", e);
        }
        return uri;
    }

    /**
     * Logs in as the run-as user for the request and always deletes that session in finally. https
     * in the address is replaced with http before the call.
     */
    private CloudRegistration getCloudRegistration(String uriString, UserContext userContext) {
        SessionIdentifier sessionId = authService.loginAsUser(userContext);
        try {
            HttpEntity<Object> request = HttpUtil.getHttpRequestWithHeaders(sessionId.getID());
            uriString = HttpUtil.replaceHttpsWithHttp(uriString);
            URI uri = getUriFromUriString(uriString);
            ResponseEntity<CloudRegistration> response = new CustomRestTemplate().exchange(uri, HttpMethod.GET, request,
                    CloudRegistration.class);
            return response.getBody();
        } finally {
            authService.deleteSession(sessionId);
        }
    }

    /**
     * Expires database backups kept in object storage and returns the sessions left for snapshot
     * processing. The backups are grouped per database, their credentials and certificates
     * resolved once per registration address, and one expire request is sent per application
     * server. Successful results remove metadata and recovery points from the catalog. Example:
     * input [4, 7, 9] with backups in session 7 returns [4, 9], even if the expiration of 7
     * failed.
     */
    @Override
    public Long[] condenseExpiredObjectStorageBackups(Long[] deletedJobSessions, String subPolicyType) {

        List<Long> deletedSessions = Arrays.asList(deletedJobSessions);
        List<String> sessions = deletedSessions.stream()
                .map(session -> session.toString())
                .collect(Collectors.toList());
        logger.info("Object storage backup cleanup deletedSessions [" + String.join(", ", sessions) + "]");
        Set<Long> sessionsWithObjectStorageBackups = new HashSet<>();
        Collection<DatabaseInfo> dbInfos = deletedSessions.stream()
                .flatMap(id -> {
                    List<DatabaseInfo> dbs = getObjectStorageBackupsForSession(id, subPolicyType);
                    if (dbs.size() > 0) {
                        sessionsWithObjectStorageBackups.add(id);
                    }
                    return dbs.stream();
                })
                .collect(Collectors.toList());
        if (dbInfos.size() <= 0) {
            logger.info("No object storage backups to delete for policy [" + this.policy.getName() + "]");
            return deletedJobSessions;
        }
        LogUtil.jobLog(logger, LogUtil.LogType.INFO,
                null,
                LogMessages.EXPIRE_BACKUP_CLEANUP_START.toString(),
                new Object[]{this.policy.getName()});
        // Records without object storage info are dropped, and the rest are grouped by database
        // key. Each database then yields one input entry holding one expired backup per session
        // record.
        Collection<List<DatabaseInfo>> dbsPartitioned = dbInfos.stream().filter(db -> db.getProtectionInfo().getObjectStorageInfo() != null)
                .collect(Collectors.groupingBy(DatabaseInfo::getPrimaryKey)).values();
        Map<String, List<DatabaseInputInfo>> instDbInfos = dbsPartitioned.stream().filter(dbList -> dbList.size() > 0)
                .map(dbList -> {
                    DatabaseInfo database = dbList.get(0);
                    DatabaseInputInfo info = new DatabaseInputInfo(database.getName(), database.getPrimaryKey());
                    info.setInstanceId(database.getInstancePk());
                    info.setSubType(database.getSubType());
                    // Metadata keyed by session id; a session without metadata gets an empty
                    // BackupMetaData.
                    Map<Long, BackupMetaData> metaDatas = getBackupMetadatasForDatabase(database, deletedSessions).stream()
                            .collect(Collectors.toMap(BackupMetaData::getSessionId, Function.identity()));
                    List<DatabaseInputInfo.ExpiredBackup> expiredBackups = dbList.stream().map(db -> {
                        DatabaseInputInfo.ExpiredBackup eb = new DatabaseInputInfo.ExpiredBackup();
                        eb.setBackupId(db.getSessionId().toString());
                        BackupMetaData md = metaDatas.getOrDefault(db.getSessionId(), new BackupMetaData());
                        eb.setAppMetadata(md.getMetadata());
                        DatabaseInputInfo.BackupDestination bd = new DatabaseInputInfo.BackupDestination();
                        String url = db.getProtectionInfo().getObjectStorageInfo().getCloudRegistrationUrl();
                        ApplicationCredentials.Credentials cred = new ApplicationCredentials.Credentials(url, null, null);
                        bd.setCredential(cred);
                        String encPhraseUrl = db.getProtectionInfo().getObjectStorageInfo().getEncPassPhraseUrl();
                        if (encPhraseUrl != null) {
                            ApplicationCredentials.Credentials encCred = new ApplicationCredentials.Credentials(encPhraseUrl, null, null);
                            bd.setEncryptionCredential(encCred);
                        }
                        bd.setDestinationType("CLOUD_SERVICE");
                        bd.setCloudServiceUrl(db.getProtectionInfo().getObjectStorageInfo().getCloudServiceUrl());
                        bd.setBucket(db.getProtectionInfo().getObjectStorageInfo().getBucket());
                        bd.setCloudServiceType(db.getProtectionInfo().getObjectStorageInfo().getCloudServiceType());
                        bd.setCloudServiceInterface(db.getProtectionInfo().getObjectStorageInfo().getCloudServiceInterface());
                        eb.setBackupDestination(bd);
                        return eb;
                    }).collect(Collectors.toList());
                    info.setExpiredBackups(expiredBackups);
                    return info;
                })
                .collect(Collectors.groupingBy(DatabaseInputInfo::getInstanceId));

        // The first app server entry of each instance decides which server handles it; for
        // duplicate server ids the first one found is kept.
        List<InstanceInfo> instInfos = getDbInstances(instDbInfos.keySet());
        Map<String, AppServerVmInfo> appServers = instInfos.stream()
                .map(inst -> inst.getAppServerVmInfos().get(0))
                .collect(Collectors.toMap(AppServerVmInfo::getAppServerId,
                        Function.identity(),
                        (existing, replacement) -> existing));

        logger.info("Object storage backup expiration for appservers [" + String.join(",", appServers.keySet()) + "]");
        this.catCondense.setCatalogProviderContext(recoveryCatalogProviderContext);
        for (Map.Entry<String, AppServerVmInfo> entry : appServers.entrySet()) {
            try {
                logger.info("Object storage backup expiration start for [" + entry.getKey() + "]");
                List<InstanceInputInfo> serverInstances = instInfos.stream()
                        .filter(inst -> Objects.equals(inst.getAppServerVmInfos().get(0).getAppServerId(), entry.getKey()))
                        .map(inst -> {
                            InstanceInputInfo inputInst = new InstanceInputInfo(inst.getApplicationType(), inst.getName(),
                                    inst.getPrimaryKey(),
                                    instDbInfos.getOrDefault(inst.getPrimaryKey(), new ArrayList<>()));
                            if (inst.getFolders() != null) {
                                ArrayList<InstanceInputInfo.RelatedFolder> relatedFolders = new ArrayList<>();
                                inst.getFolders().forEach((folder) -> {
                                    InstanceInputInfo.RelatedFolder relatedFolder = new InstanceInputInfo.RelatedFolder();
                                    relatedFolder.setName(folder.getName());
                                    relatedFolder.setSubType(folder.getSubType());
                                    relatedFolder.setPrimaryKey(folder.getPrimaryKey());
                                    relatedFolder.setDiscoveryMetadata(folder.getMetadata());
                                    relatedFolders.add(relatedFolder);
                                });
                                inputInst.setRelatedFolders(relatedFolders);
                            }
                            return inputInst;
                        })
                        .collect(Collectors.toList());
                String url = "http://localhost:8082/api/appserver/" + entry.getKey();
                String sessionId = applicationUtils.getUserSessionId(taskContext);
                AppServer appServer = applicationUtils.getAppServer(url, sessionId);
                if (appServer == null) {
                    throw new Exception("AppServer with ID [" + entry.getKey() + "] does not exist or could not be retrieved during expire backup.");
                }
                // Counts how many backups use each credential address; the count is passed when
                // credentials are fetched for that address.
                Map<String, Long> urls = serverInstances.stream()
                        .flatMap(i -> i.getDatabases().stream())
                        .flatMap(d -> d.getExpiredBackups().stream())
                        .map(eb -> eb.getBackupDestination().getCredential().getUrl())
                        .filter(eb -> eb != null)
                        .collect(Collectors.groupingBy(Function.identity(), Collectors.counting()));
                // One registration lookup per distinct credential address, each through its own
                // login session.
                Map<String, CloudRegistration> registrationSet = urls.keySet().stream()
                        .collect(Collectors.toMap(Function.identity(),
                                u -> getCloudRegistration(u, taskContext.getJobsessionContext().getRunAsUserContext())));
                Map<String, ApplicationCredentials.Credentials> credSet = registrationSet.entrySet().stream()
                        .collect(Collectors.toMap(pair -> pair.getKey(),
                                pair -> {
                                    String u = pair.getKey();
                                    CloudRegistration cr = pair.getValue();
                                    return applicationUtils.getCredentialsFromHref(cr.getAccesskey().getHref(),
                                            appServer,
                                            taskContext,
                                            urls.get(u).intValue());
                                }));
                // Certificates are attached only when the registration properties carry a
                // certificate with an href.
                Map<String, DatabaseInputInfo.Certificate> certificateSet = registrationSet.entrySet().stream()
                        .filter(pair -> pair.getValue().getProperties().getCertificate() != null)
                        .filter(pair -> pair.getValue().getProperties().getCertificate().getHref() != null)
                        .collect(Collectors.toMap(pair -> pair.getKey(),
                                pair -> {
                                    DatabaseInputInfo.Certificate cert = new DatabaseInputInfo.Certificate();
                                    cert.setUrl(pair.getValue().getProperties().getCertificate().getHref());
                                    cert.setSessionId(applicationUtils.getUserSessionId(taskContext));
                                    return cert;
                                }));
                // Replaces the address-only placeholder credentials with the resolved ones,
                // leaving a placeholder when nothing was resolved for it. Encryption credentials
                // are fetched one at a time with a count of 1.
                for (InstanceInputInfo i : serverInstances) {
                    for (DatabaseInputInfo d : i.getDatabases()) {
                        for (DatabaseInputInfo.ExpiredBackup eb : d.getExpiredBackups()) {
                            DatabaseInputInfo.BackupDestination bd = eb.getBackupDestination();
                            ApplicationCredentials.Credentials cred = bd.getCredential();
                            bd.setCredential(credSet.getOrDefault(cred.getUrl(), cred));
                            if (certificateSet.containsKey(cred.getUrl())) {
                                bd.setCertificate(certificateSet.get(cred.getUrl()));
                            }
                            ApplicationCredentials.Credentials encCred = bd.getEncryptionCredential();
                            if (encCred != null) {
                                encCred = applicationUtils.getCredentialsFromHref(encCred.getUrl(), appServer, taskContext, 1);
                                bd.setEncryptionCredential(encCred);
                            }
                        }
                    }
                }
                applicationUtils.getConnectionParameters(appServer, null, sessionId);
                ExpireBackupInput input = new ExpireBackupInput();
                String jobId = taskContext.getJobsessionContext().getJobId();
                String jobName = taskContext.getJobsessionContext().getPolicySnapshot().getName();
                String jobType = taskContext.getJobsessionContext().getPolicySnapshot().getType();
                String startTimeUtc = taskContext.getJobsessionContext().getSessionId().toString();
                JobInfo jobInfo = new JobInfo(jobId, jobName, jobType, startTimeUtc);
                input.setJobInfo(jobInfo);
                input.setAzureRegistrationInfo(Utils.getAzureRegistrationInfo(appServer));
                input.setInstances(serverInstances);
                logger.info("Expiring backups on [" + appServer.getHostAddress() + "]");
                LogUtil.jobLog(logger, LogUtil.LogType.INFO,
                        null,
                        LogMessages.EXPIRE_BACKUP_POLICY.toString(),
                        new Object[]{appServer.getHostAddress(), this.policy.getName()});
                ExpireBackupOutput result = applicationProtectionHelper.expireBackups(appServer, input, taskContext);
                logger.info("Expire backups on server completed with success [" + result.isIssuccess() + "] and partial [" + result.isPartial() + "]");
                // Backup ids are session ids in string form; only results marked successful are
                // collected.
                List<String> removedDatabaseIds = result.getInstances().stream()
                        .flatMap(i -> i.getDatabases().stream())
                        .flatMap(d -> d.getExpirationResults().stream())
                        .filter(er -> er.isIssuccess())
                        .map(er -> er.getBackupId())
                        .collect(Collectors.toList());
                // Catalog cleanup runs only for records whose session expired successfully on the
                // server; the others stay for a later run.
                dbInfos.stream().filter(db -> removedDatabaseIds.contains(db.getSessionId().toString())).forEach(db -> {
                    LogUtil.jobLog(logger, LogUtil.LogType.INFO,
                            null,
                            LogMessages.EXPIRE_BACKUP_LOGICALLY_DELETED_POLICY.toString(),
                            new Object[]{db.getSessionId(), this.policy.getName()});
                    this.catCondense.deleteDatabaseMetadatas(db.getSessionId(), db.getProtectionInfo().getSubPolicyName());
                    RecoveryPoint rp = this.catCondense.getRecoveryPoint(db.getProtectionInfo().getRecoveryPoint());
                    if (rp != null) {
                        this.catCondense.deleteRecoveryPoint(rp);
                    }
                    this.expireJobSessionFromCatalog(db.getSessionId());
                    logger.info("Successfully removed application snapshot [" + db.getSessionId() + "] from catalog");

                });
                logger.info("Expire backups completed for [" + entry.getKey() + "]");
            } catch (Exception e) {
                logger.info("Exception encountered while expiring backups for [" + entry.getValue().getAppServerName() + "] Exception: " + e.toString());
                logger.info("Stack trace: ", e);
                LogUtil.jobLog(logger, LogUtil.LogType.WARN,
                        null,
                        LogMessages.EXCEPTION_EXPIRE_BACKUP.toString(),
                        new Object[]{entry.getValue().getAppServerName(), e.getMessage()});
            }
        }
        LogUtil.jobLog(logger, LogUtil.LogType.INFO,
                null,
                LogMessages.EXPIRE_BACKUP_CLEANUP_END.toString(),
                new Object[]{this.policy.getName()});
        return deletedSessions.stream()
                .filter(s -> !sessionsWithObjectStorageBackups.contains(s))
                .collect(Collectors.toList())
                .toArray(new Long[0]);
    }
	
	/**
	 * Deletes application agent snapshots of the given sessions through their application servers,
	 * then removes the matching catalog metadata and recovery points and expires those sessions.
	 * Database records are de-duplicated by primary key. Each database's request carries every
	 * agent snapshot found for it across the sessions.
	 */
	@Override
	public void condenseExpiredApplicationSnapshots(Long[] deletedJobSessions, String subPolicyType) {
		if (isCancelled(taskContext)) {
			return;
		}
		List<Long> deletedSessions = Arrays.asList(deletedJobSessions);
        List<String> sessions = deletedSessions.stream().map(session -> session.toString()).collect(Collectors.toList());
        logger.info("Application snapshot cleanup deletedSessions ["  + String.join(", ", sessions) + "]");
        Collection<DatabaseInfo> dbInfos = deletedSessions.stream()
                .flatMap(id -> getDbInfoForJobSession(id, subPolicyType).stream())
                .collect(Collectors.toList());
        if (dbInfos.size() <= 0) {
        	logger.info("No snapshots to delete for policy [" + policy.getName() + "]");
        	return;
        }
        Collection<DatabaseInfo> condensedDbInfos = new ArrayList<DatabaseInfo>();
        Set<String> primaryKeys = new HashSet<>();
        // Example: records of one database from sessions 3 and 5 share a key, so one request entry
        // is kept. The grouping below still collects both agent snapshots under that key, because
        // it reads the full record list.
        for (DatabaseInfo db : dbInfos) {
        	if (!primaryKeys.contains(db.getPrimaryKey())){
        		condensedDbInfos.add(db);
        		primaryKeys.add(db.getPrimaryKey());
        		logger.info("Application snapshot cleanup Database " + db.getPrimaryKey());
        	}
        }
        Map<String, Map<Long,BackupMetaData>> dbMetadatas = new HashMap<>();
        for (DatabaseInfo db : condensedDbInfos) {
        	dbMetadatas.put(
        		db.getPrimaryKey(),
				getBackupMetadatasForDatabase(
					db, deletedSessions)
				.stream()
				.collect(Collectors.toMap(m -> m.getSessionId(), Function.identity()))		
			);
        }
        LogUtil.jobLog(logger, LogUtil.LogType.INFO, null,
				LogMessages.APPLICATION_SNAPSHOT_CLEANUP_START.toString(),
				new Object[]{});
        Map<String, List<ProtectionInfo.AgentSnapshotInfo>> dbAgentSnapshots = dbInfos.stream()
        		.filter(database -> database.getProtectionInfo().getAgentSnapshotInfo() != null)
        		.collect(Collectors.groupingBy(
		        		DTOBase::getPrimaryKey,
		        		Collectors.mapping((database) -> {
		        			ProtectionInfo.AgentSnapshotInfo snap = database.getProtectionInfo().getAgentSnapshotInfo();
		        			Map<Long,BackupMetaData> metadatas = dbMetadatas.getOrDefault(database.getPrimaryKey(), Collections.emptyMap());
		        			BackupMetaData md = metadatas.getOrDefault(database.getSessionId(), new BackupMetaData());
		        			// Attaches the stored snapshot metadata of the matching session, or
		        			// empty metadata when none was found, to each agent snapshot.
		        			snap.setMetadata(md.getSnapshotBackupMetadata());
		        			return snap;
		        		}, Collectors.toList())));
        for (Map.Entry<String, List<ProtectionInfo.AgentSnapshotInfo>> dbSnapshot : dbAgentSnapshots.entrySet()) {
        	try {
				logger.info("Application snapshot cleanup DB ["+ dbSnapshot.getKey() + "] has ["+ dbSnapshot.getValue().size() + "] to delete");
        	}
        	catch (Exception e) {
        		logger.info("Application snapshot cleanup DB ["+ dbSnapshot.getKey() + "] failed to log snapshot count with exception " + e.getMessage());
        	}
        }
		Map<String, List<DatabaseInputInfo>> instDbInfos = condensedDbInfos.stream()
			.map(database -> {
				DatabaseInputInfo info = new DatabaseInputInfo(database.getName(), database.getPrimaryKey());
				info.setInstanceId(database.getInstancePk());
				info.setSnapshots(dbAgentSnapshots.getOrDefault(database.getPrimaryKey(), null));
				info.setSubType(database.getSubType());
				return info;
			})
			.collect(Collectors.groupingBy(DatabaseInputInfo::getInstanceId));
        List<InstanceInfo> instInfos = getDbInstanceFromDbInfos(dbInfos);
        instInfos.stream().forEach(inst -> logger.info("Application snapshot cleanup Instance " + inst.getId()));
        Map<String, AppServerVmInfo> appServers = instInfos.stream()
        		.map(inst -> inst.getAppServerVmInfos().get(0))
        		.collect(Collectors.toMap(
        				AppServerVmInfo::getAppServerId,
        				Function.identity(),
        				(existing, replacement) -> existing));
        logger.info("Application snapshot cleanup removing snapshots from appservers [" + String.join(",", appServers.keySet()) + "]");
        catCondense.setCatalogProviderContext(recoveryCatalogProviderContext);
		for (Map.Entry<String, AppServerVmInfo> entry: appServers.entrySet()) {
			try {
				logger.info("Application snapshot cleanup start for ["+ entry.getKey() + "]");
				List<InstanceInputInfo> serverInstances = instInfos.stream()
	        			.filter(inst -> Objects.equals(inst.getAppServerVmInfos().get(0).getAppServerId(), entry.getKey()))
	        			.map(inst -> {
	        				InstanceInputInfo inputInst = new InstanceInputInfo(
		        					inst.getApplicationType(),
		        					inst.getName(),
		        					inst.getPrimaryKey(),
		        					instDbInfos.getOrDefault(inst.getPrimaryKey(), new ArrayList<DatabaseInputInfo>())
	        					);
	        				if (inst.getFolders() != null) {
	        					ArrayList<InstanceInputInfo.RelatedFolder> relatedFolders = new ArrayList<>();
	        					inst.getFolders().forEach(folder -> {
	        						InstanceInputInfo.RelatedFolder relatedFolder = new InstanceInputInfo.RelatedFolder();
	        						relatedFolder.setName(folder.getName());
	        						relatedFolder.setSubType(folder.getSubType());
	        						relatedFolder.setPrimaryKey(folder.getPrimaryKey());
	        						relatedFolder.setDiscoveryMetadata(folder.getMetadata());
	        						relatedFolders.add(relatedFolder);
	        					});
	        					inputInst.setRelatedFolders(relatedFolders);
	        				}
	        				return inputInst;
	        			})
	        			.collect(Collectors.toList());
	        		List<String> snapshotsToDelete = serverInstances.stream()
	        			.flatMap(inst -> inst.getDatabases().stream())
	        			.map(database -> database.getPrimaryKey())
	        			.collect(Collectors.toList());
	        		logger.info("Application snapshot cleanup attempting to remove snapshots [" + String.join(", ", snapshotsToDelete) + "]");
	        		
					String url = "http://localhost:8082/api/appserver/"+entry.getKey();
					String sessionId = applicationUtils.getUserSessionId(taskContext);
					AppServer appServer = applicationUtils.getAppServer(url, sessionId);
					if (appServer == null) {
						throw new Exception("AppServer " +
								"with ID [" + entry.getKey() + "] does not exist or could not be retrieved " +
								"during snapshot deletion.");
					}
					applicationUtils.getConnectionParameters(appServer, null, sessionId);
			    	
			    	DeleteSnapshotInput input = new DeleteSnapshotInput();
			    		
			    	String jobId = taskContext.getJobsessionContext().getJobId();
			    	String jobName= taskContext.getJobsessionContext().getPolicySnapshot().getName();
			    	String jobType = taskContext.getJobsessionContext().getPolicySnapshot().getType();
			    	String startTimeUtc = taskContext.getJobsessionContext().getSessionId().toString();
			    	JobInfo jobInfo = new JobInfo(jobId, jobName, jobType, startTimeUtc);
			    	input.setJobInfo(jobInfo);
			    	input.setAzureRegistrationInfo(
			    			Utils.getAzureRegistrationInfo(appServer)
		    			);
			    	input.setInstances(serverInstances);
				    
					logger.info("Removing application snapshots on [" + appServer.getHostAddress()  + "]");
					LogUtil.jobLog(logger, LogUtil.LogType.INFO, null,
							LogMessages.DELETING_APPLICATION_SNAPSHOT_POLICY.toString(),
							new Object[]{appServer.getHostAddress(), policy.getName()});
					DeleteSnapshotOutput result = applicationProtectionHelper.deleteSnapshot(appServer, input, taskContext);
					logger.info("Application snapshot cleanup on server completed with success [" +  result.isIssuccess() + "] and partial [" + result.isPartial() + "]");
					// A response without instances is treated as a failure for this server, and
					// the loop moves on to the next one.
					if (result.getInstances() == null) {
						logger.info("No instances for server " + appServer.getHostAddress() + ",  operation assumed failed");
						continue;
					}
					else {
						Set<String> snapshotIds = result.getInstances().stream()
								.flatMap(inst -> inst.getDatabases().stream())
								.filter(database -> database.isIssuccess())
								.flatMap(database -> database.getSnapshots().stream())
								.filter(snap -> snap != null)
								.map(snap -> snap.getPrimaryKey())
								.collect(Collectors.toSet());
						logger.info("Application snapshot cleanup removing from catalog: [" + String.join(", ", snapshotIds) + "]");
						for (DatabaseInfo db : dbInfos) {
							// Only databases whose agent snapshot key came back in a successful
							// result are removed from the catalog.
							if (snapshotIds.contains(db.getProtectionInfo().getAgentSnapshotInfo().getPrimaryKey())) {
									try {
										LogUtil.jobLog(logger, LogUtil.LogType.INFO, null,
												LogMessages.APPLICATION_SNAPSHOT_LOGICALLY_DELETED_POLICY.toString(),
												new Object[]{db.getSessionId(), policy.getName()});
										
										// Without a recovery point the record is left as is and
										// its session stays in the catalog.
										if (db.getProtectionInfo().getRecoveryPoint() == null) {
											logger.info("Recovery point id for snapshot [" + db.getSessionId() + "] is null");
											continue;
										}
										
										RecoveryPoint rp = this.catCondense.getRecoveryPoint(
												db.getProtectionInfo().getRecoveryPoint());
										if (rp == null) {
											logger.info("Recovery point for snapshot [" + db.getSessionId() + "] is null");
											continue;
										}
										this.catCondense.deleteDatabaseMetadatas(db.getSessionId(),
												db.getProtectionInfo().getSubPolicyName());
										this.catCondense.deleteRecoveryPoint(rp);
										this.expireJobSessionFromCatalog(db.getSessionId());
										logger.info("Successfully removed application snapshot [" + db.getSessionId() + "] from catalog");
									}
									catch (Exception e) {
										logger.info("Failed to remove snapshot [" + db.getSessionId() + "] from catalog");
										logger.info("Stack trace: ", e);
									}
							}
						}
						// Lists the snapshots that remain in the catalog so a failed or partial
						// deletion is visible in the log.
						List<String> snapshotsNotCleaned = dbInfos.stream()
								.filter(database -> !snapshotIds.contains(database.getProtectionInfo().getAgentSnapshotInfo().getPrimaryKey()))
								.map(database -> database.getName()+"{"+database.getProtectionInfo().getAgentSnapshotInfo().getPrimaryKey()+"}")
								.collect(Collectors.toList());
						logger.info("Application snapshot cleanup keeping in catalog: [" + String.join(", ", snapshotsNotCleaned) + "]");
					}
					logger.info("Application snapshot cleanup completed for ["+ entry.getKey() + "]");
        	} catch (Exception e) {
        		logger.info("Exception encountered while removing application snapshots for ["
						+ entry.getValue().getAppServerName() + "] Exception: "+e.toString());
				LogUtil.jobLog(logger, LogUtil.LogType.WARN, null,
						LogMessages.EXCEPTION_DELETE_APPLICATION_SNAPSHOT.toString(),
						new Object[]{entry.getValue().getAppServerName(), e.getMessage()});
        	}
		}
        LogUtil.jobLog(logger, LogUtil.LogType.INFO, null,
				LogMessages.APPLICATION_SNAPSHOT_CLEANUP_ENDED.toString(),
				new Object[]{});
	}

	/**
	 * Removes everything cataloged for one session. The session folder goes first, and any failure
	 * there is ignored. Then base and version records of each listed hypervisor, application and
	 * storage catalog type are deleted by session id.
	 */
	private void removeAllObjectsForSession(Long sessionId) {
		String sessionToDelete = Long.toString(sessionId);
		try {
			this.catCondense.deleteFolder(sessionToDelete);
		} catch (Exception e) {
			// failures are ignored; the catalog objects below are still removed
		}
		removeAllObjectsForSession(new VsphereVM(), sessionId);
		removeAllObjectsForSession(new VsphereDatastore(), sessionId);
		removeAllObjectsForSession(new VsphereFolder(), sessionId);
		removeAllObjectsForSession(new VsphereDatacenter(), sessionId);
		removeAllObjectsForSession(new VsphereVapp(), sessionId);
        removeAllObjectsForSession(new VsphereNodeInfo(), sessionId);
        removeAllObjectsForSession(new VsphereNetwork(), sessionId);
        removeAllObjectsForSession(new VsphereVNIC(), sessionId);
        removeAllObjectsForSession(new VsphereVDisk(), sessionId);
        removeAllObjectsForSession(new VsphereVsnapShot(), sessionId);
        removeAllObjectsForSession(new VsphereVsnapShot(), sessionId);
        removeAllObjectsForSession(new HypervisorClusterDTO(), sessionId);
        removeAllObjectsForSession(new HypervisorFolderDTO(), sessionId);
        removeAllObjectsForSession(new HypervisorHostDTO(), sessionId);
        removeAllObjectsForSession(new HypervisorManagementServerDTO(), sessionId);
        removeAllObjectsForSession(new HypervisorNetworkDTO(), sessionId);
        removeAllObjectsForSession(new HypervisorScsiDiskDTO(), sessionId);
        removeAllObjectsForSession(new HypervisorVirtualDatacenterDTO(), sessionId);
        removeAllObjectsForSession(new HypervisorVirtualDiskDTO(), sessionId);
        removeAllObjectsForSession(new HypervisorVirtualMachineConfigInfoDTO(), sessionId);
        removeAllObjectsForSession(new HypervisorVirtualMachineDTO(), sessionId);
        removeAllObjectsForSession(new HypervisorVirtualMachineGroupDTO(), sessionId);
        removeAllObjectsForSession(new HypervisorVirtualMachineSnapshotDTO(), sessionId);
        removeAllObjectsForSession(new HypervisorVirtualNicDTO(), sessionId);
        removeAllObjectsForSession(new HypervisorVolumeDTO(), sessionId);
        
        removeAllObjectsForSession(new RecoveryPoint(), sessionId);
        removeAllObjectsForSession(new     BackupMetaData(), sessionId);
        removeAllObjectsForSession(new VssBackupDocMetadata(), sessionId);
        removeAllObjectsForSession(new VssWriterDocMetadata(), sessionId);
        removeAllObjectsForSession(new InstanceInfo(), sessionId);
        removeAllObjectsForSession(new InstanceInfo(), sessionId);
        removeAllObjectsForSession(new DatabaseGroupInfo(), sessionId);
        removeAllObjectsForSession(new DatabaseInfo(), sessionId);
        removeAllObjectsForSession(new DisksInfo(), sessionId);
        removeAllObjectsForSession(new VolumeInfo(), sessionId);
        removeAllObjectsForSession(new AppServerInfo(), sessionId);
        removeAllObjectsForSession(new DatabaseFolderInfo(), sessionId);
        removeAllObjectsForSession(new DatabaseLabelInfo(), sessionId);
        
        removeAllObjectsForSession(new StorageCatalogServer(), sessionId);
        removeAllObjectsForSession(new StorageCatalogStorage(), sessionId);
        removeAllObjectsForSession(new StorageCatalogConsistencyGroup(), sessionId);
	}

	/**
	 * Matches the controller's storage id against each loaded server's storageServerId, ignoring
	 * case. When none matches, the loader is asked for the server. A null controller or storage id
	 * yields null, and the server list itself must not be null.
	 */
	private StorageServer getStorageServer(List<StorageServer> servers, StorageControllerInfo storageControllerInfo)
			throws StorageConnectionException, StorageNotFoundException {

		if (storageControllerInfo != null && storageControllerInfo.getStorageId() != null) {
			// Attempt to see if it's already loaded
			for (StorageServer server : servers) {
				if (server != null && server.getStorageServerId() != null) {
					if (server.getStorageServerId().equalsIgnoreCase(storageControllerInfo.getStorageId())) {
						return (server);
					}
				}
			}
			// If not, try to load it
			StorageServer server = jobStorageServerLoader.getJobStorageServer(storageControllerInfo.getServerId(),
					storageControllerInfo.getStorageId(), taskContext);
			return (server);
		}

		return (null);
	}

	/**
	 * Derives the catalog key of the snapshot's parent volume. Null parent: the server builds it
	 * from the volume id. A key containing a dot: used as is. Otherwise storage id, type segment
	 * and parent: for storage "s1" and parent "42", archive gives "s1.volumeArchive.42", and cloud
	 * or local gives "s1.volume.42".
	 */
	public String getSnapshotParentPrimaryKey(StorageCatalogSnapshot snapshot, StorageServer server) {
		String parentVolPk = null;
		if (snapshot == null) {
			return null;
		}

		if (snapshot.getParentPrimaryKey() == null) {
			parentVolPk = server.getObjectCatalogPk("volume", snapshot.getStorageVolumeId());
		} else if (snapshot.getParentPrimaryKey().contains(".")) {
			parentVolPk = snapshot.getParentPrimaryKey();
		} else {
			logger.info("Value of offloadPartnerType is ++::::" + snapshot.getOffloadPartnerType());
			if ("archive".equalsIgnoreCase(snapshot.getOffloadPartnerType())) {
				parentVolPk = snapshot.getStorageId() + ".volumeArchive."
						+ snapshot.getParentPrimaryKey();
			} else if ("cloud".equalsIgnoreCase(snapshot.getOffloadPartnerType())) {
				parentVolPk = snapshot.getStorageId() + ".volume."
						+ snapshot.getParentPrimaryKey();
			} else {
				// For Local Snapshots
				parentVolPk = snapshot.getStorageId() + ".volume."
						+ snapshot.getParentPrimaryKey();
			}

		}

		return parentVolPk;
	}

	/**
	 * Finds the live volume and snapshot behind a catalog snapshot. It returns null when the
	 * catalog volume lacks a storage id, the volume is missing on storage or the snapshot is
	 * missing. It returns an empty holder when no catalog volume matches, and rethrows connection
	 * and read errors. processRemoveStorageSnapshot treats null and an empty holder alike.
	 */
	private StorageVolumeSnapshot getStorageSnapshot(StorageServer server, StorageCatalogSnapshot snapshot)
			throws StorageException {
		StorageVolumeSnapshot storageVolumeSnapshot = new StorageVolumeSnapshot();
		StorageSnapshot storageSnapshot = null;
		String parentVolPk = null;

		if (snapshot == null || server == null) {
			return null;
		}
		// The parent volume key is derived the same way as in getSnapshotParentPrimaryKey.
		if (snapshot.getParentPrimaryKey() == null) {
			parentVolPk = server.getObjectCatalogPk("volume", snapshot.getStorageVolumeId());
			logger.info("snapshot primary key null , generated pk  is " + parentVolPk);
		} else if (snapshot.getParentPrimaryKey().contains(".")) {
			parentVolPk = snapshot.getParentPrimaryKey();
		} else {
			if ("archive".equalsIgnoreCase(snapshot.getOffloadPartnerType())) {
				parentVolPk = snapshot.getStorageId() + ".volumeArchive."
						+ snapshot.getParentPrimaryKey();
			} else if ("cloud".equalsIgnoreCase(snapshot.getOffloadPartnerType())) {
				parentVolPk = snapshot.getStorageId() + ".volume."
						+ snapshot.getParentPrimaryKey();
			} else {
				// For Local Snapshots
				parentVolPk = snapshot.getStorageId() + ".volume."
						+ snapshot.getParentPrimaryKey();
			}

		}

		String volumeFilterData = ApiFilterUtils.getFilterString(ApiFilterUtils.getFilterSpec("pk", "=", parentVolPk));
		List<StorageCatalogVolume> volumes = recoveryCatalogProviderContext.query(new StorageCatalogVolume(),
				volumeFilterData, null, 0, 1, FilterCriteria.CollectionCriteria.VERSIONONLY.name());

		if (volumes != null && volumes.size() > 0) {
			StorageCatalogVolume catalogVolume = volumes.get(0);
			if (server == null) {
				logger.info("Server is null ");
				return null;
			}
			StorageVolume volume = null;

			if (catalogVolume == null || catalogVolume.getStorageVolumeId() == null) {
				return null;
			}
			StorageVolumeParams params = null;
			logger.info("The storage type for the snapshot " + snapshot.getStorageType());

			// Cloud and archive copies are read through partner parameters holding the offload
			// type and partner id.
			if (snapshot != null && isOffloadTypeCloudOrArchive(snapshot)) {
				params = new StorageVolumeParams();
				params.setPartnerType(getOffloadTypeFromStorageCatalogSnapshot(snapshot));
				params.setCloudPartnerId((snapshot.getOffloadPartnerId()));
			}

			try {
				volume = storageCache.getVolume(server, catalogVolume.getStorageVolumeId(), params);
				if (volume != null) {
					storageSnapshot = volume.getSnapshot(snapshot.getStorageSnapshotId());
					storageVolumeSnapshot.setSnapshot(storageSnapshot);
					storageVolumeSnapshot.setVolume(volume);
				}
			} catch (StorageVolumeNotFoundException e) {
				// A missing volume is evicted from the cache so later lookups do not reuse the
				// stale handle.
				if (volume != null) {
					storageCache.removeVolume(server, volume.getId(), params);
				}
				logger.info(" Storage catalog volume not found on sever" + catalogVolume.getName() + " Server Id "
						+ catalogVolume.getStorageServerId());
				return null;
			} catch (StorageSnapshotNotFoundException e) {
				LogUtil.jobLog(logger, LogUtil.LogType.INFO, null,
						LogMessages.STORAGE_CATALOG_SNAPSHOT_FOUND_SEVER_SNAPSHOT_TYPE_SERVER_ID_POLICY.toString(),
						new Object[] { snapshot.getName(), snapshot.getStorageType(), snapshot.getStorageServerId(),
								policy.getName() });
				return null;
			} catch (StorageConnectionException | StorageVolumeGetException | StorageSnapshotGetException e) {
				throw e;
			}
		}

		return storageVolumeSnapshot;
	}

	/**
	 * Destroys the snapshot's parent volume once nothing is left on it. Locked volumes and volumes
	 * of snapshot SLAs are left alone. On logical delete, relationships are removed first, and log
	 * snapshots are destroyed when every session qualifies. The snapshot array is read before
	 * those log snapshots are destroyed, so such a volume stays until a later run. Read errors are
	 * only logged; a volume missing on storage is marked deleted in the catalog and the snapshot
	 * record condensed.
	 */
	private StorageSnapshot checkAndDeleteVolume(StorageServer server, StorageCatalogSnapshot snapshot,
			boolean forcedDelete, boolean doesAllSessionQualifyExipration, Set<String> orphanSnapshots)
			throws StorageException {
		logger.info("Check and delete vol for snapshot ");
		StorageSnapshot storageSnapshot = null;
		String parentVolPk = null;
		if (snapshot == null) {
			return null;
		}

		if (snapshot.getParentPrimaryKey() == null) {
			parentVolPk = server.getObjectCatalogPk("volume", snapshot.getStorageVolumeId());
		} else if (snapshot.getParentPrimaryKey().contains(".")) {
			parentVolPk = snapshot.getParentPrimaryKey();
		} else {
			if ("archive".equalsIgnoreCase(snapshot.getOffloadPartnerType())) {
				parentVolPk = snapshot.getStorageId() + ".volumeArchive."
						+ snapshot.getParentPrimaryKey();
			} else if ("cloud".equalsIgnoreCase(snapshot.getOffloadPartnerType())) {
				parentVolPk = snapshot.getStorageId() + ".volume."
						+ snapshot.getParentPrimaryKey();
			} else {
				// For Local Snapshots
				parentVolPk = snapshot.getStorageId() + ".volume."
						+ snapshot.getParentPrimaryKey();
			}

		}

		String volumeFilterData = ApiFilterUtils.getFilterString(ApiFilterUtils.getFilterSpec("pk", "=", parentVolPk));
		List<StorageCatalogVolume> volumes = recoveryCatalogProviderContext.query(new StorageCatalogVolume(),
				volumeFilterData, null, 0, 1, FilterCriteria.CollectionCriteria.VERSIONONLY.name());
		logger.info("Checking if volume can be deleted for snapshot " + snapshot.getName() + policy.getName());
		if (volumes != null && volumes.size() > 0) {
			logger.info("Catalog volume size returned for policy " + policy.getName() + " size " + volumes.size());
			StorageCatalogVolume catalogVolume = volumes.get(0);
			if (catalogVolume == null) {
				logger.info("No storage catalog volume found for job " + policy.getName());
				return storageSnapshot;
			}

			logger.info("Checking volume " + catalogVolume.getName() + policy.getName());
			StorageVolume volume = null;
			StorageVolumeParams params = null;
			String partnerType = null;
			if (isOffloadTypeCloudOrArchive(snapshot)) {
				params = new StorageVolumeParams();
				partnerType = getOffloadTypeFromStorageCatalogSnapshot(snapshot);
				params.setPartnerType(partnerType);
				params.setCloudPartnerId((snapshot.getOffloadPartnerId()));

			} else {
				// Non-offload volumes use the snapshot's storage type, or the default local type
				// when it is null, as the partner type for relationship removal.
				partnerType = (snapshot.getStorageType() != null) ? snapshot.getStorageType() : "vsnap";
			}

			try {
				volume = storageCache.getVolume(server, catalogVolume.getStorageVolumeId(), params);
				if (volume == null) {
					logger.info("Null volume returned from Vsnap for " + catalogVolume.getName());
					return null;
				}
				// A volume held by the resource locker is skipped entirely; the catalog is not
				// touched.
				if (resourceLocker.storageVolume(volume.getKey()).isLocked()){
					logger.info("Volume is locked, skipping: " + volume.getKey());
					return null;
				}
				// On logical delete, remove the replication relationships of the volume first
				if (policy.isLogicalDelete()) {
					// Relationship removal failures are ignored so that the volume check can
					// continue.
					try {
						if (server.supportsReplication()) {
							logger.info("removing replication on volunme " + volume.getName() + "for "
									+ policy.getName());
							volume.destroyAllReplicationOnVolume(partnerType);	
						}		
					} catch (StorageVolumeNotFoundException e1) {
						if (volume != null) {
							storageCache.removeVolume(server, volume.getId(), params);
						}
					} catch (StorageConnectionException | StorageVolumeGetException e) {
						// continue even if the replication could not be removed
					}

				}

				StorageSnapshot[] snapshots = volume.getSnapshots();

				if (snapshots != null) {
					try {
						StringBuffer buffer = new StringBuffer();
						Arrays.stream(snapshots).filter(s -> s != null && s.getKey() != null)
								.forEach(s -> buffer.append(s.getKey() + " ,"));
						logger.info(" Snapshots on volume " + volume.getName() + " vol key " + volume.getKey() + " :::: "
								+ buffer.toString());
					} catch (Exception e) {
						logger.info("snap info : " + e);
					}
				}

				/**
				 * Snapshots and volumes that belong to a snapshot SLA are left alone.
				 */
				if (isSnapshotFromSnapshotSLA(snapshot) || isVolumeFromSnapshotSLA(catalogVolume)) {
					return null;
				}

				if (snapshots != null && snapshots.length > 0) {
					if (doesAllSessionQualifyExipration && policy.isLogicalDelete()) {
						logger.info(
								"Deleting log Snapshots as all sessions are marked expired for job " + policy.getName());
						List<StorageSnapshot> failedSnapshots = CommonProtectionUtils
								.destroyLogLatestSnasphots(Arrays.asList(snapshots));
						logger.info("Number of failed log snapshot delete " + failedSnapshots.size());
					}
				}

				// Delete the volume only when no snapshots are left on it.
				if (!(snapshots != null && snapshots.length > 0)) {
					// There are no remaining snapshots for the volume. So delete the volume.

					try {
						LogUtil.jobLog(logger, LogUtil.LogType.INFO, null,
								LogMessages.DELETING_VOLUME_REMAINING_SNAPSHOTS_FOUND_VOLUME_POLICY.toString(),
								new Object[] { catalogVolume.getName(), volume.getId(), policy.getName() });
						// A volume holding application logs has its log backups disabled before it
						// is destroyed.
						if (isLogVolume(catalogVolume)) {
							disableApplicationLogBackups(jobIdsForCleanup);
						}
						volume.destroy(true, true);
						updateMaintenanceSummary(catalogVolume.getSessionId(), null, null, volume.getKey(),
								volume.getName(), false);

						storageCache.removeVolume(server, volume.getId(), params);
						updateObjectMarkLogicallyDelete(new StorageCatalogVolume(), catalogVolume.getPrimaryKey());

					} catch (Exception e) {
						updateMaintenanceSummary(catalogVolume.getSessionId(), null, null, volume.getKey(),
								volume.getName(), true);
						LogUtil.jobLog(logger, LogUtil.LogType.WARN, null, LogMessages.STORAGE_VOLUME_COULD.toString(),
								new Object[] { volume.getName(), volume.getId(), e.getMessage() });
						// The failure is recorded in the summary and rethrown; callers catch
						// StorageVolumeDestroyException and still condense the snapshot record.
						throw e;
					}
				} else {
					int snapshotsRemaining = snapshots.length;

					logger.info("Volume " + catalogVolume.getName() + " remaining snapshots " + snapshotsRemaining
							+ " logicallyDeleted " + catalogVolume.isLogicalDelete());
				}
			} catch (StorageVolumeNotFoundException e) {
				LogUtil.jobLog(logger, LogUtil.LogType.INFO, null,
						LogMessages.VOLUME_NOT_FOUND_STORAGE_REMOVING_CATALOG.toString(),
						new Object[] { catalogVolume.getName() });

				if (volume != null) {
					storageCache.removeVolume(server, volume.getId(), params);
				}
				updateObjectMarkLogicallyDelete(new StorageCatalogVolume(), catalogVolume.getPrimaryKey());
				catCondense.condenseStorageSnapshot(snapshot, recoveryCatalogProviderContext, appCatalogProviderContext, false, taskContext, catalogFactory, messageSource);
				return null;
			} catch (StorageConnectionException | StorageVolumeGetException | StorageSnapshotGetException e) {
				LogUtil.jobLog(logger, LogUtil.LogType.WARN, null,
						LogMessages.VOLUME_DELETED_FAILED_GET_VOLUME.toString(),
						new Object[] { catalogVolume.getName(), e });
			}
		}
		logger.info("Check and delete vol for snapshot end ");
		return storageSnapshot;
	}

	/**
	 * Deletes the volume once no snapshots remain on it. With forcedDelete, the
	 * snapshots created by the product are destroyed first.
	 */
	private void checkAndDeleteVolumeWithForcedOption(StorageServer server, StorageCatalogVolume catalogVolume,
			boolean forcedDelete, boolean doesAllSessionQualifyExipration, Set<String> orphanSnapshots)
			throws StorageException {
		if (catalogVolume == null || server == null) {
			return;
		}
		if (isVolumeFromSnapshotSLA(catalogVolume)) {
			return;
		}

		logger.info("Checking if volume can be deleted");
		logger.info("Checking volume " + catalogVolume.getName());
		StorageVolume volume = null;
		StorageVolumeParams params = null;
		String volumStorageType = null;
		logger.info("catalog volume storage type " + catalogVolume.getStorageType());
		// The catalog storage type wins; without it the partner type, "cloud" or the default local
		// type is used.
		volumStorageType = getOffloadTypeFromStorageCatalogVolume(catalogVolume);

		if (volumStorageType.equalsIgnoreCase("cloud")
				|| volumStorageType.equalsIgnoreCase("archive")) {
			params = new StorageVolumeParams();
			params.setPartnerType(volumStorageType);
			params.setCloudPartnerId((catalogVolume.getOffloadPartnerId()));
		}

		try {
			volume = storageCache.getVolume(server, catalogVolume.getStorageVolumeId(), params);
			if (volume == null) {
				return;
			}
			// A volume with replication relationships is only deleted on logical delete
			if (!policy.isLogicalDelete()) {
				if (server.hasReplicationRelationshipOnVolume(catalogVolume.getStorageVolumeId(),
						"cloud")) {
					throw new XSBException("Volume " + volume.getName()
							+ " cannot be deleted as has cloud replication relationship on it");
				}
				if (server.hasReplicationRelationshipOnVolume(catalogVolume.getStorageVolumeId(),
						"archive")) {
					throw new XSBException("Volume " + volume.getName()
							+ " cannot be deleted as has cloud archive replication relationship on it");
				}
				if (server.hasReplicationRelationshipOnVolume(catalogVolume.getStorageVolumeId(),
						catalogVolume.getStorageType())) {
					throw new XSBException(
							"Volume " + volume.getName() + " cannot be deleted as has replication relationship on it");
				}
			}
			else {
				// Errors while removing relationships are ignored, and the snapshot and volume
				// checks still run.
				try {
					volume.destroyAllReplicationOnVolume(null);
				} catch (Exception e) {
				}
			}

			if (forcedDelete) {
				// Forced delete: destroy the snapshots created by the product first.
				StorageSnapshot[] snapshots = volume.getSnapshots();
				if (snapshots != null && snapshots.length > 0) {
					for (StorageSnapshot snap : snapshots) {
						// Only snapshots whose names pass checkSnapIsCreatedBySpp are destroyed;
						// snapshots created by others stay and keep the volume alive.
						if (snap != null && checkSnapIsCreatedBySpp(snap.getName())) {
							logger.info("Policy snapshot delete " + snap.getName() + " policy " + policy.getName());
							try {
								snap.destroy();
								updateMaintenanceSummary(catalogVolume.getSessionId(), snap.getKey(), snap.getName(),
										null, null, false);
								removeObjectWithPk(new StorageCatalogSnapshot(), snap.getKey());
							} catch (StorageSnapshotDeleteClonePresentException e) {
								updateMaintenanceSummary(catalogVolume.getSessionId(), snap.getKey(), snap.getName(),
										null, null, true);
								logger.info("Unable to delete snapshot " + snap.getName()
										+ " as clones are present on it" + e.getMessage());
								// Remember the snapshot so the clone error can be reported
								String serverSnapshotName=server.getName()+" : "+snap.getName();
								 snapshotToCloneErrorMsgMap.put(snap.getKey(), serverSnapshotName);
							}
							catch (StorageSnapshotPendingException e) {
								LogUtil.jobLog(logger, LogUtil.LogType.INFO, null,
										LogMessages.SNAPSHOT_LOGICALLY_DELETED_POLICY.toString(),
										new Object[] { snap.getName(), policy.getName() });
								updateCatalogSetLogicallyDeleted(snap.getKey());
							}
							catch (StorageSnapshotLockedException e) {
								String messageName = "ALERT_REPLICATION_STORAGE_SNAPSHOT_LOCKED_EXCEPTION";
								Object[] paramList = new Object[] { e.getMessage(), policy.getName() };
								logger.info(LogUtil.getLogMessage(null, messageName, paramList));
								AlertDTO alert = getAlertDTO(taskContext.getSessionId(), messageName, paramList);
								notificationDAO.addAlert(alert);
							}
							catch (Exception e) {
								logger.info("failed to destory snapshot " + snap.getName() + " for policy "
										+ policy.getName() + e);
							}
						}
					}
					CommonProtectionUtils.destroyLogLatestSnasphots(Arrays.asList(snapshots));
				}

			}
			// Read again after any forced deletion so the decision uses what remains on the
			// volume.
			StorageSnapshot[] snapshotsList = volume.getSnapshots();
			if (snapshotsList != null) {
				// The volume is deleted only when no snapshots remain on it.
				int snapshotsRemaining = snapshotsList.length;
				if (snapshotsRemaining > 0) {
					logger.info("Volume " + catalogVolume.getName() + " remaining snapshots " + snapshotsRemaining);
					throw new XSBException(
							"Volume cannot be deleted, snapshots are present on volume for policy " + policy.getName());
				} else {
					logger.info("Removing volume ,No Snap on volume " + volume.getName() + "policy name "
							+ policy.getName());
					// remove volume
					if (isLogVolume(catalogVolume)) {
						disableApplicationLogBackups(jobIdsForCleanup);
					}
					volume.destroy(true, true);
					updateMaintenanceSummary(catalogVolume.getSessionId(), null, null, volume.getKey(),
							volume.getName(), false);
					storageCache.removeVolume(server, volume.getId(), params);
					updateObjectMarkLogicallyDelete(new StorageCatalogVolume(), catalogVolume.getPrimaryKey());

				}
			} else {
				logger.info("Remove volume (no snap on vol) " + volume.getName() + "policy name " + policy.getName());
				volume.destroy(true, true);
				updateMaintenanceSummary(catalogVolume.getSessionId(), null, null, volume.getKey(), volume.getName(),
						false);
				storageCache.removeVolume(server, volume.getId(), params);
				updateObjectMarkLogicallyDelete(new StorageCatalogVolume(), catalogVolume.getPrimaryKey());
			}

		} catch (StorageVolumeNotFoundException e) {
			if (volume != null) {
				storageCache.removeVolume(server, volume.getId(), params);
			}
			logger.info("Volume named " + catalogVolume.getName() + " not found on server , removing from catalog.");
			updateObjectMarkLogicallyDelete(new StorageCatalogVolume(), catalogVolume.getPrimaryKey());
		} catch (StorageConnectionException | StorageVolumeGetException | StorageSnapshotGetException e) {
			throw e;
		}
	}
	
	
	

	/**
	 * Only application policies have log volumes. A volume counts as one when any base VolumeInfo
	 * record on the same server and volume id has a primary key ending with "logs".
	 */
	private boolean isLogVolume(StorageCatalogVolume catalogVolume) {
		if ("serviceprovider.protection.application".equals(policy.getServiceId())) {
			List<ApiFilterUtils.FilterSpec> filterSpecs = ApiFilterUtils.getFilterSpec("storageVolumeInfo.storageServerId",
					"=", catalogVolume.getStorageServerId());
			filterSpecs = ApiFilterUtils.addFilterSpec(filterSpecs, "storageVolumeInfo.volumeId",
					"=", catalogVolume.getStorageVolumeId());
			String filterString = ApiFilterUtils.getFilterString(filterSpecs);

			@SuppressWarnings("unchecked")
			List<VolumeInfo> volumeInfos = recoveryCatalogProviderContext.query(new VolumeInfo(), filterString, null, 0,
					0, FilterCriteria.CollectionCriteria.BASEONLY.name());

			for (VolumeInfo volInfo : volumeInfos) {
				if (volInfo.getPrimaryKey().endsWith("logs")) {
					return true;
				}
			}
		}
		return false;
	}

	/**
	 * Case-sensitive substring test on the snapshot name.
	 */
	public boolean checkSnapIsCreatedBySpp(String snapName) {
		if (snapName.contains("spp"))
			return true;
		else
			return false;
	}

	/**
	 * Removes only empty subfolders of the upload folder that were last modified more than one day
	 * (86,400,000 ms) ago. Non-empty folders and plain files are kept.
	 */
	public void deleteUploadFolders() {
		File uploadDir = new File(uploadDirPath);
		logger.info("Deletion of upload folder");
		if (uploadDir.isDirectory() && uploadDir.list().length > 0) {
			File[] subFolders = uploadDir.listFiles();
			if (subFolders != null && subFolders.length > 0) {
				
				for (File subFolder : subFolders) {
					if (subFolder.lastModified() < (System.currentTimeMillis() - TimeUnit.DAYS.toMillis(1))
					) {
						if(subFolder.isDirectory() && (subFolder.list().length==0)) {
							subFolder.delete();
							logger.info("deleting subFolder :::: " + subFolder.getName());
						}
						
					}
				}
			}
		}
	}

	/**
	 * Recursively deletes subdirectories last modified more than retentionDays ago. With 7 days,
	 * that is anything older than 604,800,000 ms. Plain files at the top level are kept, and a
	 * failed delete is logged and the sweep continues.
	 */
	private void cleanupHypervisorIndexingFiles(String folder, int retentionDays) {
		
		
		if(folder!=null) {
			File dir = new File(folder);
			logger.info("Cleanup {} folder", folder);
			if (dir.isDirectory() && dir.list().length > 0) {
				File[] subFolders = dir.listFiles();
				if (subFolders != null && subFolders.length > 0) {
					for (File subFolder : subFolders) {
						if (subFolder.lastModified() < (System.currentTimeMillis() - TimeUnit.DAYS.toMillis(retentionDays))
								&& subFolder.isDirectory()
								) {
								try {
									FileUtils.deleteDirectory(subFolder);
									logger.info("deleting subFolder :::: " + subFolder.getName());
								} catch (IOException e) {
									logger.info("deleting subFolder :::: " + subFolder.getName(),e);
								}
						}
					}
				}
			}
		}
	}
	
	/**
	 * Runs only for hypervisor service ids. For each job, subpolicies whose names contain either
	 * of the two tested texts get their file-level index catalog condensed when their retention
	 * type's string form equals "days", ignoring case. Retention lookup and condense errors are
	 * logged per subpolicy. The upload and indexing folders are swept every time, kept for 7 days.
	 */
	public void condenseFileLevelIndexing() {

		String policyName = this.policy.getName();
		logger.info("Mainteneace condense for policy ::: " + policyName);

		this.taskContext.getJobsessionContext().getRunAsUserContext();

		if (this.policy.getServiceId()
				.equalsIgnoreCase("com.melrotra.dp.xsb.serviceprovider.protection.hypervisor")
				|| this.policy.getServiceId()
						.equalsIgnoreCase("serviceprovider.protection.hypervisor")) {
			String backupPolicyName = getSubPolicyNameFromType("VMCOPY");
			backupPolicyName = (backupPolicyName != null) ? backupPolicyName
					: getSubPolicyNameFromType("BACKUP");
			
			RetentionInfo retentionInfo = null;
			for (String jobId : this.jobIdsForCleanup) {
				if (subpolicyNames != null) {
					for (String subPolicyName : subpolicyNames) {
						if (subPolicyName.contains("VM Replication0")
								|| subPolicyName.contains("VADP Backup")) {
							try {
								retentionInfo = getRetentionInfo(subPolicyName);
							} catch (Exception e) {
								logger.info(" Legacy condense , exception while getting retention" + e.getMessage());
							}
							if (retentionInfo != null && retentionInfo.getRetentionType().toString()
									.equalsIgnoreCase("days")) {
								try {
									fileCatalogCondense(jobId, retentionInfo.getRetentionType(),
											retentionInfo.getRetentionCount());
								} catch (Exception e) {
									logger.info("condense file catalog for subPolicy name will remove " + subPolicyName
											+ " failed " + e);
								}
							}
						} else {
							logger.info("No Subpolicy Name with VM Replication0 or VADP Bakup found for policy "
									+ this.policy.getName());
						}

					}
				}

			}
			
			// On every maintenance run, remove old upload and indexing folders.
			deleteUploadFolders();
			cleanupHypervisorIndexingFiles("/data2/filecatalog", 7);
			cleanupHypervisorIndexingFiles("/data2/uploads", 7);
		}

	}

	/**
	 * First subpolicy whose name contains the given text; entries that are null or have a
	 * non-String name are skipped.
	 */
	private String getSubPolicyHasName(String containsSubPolicyName) {

		for (Map<String, Object> subpolicy : subPoliciess) {
			if (subpolicy == null) {
				continue;
			}
			if (!(subpolicy.get("name") instanceof String)) {
				continue;
			}
			String subPolicyName = (String) subpolicy.get("name");
			if (subPolicyName.contains(containsSubPolicyName)) {
				return subPolicyName;
			}

		}
		return null;
	}

	/**
	 * True when any non-null name in the collection contains the given text.
	 */
	public boolean collectionHasSubpolicy(Collection<String> collectionOfSubpolicies, String subPolicyName) {

		// Check if subpolicies has subPolicyName
		for (String subPolName : collectionOfSubpolicies) {
			if (subPolName != null && subPolName.contains(subPolicyName)) {
				return true;
			}
		}

		return false;
	}

	/**
	 * Asks the application catalog to condense VolumeInfo and DisksInfo records of the job by
	 * session, passing the current session id. Either an instance count or a day count is used,
	 * with 0 for the unused one. Returns the removed session ids, which may be null.
	 */
	public Long[] condense(String jobId, SessionIdentifier userSessionId, int instancesToKeep, int noOfDays) {
		Long currentJobSessionId = this.taskContext.getJobsessionContext().getSessionId();

		Set<String> objTypesToCondnse = getObjTypesToCondense();
		Long[] deletedSessions = appCatalogProviderContext.condenseCatalogByJobSession(jobId, objTypesToCondnse,
				currentJobSessionId, userSessionId, instancesToKeep, noOfDays);
		if (deletedSessions != null) {
			for (Long deletedSession : deletedSessions) {
				logger.info("Condensing FLI sessions :::: " + deletedSession.toString());
			}
		}

		return deletedSessions;
	}

	private Set<String> getObjTypesToCondense() {
		Set<String> objs = new HashSet<String>();
		objs.add(VolumeInfo.class.getName());
		objs.add(DisksInfo.class.getName());
		return objs;
	}

	/**
	 * "instances" passes the count as instances to keep and "days" as days to keep, ignoring case;
	 * any other type returns null without condensing.
	 */
	public Long[] fileCatalogCondense(String jobId, RetentionInfo.RetentionType retentionType,  int retentionCount) {
		Long[] deletedSessions = null;
		
		SessionIdentifier platSession = (SessionIdentifier) this.taskContext.getJobsessionContext()
				.getProperty("userSessionId");
		
		logger.info("Retention count ::: " + retentionCount);
		if (retentionType.toString().equalsIgnoreCase("instances")) {
			deletedSessions = condense(jobId, platSession, retentionCount, 0);
		} else if(retentionType.toString().equalsIgnoreCase("days")) {
			deletedSessions = condense(jobId, platSession, 0, retentionCount);
		}
		return deletedSessions;
	}

	
	/**
	 * Fills subpolicyNames from the String names of the loaded subpolicies; a logically deleted
	 * policy or missing subpolicies leave it empty.
	 */
	private void getSubpolicyNames() {
		if (this.policy.isLogicalDelete())
			return;

		if (this.subPoliciess == null)
			return;

		for (Map<String, Object> subpolicy : subPoliciess) {
			if (subpolicy == null)
				continue;
			if (!(subpolicy.get("name") instanceof String))
				continue;
			this.subpolicyNames.add((String) subpolicy.get("name"));
		}
	}

	/**
	 * For a logically deleted policy, marks every named subpolicy as removed.
	 */
	private void getDeletedSubpolicyNames() {
		
		if (!this.policy.isLogicalDelete())
			return;

		for (Map<String, Object> subpolicy : subPoliciess) {
			if (subpolicy == null)
				continue;
			if (!(subpolicy.get("name") instanceof String))
				continue;
			this.removedSubpolicyNames.add((String) subpolicy.get("name"));
		}
	}

	/**
	 * Returns the first subpolicy whose name contains the requested text, or null.
	 */
	private Map<String, Object> getSubPolicy(String subPolicyName) {
		if (subpolicyNames == null)
			return null;
		if(subPoliciess!=null) {
		for (Map<String, Object> subpolicy : subPoliciess) {
			if (!(subpolicy.get("name") instanceof String))
				return null;
			String subPolName = (String) subpolicy.get("name");
			if (subpolicy != null && subPolName != null && subPolName.contains(subPolicyName)) {
				return subpolicy;
			}

		}
		}
		return null;
	}

	/**
	 * SLA map of the policy, requested with the policy's logical-delete flag; keys are parsed as
	 * numeric SLA ids downstream. Returns null on failure.
	 */
	private Map<String, String> getSWFforPolicy() {
		Map<String, String> swfs = null;
		try {
			swfs = this.policyUtils.getSWFs(this.policy,
					this.taskContext.getJobsessionContext().getRunAsUserContext(), this.policy.isLogicalDelete());
		} catch (Exception e) {
			logger.info("Failed to get swfs reason :::: " + e);
		}
		return swfs;
	}

	/**
	 * The "target" map of the subpolicy's destination, or null when the subpolicy or its
	 * destination is missing.
	 */
	public Map<String, Object> getTargetForDestination(String subPolicyName) {
		Map<String, Object> targetOption = null;
		Map<String, Object> destination = getDestination(subPolicyName);
		if (destination != null)
			targetOption = (Map<String, Object>) destination.get("target");

		return targetOption;
	}
	
	/**
	 * The destination is returned only when the helper's name also contains the requested text.
	 */
	public Map<String, Object> getDestination(String subPolicyName) {
		Map<String, Object> subPolicy = getSubPolicy(subPolicyName);
		if (subPolicy == null)
			return null;
		LifeCycleSubPolicyHelper sp = new LifeCycleSubPolicyHelper(subPolicy, this.messageSource);
		if (sp.getName().contains(subPolicyName))
		{
			return 	sp.getDestination();
		}
		return null;
	}
	
	/**
	 * Options of the matching subpolicy, under the same name check as getDestination.
	 */
	public Map<String, Object> getOptions(String subPolicyName) {
		Map<String, Object> subPolicy = getSubPolicy(subPolicyName);
		if (subPolicy == null)
			return null;
		LifeCycleSubPolicyHelper sp = new LifeCycleSubPolicyHelper(subPolicy, this.messageSource);
		if (sp.getName().contains(subPolicyName))
			return (Map<String, Object>) sp.getOptions();
		
		return null;
	}

	/**
	 * Missing options return null. A retention entry that is not a map, or a target of resource
	 * type "cos", throws. An Integer "numsnapshots" gives snapshot count retention and wins over
	 * age. An Integer age gives days. A Double age is truncated, so 7.9 gives 7 days. Anything
	 * else throws InvalidPolicyDefinitionException.
	 */
	public RetentionInfo getRetentionInfo(String snapshotPolicyName) {
		Map<String, Object> subPolicyOptions = getOptions(snapshotPolicyName);
		if (subPolicyOptions == null)
			return null;
		Object objRetentionOptions = subPolicyOptions.get("retention");
		if (!(objRetentionOptions instanceof Map)) {
			throw new InvalidPolicyDefinitionException("Invalid retention options");
		}

		Map<String, Object> targetOptions = getTargetForDestination(snapshotPolicyName);
		if (targetOptions != null && targetOptions.get("resourceType") != null) {
			String resourceType = (String) targetOptions.get("resourceType");
			if (resourceType != null
					&& resourceType.equalsIgnoreCase("cos")) {
				throw new XSBException("Retention is invalid for Resource Type COS");
			}
		}
		
		Map<String, Object> retentionOptions = (Map<String, Object>) objRetentionOptions;
		Object objNumOfSnapshots = retentionOptions.get("numsnapshots");

		Object objAgeDays = retentionOptions.get("age");

		if (objNumOfSnapshots != null && (objNumOfSnapshots instanceof Integer)) {
			int numOfSnapshots = (Integer) objNumOfSnapshots;
			logger.info("Number of snaphots to keep for condense ::: " + numOfSnapshots);
			return new RetentionInfo(RetentionInfo.RetentionType.NUMBER_OF_SNAPSHOTS, numOfSnapshots);

		} else if (objAgeDays != null && (objAgeDays instanceof Integer)) {
			int ageDays = (Integer) objAgeDays;
			logger.info("Ages of snapshots to keep in days fro condense ::: " + ageDays);
			return new RetentionInfo(RetentionInfo.RetentionType.NUMBER_OF_DAYS, ageDays);
		} else if (objAgeDays != null && (objAgeDays instanceof Double)) {
			Double ageDays = (Double) objAgeDays;
			int iAgeDays = ageDays.intValue();
			logger.info("Ages of snapshots to keep in days condense ::: " + iAgeDays);
			return new RetentionInfo(RetentionInfo.RetentionType.NUMBER_OF_DAYS, iAgeDays);
		}

		throw new InvalidPolicyDefinitionException("Invalid retention options");

	}

	/**
	 * Only hypervisor, application and catalog service ids are condensed. The order is fixed:
	 * object storage backups first, then snapshot condense per subpolicy type, then application
	 * snapshots, then volumes of all expiry-reached sessions. Without storage only the object
	 * storage and application steps run.
	 */
	private void condenseExpiredSessionsFromCatalogManager(List<StorageServer> servers, Long[] sessionsToDelete,
			List<Long> allExpiryTimeReachedSessions, Set<String> orphanSnapshots) {

		logger.info("Condensing job sessions for policy ::::" + this.policy.getName());

		boolean noStorage = servers == null || servers.isEmpty();
		if (noStorage) {
			logger.info("No storage for " + this.policy.getName() + ". Assuming container policy.");
		}

		if (this.policy.getServiceId()
				.equalsIgnoreCase("com.melrotra.dp.xsb.serviceprovider.protection.hypervisor")
				|| this.policy.getServiceId()
						.equalsIgnoreCase("serviceprovider.protection.hypervisor")
				|| this.policy.getServiceId()
						.equalsIgnoreCase("serviceprovider.protection.application")
				|| this.policy.getServiceId()
						.equalsIgnoreCase("serviceprovider.protection.catalog")) {
			if (isCancelled(this.taskContext)) {
				return;
			}
			// Computed before the job id check; its value later allows log snapshots and orphans
			// to be destroyed.
			boolean doesAllSessionQualifyExipration = jobSessionUtility.doesAllSessionQualifyExipration(null, jobIdsForCleanup);
			if (jobIdsForCleanup == null || !jobIdsForCleanup.iterator().hasNext()) {
				logger.info("job Ids to cleanup condenseExpiredSessionsFromCatalogManager " + (jobIdsForCleanup != null ? jobIdsForCleanup.size() : 0));
				return;
			}
			logger.info(" doesAllSessionQualifyExipration " + doesAllSessionQualifyExipration + " for job " + jobIdsForCleanup.iterator().next());

			if (sessionsToDelete.length > 0) {
				logger.info("Number of Sessions expired are :::" + sessionsToDelete.length);
				
				// Sessions whose backups lived in object storage are dropped from the snapshot
				// steps that follow.
				sessionsToDelete = condenseExpiredObjectStorageBackups(sessionsToDelete, "BACKUP");

				if (!noStorage) {
					// The subpolicy types run in this order: SNAPSHOT, REPLICATION, SPPARCHIVE,
					// SPPOFFLOAD, BACKUP, VMCOPY. Each pass selects catalog snapshots whose type
					// contains its label.
					condenseHypervisorPolicyForSessions(servers, sessionsToDelete, allExpiryTimeReachedSessions, "SNAPSHOT", true,
							null, doesAllSessionQualifyExipration, orphanSnapshots);
					
					condenseHypervisorPolicyForSessions(servers, sessionsToDelete, allExpiryTimeReachedSessions, "REPLICATION", true,
							null, doesAllSessionQualifyExipration, orphanSnapshots);

					condenseHypervisorPolicyForSessions(servers, sessionsToDelete, allExpiryTimeReachedSessions, "SPPARCHIVE", true,
							null, doesAllSessionQualifyExipration, orphanSnapshots);
					
					condenseHypervisorPolicyForSessions(servers, sessionsToDelete, allExpiryTimeReachedSessions, "SPPOFFLOAD", true,
							null, doesAllSessionQualifyExipration, orphanSnapshots);
					
					condenseHypervisorPolicyForSessions(servers, sessionsToDelete, allExpiryTimeReachedSessions, "BACKUP", true, null,
							doesAllSessionQualifyExipration, orphanSnapshots);
					
					condenseHypervisorPolicyForSessions(servers, sessionsToDelete, allExpiryTimeReachedSessions, "VMCOPY", true, null,
							doesAllSessionQualifyExipration, orphanSnapshots);
					
					 
				}
				
				condenseApplicationSnapshots(sessionsToDelete);

			}

			if (!noStorage) {
				compareAndRemoveVolumesForAllExpiredSessions(allExpiryTimeReachedSessions, servers, doesAllSessionQualifyExipration, orphanSnapshots);
			}
		}

		logger.info("Completed condensing job sessions for policy ::::" + this.policy.getName());

	}

	/**
	 * Only application policies have agent snapshots to delete.
	 */
	private void condenseApplicationSnapshots(Long[] sessionsToDelete) {
		if (isApplicationJob()) {
			condenseExpiredApplicationSnapshots(sessionsToDelete, "SNAPSHOT");
		}
	}

	/**
	 * Type of the subpolicy whose name equals the given name, ignoring case; null when absent or
	 * not loaded.
	 */
	private String getSubPolicyType(String name) {
		if (subPoliciess == null)
			return null;
		for (Map<String, Object> subpolicy : subPoliciess) {

			if ((subpolicy != null) && (subpolicy.get("name") instanceof String)) {
				String subPolicyName = (String) subpolicy.get("name");
				if (subPolicyName.equalsIgnoreCase(name)) {
					// Found, so return the subpolicy type.
					return (String) subpolicy.get("type");
				}
			}
		}
		return null;
	}

	/**
	 * Reads subPolicies and returns the name of the first subpolicy whose type equals the given
	 * type, ignoring case.
	 */
	private String getSubPolicyNameFromType(String type) {
		if (subPolicies == null)
			return null;
		for (Map<String, Object> subpolicy : subPolicies) {

			if ((subpolicy != null) && (subpolicy.get("type") instanceof String)) {
				String subPolicyName = (String) subpolicy.get("type");
				if (subPolicyName.equalsIgnoreCase(type)) {
					// Found, so return the subpolicy name.
					return (String) subpolicy.get("name");
				}
			}
		}
		return null;
	}

	/**
	 * Does nothing for a null session. It refuses to expire a session while catalog snapshots
	 * remain for it, so repeated calls from parallel workers only expire the session after its
	 * last snapshot is gone.
	 */
	public void  expireJobSessionFromCatalog(Long jobSession) {
		if (jobSession == null)
			return;
		
		// Do not expire the session while catalog snapshots remain for it.
		List<StorageCatalogSnapshot> catalogSnapshots = getAllSnapshotsForJobSession(jobSession);
		if(catalogSnapshots!=null && (catalogSnapshots.size()>0)) {
			logger.info("Policy " + this.policy.getName() + " has remaining catalog for jobSession " + jobSession);
			return;
		}
		
		expireJobSessionFromCatalogCommon(jobSession);
	}

	/**
	 * Skips sessions that jobSessionUtility already reports as expired, then posts the
	 * expirecatalog action for the session. A failure is written to the job log as an error and is
	 * not retried.
	 */
	private void expireJobSessionFromCatalogCommon(Long jobSession) {
		long startTime = System.currentTimeMillis();
		RestTemplate restTemplate = new RestTemplate();
		SessionIdentifier userSessionId = (SessionIdentifier) this.taskContext.getJobsessionContext()
				.getProperty("userSessionId");
		List<Map<String, Object>> sessions = null;
		List<Map<String, Object>> snapshots = new ArrayList<Map<String, Object>>();
		
		// check if the session is already expired
		boolean doesExpire = !jobSessionUtility.isJobSessionAlreadyExpired(jobSession);
		if (!doesExpire) {
			return;
		}
		
		try {
			HttpEntity<Object> request = HttpUtil.getHttpRequestWithHeaders(userSessionId.getID());
			String jobSessionsURL = "http://localhost:8082/api/endeavour/jobsession/"
					+ String.valueOf(jobSession) + "?action=expirecatalog";
			logger.info("Expiring catalog :::" + jobSessionsURL);
			URI uri = new URI(jobSessionsURL);
			ResponseEntity<Map> response = restTemplate.exchange(uri, HttpMethod.POST, request, Map.class);
			Map<String, Object> res = response.getBody();
			sessions = (List<Map<String, Object>>) res.get("sessions");
			
		} catch (Exception e) {
			LogUtil.jobLog(logger, LogUtil.LogType.ERROR, null, LogMessages.FAILED_EXPIRE_JOB_SESSION.toString(),
					new Object[] { e });
		}
		long endTime = System.currentTimeMillis();
		logger.info("Expiring job Session REST call complete :: " + jobSession + " for policy :: " + this.policy.getName()
				+ " time ms" + (endTime - startTime));

	}
	

	/**
	 * For each job id, fetches the full list of expired sessions without a catalog, which already
	 * spans every cleanup job, and reports whether the session is in it.
	 */
	public boolean isJobSessionAlreadyExpired(Long jobSession) {
		for(String jobId : jobIdsForCleanup) {
			long timeExpired = System.currentTimeMillis();
			String timeOfExpiry =Long.toString(timeExpired);
			List<Long> sessionIds = getExpiredJobSession(timeOfExpiry, null);
			Long[] expiredSessions = sessionIds.toArray(new Long[sessionIds.size()]);
			logger.info("Total Sessions for job " + jobId + " are :" + expiredSessions.length);
			
			if (isSessionExpiredSession(jobSession, expiredSessions)) {
				logger.info("Job session is already expired " + jobSession);
				return true;
			}
		}
		return false;
		
		
	}

	/**
	 * Linear search comparing ids by value, not by Long identity.
	 */
	public boolean isSessionExpiredSession(Long sdSessionId, Long[] expiredSessions) {
		for (Long sessionId : expiredSessions) {
			if (sdSessionId.longValue() == sessionId.longValue())
				return true;
		}
		return false;
	}

	/*
	* Get expired job sessions without a catalog, given the service id and expiry time
	* @param timeOfExpiry: Unix Epoch time (Eg. 1502282290258 )
	* @param serviceId: Service Id (Eg. serviceprovider.protection.vmbackup)
	* @return Sorted list of job session ids
	*/
	public List<Long> getExpiredJobSession(String timeOfExpiry,String serviceId) {
		RestTemplate restTemplate=new RestTemplate();
		SessionIdentifier userSessionId= (SessionIdentifier) taskContext.getJobsessionContext().getProperty("userSessionId");
		List<Map<String, Object>> sessions=null;
		List<Long> sessionIds = new ArrayList< Long>();
        // A failed request for one job is logged and skipped; ids from all jobs are merged, kept
        // with duplicates and sorted ascending.
        for( String jobId: jobIdsForCleanup){
		  try{		
			HttpEntity<Object> request = HttpUtil.getHttpRequestWithHeaders(userSessionId.getID());
			List<FilterWithOp> filter= new ArrayList<FilterWithOp>();
			FilterWithOp endTimeRange = new FilterWithOp("expirationTime", "<=", timeOfExpiry);
			     filter.add(endTimeRange);
			FilterWithOp hasCatalog = new FilterWithOp("hasCatalog", "=","false");
			filter.add(hasCatalog); 
			if(null != serviceId){
				FilterWithOp  jobFilter = new FilterWithOp("serviceId", "=",serviceId);
				filter.add(jobFilter); 
			}
			FilterWithOp  jobFilter = new FilterWithOp("jobId", "=",jobId);
				filter.add(jobFilter); 
			String jobSessionsURL="http://localhost:8082/api/endeavour/jobsession?filter="+URLEncoder.encode(filter.toString(), "UTF-8");
			String JobSessUrlMaxPage= jobSessionsURL+"&pageSize="+Integer.MAX_VALUE+"&pageStartIndex="+0;
			logger.info("REST API CTALAOG MANAGER : "+JobSessUrlMaxPage);
			Map<String, Object> response= restTemplate.exchange(new URI(JobSessUrlMaxPage), HttpMethod.GET, request, Map.class).getBody();
			sessions=(List<Map<String, Object>>) response.get("sessions");
		    }
		    catch(Exception e){
			   LogUtil.jobLog(logger, LogUtil.LogType.ERROR, null, LogMessages.FAILED_GET_EXPIRED_JOB_SESSION_SERVICE_ID.toString(), new Object[] { serviceId});
			   continue;
		    }
		for(Map<String, Object> session: sessions){
			    Long sessionId = Long.parseLong(session.get("id").toString());
	  		    sessionIds.add(sessionId);		
	    	}
  	    if(null!=sessionIds && sessionIds.size()>0){
  		  logger.info("Get marked expired Sessions for job "+jobId+" array list " +  Arrays.toString(sessionIds.toArray()));	
  	    }
	}
  	Collections.sort(sessionIds);
  	return sessionIds;
   }

	// Returns the sorted ids of catalogued job sessions of the given jobs whose expiration time has been reached
	public Long[] getExpirationReachedJobSession(String timeOfExpiry, String serviceId, String subPolicyType, Set<String> jobIdsToRemove) {
		RestTemplate restTemplate = new RestTemplate();
		SessionIdentifier userSessionId = (SessionIdentifier) taskContext.getJobsessionContext()
				.getProperty("userSessionId");
		List<Map<String, Object>> sessions = null;
		List<Long> sessionIds = new ArrayList<Long>();
		for (String jobId : jobIdsToRemove) {
			try {
				HttpEntity<Object> request = HttpUtil.getHttpRequestWithHeaders(userSessionId.getID());
				List<FilterWithOp> filter = new ArrayList<FilterWithOp>();
				FilterWithOp endTimeRange = new FilterWithOp("expirationTime", "<=", timeOfExpiry);
				filter.add(endTimeRange);
				FilterWithOp hasCatalog = new FilterWithOp("hasCatalog", "=", "true");
				filter.add(hasCatalog);

				if (null != subPolicyType) {
					FilterWithOp subPolicyTypeFilter = new FilterWithOp("subPolicyType", "=", subPolicyType);
					filter.add(subPolicyTypeFilter);
				}

				if (null != serviceId) {
					FilterWithOp jobFilter = new FilterWithOp("serviceId", "=", serviceId);
					filter.add(jobFilter);
				}
				FilterWithOp jobFilter = new FilterWithOp("jobId", "=", jobId);
				filter.add(jobFilter);
				String jobSessionsURL = "http://localhost:8082/api/endeavour/jobsession?filter="
						+ URLEncoder.encode(filter.toString(), "UTF-8");
				String JobSessUrlMaxPage = jobSessionsURL + "&pageSize=" + Integer.MAX_VALUE + "&pageStartIndex=" + 0;
				logger.info("REST API CTALAOG MANAGER : " + JobSessUrlMaxPage);
				Map<String, Object> response = restTemplate.exchange(new URI(JobSessUrlMaxPage), HttpMethod.GET,
						request, Map.class).getBody();
				sessions = (List<Map<String, Object>>) response.get("sessions");
			} catch (Exception e) {
				LogUtil.jobLog(logger, LogUtil.LogType.ERROR, null,
						LogMessages.FAILED_GET_EXPIRED_JOB_SESSION_SERVICE_ID.toString(), new Object[] { serviceId });
				continue;
			}
			for (Map<String, Object> session : sessions) {
				Long sessionId = Long.parseLong(session.get("id").toString());
				sessionIds.add(sessionId);
			}
			if (null != sessionIds && sessionIds.size() > 0) {
				logger.info(
						"Session expired for job " + jobId + " array list " + Arrays.toString(sessionIds.toArray()));
			}
		}
		Collections.sort(sessionIds);
		return sessionIds.toArray(new Long[sessionIds.size()]);
	}
	
	/**
	 * Reports whether the session's expiration time has passed while it still has a catalog; the
	 * query already covers all cleanup jobs on each pass.
	 */
	public boolean isJobSessionMarkedForExpiry(Long jobSession) {
		for (String jobId : jobIdsForCleanup) {
			long timeExpired = System.currentTimeMillis();
			String timeOfExpiry = Long.toString(timeExpired);
			Long[] expiredSessions = getExpirationReachedJobSession(timeOfExpiry, null, null, jobIdsForCleanup);
			logger.info("Total Sessions for job "+jobId+" are :" + expiredSessions.length);
			if (isSessionExpiredSession(jobSession, expiredSessions)) {
				logger.info("Job session is already expired " + jobSession);
				return true;
			}
		}
			return false;
	}
	
	/**
	 * Deletes the session through the REST service after confirming it still exists; failures are
	 * logged only.
	 */
	public void deleteExpiredJobSession(long jobSession){
		
		RestTemplate restTemplate = new RestTemplate();
		if(!isJobSessionPresent(jobSession)){
			return;
		}
		SessionIdentifier userSessionId = (SessionIdentifier) taskContext.getJobsessionContext()
				.getProperty("userSessionId");
		List<Map<String, Object>> sessions = null;
		try {
			HttpEntity<Object> request = HttpUtil.getHttpRequestWithHeaders(userSessionId.getID());
			String jobSessionsURL = "http://localhost:8082/api/endeavour/jobsession/" + String.valueOf(jobSession);
			restTemplate.exchange(new URI(jobSessionsURL), HttpMethod.DELETE, request,
					Map.class).getBody();
			logger.info("Deleted expired job session " + jobSession);
		} 
		catch (Exception e) {
			logger.info("Failed to delete job Session " + jobSession);
		}
		return;
	 }
	
	/**
	 * An empty body or any request failure counts as absent.
	 */
	public boolean isJobSessionPresent(long jobSession){
		RestTemplate restTemplate = new RestTemplate();
		SessionIdentifier userSessionId = (SessionIdentifier) taskContext.getJobsessionContext()
				.getProperty("userSessionId");
		List<Map<String, Object>> sessions = null;
		try{
	        HttpEntity<Object> request = HttpUtil.getHttpRequestWithHeaders(userSessionId.getID());
		    String jobSessionsURL = "http://localhost:8082/api/endeavour/jobsession/" + String.valueOf(jobSession);
		    Map<String, Object> response = restTemplate.exchange(new URI(jobSessionsURL), HttpMethod.GET, request,
					Map.class).getBody();
		    if(null == response || response.size() <=0){
		    	return false;
		    }
		} 
	    catch (Exception e) {
	    	logger.info("Failed to get job Session " + jobSession);
	    	return false;
	    }
		return true;
    }

    /**
     * Disables application log backups for cleanup jobs not yet handled by this instance. Phase
     * one maps each database to its application server and fills in instance names from cached or
     * queried group and instance records. Phase two sends one disable request per info and server,
     * unmounts the log volume when every database was disabled, and updates the catalog. Every
     * requested job id, including failed ones, is then recorded as handled.
     */
    private void disableApplicationLogBackups(Set<String> jobIds) {
        Set<String> originalJobIds = new HashSet<String>(jobIds);

        // Disable the log backup for each database of the jobs not handled yet

        jobIds = new HashSet<String>(jobIds);
        jobIds.removeAll(disableLogBackupJobIds);

        List<ApiFilterUtils.FilterSpec> filterSpecs = null;

        if (!policy.getServiceId().equalsIgnoreCase("serviceprovider.protection.application")
                || jobIds.isEmpty()) {
            return;
        }
        try {
            List<LogBackupInfo> logBackups = getLogEnabledDatabasesByInstance(jobIds);
            Set<String> appServerIds = new HashSet<String>();

            Map<String, List<DatabaseInputInfo>> databaseInputInfoIdMap = new HashMap<String, List<DatabaseInputInfo>>();
            Map<String, InstanceInfo> instanceMap = new HashMap<String, InstanceInfo>();
            Map<String, DatabaseGroupInfo> dbGroupMap = new HashMap<String, DatabaseGroupInfo>();
            for (LogBackupInfo logBackupInfo : logBackups) {
                try {
                    String instanceId = logBackupInfo.getParentPrimaryKey();
                    Set<String> dbNames = new HashSet<String>();

                    Map<String, LogBackupInfo.DatabaseLogBackupInfo> logBackupInfos = logBackupInfo.getLogBackupInfos();
                    if(logBackupInfos != null) {
                        databaseInputInfoIdMap
                            .putAll(buildDatabaseInputInfoIdMap(logBackupInfos, instanceId, dbNames));
                        // The instance query returns at most one record, so a single instance's
                        // first app server takes over all of the info's databases.
                        Iterator<InstanceInfo> itr = getInstanceToPkMap(databaseInputInfoIdMap.keySet()).values()
                            .iterator();

                        String appServerId = itr.hasNext() ? itr.next().getAppServerVmInfos().get(0).getAppServerId()
                            : null;
                        if (appServerId != null) {
                            for (Map.Entry<String, LogBackupInfo.DatabaseLogBackupInfo> entry : logBackupInfos.entrySet()) {
                                // Entries move from the flat map to the per-server map, and the
                                // flat map is cleared.
                                logBackupInfo.addAppServerLogBackupInfo(appServerId, entry.getKey(), entry.getValue());
                            }
                            logBackupInfo.clearLogBackupInfos();
                        }
                    }
                    if (logBackupInfo.getLogBackupEnabledAppServers() != null) {
                        appServerIds.addAll(logBackupInfo.getLogBackupEnabledAppServers());
                    }

                    String uniqueId = logBackupInfo.getParentPrimaryKey();
                    for (String appServerId : logBackupInfo.getLogBackupEnabledAppServers()) {
                        Map<String, LogBackupInfo.DatabaseLogBackupInfo> dbs = logBackupInfo.getAppServerLogBackupInfos(appServerId);
                        for (LogBackupInfo.DatabaseLogBackupInfo db : dbs.values()) {
                            final String jsonFilterData = ApiFilterUtils
                                .getFilterString(ApiFilterUtils.getFilterSpec("pk", "=", uniqueId));

                            dbNames.add(db.getDatabaseName());

                            // Fill instance name and instance pk based on the
                            // unique id
                            if (db.getInstanceName() == null) {
                                List<DatabaseGroupInfo> dbGroups = Collections.emptyList();
                                // A cached database group is reused. A key not yet seen as an
                                // instance is queried as a group. A group resolves its primary and
                                // secondary instances on this server; a key that matches no group
                                // is treated as an instance key.
                                if (dbGroupMap.get(uniqueId) != null) {
                                    dbGroups = Arrays.asList(dbGroupMap.get(uniqueId));
                                } else if (instanceMap.get(uniqueId) == null) {
                                    dbGroups = appCatalogProviderContext.query(new DatabaseGroupInfo(), jsonFilterData,
                                        null, 0, 0, FilterCriteria.CollectionCriteria.BASEONLY.name());
                                }
                                if (dbGroups != null && !dbGroups.isEmpty()) {
                                    dbGroupMap.put(dbGroups.get(0).getPrimaryKey(), dbGroups.get(0));
                                    Set<String> instanceIds = new HashSet<String>();
                                    instanceIds.addAll(dbGroups.get(0).getSecondaryInstancePks());
                                    instanceIds.add(dbGroups.get(0).getPrimaryInstancePk());

                                    filterSpecs = ApiFilterUtils.getFilterSpec("pk", "IN", instanceIds);
                                    final String jsonFilterSpec = ApiFilterUtils.getFilterString(ApiFilterUtils
                                        .addFilterSpec(filterSpecs, "appServerVmInfos.appServerId", "=", appServerId));

                                    List<InstanceInfo> instances = appCatalogProviderContext.query(new InstanceInfo(),
                                        jsonFilterSpec, null, 0, 0, FilterCriteria.CollectionCriteria.BASEONLY.name());
                                    if (instances != null && !instances.isEmpty()) {
                                        InstanceInfo instanceInfo = instances.get(0);
                                        instanceMap.put(instanceInfo.getPrimaryKey(), instanceInfo);
                                        if (logBackupInfo.getApplicationType() == null) {
                                            logBackupInfo.setApplicationType(instanceInfo.getApplicationType());
                                        }
                                        db.setInstanceName(instanceInfo.getName());
                                        db.setInstancePk(instanceInfo.getPrimaryKey());
                                    }
                                } else {
                                    List<InstanceInfo> instances = Collections.emptyList();
                                    if (instanceMap.get(uniqueId) != null) {
                                        instances = Arrays.asList(instanceMap.get(uniqueId));
                                    } else {
                                        instances = appCatalogProviderContext.query(new InstanceInfo(), jsonFilterData,
                                            null, 0, 0, FilterCriteria.CollectionCriteria.BASEONLY.name());
                                    }
                                    if (instances != null && !instances.isEmpty()) {
                                        InstanceInfo instanceInfo = instances.get(0);
                                        instanceMap.put(instanceInfo.getPrimaryKey(), instanceInfo);
                                        if (logBackupInfo.getApplicationType() == null) {
                                            logBackupInfo.setApplicationType(instanceInfo.getApplicationType());
                                        }
                                        db.setInstanceName(instanceInfo.getName());
                                        db.setInstancePk(instanceInfo.getPrimaryKey());
                                    }
                                }
                            }
                        }
                    }

                    if (dbNames.size() == 0) {
                        logger.info("There are no databases to disable logs");
                        continue;
                    }

                    // Log our intent for disable backups
                    LogUtil.jobLog(logger, LogUtil.LogType.INFO, null, LogMessages.DISABLING_LOG_BACKUPS.toString(),
                        new Object[] { dbNames });
                } catch (Exception e) {
                    // If we catch any error, log the information and
                    // continue with the next log backup
                    LogUtil.jobLog(logger, LogUtil.LogType.ERROR, null,
                        LogMessages.FAILED_DISABLE_LOG_BACKUPS.toString(), new Object[] {});
                    logger.info("Exception stack trace", e);
                }
            }

            // Get all the Application Servers using the ids obtained from
            // logBackupInfo
            Map<String, AppServer> appServerMap = getAppServers(appServerIds);
            List<InstanceInputInfo> instancesInputInfo = new ArrayList<InstanceInputInfo>();
            for (LogBackupInfo logBackupInfo : logBackups) {
                try {
                    for (String appServerId : logBackupInfo.getLogBackupEnabledAppServers()) {
                        // Build Instance InputInfo
                        InstanceInputInfo instanceInputInfo = null;
                        // Database inputinfo of the databases on this
                        // application server
                        List<DatabaseInputInfo> databaseInputInfos = new ArrayList<DatabaseInputInfo>();
                        // disableLogBackup input
                        DisableLogBackupInput disableLogBackupInput = new DisableLogBackupInput();
                        AppServer appServer = appServerMap.get(appServerId);
                        String appServerName = appServer != null ? appServer.getName() : "<NULL>";

                        Map<String, LogBackupInfo.DatabaseLogBackupInfo> dbsToDisableLog = logBackupInfo
                            .getAppServerLogBackupInfos(appServerId);

                        // Print databases which we are issuing intent for
                        // disabling log backups
                        for (LogBackupInfo.DatabaseLogBackupInfo dbToDisableLog : dbsToDisableLog.values()) {
                            DatabaseInputInfo databaseInputInfo = new DatabaseInputInfo(dbToDisableLog.getDatabaseName(),
                                dbToDisableLog.getDatabasePk());
                            databaseInputInfo.setTemporaryDisable(false);
                            databaseInputInfo.setLogMetadata(dbToDisableLog.getMetaData());
                            LogUtil.jobLog(logger, LogUtil.LogType.INFO, null,
                                LogMessages.DISABLING_LOG_BACKUPS_DATABASE_APPLICATION_SERVER.toString(),
                                new Object[] { databaseInputInfo.getName(), appServerName });

                            // The first database creates the instance entry around the same list
                            // object, so databases added afterwards appear in it too.
                            if (instanceInputInfo == null) {
                                instanceInputInfo = new InstanceInputInfo(logBackupInfo.getApplicationType(),
                                    dbToDisableLog.getInstanceName(), dbToDisableLog.getInstancePk(),
                                    databaseInputInfos);
                            }

                            databaseInputInfos.add(databaseInputInfo);
                        }

                        // If application server is not available, remove the
                        // information and continue
                        if (appServer == null && !databaseInputInfos.isEmpty()) {
                            String instanceName = instanceInputInfo.getName();
                            LogUtil.jobLog(logger, LogUtil.LogType.WARN, null,
                                LogMessages.REMOVING_LOG_BACKUPS_WITHOUT_APP_SERVER.toString(),
                                new Object[] { instanceName });
                            logBackupHelper.updateLogDisabledDatabasesInfo(null, logBackupInfo, databaseInputInfos,
                                recoveryCatalogProviderContext);
                            continue;
                        }

                        instancesInputInfo = new ArrayList<InstanceInputInfo>();
                        instancesInputInfo.add(instanceInputInfo);

                        // The job name is the part of the policy name after the last "_deleted_",
                        // or the whole name when it has no such marker. For "p1_deleted_gold", lastIndexOf
                        // gives 2, plus the marker length of 9 is 11, and the job name becomes
                        // "gold".
                        JobInfo jobInfo = new JobInfo(logBackupInfo.getJobId(),
                            policy.getName().substring(!policy.getName().contains("_deleted_") ? 0 :
                                policy.getName().lastIndexOf("_deleted_")
                                    + "_deleted_".length()),
                            "backup",
                            taskContext.getJobsessionContext().getSessionId().toString());

                        disableLogBackupInput.setInstances(instancesInputInfo);
                        disableLogBackupInput.setJobInfo(jobInfo);

                        DisableLogBackupOutput logBackupOutput = logBackupHelper.disableLogBackup(appServer,
                            disableLogBackupInput, taskContext);
                        // Returns whether every database was disabled successfully, which decides
                        // below between unmounting the volume and failing the job.
                        boolean isAllDBsDisabled = logBackupHelper.processDisableLogBackupResults(databaseInputInfos,
                            logBackupOutput, taskContext);
                        // Unmount the log volume only if all the DBs
                        // are disabled successfully.
                        if (isAllDBsDisabled) {
                            logBackupHelper.unmountLogVolume(taskContext, appServer, logBackupInfo, logBackupOutput);
                        } else {
                            // A partial failure marks the run failed and drops the job from the
                            // local id set.
                            cleanupFailed = true;
                            jobIds.remove(logBackupInfo.getJobId());
                        }
                        // Update the databases in the recovery catalog
						logBackupHelper.updateLogDisabledDatabasesInfo(appServer, logBackupInfo, databaseInputInfos,
								recoveryCatalogProviderContext);
                    }
                } catch (Exception e) {
                    LogUtil.jobLog(logger, LogUtil.LogType.ERROR, null,
                        LogMessages.FAILED_DISABLE_LOG_BACKUPS.toString(), new Object[] {});
                    logger.info("Exception stack trace", e);
                }
            }

            // The original ids are recorded, not the reduced local set.
            disableLogBackupJobIds.addAll(originalJobIds);
        } catch (Exception e) {
            // If we catch any error, log the information and continue with
            // the
            // job success
            LogUtil.jobLog(logger, LogUtil.LogType.ERROR, null, LogMessages.FAILED_DISABLE_LOG_BACKUPS.toString(),
                new Object[] {});
            logger.info("Exception stack trace", e);
        }
    }

	/**
	 * Builds input entries for every database of one log backup record, all under the single
	 * instanceId key, and adds each database name to dbNames.
	 */
	private Map<String, List<DatabaseInputInfo>> buildDatabaseInputInfoIdMap(
			Map<String, LogBackupInfo.DatabaseLogBackupInfo> databaseLogBackupInfos, String instanceId, Set<String> dbNames) {
		Map<String, List<DatabaseInputInfo>> databaseInputInfoIdMap = new HashMap<String, List<DatabaseInputInfo>>();
		for (Map.Entry<String, LogBackupInfo.DatabaseLogBackupInfo> dbEntry : databaseLogBackupInfos.entrySet()) {
			LogBackupInfo.DatabaseLogBackupInfo databaseLogBackupInfo = dbEntry.getValue();
			DatabaseInputInfo databaseInputInfo = new DatabaseInputInfo(databaseLogBackupInfo.getDatabaseName(), 
					databaseLogBackupInfo.getDatabasePk());
			databaseInputInfo.setTemporaryDisable(false);
			databaseInputInfo.setLogMetadata(databaseLogBackupInfo.getMetaData());
			databaseInputInfo.setInstanceId(instanceId);

			List<DatabaseInputInfo> dbInputInfos = null;
			if (databaseInputInfoIdMap.get(instanceId) == null) {
				dbInputInfos = new ArrayList<DatabaseInputInfo>();
			} else {
				dbInputInfos = databaseInputInfoIdMap.get(instanceId);
			}
			dbInputInfos.add(databaseInputInfo);
			databaseInputInfoIdMap.put(instanceId, dbInputInfos);
			dbNames.add(databaseLogBackupInfo.getDatabaseName());
		}
		return databaseInputInfoIdMap;
	}
    /**
     * Base log backup records of the given jobs; null from the catalog becomes an empty list.
     */
    private List<LogBackupInfo> getLogEnabledDatabasesByInstance(Set<String> jobIds)
    {
        String jsonFilterData=com.melrotra.dp.xsb.serviceprovider.commons.policy.ApiFilterUtils.getFilterString(com.melrotra.dp.xsb.serviceprovider.commons.policy.ApiFilterUtils.getFilterSpec("jobId", "IN", jobIds));
        List<LogBackupInfo> logBackupInfos=this.recoveryCatalogProviderContext.query(new LogBackupInfo(), jsonFilterData, null, 0, Integer.MAX_VALUE, FilterCriteria.CollectionCriteria.BASEONLY.toString());
        if (logBackupInfos == null)
        {
            logger.info("No previous log backup information found");
            return Collections.emptyList();
        }
        return logBackupInfos;
    }

    /**
     * Maps each app server id to the instance that lists it; when several instances list the same
     * server, the last one read wins.
     */
    private Map<String, String> getAppServerIdToInstanceMap(Collection<com.melrotra.dp.xsb.serviceprovider.helper.application.type.InstanceInfo> instances)
    {
        Map<String, String> appServerIdToInstance=new HashMap();
        for (com.melrotra.dp.xsb.serviceprovider.helper.application.type.InstanceInfo instance : instances)
        {
            String instanceId=instance.getPrimaryKey();
            List<com.melrotra.dp.xsb.serviceprovider.helper.application.type.AppServerVmInfo> appServers=instance.getAppServerVmInfos();
            for (com.melrotra.dp.xsb.serviceprovider.helper.application.type.AppServerVmInfo appServer : appServers)
            {
                String id=appServer.getAppServerId();
                appServerIdToInstance.put(id, instanceId);
            }
        }
        return appServerIdToInstance;
    }

    /**
     * Reads the registered servers and converts each with the lenient mapper. A failure is logged
     * and returns whatever was converted so far, possibly an empty map.
     */
    private Map<String, com.melrotra.dp.xsb.serviceprovider.helper.application.type.AppServer> getAppServers(Set<String> appServerIds)
    {
        Map<String, com.melrotra.dp.xsb.serviceprovider.helper.application.type.AppServer> appServersInstance=new HashMap();
        try
        {
            if (!appServerIds.isEmpty())
            {
                List<ApplicationServer> appServers=this.applicationServerRegistar.read(appServerIds, false);
                for (ApplicationServer appServerObj : appServers)
                {
                    com.melrotra.dp.xsb.serviceprovider.helper.application.type.AppServer appServer=this.om.convertValue(appServerObj, com.melrotra.dp.xsb.serviceprovider.helper.application.type.AppServer.class);
                    String id=appServer.getId();
                    appServersInstance.put(id, appServer);
                }
            }
        }
        catch (Exception e)
        {
            LogUtil.jobLog(logger, LogUtil.LogType.ERROR, null, LogMessages.FAILED_GET_APPSERVERS_DISABLE_LOG_BACKUP.toString(), new Object[] { e });
        }
        return appServersInstance;
    }

    /**
     * Queries base instance records with a page size of 1, so the map holds at most one instance.
     */
    private Map<String, com.melrotra.dp.xsb.serviceprovider.helper.application.type.InstanceInfo> getInstanceToPkMap(Collection<String> instancePks)
    {
        Map<String, com.melrotra.dp.xsb.serviceprovider.helper.application.type.InstanceInfo> instancePkMap=new HashMap();
        if ((instancePks == null) || (instancePks.isEmpty())) {
            return instancePkMap;
        }
        String jsonFilterData=com.melrotra.dp.xsb.serviceprovider.commons.policy.ApiFilterUtils.getFilterString(com.melrotra.dp.xsb.serviceprovider.commons.policy.ApiFilterUtils.getFilterSpec("pk", "IN", instancePks));
        List<com.melrotra.dp.xsb.serviceprovider.helper.application.type.InstanceInfo> instances=this.appCatalogProviderContext.query(new com.melrotra.dp.xsb.serviceprovider.helper.application.type.InstanceInfo(), jsonFilterData, null, 0, 1, FilterCriteria.CollectionCriteria.BASEONLY.toString());
        if (instances != null) {
            for (com.melrotra.dp.xsb.serviceprovider.helper.application.type.InstanceInfo instance : instances)
            {
                instancePkMap.put(instance.getPrimaryKey(), instance);
            }
        }
        return instancePkMap;
    }

    /**
     * Expired sessions of the job that are not condensed and whose status is ABORTED, FAILED,
     * CANCELED or CANCELLED. The status list is sent in Arrays.toString form, the page size is
     * 2500, and the result is sorted when non-empty.
     */
    public Long[] getAllNonCondensedFailedJobSessions(String jobId,String serviceId){
        RestTemplate restTemplate = new RestTemplate();

        SessionIdentifier userSessionId = (SessionIdentifier)this.taskContext.getJobsessionContext().getProperty("userSessionId");
        List<Map<String, Object>> sessions = null;
        List<Long> sessionIds = new ArrayList<>();
        try
        {
            HttpEntity<Object> request = HttpUtil.getHttpRequestWithHeaders(userSessionId.getID());

            List<FilterWithOp> filter = new ArrayList<>();
            if (serviceId != null) {
                FilterWithOp jobFilter = new FilterWithOp("serviceId", "=", serviceId);
                filter.add(jobFilter);
            }
            FilterWithOp jobFilter = new FilterWithOp("expirationTime", "<=", Long.toString(System.currentTimeMillis()));
            filter.add(jobFilter);

            FilterWithOp jobFilter1 = new FilterWithOp("jobId", "=", jobId);
            filter.add(jobFilter1);
            FilterWithOp jobFilter2 = new FilterWithOp("hasCondensed", "=", "false");
            filter.add(jobFilter2);

            String failedStatus[]=new String[]{"ABORTED", "FAILED", "CANCELED", "CANCELLED"};

            jobFilter = new FilterWithOp("status", "IN", Arrays.toString(failedStatus));
            filter.add(jobFilter);


            String jobSessionsURL = JOBSESSION_URL + "?filter=" + URLEncoder.encode(filter.toString(), "UTF-8");
            String JobSessUrlMaxPage = jobSessionsURL + "&pageSize=" + 2500 + "&pageStartIndex=" + 0;
            logger.info("REST API CTALAOG MANAGER ,Get all Job session for job : "+JobSessUrlMaxPage);
            Map<String, Object> response = ((Map<String, Object>) restTemplate.exchange(new URI(JobSessUrlMaxPage), HttpMethod.GET, request, Map.class).getBody());
            sessions = (List<Map<String, Object>>)response.get("sessions");
        } catch (Exception e) {
            LogUtil.jobLog(logger, LogUtil.LogType.ERROR, null,
                    LogMessages.FAILED_GET_JOB_SESSIONS_POLICY.toString(), new Object[]{ serviceId });
        }
        if (sessions == null) {
            return new Long[0];
        }

        for (Map<String, Object> session : sessions)
        {
            Long sessionId = Long.parseLong(session.get("id").toString());
            Object status = session.get("status");
            Object jobName = session.get("jobName");
            sessionIds.add(sessionId);

        }

        if(sessionIds != null && sessionIds.size() > 0) {
            logger.info("All failed job Sessions for job "+jobId+"job Name"+policy.getName()+" are ::: " + Arrays.toString(sessionIds.toArray()));
            Collections.sort(sessionIds);

        }

        return sessionIds.toArray(new Long[sessionIds.size()]);
    }
    /**
     * Expired sessions of the job, up to 2500, excluding those with status FAILED, ignoring case.
     * Sessions without a status are also left out because only non-null statuses are added.
     */
    public Long[] getAllNonFailedJobSessions(String jobId,String serviceId){
        RestTemplate restTemplate = new RestTemplate();

        SessionIdentifier userSessionId = (SessionIdentifier)this.taskContext.getJobsessionContext().getProperty("userSessionId");
        List<Map<String, Object>> sessions = null;
        List<Long> sessionIds = new ArrayList<>();
        try
        {
            HttpEntity<Object> request = HttpUtil.getHttpRequestWithHeaders(userSessionId.getID());

            List<FilterWithOp> filter = new ArrayList<>();
            if (serviceId != null) {
                FilterWithOp jobFilter = new FilterWithOp("serviceId", "=", serviceId);
                filter.add(jobFilter);
            }
            FilterWithOp jobFilter1 = new FilterWithOp("jobId", "=", jobId);
            filter.add(jobFilter1);

            FilterWithOp jobFilter = new FilterWithOp("expirationTime", "<=", Long.toString(System.currentTimeMillis()));
            filter.add(jobFilter);



            String jobSessionsURL = JOBSESSION_URL + "?filter=" + URLEncoder.encode(filter.toString(), "UTF-8");
            String JobSessUrlMaxPage = jobSessionsURL + "&pageSize=" + 2500 + "&pageStartIndex=" + 0;
            logger.info("REST API CTALAOG MANAGER ,Get all Job session for job : "+JobSessUrlMaxPage);
            Map<String, Object> response = ((Map<String, Object>) restTemplate.exchange(new URI(JobSessUrlMaxPage), HttpMethod.GET, request, Map.class).getBody());
            sessions = (List<Map<String, Object>>)response.get("sessions");
        } catch (Exception e) {
            LogUtil.jobLog(logger, LogUtil.LogType.ERROR, null,
                    LogMessages.FAILED_GET_JOB_SESSIONS_POLICY.toString(), new Object[]{ serviceId });
        }
        if (sessions == null) {
            return new Long[0];
        }

        for (Map<String, Object> session : sessions)
        {
            Long sessionId = Long.parseLong(session.get("id").toString());
            Object status = session.get("status");
            Object jobName = session.get("jobName");
            String jobNameStr = null;
            if(jobName != null) {
                jobNameStr = (String) jobName;
            }
            if(status != null) {
                if (((String) status).equalsIgnoreCase("FAILED")) {
                    logger.info("Job Session " + sessionId + " is a failed job Session for policy " + policy.getName());
                    continue;
                }
                sessionIds.add(sessionId);
            }
        }

        if(sessionIds != null && sessionIds.size() > 0) {
            logger.info("All non failed job Sessions"+"for job "+jobId+" are ::: " + Arrays.toString(sessionIds.toArray()));
        }
        Collections.sort(sessionIds);
        return sessionIds.toArray(new Long[sessionIds.size()]);
    }

    /**
     * All sessions of the job with status FAILED, ignoring case, sorted ascending; returns an
     * empty array when the query fails.
     */
    public Long[] getAllFailedJobSessions(String jobId,String serviceId){
        RestTemplate restTemplate = new RestTemplate();

        SessionIdentifier userSessionId = (SessionIdentifier)this.taskContext.getJobsessionContext().getProperty("userSessionId");
        List<Map<String, Object>> sessions = null;
        List<Long> sessionIds = new ArrayList<>();
        try
        {
            HttpEntity<Object> request = HttpUtil.getHttpRequestWithHeaders(userSessionId.getID());

            List<FilterWithOp> filter = new ArrayList<>();
            FilterWithOp jobFilter = new FilterWithOp("serviceId", "=", serviceId);
            filter.add(jobFilter);
            FilterWithOp jobFilter1 = new FilterWithOp("jobId", "=", jobId);
            filter.add(jobFilter1);


            String jobSessionsURL = JOBSESSION_URL + "?filter=" + URLEncoder.encode(filter.toString(), "UTF-8");
            String JobSessUrlMaxPage = jobSessionsURL + "&pageSize=" + 2500 + "&pageStartIndex=" + 0;
            logger.info("REST API CTALAOG MANAGER ,Get all Joob session for job : "+JobSessUrlMaxPage);
            Map<String, Object> response = ((Map<String, Object>) restTemplate.exchange(new URI(JobSessUrlMaxPage), HttpMethod.GET, request, Map.class).getBody());
            sessions = (List<Map<String, Object>>)response.get("sessions");
        } catch (Exception e) {
            LogUtil.jobLog(logger, LogUtil.LogType.ERROR, null, LogMessages.FAILED_GET_JOB_SESSIONS_POLICY.toString(), new Object[]{ serviceId });
        }
        if (sessions == null) {
            return new Long[0];
        }

        for (Map<String, Object> session : sessions)
        {
            Long sessionId = Long.parseLong(session.get("id").toString());
            Object status = session.get("status");
            Object jobName = session.get("jobName");
            String jobNameStr = null;
            if(jobName != null) {
                jobNameStr = (String) jobName;
                logger.info("Job Session "+sessionId + " for job name ::: " + jobNameStr);

            }
            if(status != null) {
                if (((String) status).equalsIgnoreCase("FAILED")) {
                    logger.info("Job Session "+sessionId + " is a failed Session for policy Name "+policy.getName());
                    sessionIds.add(sessionId);
                }
            }
        }
        Collections.sort(sessionIds);
        return sessionIds.toArray(new Long[sessionIds.size()]);
    }

    /**
     * Both branches apply the same test, so the result depends only on the offload partner type
     * being "cloud" or "archive", ignoring case.
     */
    public boolean isOffloadTypeCloudOrArchive(StorageCatalogSnapshot storageCatalogSnapshot){
        if(storageCatalogSnapshot.getOffloadPartnerId() != null){
            if("cloud".equalsIgnoreCase(storageCatalogSnapshot.getOffloadPartnerType()) || "archive".equalsIgnoreCase(storageCatalogSnapshot.getOffloadPartnerType())){
                return true;
            }
        }else{
            if("cloud".equalsIgnoreCase(storageCatalogSnapshot.getOffloadPartnerType()) || "archive".equalsIgnoreCase(storageCatalogSnapshot.getOffloadPartnerType())){
                return true;
            }
        }
        return false;
    }

    /**
     * The storage type wins. Without it, a volume with a partner id yields its partner type, or
     * "cloud" when none is set; a volume without a partner id yields the default local type.
     */
    public String getOffloadTypeFromStorageCatalogVolume(StorageCatalogVolume storageCatalogVolume){
        if(storageCatalogVolume.getStorageType() != null){
            return storageCatalogVolume.getStorageType();
        }else{
            if(storageCatalogVolume.getOffloadPartnerId()!=null){
                if(storageCatalogVolume.getOffloadPartnerType()!=null){
                    return storageCatalogVolume.getOffloadPartnerType();
                } else {
                    return "cloud";
                }
            }else{
                return "vsnap";
            }
        }
    }

    /**
     * As for snapshots, only the offload partner type decides, ignoring case.
     */
    public boolean isOffloadTypeCloudOrArchive(StorageCatalogVolume storageCatalogVolume){

        if(storageCatalogVolume.getOffloadPartnerId() != null){
            if("cloud".equalsIgnoreCase(storageCatalogVolume.getOffloadPartnerType()) || "archive".equalsIgnoreCase(storageCatalogVolume.getOffloadPartnerType())){
                return true;
            }
        }else{
            if("cloud".equalsIgnoreCase(storageCatalogVolume.getOffloadPartnerType()) || "archive".equalsIgnoreCase(storageCatalogVolume.getOffloadPartnerType())){
                return true;
            }
        }
        return false;
    }

    /**
     * Same precedence as the volume variant: storage type, then partner type or "cloud" when a
     * partner id exists, else the default local type.
     */
    public String getOffloadTypeFromStorageCatalogSnapshot(StorageCatalogSnapshot storageCatalogSnapshot){
        if(storageCatalogSnapshot.getStorageType() != null){
            return storageCatalogSnapshot.getStorageType();
        }else{
            if(storageCatalogSnapshot.getOffloadPartnerId()!=null){
                if(storageCatalogSnapshot.getOffloadPartnerType()!=null){
                    return storageCatalogSnapshot.getOffloadPartnerType();
                } else {
                    return "cloud";
                }
            }else{
                return "vsnap";
            }
        }
    }

    /**
     * Log backups are disabled only when the policy is logically deleted or every session has left
     * the catalog.
     */
    public void disableLogBackup(Set<String> jobIds)
    {
        if (policy.isLogicalDelete()|| this.jobSessionUtility.areAllSessionExpiredFromCatalog(jobIds)) {
            disableApplicationLogBackups(jobIds);
        }
    }

    /**
     * Runs the unselected VM removal once for each SLA entry with a non-null id and name.
     */
    public void comapreAndDeletVmFromVolume(List<StorageServer>servers){
        Map<String, String> swfs = getSWFforPolicy();
        if (swfs == null || swfs.isEmpty()) {
            return;
        }

        swfs.entrySet().stream().filter(swf -> swf.getKey() != null && swf.getValue() != null).forEach(swf -> {
            compareAndDeleteVmFromStorageVolume(swf.getKey(),swf.getValue(), jobIdsForCleanup,servers);
        });

    }

    /**
     * Deletes, inside storage volumes, the backup folders of VMs no longer associated with the
     * SLA, directly or through their host. Paths are gathered per destination volume key, and the
     * storage id is the text before the first dot, so "s1.volume.42" gives "s1". A failure while
     * gathering VMs ends the method; a failure on one volume is logged and the loop continues.
     */
    public void compareAndDeleteVmFromStorageVolume(String slaId,String slaName,Set<String> jobIds,List<StorageServer>servers) {
        String hypervisorType = null;
        if((policy.getServiceId().equalsIgnoreCase("com.melrotra.dp.xsb.serviceprovider.protection.hypervisor") || policy.getServiceId().equalsIgnoreCase("serviceprovider.protection.hypervisor"))) {
            if(policy.getName().startsWith("vmware")) {
                hypervisorType = "vmware";
            }
            if(policy.getName().startsWith("hyperv")) {
                hypervisorType = "hyperv";
            }
        }
        
       
        List<HypervisorVirtualMachineDTO> vms = null;
        try {
            logger.info("Removing vm on volume for policy :::: "+policy.getName());
            vms = jobIds.stream().filter(jobId -> jobId != null).map(jobId -> getVmsForJobFromCatalog(jobId)).flatMap(x -> x.stream()).distinct().collect(Collectors.toList());

            // VMs that are no longer associated with this SLA, directly or through their host
            List<HypervisorVirtualMachineDTO> unselectedVms = vms.stream().filter(vm -> {
                Set<String> hostMetadatapaths = new HashSet<>();
                if (vm.getMetadataPathVmHost() != null) {
                    hostMetadatapaths.add(vm.getMetadataPathVmHost());
                }
                // A VM stays selected when the SLA id, parsed as a number, is among the storage
                // profiles associated with its path or its host's path.
                if (!hypervisorResourceAssociationManagerImpl.findAssociatedStorageProfilesOrStorageProfilesAssociatedWithChildren(vm.getMetadataPath(), hostMetadatapaths).contains(Long.parseLong(slaId)))
                {
                    return true;
                }
                return false;
            }).collect(Collectors.toList());
            Map<String, Set<String>> volToPaths = new HashMap<>();
            for (HypervisorVirtualMachineDTO vm : unselectedVms) {
                if (vm.getProtectionInfo() != null && vm.getProtectionInfo().getBackupPathsInfos() != null) {
                    for (ProtectionInfo.BackupPathsInfo pathInfo : vm.getProtectionInfo().getBackupPathsInfos()) {
                        String volKey = pathInfo.getDestStorageVolumePk();
                        Set<String> volPaths = null;
                        if (volToPaths.containsKey(volKey)) {
                            volPaths = volToPaths.get(volKey);
                        } else {
                            volPaths = new HashSet<>();
                        }
                        List<String> paths = pathInfo.getBackupPaths();
                        if (paths != null) {
                            for (String path : paths) {
                                volPaths.add(path);
                            }
                        }
                        LogUtil.jobLog(logger, LogUtil.LogType.INFO, null, LogMessages.REMOVING_SLA_UNSELECTED_VM_FROM_VOLUME.toString(), new Object[] { vm.getName(), volKey, policy.getName() });
                        volToPaths.put(volKey, volPaths);
                    }
                }
            }

            for (Map.Entry<String, Set<String>> entry : volToPaths.entrySet()) {
                String volKey = entry.getKey();
                if(volKey == null) {
                    continue;
                }
                String volKeyWords[] = volKey.split("\\.");
                if(volKeyWords.length == 0) {
                    // split drops trailing empty strings, so a key made only of dots yields an
                    // empty array and ends the loop.
                    break;
                }
                String storageId = volKeyWords[0];
                StorageServer server =getStorageServer(servers, storageId, storageId);
                if (server == null) {
                    continue;
                }

                Set<String> paths = entry.getValue();
                if (paths == null || paths.isEmpty()) {
                    continue;
                }

                try {
                    List pathList = new ArrayList<String>();
                    pathList.addAll(paths);
                    server.destoryStorageFolder(volKey, null, pathList);
                    logger.info("Removing path "+ ArrayUtils.toString(pathList));
                } catch (Exception e) {
                    logger.info("Exception occured while deleting folders "+e);
                }
            }
        } catch (Exception e1) {
            logger.info("unable to get SLA associated Vm for policy "+policy.getName()+" skipping vm deletion inside volume "+e1);
            return ;
        }
        logger.info("completed Removing vm on volume for policy :::: "+policy.getName());
    }

    /**
     * Connects the recovery catalog if needed and returns the job's VM version records, or an
     * empty list when none exist.
     */
    public List<HypervisorVirtualMachineDTO> getVmsForJobFromCatalog(String jobId)
    {
        createRecoveryCatalogProvider();
        List<com.melrotra.dp.xsb.serviceprovider.commons.policy.ApiFilterUtils.FilterSpec> filterSpecs=com.melrotra.dp.xsb.serviceprovider.commons.policy.ApiFilterUtils.getFilterSpec("jobId", "=", jobId);
        String filterString=com.melrotra.dp.xsb.serviceprovider.commons.policy.ApiFilterUtils.getFilterString(filterSpecs);
        List<HypervisorVirtualMachineDTO> allVMs=this.recoveryCatalogProviderContext.query(new HypervisorVirtualMachineDTO(), filterString, null, 0, Integer.MAX_VALUE, FilterCriteria.CollectionCriteria.VERSIONONLY.name());
        if (allVMs == null) {
            return Collections.EMPTY_LIST;
        }
        return allVMs;
    }
    /**
     * Matches serverId against each server's storageServerId, ignoring case, and falls back to the
     * loader; a null serverId returns null.
     */
    private StorageServer getStorageServer(List<StorageServer> servers, String serverId, String storageId)
            throws StorageConnectionException, StorageNotFoundException
    {
        if (serverId == null) {
            return null;
        }
        for (StorageServer server : servers) {
            if (serverId.equalsIgnoreCase(server.getStorageServerId())) {
                return server;
            }
        }
        return jobStorageServerLoader.getJobStorageServer(serverId, storageId,taskContext);
    }

	/**
	 * A volume belongs to a snapshot SLA when its auto-provisioned subpolicy name contains
	 * "Snapshot" (case-sensitive) or its subpolicy type equals SNAPSHOT, ignoring case.
	 */
	public boolean isVolumeFromSnapshotSLA(StorageCatalogVolume catalogVolume) {
		if(catalogVolume.getAutoProvisionedsubPolicyName() != null && catalogVolume.getAutoProvisionedsubPolicyName().contains("Snapshot")) {
			return true;
		}else {
			if(catalogVolume.getProtectionInfo() != null && "SNAPSHOT".equalsIgnoreCase(catalogVolume.getProtectionInfo().getSubPolicyType()) ) {
				return true;
			}
		}
		return false;
	}

	/**
	 * Same test for a catalog snapshot.
	 */
	public boolean isSnapshotFromSnapshotSLA(StorageCatalogSnapshot catalogSnapshot) {
		if(catalogSnapshot.getAutoProvisionedsubPolicyName() != null && catalogSnapshot.getAutoProvisionedsubPolicyName().contains("Snapshot")) {
			return true;
		}else {
			if(catalogSnapshot.getProtectionInfo() != null && "SNAPSHOT".equalsIgnoreCase(catalogSnapshot.getProtectionInfo().getSubPolicyType()) ) {
				return true;
			}
		}
		return false;
	}




	/**
	 * Destroys live snapshots whose key is missing from the catalog keys captured in init, when
	 * they are more than 604,800 seconds (7 days) old or every session qualifies for expiration.
	 * Example: a snapshot created 8 days ago has an age of 691,200 s and is removed. Each result
	 * goes into the summary under the null key, and destroyed names are added to orphanSnapshots.
	 */
	public void checkAndOrphanedLiveSnapshot(StorageSnapshot[] snapshots,boolean doesAllSessionQualifyExipration,Set<String> orphanSnapshots) {
		if(snapshots!=null && snapshots.length>=1 ) {
			Arrays.stream(snapshots)
			.filter(s-> s!=null && s.getKey()!=null)
			.filter(s-> allCatalogedSnapshotPksForJob!=null && !allCatalogedSnapshotPksForJob.contains(s.getKey()))
			// older than one week, or every session of the job has expired
			.filter(s-> (((System.currentTimeMillis()/1000)-s.getCreationTimeInSeconds()) > (3600*24*7)) || doesAllSessionQualifyExipration)
			.forEach(s-> {
				try {
					logger.info("all catalog pk has snapshot key "+s.getKey() +" ::: "
					+allCatalogedSnapshotPksForJob.contains(s.getKey())
					+" doesAllSessionQualifyExipration "+doesAllSessionQualifyExipration);
					logger.info("Curr Time - creation time "+( ((System.currentTimeMillis()/1000) - (s.getCreationTimeInSeconds()))));
					logger.info("Removing orphaned snapshot on live storage "+s.getName() + " key "+s.getKey() + " storage"+s.getStorageId() + " volumeId "+s.getVolumeId());
					s.destroy();
					updateMaintenanceSummary(null,s.getKey(), s.getName(), null, null, false);
					orphanSnapshots.add(s.getName());
				}catch(Exception e) {
					updateMaintenanceSummary(null,s.getKey(), s.getName(), null, null, true);
					logger.info("Unable to destory snapshot on live storage "+s.getName() + " key "+s.getKey());
				}
			});
		}
	}





	/* Utility Method to get SubPolicyType from SnapshotCopy catalog records */
	public String getSubPolicyType(StorageCatalogSnapshot snapshot) {
		String subPolicyType = null;
		if(snapshot == null) {
			return null;
		}
		if(snapshot.getProtectionInfo() != null && snapshot.getProtectionInfo().getSubPolicyType() != null) {
			return snapshot.getProtectionInfo().getSubPolicyType();
		} else if(subPolicyType == null) {
			if ("CLOUD".equalsIgnoreCase(snapshot.getStorageType())
					|| "CLOUD".equalsIgnoreCase(snapshot.getOffloadPartnerType())) {
				subPolicyType = "SPPOFFLOAD";
			}
			if ("ARCHIVE".equalsIgnoreCase(snapshot.getStorageType())
					|| "ARCHIVE".equalsIgnoreCase(snapshot.getOffloadPartnerType())) {
				subPolicyType = "SPPARCHIVE";
			}
			if ("VSNAP".equalsIgnoreCase(snapshot.getStorageType())
					|| "VSNAP".equalsIgnoreCase(snapshot.getOffloadPartnerType())) {
				subPolicyType = "REPLICATION";
			}
		}
		return subPolicyType;
	}

	/**
	 * For each snapshot on the storage that has no live copy, the storage-wide deletes of disk,
	 * volume, VM, database and index records run. When no snapshot qualifies, nothing is deleted.
	 */
	public void removeStorageCatalogSnapshotsForUnregisterStorage(String storageId) {
		List<StorageCatalogSnapshot> snapshots = getStorageSnapshotsForStorageId(storageId);
		snapshots.stream().filter(s -> s != null)
		.filter(s -> !doesSnapshotHaveCopies(s))
		.forEach(s -> {
			deleteRecoveryHyperVisorObjectByStorageId(
					new HypervisorVirtualDiskDTO(),storageId
					);
			deleteRecoveryHyperVisorObjectByStorageId(
					new HypervisorVolumeDTO(),storageId
					);
			deleteRecoveryHyperVisorObjectByStorageId(
					new HypervisorVirtualMachineDTO(),storageId
					);
			deleteRecoveryHyperVisorObjectByStorageId(
					new DatabaseInfo(),storageId
					);
			deleteRecoveryHyperVisorObjectByStorageId(
					new VolumeInfo(),storageId
					);
			deleteRecoveryHyperVisorObjectByStorageId(
					new DisksInfo(),storageId
					);
		});
	}


	/**
	 * Every snapshot version record on the storage, de-duplicated by primary key; empty when none.
	 */
	private List<StorageCatalogSnapshot> getStorageSnapshotsForStorageId(String storageId) {
		// Reads all records for the storage, de-duplicated by primary key
		HashSet<String> uniqueSnapshots = new HashSet<>();

		List<ApiFilterUtils.FilterSpec> filterSpecs = ApiFilterUtils.getFilterSpec(
				"storageId", "=", storageId);
		String filterString = ApiFilterUtils.getFilterString(filterSpecs);

		List<StorageCatalogSnapshot> storageCatalogSnapshots = recoveryCatalogProviderContext.query(
				new StorageCatalogSnapshot(), filterString,null, 0, Integer.MAX_VALUE, FilterCriteria.CollectionCriteria.VERSIONONLY.name());
		if(storageCatalogSnapshots != null && !storageCatalogSnapshots.isEmpty()) {
			storageCatalogSnapshots = storageCatalogSnapshots.stream()
					.filter(s -> s != null)
					.filter(s -> uniqueSnapshots.add(s.getPrimaryKey()))
					.collect(Collectors.toList());
			return storageCatalogSnapshots;
		}
		return Collections.emptyList();
	}

	/**
	 * True when any live record, with flags equal to 0, shares the snapshot's version id; null
	 * input or a null version id yields false.
	 */
	private boolean doesSnapshotHaveCopies(StorageCatalogSnapshot storageCatalogSnapshot) {
		if(storageCatalogSnapshot == null) {
			logger.info("catalog snapshot null, no copies found");
			return false;
		}


		String snapshotVersionId = storageCatalogSnapshot.getSnapshotVersionId();
		if(snapshotVersionId == null) {
			return false;
		}

		List<ApiFilterUtils.FilterSpec> filterSpec = ApiFilterUtils.getFilterSpecWithSessionId("snapshotVersionId", "=", snapshotVersionId);
		filterSpec = ApiFilterUtils.addFilterSpec(filterSpec, "flags", "=", 0);
		String snapshotFilter = ApiFilterUtils.getFilterString(filterSpec);
		long totalRecords = recoveryCatalogProviderContext.getTotalRecords(storageCatalogSnapshot, snapshotFilter);
		if(totalRecords > 0) {
			return true;
		}
		return false;
	}

	/**
	 * Cleans leftover catalog data of deleted jobs one job at a time, without init. For each job
	 * the cleanup job set is narrowed to that job, a logically deleted placeholder policy is built
	 * from the session's stored name and service id, and the same condense chain as the normal
	 * path runs. A failure on one job is logged and the next job follows.
	 */
	@Override
	public void cleanupLeftOverCatalog(List<String> jobIdsToCleanup, List<StorageServer> servers,
			TaskContext taskContext) {
		logger.info("Cleanup for expired deleted job , bakward compatibility issue");
		this.getSubPolicies();

		// Cache and recovery catalog are prepared here because init, which normally does this,
		// does not run on this path.
		storageCache = jobStorageServerLoader.getJobStorageCache(taskContext);

		this.taskContext=taskContext;
		createRecoveryCatalogProvider();
		if (snapshotToCloneErrorMsgMap == null) {
			snapshotToCloneErrorMsgMap = new HashMap<>();
		}

		boolean noStorage=false;
		if(servers==null || servers.isEmpty()) {
			noStorage=true;
		}

		if (jobIdsToCleanup == null || jobIdsToCleanup.isEmpty()) {
			return;
		}

		if (isCancelled(taskContext)) {
			return;
		}
		for(String job: jobIdsToCleanup) {
			try {
				if (isCancelled(taskContext)) {
					return;
				}
				Set<String> jobIdsForCleanupSet = new HashSet<>();
				Set<String> orphanSnapshotsForBackward= new HashSet<>();
				jobIdsForCleanupSet.add(job);
				// Narrows jobIdsForCleanup so that every helper query below is scoped to this job.
				setJobIdsToCleanup(jobIdsForCleanupSet);
				boolean doesAllSessionQualifyExipration =  jobSessionUtility.doesAllSessionQualifyExipration(null,jobIdsForCleanupSet);
				logger.info("DoesAllSessionQualifyExipration :: "+doesAllSessionQualifyExipration +" for job :: "+(jobIdsToCleanup.iterator()).next());

				Long []sessionsToDelete = jobSessionUtility.getJobsessionsExpiredWhichHasCatalog(job);
				List<Long> condenseHypervisorPolicyForSessions = jobSessionUtility.getAllExpiryReachedJobSessionForJob(job);

				Map<String,String> policyNameToServiceIdmap = jobSessionUtility.getPolicyNameServiceIdExpired(job);

				// A fresh policy for each job, marked logically deleted, so the deletion helpers
				// take their forced paths. Without a stored name, a placeholder name and the
				// hypervisor service id are used.
				policy = new Policies.Policy();
				policy.setLogicalDelete(true);
				if(policyNameToServiceIdmap!=null && !policyNameToServiceIdmap.isEmpty()) {
					policy.setName(policyNameToServiceIdmap.get("policyName"));
					policy.setServiceId(policyNameToServiceIdmap.get("serviceId"));
				} else {
					// no policy name known for the deleted job, use a placeholder policy
					policy.setName("deleted_policy "+job);
					policy.setServiceId("com.melrotra.dp.xsb.serviceprovider.protection.hypervisor");
				}

				if(sessionsToDelete.length >0) {
					logger.info("Number of Sessions expired are :::"+sessionsToDelete.length);

					sessionsToDelete = condenseExpiredObjectStorageBackups(sessionsToDelete,
							"BACKUP");

					if(!noStorage){
						// condense snapshot records in storage
						condenseHypervisorPolicyForSessions(servers,sessionsToDelete,condenseHypervisorPolicyForSessions,
								"SNAPSHOT",true,null,doesAllSessionQualifyExipration,orphanSnapshotsForBackward);

						// condense replication snapshot records in storage
						condenseHypervisorPolicyForSessions(servers,sessionsToDelete,condenseHypervisorPolicyForSessions,
								"REPLICATION",true,null,doesAllSessionQualifyExipration,orphanSnapshotsForBackward);

						condenseHypervisorPolicyForSessions(servers,sessionsToDelete,condenseHypervisorPolicyForSessions,
								"SPPARCHIVE",true,null,doesAllSessionQualifyExipration,orphanSnapshotsForBackward);

						condenseHypervisorPolicyForSessions(servers,sessionsToDelete,condenseHypervisorPolicyForSessions,
								"SPPOFFLOAD",true,null,doesAllSessionQualifyExipration,orphanSnapshotsForBackward);
						condenseHypervisorPolicyForSessions(servers,sessionsToDelete,condenseHypervisorPolicyForSessions,
								"BACKUP",true,null,doesAllSessionQualifyExipration,orphanSnapshotsForBackward);

						condenseHypervisorPolicyForSessions(servers,sessionsToDelete,condenseHypervisorPolicyForSessions,
								"VMCOPY",true,null,doesAllSessionQualifyExipration,orphanSnapshotsForBackward);
					}
					condenseExpiredApplicationSnapshots(sessionsToDelete, "SNAPSHOT");
				}

			}catch(Exception e) {
				logger.info("Backward compatibility job cleanup failed " +e);
			}
		}
	}


	/**
	 * Null or empty sets are ignored and the previous job ids stay in place.
	 */
	private void setJobIdsToCleanup(Set<String> jobIdsForCleanupSet) {
		if(jobIdsForCleanupSet!=null && !jobIdsForCleanupSet.isEmpty()) {
			jobIdsForCleanup=jobIdsForCleanupSet;
		}
	}



	/**
	 * Performs no work for any input.
	 */
	public void condenseExpiredSessionsWithNoSnapshots(List<StorageServer> servers, List<Long> failedJobSessions) {
		if(failedJobSessions!=null && !failedJobSessions.isEmpty()) {
			return;
		}
	}

	/**
	 * Closes the loader state for the task context stored on the instance; the argument is not
	 * read.
	 */
	@Override
	public void closeJobStorageServerLoaderWithCache(TaskContext taskContxt) {
		jobStorageServerLoader.close(taskContext);
	}

	/**
	 * Partners keyed by primary key after de-duplication, so the key mapping cannot collide; an
	 * empty map when none exist.
	 */
	private Map<String,StorageCatalogPartner> getStorageCatalogPartnerCache() {

		String filter = null;
		List<StorageCatalogPartner> partners = getAllStorageCatalogPartners(filter);
		if(partners != null && partners.size()>0) {
			return partners.stream()
					.filter(p -> p != null)
					.collect(Collectors.toMap(p-> p.getPrimaryKey(), p-> p));
		}
		return Collections.EMPTY_MAP;
	}

	/**
	 * Every partner version record matching the filter (null means all), de-duplicated by primary
	 * key.
	 */
	private List<StorageCatalogPartner> getAllStorageCatalogPartners(String filter) {
		// Reads all partner records, de-duplicated by primary key
		HashSet<String> uniquePartners = new HashSet<>();

		logger.info("loading storage partner from catalog");
		List<StorageCatalogPartner> partners = recoveryCatalogProviderContext.query(
				new StorageCatalogPartner(), filter,null, 0, Integer.MAX_VALUE, FilterCriteria.CollectionCriteria.VERSIONONLY.name());
		if(partners != null && !partners.isEmpty()) {
			partners = partners.stream()
					.filter(p -> p != null)
					.filter(p -> uniquePartners.add(p.getPrimaryKey()))
					.collect(Collectors.toList());
			return partners;
		}
		return Collections.emptyList();
	}

	/**
	 * Gets the per-task storage cache and the partner map. When the context has no partners, they
	 * are loaded from the recovery catalog, which is connected first, and stored back in the
	 * context. Each part logs its own failure without stopping the other.
	 */
	private void initalizeCache(TaskContext taskContext) {
		try {
			storageCache = jobStorageServerLoader.getJobStorageCache(taskContext);
		}
		catch(Exception e) {
			logger.info(" Error initaliatizing jobStorageServerLoader cache "+e);
		}

		try {
			partnersMap = (Map<String, StorageCatalogPartner>) taskContext.getJobsessionContext().getProperty("partnersMap");

			if(partnersMap == null || partnersMap.size()==0) {
				// the partners are read from the recovery catalog, which init() has not connected yet
				createRecoveryCatalogProvider();
				partnersMap = getStorageCatalogPartnerCache();
				taskContext.getJobsessionContext().setProperty("partnersMap", partnersMap);
			}
		}catch(Exception e) {
			logger.info(" Error initaliatizing parrtner cache "+e);
		}
	}

	/**
	 * When cancellation was requested, the method marks the task and the job session results
	 * cancelled and sets CLEANUP_TASK_STATUS to FAILED. Every check after a request repeats these
	 * writes and the log message.
	 */
	public boolean isCancelled(TaskContext taskContext) {
		if (JobAndTaskContextUtils.isJobCancelRequested(taskContext)) {
			displayTaskCancellingMessage();
			JobAndTaskContextUtils.setJobSessionResults(taskContext, XSBStatus.CANCELLED);
			taskContext.setProperty("CLEANUP_TASK_STATUS",XSBStatus.FAILED);
			return true;
		}
		return false;
	}

	/**
	 * Up to 10 catalog snapshots of the policy on the same storage, volume and offload type as the
	 * live snapshot. The result is empty when there are no job ids.
	 */
	private List<StorageCatalogSnapshot> getAllStorageCatalogSnapshotForVolume(StorageVolumeSnapshot storageVolumeSnapshot) {

		List<ApiFilterUtils.FilterSpec> filterSpecs = ApiFilterUtils.getFilterSpec(
				"protectionInfo.policyName", "=", policy.getName());
		if(jobIdsForCleanup!=null && jobIdsForCleanup.size()>0) {
			filterSpecs =ApiFilterUtils.addFilterSpec(filterSpecs, "jobId", "IN",jobIdsForCleanup);
		}
		filterSpecs =ApiFilterUtils.addFilterSpec(filterSpecs,
				"storageId", "=", storageVolumeSnapshot.getSnapshot().getStorageId());

		filterSpecs = ApiFilterUtils.addFilterSpec(filterSpecs,  "storageVolumeId", "=",
				storageVolumeSnapshot.getSnapshot().getVolumeId());

		filterSpecs = ApiFilterUtils.addFilterSpec(filterSpecs, "offloadPartnerType", "=", storageVolumeSnapshot.getSnapshot().getOffloadPartnerType());

		String filterString = ApiFilterUtils.getFilterString(filterSpecs);

		List<StorageCatalogSnapshot> storageSnapshots = recoveryCatalogProviderContext.query(new StorageCatalogSnapshot(),filterString, null, 0, 10,FilterCriteria.CollectionCriteria.VERSIONONLY.name());
		if(storageSnapshots==null) {
			return Collections.emptyList();
		}
		else {
			if(jobIdsForCleanup!=null && jobIdsForCleanup.iterator().hasNext()) {
				logger.info("Number of recovery storage catalog snapshot for job "+jobIdsForCleanup.iterator().next()+" is "+storageSnapshots.size());
				return storageSnapshots;
			}
			else {
				logger.info("job Ids to cleanup in getAllStorageCatalogSnapshotForJob "+(jobIdsForCleanup!=null?jobIdsForCleanup.size():0));
				return Collections.emptyList();
			}
		}

	}

	/**
	 * True when a live catalog volume, with flags equal to 0, of the cleanup jobs matches the
	 * replication's source volume and source storage.
	 */
	private boolean isSourceVolumePresentInCatalog(StorageCatalogReplication catalogReplication) {
		List<ApiFilterUtils.FilterSpec> filterSpecs = ApiFilterUtils.getFilterSpec("jobId", "IN",jobIdsForCleanup);
		filterSpecs = ApiFilterUtils.addFilterSpec(filterSpecs,"flags","=",0);
		filterSpecs = ApiFilterUtils.addFilterSpec(filterSpecs,  "storageVolumeId", "=",
				catalogReplication.getSourceObjectId());
		filterSpecs = ApiFilterUtils.addFilterSpec(filterSpecs, "storageId", "=",
				catalogReplication.getSourceStorageId());

		String filterString = ApiFilterUtils.getFilterString(filterSpecs);

		List<StorageCatalogVolume> sourceCatalogVolumes = recoveryCatalogProviderContext.query(new StorageCatalogVolume(),filterString, null, 0, 1,FilterCriteria.CollectionCriteria.VERSIONONLY.name());
		if(sourceCatalogVolumes!=null && sourceCatalogVolumes.size()>0) {
			return true;
		}
		else {
			return false;
		}

	}

	/**
	 * True when the policy's catalog still holds snapshots on the replication's source volume with
	 * the replication type as offload type; the first 10 matches are read, and with no job ids the
	 * result is false.
	 */
	private boolean doesSourceVolumeHasSnapshotsPresent(StorageCatalogReplication catalogReplication) {
		List<ApiFilterUtils.FilterSpec> filterSpecs = ApiFilterUtils.getFilterSpec(
				"protectionInfo.policyName", "=", policy.getName());
		if(jobIdsForCleanup!=null && jobIdsForCleanup.size()>0) {
			filterSpecs =ApiFilterUtils.addFilterSpec(filterSpecs, "jobId", "IN",jobIdsForCleanup);
		}

		filterSpecs = ApiFilterUtils.addFilterSpec(filterSpecs,  "storageVolumeId", "=",
				catalogReplication.getSourceObjectId());

		filterSpecs =ApiFilterUtils.addFilterSpec(filterSpecs,
				"storageId", "=", catalogReplication.getStorageId());

		filterSpecs = ApiFilterUtils.addFilterSpec(filterSpecs, "offloadPartnerType", "=",
				catalogReplication.getReplicationType());

		String filterString = ApiFilterUtils.getFilterString(filterSpecs);

		List<StorageCatalogSnapshot> storageSnapshots = recoveryCatalogProviderContext.query(new StorageCatalogSnapshot(),filterString, null, 0, 10,FilterCriteria.CollectionCriteria.VERSIONONLY.name());
		if(storageSnapshots==null) {
			return false;
		}
		else {
			if(jobIdsForCleanup!=null && jobIdsForCleanup.iterator().hasNext()) {
				logger.info("Number of recovery storage catalog snapshot for job "+jobIdsForCleanup.iterator().next()+" is "+storageSnapshots.size());
				return storageSnapshots.size() > 0;
			}
			else {
				logger.info("job Ids to cleanup in getAllStorageCatalogSnapshotForJob "+(jobIdsForCleanup!=null?jobIdsForCleanup.size():0));
				return false;
			}
		}

	}

	/**
	 * Application policies are recognized by their exact service id.
	 */
	private boolean isApplicationJob() {
		if("serviceprovider.protection.application".equals(policy.getServiceId())) {
			return true;
		}
		return false;
	}
}
