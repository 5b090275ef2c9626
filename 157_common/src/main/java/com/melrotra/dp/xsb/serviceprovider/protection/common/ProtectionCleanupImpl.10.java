package com.melrotra.dp.xsb.serviceprovider.protection.common;
import com.catalogic.ecx.serviceprovider.common.storage.StorageServer;
import com.catalogic.ecx.serviceprovider.common.storage.catalog.StorageCatalogSnapshot;
import com.catalogic.ecx.serviceprovider.common.storage.catalog.StorageCatalogVolume;
import com.catalogic.ecx.serviceprovider.helper.application.type.DisksInfo;
import com.catalogic.ecx.serviceprovider.helper.application.type.VolumeInfo;
import com.melrotra.dp.xsb.catalog.catalogmanager.FilterCriteria;
import com.melrotra.dp.xsb.commons.LogUtil;
import com.melrotra.dp.xsb.commons.SessionIdentifier;
import com.melrotra.dp.xsb.commons.XSBException;
import com.melrotra.dp.xsb.commons.context.EnumMessageSource;
import com.melrotra.dp.xsb.job.TaskContext;
import com.melrotra.dp.xsb.restclient.util.HttpUtil;
import com.melrotra.dp.xsb.serviceprovider.commons.exception.InvalidPolicyDefinitionException;
import com.melrotra.dp.xsb.serviceprovider.commons.policy.ApiFilterUtils;
import com.melrotra.dp.xsb.serviceprovider.commons.policy.AppCatalogProviderContext;
import com.melrotra.dp.xsb.serviceprovider.commons.policy.LifeCycleSubPolicyHelper;
import com.melrotra.dp.xsb.serviceprovider.commons.policy.Policies;
import com.melrotra.dp.xsb.serviceprovider.commons.policy.ProtectionCatalogProviderContext;
import com.melrotra.dp.xsb.serviceprovider.protection.common.messages.LogMessages;

import java.io.File;
import java.io.IOException;
import java.net.URI;
import java.util.ArrayList;
import java.util.Collection;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.TimeUnit;

import org.apache.commons.io.FileUtils;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.context.annotation.Scope;
import org.springframework.http.HttpEntity;
import org.springframework.http.HttpMethod;
import org.springframework.http.ResponseEntity;
import org.springframework.stereotype.Component;
import org.springframework.web.client.RestTemplate;

/**
 * Prototype scope gives each lookup its own instance, so the per-run state below (policy, job ids,
 * sub-policy name sets) is not shared between runs.
 */
@Component("protectionCleanupImpl")
@Scope("prototype")
public class ProtectionCleanupImpl implements ProtectionCleanup {

	private static final Logger logger = LoggerFactory.getLogger(ProtectionCleanupImpl.class);

	private TaskContext taskContext;
	private Policies.Policy policy;
	private ProtectionCatalogProviderContext recoveryCatalogProviderContext;
	private AppCatalogProviderContext appCatalogProviderContext;

	private Set<String> jobIdsForCleanup;

	private Set<String> subpolicyNames = new HashSet<String>();
	private Set<String> removedSubpolicyNames = new HashSet<String>();

	/**
	 * subPolicies is read only by getSubPolicyNameFromType; every name-based lookup reads
	 * subPoliciess instead.
	 */
	List<Map<String, Object>> subPolicies = null;
	List<Map<String, Object>> subPoliciess = null;

	@Autowired
	private com.melrotra.dp.xsb.serviceprovider.commons.policy.PolicyUtils policyUtils;

	@Autowired
	private EnumMessageSource messageSource;
	@Autowired
	private JobSessionUtility jobSessionUtility;
	private static String uploadDirPath="/home/sppguest/upload";
	
	
	

	/**
	 * Only application policies can have log volumes. A volume counts if any base catalog entry
	 * for the same server and volume id has a primary key ending in "logs".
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
	 * This is a case-sensitive substring test, so "myspp_1" matches and "SPP_1" does not. snapName
	 * must be non-null.
	 */
	public boolean checkSnapIsCreatedBySpp(String snapName) {
		if (snapName.contains("spp"))
			return true;
		else
			return false;
	}

	public void deleteUploadFolders() {
		File uploadDir = new File(uploadDirPath);
		logger.info("Deletion of upload folder");
		// isDirectory is checked first, so list() is never called on a missing path.
		if (uploadDir.isDirectory() && uploadDir.list().length > 0) {
			File[] subFolders = uploadDir.listFiles();
			if (subFolders != null && subFolders.length > 0) {
				
				for (File subFolder : subFolders) {
					// The cutoff is now minus 86,400,000 ms, and only folders modified strictly
					// before it qualify.
					if (subFolder.lastModified() < (System.currentTimeMillis() - TimeUnit.DAYS.toMillis(1))
					) {
						// Only empty subdirectories are removed; non-empty ones and plain files
						// stay whatever their age.
						if(subFolder.isDirectory() && (subFolder.list().length==0)) {
							subFolder.delete();
							logger.info("deleting subFolder :::: " + subFolder.getName());
						}
						
					}
				}
			}
		}
	}

	private void cleanupHypervisorIndexingFiles(String folder, int retentionDays) {
		
		
		if(folder!=null) {
			File dir = new File(folder);
			logger.info("Cleanup {} folder", folder);
			if (dir.isDirectory() && dir.list().length > 0) {
				File[] subFolders = dir.listFiles();
				if (subFolders != null && subFolders.length > 0) {
					for (File subFolder : subFolders) {
						// With retentionDays 7 the cutoff is now minus 604,800,000 ms. Matching
						// subdirectories are removed with all their contents, and plain files are
						// left alone.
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
	 * This runs only for the two hypervisor service ids. For each job, only sub-policies whose
	 * names contain "VM Replication0" or "VADP Backup" are condensed.
	 */
	public void condenseFileLevelIndexing() {

		String policyName = this.policy.getName();
		logger.info("Mainteneace condense for policy ::: " + policyName);

		this.taskContext.getJobsessionContext().getRunAsUserContext();

		if (this.policy.getServiceId()
				.equalsIgnoreCase("com.catalogic.ecx.serviceprovider.protection.hypervisor")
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
							// A failed retention lookup is logged and never stops the loop over
							// jobs and sub-policies.
							try {
								retentionInfo = getRetentionInfo(subPolicyName);
							} catch (Exception e) {
								logger.info(" Legacy condense , exception while getting retention" + e.getMessage());
							}
							// Only a retention type whose text is "days" is condensed here;
							// snapshot-count retention is skipped.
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
			// Both folders use a 7-day window.
			cleanupHypervisorIndexingFiles("/data2/filecatalog", 7);
			cleanupHypervisorIndexingFiles("/data2/uploads", 7);
		}

	}

	/**
	 * Matches by substring, in list order. Null entries and non-string names are skipped, and
	 * subPoliciess must be non-null.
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
	 * Substring match, so "VADP Backup" also matches "VADP Backup 2". Null entries are skipped.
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
	 * The current job session id is passed along with the user session. The result may be null,
	 * and then nothing is logged.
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

	/**
	 * Only volume and disk catalog entries are condensed; a new set is built on each call.
	 */
	private Set<String> getObjTypesToCondense() {
		Set<String> objs = new HashSet<String>();
		objs.add(VolumeInfo.class.getName());
		objs.add(DisksInfo.class.getName());
		return objs;
	}

	/**
	 * "instances" keeps retentionCount sessions and "days" keeps retentionCount days, e.g. 7 days
	 * calls condense(jobId, session, 0, 7). Any other type returns null without condensing.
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
	 * Only non-logical-delete policies fill subpolicyNames; getDeletedSubpolicyNames handles the
	 * logical-delete case.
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

	private void getDeletedSubpolicyNames() {
		
		// subPoliciess must be set before this runs for a logical-delete policy.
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
	 * Returns the first sub-policy, in list order, whose name contains the text. The first entry
	 * without a string name ends the search with null.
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
	 * Any failure is logged and yields null, never an exception.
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

	public Map<String, Object> getTargetForDestination(String subPolicyName) {
		Map<String, Object> targetOption = null;
		Map<String, Object> destination = getDestination(subPolicyName);
		if (destination != null)
			targetOption = (Map<String, Object>) destination.get("target");

		return targetOption;
	}
	
	public Map<String, Object> getDestination(String subPolicyName) {
		Map<String, Object> subPolicy = getSubPolicy(subPolicyName);
		if (subPolicy == null)
			return null;
		LifeCycleSubPolicyHelper sp = new LifeCycleSubPolicyHelper(subPolicy, this.messageSource);
		// The name is checked again on the helper before the destination is returned.
		if (sp.getName().contains(subPolicyName))
		{
			return 	sp.getDestination();
		}
		return null;
	}
	
	public Map<String, Object> getOptions(String subPolicyName) {
		Map<String, Object> subPolicy = getSubPolicy(subPolicyName);
		if (subPolicy == null)
			return null;
		LifeCycleSubPolicyHelper sp = new LifeCycleSubPolicyHelper(subPolicy, this.messageSource);
		if (sp.getName().contains(subPolicyName))
			return sp.getOptions();
		
		return null;
	}

	/**
	 * Checks run in this order: no options gives null, a non-map "retention" throws, a COS target
	 * throws, then "numsnapshots" wins over "age".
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
		// The COS check ignores case, so "COS" and "cos" are both rejected even when retention is
		// otherwise valid.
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
	 * This runs only for the four service ids below. With no servers, the storage steps are
	 * skipped, but object storage backups and application snapshots are still condensed.
	 */
	private void condenseExpiredSessionsFromCatalogManager(List<StorageServer> servers, Long[] sessionsToDelete,
			List<Long> allExpiryTimeReachedSessions, Set<String> orphanSnapshots) {

		logger.info("Condensing job sessions for policy ::::" + this.policy.getName());

		boolean noStorage = servers == null || servers.isEmpty();
		if (noStorage) {
			logger.info("No storage for " + this.policy.getName() + ". Assuming container policy.");
		}

		if (this.policy.getServiceId()
				.equalsIgnoreCase("com.catalogic.ecx.serviceprovider.protection.hypervisor")
				|| this.policy.getServiceId()
						.equalsIgnoreCase("serviceprovider.protection.hypervisor")
				|| this.policy.getServiceId()
						.equalsIgnoreCase("serviceprovider.protection.application")
				|| this.policy.getServiceId()
						.equalsIgnoreCase("serviceprovider.protection.catalog")) {
			// A cancelled task stops here, before any catalog or storage change.
			if (isCancelled(this.taskContext)) {
				return;
			}
			boolean doesAllSessionQualifyExipration = jobSessionUtility.doesAllSessionQualifyExipration(null, jobIdsForCleanup);
			// With no job ids to clean up, nothing is condensed and the expired-volume pass is
			// skipped too.
			if (jobIdsForCleanup == null || !jobIdsForCleanup.iterator().hasNext()) {
				logger.info("job Ids to cleanup condenseExpiredSessionsFromCatalogManager " + (jobIdsForCleanup != null ? jobIdsForCleanup.size() : 0));
				return;
			}
			logger.info(" doesAllSessionQualifyExipration " + doesAllSessionQualifyExipration + " for job " + jobIdsForCleanup.iterator().next());

			// sessionsToDelete must be non-null; an empty array skips straight to the
			// expired-volume pass.
			if (sessionsToDelete.length > 0) {
				logger.info("Number of Sessions expired are :::" + sessionsToDelete.length);
				
				// The array this returns replaces sessionsToDelete, so every later step sees only
				// the sessions it hands back.
				sessionsToDelete = condenseExpiredObjectStorageBackups(sessionsToDelete, "BACKUP");

				if (!noStorage) {
					// Sub-policy types are condensed in a fixed order: SNAPSHOT, REPLICATION,
					// SPPARCHIVE, SPPOFFLOAD, BACKUP, then VMCOPY.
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

			// This runs whether or not any session was in sessionsToDelete.
			if (!noStorage) {
				compareAndRemoveVolumesForAllExpiredSessions(allExpiryTimeReachedSessions, servers, doesAllSessionQualifyExipration, orphanSnapshots);
			}
		}

		logger.info("Completed condensing job sessions for policy ::::" + this.policy.getName());

	}

	private void condenseApplicationSnapshots(Long[] sessionsToDelete) {
		if (isApplicationJob()) {
			condenseExpiredApplicationSnapshots(sessionsToDelete, "SNAPSHOT");
		}
	}

	/**
	 * This needs an exact name match, ignoring case, unlike the substring lookups above.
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
	 * The type match ignores case, and the name of the first match is returned.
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

	public void  expireJobSessionFromCatalog(Long jobSession) {
		// A null session is ignored.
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
			// A missing user session fails inside the try, so it is only logged.
			HttpEntity<Object> request = HttpUtil.getHttpRequestWithHeaders(userSessionId.getID());
			// For session 1234 this gives ".../jobsession/1234?action=expirecatalog".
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
	 * Returns true on the first match and false when there are no job ids. jobIdsForCleanup must
	 * be non-null.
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

	public boolean isSessionExpiredSession(Long sdSessionId, Long[] expiredSessions) {
		for (Long sessionId : expiredSessions) {
			// Compares by value, since boxed Longs outside -128..127 are separate objects and ==
			// would miss equal ids.
			if (sdSessionId.longValue() == sessionId.longValue())
				return true;
		}
		return false;
	}
	
}
