package com.melrotra.dp.xsb.serviceprovider.protection.common;

import com.catalogic.ecx.serviceprovider.catalog.storage.StorageCatalogProviderContext;
import com.catalogic.ecx.serviceprovider.common.storage.StorageServer;
import com.catalogic.ecx.serviceprovider.common.storage.catalog.StorageCatalogObject;
import com.catalogic.ecx.serviceprovider.common.storage.catalog.StorageCatalogSnapshot;
import com.catalogic.ecx.serviceprovider.common.storage.catalog.StorageCatalogStorage;
import com.catalogic.ecx.serviceprovider.common.storage.catalog.StorageCatalogVolume;
import com.catalogic.ecx.serviceprovider.common.storage.exception.StorageConnectionException;
import com.catalogic.ecx.serviceprovider.common.storage.exception.StorageException;
import com.catalogic.ecx.serviceprovider.common.storage.exception.StorageNotFoundException;
import com.catalogic.ecx.serviceprovider.common.storage.exception.URLCreationFailedException;
import com.melrotra.dp.xsb.catalog.catalogmanager.FilterCriteria;
import com.melrotra.dp.xsb.commons.LogUtil;
import com.melrotra.dp.xsb.commons.SessionIdentifier;
import com.melrotra.dp.xsb.commons.XSBException;
import com.melrotra.dp.xsb.commons.context.EnumMessageSource;
import com.melrotra.dp.xsb.commons.env.XSBEnv;
import com.melrotra.dp.xsb.commons.policy.XSBStatus;
import com.melrotra.dp.xsb.job.TaskContext;
import com.melrotra.dp.xsb.persistence.dto.DTOProviderBase;
import com.melrotra.dp.xsb.persistence.dto.ProtectionInfo;
import com.melrotra.dp.xsb.restclient.filter.FilterWithOp;
import com.melrotra.dp.xsb.restclient.util.HttpUtil;
import com.melrotra.dp.xsb.serviceprovider.commons.policy.ApiFilterUtils;
import com.melrotra.dp.xsb.serviceprovider.commons.policy.ApiFilterUtils.FilterSpec;
import com.melrotra.dp.xsb.serviceprovider.commons.policy.JobAndTaskContextUtils;
import com.melrotra.dp.xsb.serviceprovider.commons.policy.Policies;
import com.melrotra.dp.xsb.serviceprovider.commons.policy.ProtectionCatalogProviderContext;
import com.melrotra.dp.xsb.serviceprovider.commons.type.ProtectionTaskInfo;
import com.melrotra.dp.xsb.serviceprovider.helper.vmware.type.RecoveryPoint;
import com.melrotra.dp.xsb.serviceprovider.protection.common.messages.LogMessages;
import java.net.MalformedURLException;
import java.net.URI;
import java.net.URL;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.context.annotation.Scope;
import org.springframework.http.HttpEntity;
import org.springframework.http.HttpMethod;
import org.springframework.stereotype.Component;
import org.springframework.web.client.RestTemplate;

/**
 * Cleanup of catalog objects, job sessions and storage volumes for a policy.
 */
@Component("protectionCleanupImpl")
@Scope("prototype")
public class ProtectionCleanupImpl implements ProtectionCleanup {

	private static final Logger logger = LoggerFactory.getLogger(ProtectionCleanupImpl.class);

	/**
	 * Per-run state. The bean is prototype-scoped, so each lookup gets its own instance and these
	 * fields are not shared across runs.
	 */
	private TaskContext taskContext;
	private Policies.Policy policy;
	private ProtectionCatalogProviderContext recoveryCatalogProviderContext;

	private String anyUrl;
	private Set<String> jobIdsForCleanup;
	private Set<String> sessionIdsToRemove;
	private String orgPolicyName;
	/**
	 * Field values applied by updateObjectWithTime to both the base and version collections.
	 */
	private final Map<String, Object> updateData = new HashMap<>();
	private Set<String> subpolicyNames = new HashSet<String>();
	private Set<String> removedSubpolicyNames = new HashSet<String>();

	@Autowired
	private com.melrotra.dp.xsb.serviceprovider.commons.policy.PolicyUtils policyUtils;

	@Autowired
	private EnumMessageSource messageSource;

	/**
	 * Size of the thread pool used for each storage server group in performVolumeDeleteParallel.
	 */
	private int mainteanceThreadCount = 5;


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
		// A logically deleted policy drops every matching object in one call. Otherwise deletion
		// runs once per name in removedSubpolicyNames, so nothing is deleted while that set is
		// empty. In the shown code only getStorageObjectsToRemove and getObjsToRemove fill that
		// set, so they must run first.
		if (policy.isLogicalDelete()) {
			// delete Base and version object
			recoveryCatalogProviderContext.delete(obj, ApiFilterUtils.getFilterString(fs),
					FilterCriteria.CollectionCriteria.BASEANDVERSION.name());

		} else {
			// delete objects for each subPolicyName under the given policy
			List<FilterSpec> removedSubpolicyfs = new ArrayList<FilterSpec>();
			for (String removedSubpolicyName : removedSubpolicyNames) {
				// The list is rebuilt from fs on every pass, so each delete carries exactly one
				// subPolicyName condition and conditions from earlier names do not pile up.
				removedSubpolicyfs.clear();
				removedSubpolicyfs.addAll(fs);
				// These two types keep subPolicyName at the document root. All others keep it
				// under protectionInfo, and a filter on the wrong path matches nothing.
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

		// flags=1 is the logical-delete mark. It is written separately to the version collection
		// and then to the base collection, rather than in one BASEANDVERSION update.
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

		// Writes the shared updateData map, so that map must be filled before this is called. If
		// it is empty, the update sets no fields.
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

	private void cleanupJobSessions() {
		// clean up for each session object
		LogUtil.jobLog(logger, LogUtil.LogType.INFO, null, LogMessages.DELETE_JOB_SESSIONS,
				new Object[]{orgPolicyName, Integer.valueOf(sessionIdsToRemove.size())});
		// Null entries are skipped. A non-numeric id throws NumberFormatException out of the loop,
		// leaving the remaining sessions unexpired.
		for (String session : sessionIdsToRemove) {
			if (session != null) {
				// The logged count above includes null entries that are skipped here.
				Long sessionId = Long.parseLong(session);
				expireJobSessionFromCatalog(sessionId);
			}
		}

		logger.info("clean up session complete ::::" + policy.getName());
		return;
	}

	private void purgePolicy() {
		LogUtil.jobLog(logger, LogUtil.LogType.INFO, null, LogMessages.PURGING_POLICY, new Object[]{orgPolicyName});
		// A purge failure is only logged, so the rest of the cleanup still runs.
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
	
	private void displayTaskCancellingMessage() {
		JobAndTaskContextUtils.setTaskStatus(taskContext, XSBStatus.CANCELLED);
		LogUtil.jobLog(logger, LogUtil.LogType.INFO, null, LogMessages.STOPPING_TASK, new Object[0]);
	}

	private <T extends StorageCatalogObject> List<T> getStorageObjectsToRemove(List<T> objs) {

		// Under logical delete the input is returned as is, which may be null. Under physical
		// delete the result is never null.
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
			// Objects with no protectionInfo or no subPolicyName are never selected. Every name
			// that is selected is recorded for removeAllObjects.
			if (pi != null && pi.getSubPolicyName() != null && !subpolicyNames.contains(pi.getSubPolicyName())) {
				logger.info("removing subpolicy:" + pi.getSubPolicyName() + " policy:" + pi.getPolicyName() + " obj:"
						+ obj.getName() + " type:" + obj.getType());
				removedSubpolicyNames.add(pi.getSubPolicyName());
				removedObjs.add((T) obj);
			}
		}
		return removedObjs;
	}

	private <T extends DTOProviderBase> List<T> getObjsToRemove(List<T> objs) {

		// Same contract as getStorageObjectsToRemove: under logical delete the input list is
		// returned unchanged, which may be null.
		if (policy.isLogicalDelete()) {
			return objs;
		}

		List<T> removedObjs = new ArrayList<T>();
		// With no subpolicy names known, nothing is selected, so a physical delete removes
		// nothing.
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
		// StorageCatalogStorage objects are never deleted by storageId here.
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

		// jobIdsForCleanup must be set; the IN filter is built from it directly.
		List<FilterSpec> filterSpecs = ApiFilterUtils.getFilterSpec("jobId", "IN", jobIdsForCleanup);
		filterSpecs = ApiFilterUtils.addFilterSpec(filterSpecs, "pk", "<>", snapshotPk);
		String filterString = ApiFilterUtils.getFilterString(filterSpecs);

		// Only the version collection is searched, capped at 32768 results. Only whether the
		// result is empty matters, so the cap cannot change the answer.
		List<StorageCatalogSnapshot> storageSnapshots = recoveryCatalogProviderContext.query(new StorageCatalogSnapshot(),filterString, null, 0, 32768, FilterCriteria.CollectionCriteria.VERSIONONLY.name());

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
		// One query per job. The method returns at the first job that still has an uncondensed
		// session, so later jobs are not queried.
		for (String jobId : jobIdsForCleanup) {
			List<FilterWithOp> filter = null;
			try {
				HttpEntity<Object> request = HttpUtil.getHttpRequestWithHeaders(userSessionId.getID());
				filter = new ArrayList<FilterWithOp>();
				FilterWithOp hasCatalog = new FilterWithOp("hasCondensed", "=", "false");
				filter.add(hasCatalog);
				FilterWithOp jobFilter1 = new FilterWithOp("jobId", "=", jobId);
				filter.add(jobFilter1);
				// The filter text is URL-encoded as UTF-8 so that operators and quotes survive in
				// the query string.
				String jobSessionsURL = "http://localhost:8082/api/endeavour/jobsession?filter="
						+ URLEncoder.encode(filter.toString(), "UTF-8");
				// A page size of Integer.MAX_VALUE with start index 0 fetches every matching
				// session in a single request.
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
				// expirationTime is compared against timeOfExpiry exactly as passed in; no parsing
				// or conversion happens here.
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
			// sessionIds collects across jobs, but the method returns on the first non-empty
			// result, so it only ever holds one job's sessions.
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

		// Any session still marked hasCatalog=true means the job's sessions are not all out of the
		// catalog. A failed query also returns false, so the caller sees cleanup as not finished.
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

		// Volumes are grouped per storage controller. Groups are handled one after another, and
		// the volumes inside a group are deleted in parallel.
		Map<StorageControllerInfo, Set<StorageCatalogVolume>> categorizedVols = categorizedVolumesByServer(expiredCatalogVolumes);
		for (Map.Entry<StorageControllerInfo, Set<StorageCatalogVolume>> storageSnapshotInfo : categorizedVols
				.entrySet()) {
			StorageServer server = null;
			try {
				// When a controller's server cannot be found or reached, its volumes are skipped
				// and left in both the catalog and on storage.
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

	private void performVolumeDeleteParallel(Set<StorageCatalogVolume> catalogVolumes, StorageServer server,
			boolean forced, boolean doesAllSessionQualifyExipration, Set<String> orphanSnapshots) {
		Set<StorageCatalogVolume> removedVolumes = new HashSet<StorageCatalogVolume>();
		// A new pool is created for each server group, using mainteanceThreadCount threads (5).
		ExecutorService concurrentPool = Executors.newFixedThreadPool(mainteanceThreadCount);
		// Null volumes are filtered out before submission. progressionApproach runs on the calling
		// thread once per submitted volume, not when each delete finishes.
		catalogVolumes.stream().filter(s -> s != null).forEach(storageCatalogVolume -> {
			concurrentPool.submit(() -> {
				performVolumeDelete(storageCatalogVolume, server, forced, doesAllSessionQualifyExipration,
						orphanSnapshots);
			});
			progressionApproach();

		});
		shutDownThreadPool(concurrentPool);

	}

	private void performVolumeDelete(StorageCatalogVolume storageCatalogVolume, StorageServer server, boolean forced,
			boolean doesAllSessionQualifyExipration, Set<String> orphanSnapshots) {
		try {
			// The storage-side delete comes first. If it throws StorageException, the catalog
			// entries and the job session are left as they are.
			checkAndDeleteVolumeWithForcedOption(server, storageCatalogVolume, forced, doesAllSessionQualifyExipration,
					orphanSnapshots);
			// In forced mode every catalog object of the volume's session is removed. Otherwise
			// only the volume entry is marked with flags=1.
			if (forced) {
				logger.info("Policy " + policy.getName() + " is logically deleted so forcefull cleanup");
				removeAllObjectsForSession(storageCatalogVolume.getSessionId());
			} else {
				updateObjectMarkLogicallyDelete(new StorageCatalogVolume(), storageCatalogVolume.getPrimaryKey());
			}
			// The session is expired in both modes, but only after the catalog step has succeeded.
			expireJobSessionFromCatalog(storageCatalogVolume.getSessionId());

		} catch (StorageException e) {
			logger.info("Unable to force delete Catalog volume " + storageCatalogVolume.getName() + " for policy "
					+ policy.getName() + " :: " + e);
		} catch (XSBException e) {
			logger.info("compare and delete volume :: Volume cannot be deleted reason " + e);
		}
	}

}
