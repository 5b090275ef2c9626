package com.melrotra.dp.xsb.serviceprovider.protection.common;

import com.catalogic.ecx.serviceprovider.helper.application.cal.DatabaseInputInfo;
import com.catalogic.ecx.serviceprovider.helper.application.cal.DisableLogBackupInput;
import com.catalogic.ecx.serviceprovider.helper.application.cal.DisableLogBackupOutput;
import com.catalogic.ecx.serviceprovider.helper.application.cal.InstanceInputInfo;
import com.catalogic.ecx.serviceprovider.helper.application.cal.logbackup.LogBackupHelper;
import com.catalogic.ecx.serviceprovider.helper.application.type.AppServer;
import com.catalogic.ecx.serviceprovider.helper.application.type.DatabaseGroupInfo;
import com.catalogic.ecx.serviceprovider.helper.application.type.InstanceInfo;
import com.catalogic.ecx.serviceprovider.helper.application.type.JobInfo;
import com.melrotra.dp.xsb.catalog.catalogmanager.FilterCriteria;
import com.melrotra.dp.xsb.commons.LogUtil;
import com.melrotra.dp.xsb.commons.SessionIdentifier;
import com.melrotra.dp.xsb.job.TaskContext;
import com.melrotra.dp.xsb.restclient.filter.FilterWithOp;
import com.melrotra.dp.xsb.restclient.util.HttpUtil;
import com.melrotra.dp.xsb.serviceprovider.commons.policy.ApiFilterUtils;
import com.melrotra.dp.xsb.serviceprovider.commons.policy.AppCatalogProviderContext;
import com.melrotra.dp.xsb.serviceprovider.commons.policy.Policies;
import com.melrotra.dp.xsb.serviceprovider.commons.policy.ProtectionCatalogProviderContext;
import com.melrotra.dp.xsb.serviceprovider.commons.type.LogBackupInfo;
import com.melrotra.dp.xsb.serviceprovider.protection.common.messages.LogMessages;
import java.net.URI;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ConcurrentSkipListSet;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.context.annotation.Scope;
import org.springframework.http.HttpEntity;
import org.springframework.http.HttpMethod;
import org.springframework.stereotype.Component;
import org.springframework.web.client.RestTemplate;

/**
 * Policy cleanup implementation
 *
 */
@Component("protectionCleanupImpl")
@Scope(value = "prototype")
public class ProtectionCleanupImpl implements ProtectionCleanup {
	
	private static final Logger logger = LoggerFactory.getLogger(ProtectionCleanupImpl.class);
	private TaskContext taskContext;
	private Policies.Policy policy;
	private ProtectionCatalogProviderContext recoveryCatalogProviderContext;
	private AppCatalogProviderContext appCatalogProviderContext;
	private boolean cleanupFailed;	
	private Set<String> jobIdsForCleanup;
	
	/**
	 * Jobs whose log backups this instance has already processed. It is a concurrent sorted set,
	 * so additions and removeAll from overlapping calls do not corrupt it. The component is
	 * prototype scoped, so this record lasts only as long as this instance.
	 */
	private Set<String> disableLogBackupJobIds = new ConcurrentSkipListSet<String>();

	@Autowired
	private LogBackupHelper logBackupHelper;

	/*
	* Get expired job sessions without a catalog, given the service id and expiry time
	* @param timeOfExpiry: Unix Epoch time (Eg. 1502282290258 )
	* @param serviceId: Service Id (Eg. serviceprovider.protection.vmbackup)
	* @return Sorted list of job session ids
	*/
	public List<Long> getExpiredJobSession(String timeOfExpiry,String serviceId) {
		// Queries each cleanup job separately for uncatalogued sessions whose expiration is at or
		// before timeOfExpiry. A failed query is logged and that job is skipped. Ids from all jobs
		// are merged with duplicates kept.
		RestTemplate restTemplate=new RestTemplate();
		SessionIdentifier userSessionId= (SessionIdentifier) taskContext.getJobsessionContext().getProperty("userSessionId");
		List<Map<String, Object>> sessions=null;
		List<Long> sessionIds = new ArrayList< Long>();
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
			// The filter list is URL-encoded as UTF-8 because it is passed as a query parameter
			// value.
			String jobSessionsURL="http://localhost:8082/api/endeavour/jobsession?filter="+URLEncoder.encode(filter.toString(), "UTF-8");
			// A page size of Integer.MAX_VALUE starting at index 0 asks for every match in a
			// single page.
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
  		  // The logged list covers all jobs so far, not only this job.
  		  logger.info("Get marked expired Sessions for job "+jobId+" array list " +  Arrays.toString(sessionIds.toArray()));	
  	    }
	}
  	// Ids are returned in ascending order. With no matches, or when every query fails, the list is
  	// empty.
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
				// Unlike getExpiredJobSession, only catalogued sessions match. subPolicyType and
				// serviceId narrow the filter only when they are not null.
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
	 * Uses the current time as the cutoff and checks only catalogued sessions. Returns false when
	 * no cleanup jobs are set or none of them match.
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
	
	public void deleteExpiredJobSession(long jobSession){
		
		RestTemplate restTemplate = new RestTemplate();
		// Checking first means a session that is already gone returns without a DELETE. A failed
		// DELETE is only logged and is not reported to the caller.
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
	 * Any failure counts as absent, including an error status that RestTemplate raises as an
	 * exception. An empty or missing body also counts as absent.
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

    private void disableApplicationLogBackups(Set<String> jobIds) {
        // Two copies are taken. The original set is what gets recorded as handled at the end. The
        // working copy is trimmed here and on the failure path, so the caller's set is never
        // changed.
        Set<String> originalJobIds = new HashSet<String>(jobIds);

        // Disable the log backup for each database of the jobs not handled yet

        jobIds = new HashSet<String>(jobIds);
        // Jobs processed by an earlier call are skipped. If none remain, the method returns below
        // without querying anything.
        jobIds.removeAll(disableLogBackupJobIds);

        List<ApiFilterUtils.FilterSpec> filterSpecs = null;

        // Only application protection policies have log backups to disable. The policy's service
        // id must not be null here.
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
                        // putAll replaces any list already stored under the same instance id
                        // rather than merging with it.
                        databaseInputInfoIdMap
                            .putAll(buildDatabaseInputInfoIdMap(logBackupInfos, instanceId, dbNames));
                        Iterator<InstanceInfo> itr = getInstanceToPkMap(databaseInputInfoIdMap.keySet()).values()
                            .iterator();

                        // The app server comes from the first VM entry of the first instance found
                        // for the instance ids gathered so far. An empty VM list throws here, and
                        // the per-entry catch below skips this log backup.
                        String appServerId = itr.hasNext() ? itr.next().getAppServerVmInfos().get(0).getAppServerId()
                            : null;
                        if (appServerId != null) {
                            // When the app server is known, the per-database entries are filed
                            // under that app server and the flat map is cleared. The loop below
                            // finds them through getAppServerLogBackupInfos.
                            for (Map.Entry<String, LogBackupInfo.DatabaseLogBackupInfo> entry : logBackupInfos.entrySet()) {
                                logBackupInfo.addAppServerLogBackupInfo(appServerId, entry.getKey(), entry.getValue());
                            }
                            logBackupInfo.clearLogBackupInfos();
                        }
                    }
                    // The app server set may be null, and only a non-null set feeds the server
                    // lookup below.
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
                                // Group and instance lookups are cached by primary key. The
                                // catalog is queried for a group only when neither cache holds
                                // this id. A cached instance leaves the list empty, so control
                                // falls to the instance branch below.
                                List<DatabaseGroupInfo> dbGroups = Collections.emptyList();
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

                                    // Of the group's primary and secondary instances, only the one
                                    // on this app server is taken, so the database is tied to the
                                    // instance on the server being handled.
                                    filterSpecs = ApiFilterUtils.getFilterSpec("pk", "IN", instanceIds);
                                    final String jsonFilterSpec = ApiFilterUtils.getFilterString(ApiFilterUtils
                                        .addFilterSpec(filterSpecs, "appServerVmInfos.appServerId", "=", appServerId));

                                    List<InstanceInfo> instances = appCatalogProviderContext.query(new InstanceInfo(),
                                        jsonFilterSpec, null, 0, 0, FilterCriteria.CollectionCriteria.BASEONLY.name());
                                    if (instances != null && !instances.isEmpty()) {
                                        InstanceInfo instanceInfo = instances.get(0);
                                        instanceMap.put(instanceInfo.getPrimaryKey(), instanceInfo);
                                        // The application type comes from the first instance
                                        // resolved, and later instances do not overwrite it.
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

                    // dbNames is filled both from the flat map and from the app server loop above.
                    // When both are empty, nothing is logged for this entry and the loop moves to
                    // the next one.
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

                            // The instance input is built once per app server from the first
                            // database's instance name and pk. It holds the same list object, so
                            // databases added after it still appear in it.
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
                            // Without an app server nothing can be disabled remotely, so the
                            // databases are only updated in the catalog. instanceInputInfo is set
                            // here because the database list is not empty.
                            String instanceName = instanceInputInfo.getName();
                            LogUtil.jobLog(logger, LogUtil.LogType.WARN, null,
                                LogMessages.REMOVING_LOG_BACKUPS_WITHOUT_APP_SERVER.toString(),
                                new Object[] { instanceName });
                            logBackupHelper.updateLogDisabledDatabasesInfo(null, logBackupInfo, databaseInputInfos,
                                recoveryCatalogProviderContext);
                            continue;
                        }

                        instancesInputInfo.add(instanceInputInfo);

                        // The job name is the part of the policy name after the last "_deleted_",
                        // so the name must contain that marker. For "p1_deleted_gold", lastIndexOf
                        // gives 2, plus the marker length of 9 is 11, and the job name becomes
                        // "gold".
                        JobInfo jobInfo = new JobInfo(logBackupInfo.getJobId(),
                            policy.getName().substring(
                                policy.getName().lastIndexOf("_deleted_")
                                    + "_deleted_".length()),
                            "backup",
                            taskContext.getJobsessionContext().getSessionId().toString());

                        disableLogBackupInput.setInstances(instancesInputInfo);
                        disableLogBackupInput.setJobInfo(jobInfo);

                        DisableLogBackupOutput logBackupOutput = logBackupHelper.disableLogBackup(appServer,
                            disableLogBackupInput, taskContext);
                        boolean isAllDBsDisabled = logBackupHelper.processDisableLogBackupResults(databaseInputInfos,
                            logBackupOutput, taskContext);
                        // Unmount the log volume only if all the DBs
                        // are disabled successfully.
                        if (isAllDBsDisabled) {
                            logBackupHelper.unmountLogVolume(taskContext, appServer, logBackupInfo, logBackupOutput);
                        } else {
                            // A partial failure marks the whole cleanup as failed and drops the
                            // job from the working set. The catalog is still updated below in both
                            // cases.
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

            // This runs only when the outer try completes. Every requested job is then recorded,
            // including jobs whose databases failed to disable, so a later call on this instance
            // does not retry them.
            disableLogBackupJobIds.addAll(originalJobIds);
        } catch (Exception e) {
            // If we catch any error, log the information and continue with
            // the
            // job success
            LogUtil.jobLog(logger, LogUtil.LogType.ERROR, null, LogMessages.FAILED_DISABLE_LOG_BACKUPS.toString(),
                new Object[] {});
            // Errors here are logged and not rethrown, so the job goes on. disableLogBackupJobIds
            // is left unchanged, so these jobs are still picked up by another call.
            logger.info("Exception stack trace", e);
        }
    }

	/**
	 * Groups the databases under instanceId. The id is fixed for each call, so the result has one
	 * key whose list holds every database in the input map. Each name is also added to dbNames,
	 * which the caller later checks. An empty input returns an empty map.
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
}
