package com.melrotra.dp.xsb.serviceprovider.protection.common;
import com.catalogic.ecx.serviceprovider.common.application.domain.ApplicationServer;
import com.catalogic.ecx.serviceprovider.common.application.domain.ApplicationServerRegistar;
import com.catalogic.ecx.serviceprovider.common.hypervisor.HypervisorResourceAssociationManager;
import com.catalogic.ecx.serviceprovider.common.hypervisor.catalog.HypervisorVirtualMachineDTO;
import com.catalogic.ecx.serviceprovider.common.storage.StorageServer;
import com.catalogic.ecx.serviceprovider.common.storage.catalog.StorageCatalogSnapshot;
import com.catalogic.ecx.serviceprovider.common.storage.catalog.StorageCatalogVolume;
import com.catalogic.ecx.serviceprovider.common.storage.exception.StorageConnectionException;
import com.catalogic.ecx.serviceprovider.common.storage.exception.StorageNotFoundException;
import com.fasterxml.jackson.databind.ObjectMapper;
import com.melrotra.dp.xsb.catalog.catalogmanager.FilterCriteria;
import com.melrotra.dp.xsb.commons.LogUtil;
import com.melrotra.dp.xsb.commons.SessionIdentifier;
import com.melrotra.dp.xsb.job.TaskContext;
import com.melrotra.dp.xsb.persistence.dto.ProtectionInfo;
import com.melrotra.dp.xsb.restclient.filter.FilterWithOp;
import com.melrotra.dp.xsb.restclient.util.HttpUtil;
import com.melrotra.dp.xsb.serviceprovider.commons.policy.AppCatalogProviderContext;
import com.melrotra.dp.xsb.serviceprovider.commons.policy.Policies;
import com.melrotra.dp.xsb.serviceprovider.commons.policy.ProtectionCatalogProviderContext;
import com.melrotra.dp.xsb.serviceprovider.commons.type.LogBackupInfo;
import com.melrotra.dp.xsb.serviceprovider.protection.common.messages.LogMessages;
import java.net.URI;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.stream.Collectors;
import org.apache.commons.lang.ArrayUtils;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.context.annotation.Scope;
import org.springframework.http.HttpEntity;
import org.springframework.http.HttpMethod;
import org.springframework.stereotype.Component;
import org.springframework.web.client.RestTemplate;

/**
 * Prototype scope gives each requester its own instance, so per-task state such as taskContext,
 * policy and jobIdsForCleanup is not shared between jobs. taskContext and policy are dereferenced
 * without null checks and must be set before use.
 */
@Component("protectionCleanupImpl")
@Scope("prototype")
public class ProtectionCleanupImpl implements ProtectionCleanup
{
    private static final Logger logger= LoggerFactory.getLogger(ProtectionCleanupImpl.class);
    private TaskContext taskContext;
    private Policies.Policy policy;
    private ProtectionCatalogProviderContext recoveryCatalogProviderContext;
    private AppCatalogProviderContext appCatalogProviderContext;
    private Set<String> jobIdsForCleanup;
    private ObjectMapper om;

    @Autowired
    private ApplicationServerRegistar applicationServerRegistar;
    @Autowired
    private JobSessionUtility jobSessionUtility;
    @Autowired
    private JobStorageServerLoader jobStorageServerLoader;
    @Autowired
    private HypervisorResourceAssociationManager hypervisorResourceAssociationManagerImpl;
    /**
     * The catalog query is filtered on jobId IN jobIds. A null result is turned into an empty list
     * so callers can iterate without a check.
     */
    private List<LogBackupInfo> getLogEnabledDatabasesByInstance(Set<String> jobIds)
    {
        String jsonFilterData=com.melrotra.dp.xsb.serviceprovider.commons.policy.ApiFilterUtils.getFilterString(com.melrotra.dp.xsb.serviceprovider.commons.policy.ApiFilterUtils.getFilterSpec("jobId", "IN", jobIds));
        List<LogBackupInfo> logBackupInfos=this.recoveryCatalogProviderContext.query(new LogBackupInfo(), jsonFilterData, null, 0, 1, FilterCriteria.CollectionCriteria.BASEONLY.toString());
        if (logBackupInfos == null)
        {
            logger.info("No previous log backup information found");
            return Collections.emptyList();
        }
        return logBackupInfos;
    }

    /**
     * When an app server appears under several instances, the instance iterated last wins.
     */
    private Map<String, String> getAppServerIdToInstanceMap(Collection<com.catalogic.ecx.serviceprovider.helper.application.type.InstanceInfo> instances)
    {
        Map<String, String> appServerIdToInstance=new HashMap();
        for (com.catalogic.ecx.serviceprovider.helper.application.type.InstanceInfo instance : instances)
        {
            String instanceId=instance.getPrimaryKey();
            List<com.catalogic.ecx.serviceprovider.helper.application.type.AppServerVmInfo> appServers=instance.getAppServerVmInfos();
            for (com.catalogic.ecx.serviceprovider.helper.application.type.AppServerVmInfo appServer : appServers)
            {
                String id=appServer.getAppServerId();
                appServerIdToInstance.put(id, instanceId);
            }
        }
        return appServerIdToInstance;
    }

    /**
     * An empty id set skips the registry call. On any exception the error is logged and the
     * entries already converted are still returned. Duplicate ids keep the last one read.
     */
    private Map<String, com.catalogic.ecx.serviceprovider.helper.application.type.AppServer> getAppServers(Set<String> appServerIds)
    {
        Map<String, com.catalogic.ecx.serviceprovider.helper.application.type.AppServer> appServersInstance=new HashMap();
        try
        {
            if (!appServerIds.isEmpty())
            {
                List<ApplicationServer> appServers=this.applicationServerRegistar.read(appServerIds, false);
                for (ApplicationServer appServerObj : appServers)
                {
                    com.catalogic.ecx.serviceprovider.helper.application.type.AppServer appServer=(com.catalogic.ecx.serviceprovider.helper.application.type.AppServer)this.om.convertValue(appServerObj, com.catalogic.ecx.serviceprovider.helper.application.type.AppServer.class);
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
     * Null or empty input returns an empty map without querying the catalog. A null query result
     * also yields an empty map.
     */
    private Map<String, com.catalogic.ecx.serviceprovider.helper.application.type.InstanceInfo> getInstanceToPkMap(Collection<String> instancePks)
    {
        Map<String, com.catalogic.ecx.serviceprovider.helper.application.type.InstanceInfo> instancePkMap=new HashMap();
        if ((instancePks == null) || (instancePks.isEmpty())) {
            return instancePkMap;
        }
        String jsonFilterData=com.melrotra.dp.xsb.serviceprovider.commons.policy.ApiFilterUtils.getFilterString(com.melrotra.dp.xsb.serviceprovider.commons.policy.ApiFilterUtils.getFilterSpec("pk", "IN", instancePks));
        List<com.catalogic.ecx.serviceprovider.helper.application.type.InstanceInfo> instances=this.appCatalogProviderContext.query(new com.catalogic.ecx.serviceprovider.helper.application.type.InstanceInfo(), jsonFilterData, null, 0, 1, FilterCriteria.CollectionCriteria.BASEONLY.toString());
        if (instances != null) {
            for (com.catalogic.ecx.serviceprovider.helper.application.type.InstanceInfo instance : instances)
            {
                instancePkMap.put(instance.getPrimaryKey(), instance);
            }
        }
        return instancePkMap;
    }

    public Long[] getAllNonCondensedFailedJobSessions(String jobId,String serviceId){
        RestTemplate restTemplate = new RestTemplate();

        SessionIdentifier userSessionId = (SessionIdentifier)this.taskContext.getJobsessionContext().getProperty("userSessionId");
        List<Map<String, Object>> sessions = null;
        List<Long> sessionIds = new ArrayList<>();
        try
        {
            // A missing userSessionId throws inside the try and ends as an empty result, like any
            // failed request.
            HttpEntity<Object> request = HttpUtil.getHttpRequestWithHeaders(userSessionId.getID());

            List<FilterWithOp> filter = new ArrayList<>();
            if (serviceId != null) {
                FilterWithOp jobFilter = new FilterWithOp("serviceId", "=", serviceId);
                filter.add(jobFilter);
            }
            // Only sessions whose expirationTime has already passed are returned.
            FilterWithOp jobFilter = new FilterWithOp("expirationTime", "<=", Long.toString(System.currentTimeMillis()));
            filter.add(jobFilter);

            FilterWithOp jobFilter1 = new FilterWithOp("jobId", "=", jobId);
            filter.add(jobFilter1);
            FilterWithOp jobFilter2 = new FilterWithOp("hasCondensed", "=", "false");
            filter.add(jobFilter2);

            // Both spellings of the cancelled state are listed so either one matches.
            // Arrays.toString gives "[ABORTED, FAILED, CANCELED, CANCELLED]" as the IN value.
            String failedStatus[]=new String[]{"ABORTED", "FAILED", "CANCELED", "CANCELLED"};

            jobFilter = new FilterWithOp("status", "IN", Arrays.toString(failedStatus));
            filter.add(jobFilter);


            String jobSessionsURL = "http://localhost:" + 8082 + "/api/endeavour/jobsession?filter=" + URLEncoder.encode(filter.toString(), "UTF-8");
            // Only the first page is read, starting at 0 with up to 2500 sessions. Any sessions
            // beyond that are not returned.
            String JobSessUrlMaxPage = jobSessionsURL + "&pageSize=" + 2500 + "&pageStartIndex=" + 0;
            logger.info("REST API CTALAOG MANAGER ,Get all Job session for job : "+JobSessUrlMaxPage);
            Map<String, Object> response = ((Map<String, Object>) restTemplate.exchange(new URI(JobSessUrlMaxPage), HttpMethod.GET, request, Map.class).getBody());
            sessions = (List<Map<String, Object>>)response.get("sessions");
        } catch (Exception e) {
            LogUtil.jobLog(logger, LogUtil.LogType.ERROR, null,
                    LogMessages.FAILED_GET_JOB_SESSIONS_POLICY.toString(), new Object[]{ serviceId });
        }
        // Null here means either the request failed or the response had no "sessions" entry.
        // Callers get an empty array in both cases.
        if (sessions == null) {
            return new Long[0];
        }

        for (Map<String, Object> session : sessions)
        {
            // The id goes through toString because JSON numbers may come back as Integer or Long.
            // A non-numeric id throws out of this method, since it is outside the try.
            Long sessionId = Long.parseLong(session.get("id").toString());
            Object status = session.get("status");
            Object jobName = session.get("jobName");
            sessionIds.add(sessionId);

        }

        if(sessionIds != null && sessionIds.size() > 0) {
            logger.info("All failed job Sessions for job "+jobId+"job Name"+policy.getName()+" are ::: " + Arrays.toString(sessionIds.toArray()));
            // Sorting is ascending. The log line above shows the ids in server order.
            Collections.sort(sessionIds);

        }

        return sessionIds.toArray(new Long[sessionIds.size()]);
    }
    /**
     * Only expired sessions are fetched, and FAILED is filtered here rather than on the server.
     * ABORTED and CANCELED sessions stay in the result. Sessions with no status are left out
     * entirely.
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



            String jobSessionsURL = "http://localhost:" + 8082 + "/api/endeavour/jobsession?filter=" + URLEncoder.encode(filter.toString(), "UTF-8");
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
     * No expiration or condensed filter is applied here, so unexpired sessions count too. Only the
     * status FAILED is kept, compared ignoring case. The serviceId filter is added even when
     * serviceId is null.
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


            String jobSessionsURL = "http://localhost:" + 8082 + "/api/endeavour/jobsession?filter=" + URLEncoder.encode(filter.toString(), "UTF-8");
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
     * The result depends only on the partner type being "cloud" or "archive", ignoring case. Both
     * branches apply the same test, and a null type gives false.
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
     * The order of precedence is: storageType if set, then the partner type when a partner id
     * exists, "cloud" when a partner id exists without a type, and "vsnap" when there is no
     * partner id.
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
     * This uses the same precedence as the volume version: storageType, partner type, "cloud",
     * then "vsnap".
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
     * Log backups are disabled either when the policy deletes logically or when every session of
     * these jobs has expired from the catalog. The || skips the catalog check for logical delete.
     */
    public void disableLogBackup(Set<String> jobIds)
    {
        if (policy.isLogicalDelete()|| this.jobSessionUtility.areAllSessionExpiredFromCatalog(jobIds)) {
            disableApplicationLogBackups(jobIds);
        }
    }

    /**
     * Each entry's key is used as the SLA id and its value as the SLA name. Entries with a null
     * key or value are skipped. The job ids come from jobIdsForCleanup, not from a parameter.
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

    public void compareAndDeleteVmFromStorageVolume(String slaId,String slaName,Set<String> jobIds,List<StorageServer>servers) {
        String hypervisorType = null;
        if((policy.getServiceId().equalsIgnoreCase("com.catalogic.ecx.serviceprovider.protection.hypervisor") || policy.getServiceId().equalsIgnoreCase("serviceprovider.protection.hypervisor"))) {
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
            // VMs are collected from every non-null job id and flattened. distinct() removes
            // repeats by DTO equality, so a VM seen in several jobs is checked once.
            vms = jobIds.stream().filter(jobId -> jobId != null).map(jobId -> getVmsForJobFromCatalog(jobId)).flatMap(x -> x.stream()).distinct().collect(Collectors.toList());

            // VMs that are no longer associated with this SLA, directly or through their host
            List<HypervisorVirtualMachineDTO> unselectedVms = vms.stream().filter(vm -> {
                Set<String> hostMetadatapaths = new HashSet<>();
                if (vm.getMetadataPathVmHost() != null) {
                    hostMetadatapaths.add(vm.getMetadataPathVmHost());
                }
                // slaId must be numeric, or the NumberFormatException aborts deletion for every VM
                // and volume. The host path is passed so that an SLA assigned to the host still
                // counts as selecting the VM.
                if (!hypervisorResourceAssociationManagerImpl.findAssociatedStorageProfilesOrStorageProfilesAssociatedWithChildren(vm.getMetadataPath(), hostMetadatapaths).contains(Long.parseLong(slaId)))
                {
                    return true;
                }
                return false;
            }).collect(Collectors.toList());
            // Maps each destination volume pk to the union of backup paths from all unselected
            // VMs. The HashSet drops paths that appear under more than one VM.
            Map<String, Set<String>> volToPaths = new HashMap<>();
            for (HypervisorVirtualMachineDTO vm : unselectedVms) {
                if (vm.getProtectionInfo() != null && vm.getProtectionInfo().getBackupPathsInfos() != null) {
                    for (ProtectionInfo.BackupPathsInfo pathInfo : vm.getProtectionInfo().getBackupPathsInfos()) {
                        String volKey = pathInfo.getDestStorageVolumePk();
                        Set<String> volPaths = null;
                        // Reusing the existing set merges paths when several VMs or path infos
                        // point at the same volume.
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
                        // This logs once per path info, even when that info has no paths.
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
                // The key is split on dots and its first part is the storage server id, so "7.42"
                // gives "7". A key of only dots splits to an empty array, and break then stops
                // every remaining volume, not just this one.
                String volKeyWords[] = volKey.split("\\.");
                if(volKeyWords.length == 0) {
                    break;
                }
                String storageId = volKeyWords[0];
                // The same id serves as both server id and storage id.
                StorageServer server =getStorageServer(servers, storageId, storageId);
                if (server == null) {
                    continue;
                }

                Set<String> paths = entry.getValue();
                if (paths == null || paths.isEmpty()) {
                    continue;
                }

                // Each delete has its own try, so one volume's failure is logged and the loop goes
                // on to the next volume.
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
     * This calls createRecoveryCatalogProvider before every query. It uses VERSIONONLY criteria,
     * where the other catalog queries use BASEONLY. A null result becomes an empty list.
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
     * A null server id returns null without any lookup. The given list is searched first, matching
     * ids ignoring case, and only then is the loader asked, which may throw the declared storage
     * exceptions.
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

}
