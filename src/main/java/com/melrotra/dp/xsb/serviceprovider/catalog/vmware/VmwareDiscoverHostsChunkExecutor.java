/*
 * Catalogs one vSphere node and then schedules one host-catalog task for each ESX host found on
 * it. beforeExecution must run first: it resolves the node over REST, opens a session, tags that
 * session with a catalog provider id and queues four catalogers, hosts first, then datacenters,
 * vApps and folders. next hands out the catalogers one at a time, and process runs each one,
 * collects its statistics and advances the progress percentage. After the last cataloger, consume
 * builds the follow-up tasks from the hosts kept by the host cataloger, and afterExecution closes
 * the session.
 */
package com.melrotra.dp.xsb.serviceprovider.catalog.vmware;

import com.melrotra.dp.xsb.association.Association;
import com.melrotra.dp.xsb.commons.LogUtil;
import com.melrotra.dp.xsb.commons.SessionIdentifier;
import com.melrotra.dp.xsb.commons.UserContext;
import com.melrotra.dp.xsb.commons.XSBException;
import com.melrotra.dp.xsb.commons.context.EnumMessageSource;
import com.melrotra.dp.xsb.commons.env.XSBEnv;
import com.melrotra.dp.xsb.commons.policy.XSBStatus;
import com.melrotra.dp.xsb.job.JobTaskParameters;
import com.melrotra.dp.xsb.job.TaskContext;
import com.melrotra.dp.xsb.job.executor.ChunkExecutor;
import com.melrotra.dp.xsb.resourceprovider.misc.Credential;
import com.melrotra.dp.xsb.resourceprovider.misc.VsphereMisc;
import com.melrotra.dp.xsb.restclient.CustomRestTemplate;
import com.melrotra.dp.xsb.restclient.util.HttpUtil;
import com.melrotra.dp.xsb.service.authentication.AuthService;
import com.melrotra.dp.xsb.serviceprovider.catalog.vmware.messages.LogMessages;
import com.melrotra.dp.xsb.serviceprovider.commons.CatalogProviderId;
import com.melrotra.dp.xsb.serviceprovider.commons.JobCatalogStats;
import com.melrotra.dp.xsb.serviceprovider.commons.policy.JobAndTaskContextUtils;
import com.melrotra.dp.xsb.serviceprovider.helper.vmware.VsphereClient;
import com.melrotra.dp.xsb.serviceprovider.helper.vmware.VsphereSession;
import com.melrotra.dp.xsb.serviceprovider.helper.vmware.type.VsphereHost;
import com.melrotra.dp.xsb.serviceprovider.helper.vmware.type.VsphereSessionReq;
import com.melrotra.dp.xsb.serviceprovider.helper.vmware.vijava.VsphereSessionImpl;
import com.vmware.vim25.mo.HostSystem;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;
import java.util.Queue;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.context.annotation.Scope;
import org.springframework.http.HttpEntity;
import org.springframework.http.HttpMethod;
import org.springframework.http.ResponseEntity;
import org.springframework.stereotype.Component;

/**
 * Discovers the ESX hosts of a vSphere node and creates a catalog task for each of them
 */

@Component("spVmwareDiscoverHostsChunk")
@Scope("prototype")
public class VmwareDiscoverHostsChunkExecutor implements ChunkExecutor {
    private static final Logger logger = LoggerFactory.getLogger(VmwareDiscoverHostsChunkExecutor.class);

    /**
     * Labels for the summed statistics entry and for the status field that carries the total
     * object count.
     */
    private static final String STATS_ALL_OBJECTS = "All objects";
    private static final String STATUS_TOTAL_OBJECTS = "Total objects";

    /**
     * When this equals "host" (case ignored), the spec URI names an ESX host; getVsphereNode then
     * follows it to its owning vSphere node, and the host cataloger gets a true flag.
     */
    private String resourceType; // as opposed to source_type

    @Autowired
    private EnumMessageSource messageSource;

    @Autowired
    private AuthService authService;

    @Autowired
    private VsphereMisc vsphereMisc;

    @Autowired
    private VsphereClient vClient;

    @Autowired
    private Association association; 

    private VmwareCatalogProviderContext vCatProvider;
    private VsphereNode vSphereNode;
    private VsphereSession session;
    
    /**
     * FIFO queue filled once in beforeExecution and drained by next, so the hosts cataloger always
     * runs before the others.
     */
    private Queue<VmwareObjects> commandExecutors = new LinkedList<>();
    private HostSystem host;
    private CatalogStatusUpdater statusUpdater;
    private List<CatalogingStats> indexingStatistics = new ArrayList<>();
    /**
     * Percentage added per finished cataloger; with four queued catalogers it is 100 / 4 = 25.0.
     */
    private double progressRate = 0.0;
    private double cumulativeProgress = 0.0;
    /**
     * Default used when the task info carries no timeout; it is passed to the session in seconds.
     */
    private int connTimeout = 300; // seconds
    private TaskContext taskContext;
    private List<PolicySpec.HostSpec> hostSpecs; // could be vcenter or esx host spec
    private String nodeURI;  // could be vcenter or esx host node
    /**
     * Starts empty, so consume returns an empty list if the hosts cataloger never ran, for example
     * after a cancel.
     */
    private VsphereHost[] esxHosts = new VsphereHost[0];

    /**
     * Needs the task property VMWARE_TASK_INFO and the job-session property catalogProvider. The
     * steps must stay in this order: the node must be resolved before connecting, the session must
     * exist before its provider id is set, and vCatProvider must be read before
     * addCommandExecutors, because each cataloger captures these at construction.
     */
    @Override
    public void beforeExecution(TaskContext taskContext) {
        this.taskContext = taskContext;
        VmwareTaskInfo vmwareTaskInfo = (VmwareTaskInfo)taskContext.getProperty("VMWARE_TASK_INFO");
        // A null timeout keeps the current value of 300 seconds.
        connTimeout = vmwareTaskInfo.getConnectionTimeout() != null ? vmwareTaskInfo.getConnectionTimeout().intValue() : connTimeout;
        UserContext userId = taskContext.getJobsessionContext().getRunAsUserContext();
        try {
            hostSpecs = vmwareTaskInfo.getSourceSpec().get(vmwareTaskInfo.getVsphereId()).getHostSpecs(); // hostSpecs may have one server spec
            // Only the first host spec is used, even when the list holds more than one.
            nodeURI = hostSpecs.get(0).getEsxURI();	    	
            resourceType = vmwareTaskInfo.getSourceSpec().get(vmwareTaskInfo.getVsphereId()).getResourceType();
            vSphereNode = getVsphereNode(userId);
        } catch (Exception e) {
        	// TODO: need better way to reference the nodes for the messages
            String errorMessage = messageSource.getMessage(XSBEnv.getLogLocale(), LogMessages.FAILED_TO_GET_NODEINFO, new Object[] {nodeURI});
            // Any failure while reading the spec or resolving the node is wrapped in one
            // XSBException; nodeURI is still null in the message if the failure came before it was
            // assigned.
            throw new XSBException(errorMessage, e);
        }
        statusUpdater = new CatalogStatusUpdater(taskContext); 
        
        statusUpdater.setStatus("server", vSphereNode.getName());
        statusUpdater.sendStatusUpdate();
        
        session = connectVcenter();
        VsphereSessionImpl vsphereSessionImpl = (VsphereSessionImpl) session; 
        // A missing host id only logs a warning; cataloging goes on.
        if (vsphereSessionImpl.getHostId() == null) {
            logger.warn(messageSource.getMessage(XSBEnv.getLogLocale(), LogMessages.HOST_ID_UNDEFINED, new Object[] {vsphereSessionImpl.getHostName()}));
        }
        // Catalogers read this id from the session when they persist objects, so records are keyed
        // by session host name, site, node and unique id.
        vsphereSessionImpl.setCatProvId(new CatalogProviderId.Builder(vsphereSessionImpl.getHostName())
                .siteId(vSphereNode.getSiteId())
                .nodeId(vSphereNode.getId())
                .uniqueId(vSphereNode.getUniqueId())
                .build());
        vsphereSessionImpl.setRbacProcObj(association);
        
        vCatProvider = (VmwareCatalogProviderContext)taskContext.getJobsessionContext().getProperty("catalogProvider");	
        // Records stored earlier for this host name are removed before the new catalog pass writes
        // its own.
        vCatProvider.deletePreviousHostInfo(vsphereSessionImpl.getHostName());
        addCommandExecutors(taskContext.getSessionId()); // Contains catalog hosts
        // Must run after the queue is filled, because the rate divides 100 by the queue size.
        calculateProgressRate();
    }
    
    @Override
    public Object next() {
        // On cancel, next returns null without polling, so the queued catalogers are skipped and
        // provideStatistics is not called.
        if (JobAndTaskContextUtils.isJobCancelRequested(taskContext)) {
            String message = messageSource.getMessage(XSBEnv.getLogLocale(), LogMessages.TASK_STOPPING, 
                    new Object[]{vSphereNode.getName()});
            logger.info(message);
            return null;
        }
        
        VmwareObjects commandExec = commandExecutors.poll();
        
        // The queue is empty, so the totals are published before null is returned.
        if (commandExec == null) {
            provideStatistics();
        }        
        
        return commandExec;
    }

    @Override
    public Object process(Object item) {
        // item is a cataloger handed out by next; catalogProviderObject does the fetch and persist
        // work and returns per-object statistics.
        VmwareObjects commandExec = (VmwareObjects) item;

        List<CatalogingStats> objStats = commandExec.catalogProviderObject();
        
        // Keep the discovered hosts for consume()
        
        if (item instanceof VmwareVsphereHostsCatalog) {
        	// Only the hosts cataloger's result is kept, for consume to turn into tasks.
        	esxHosts = ((VmwareVsphereHostsCatalog)item).getvHosts();
        }
        
        indexingStatistics.addAll(objStats);
        
        updateProgress();
        
        // next polls before process runs, so an empty queue here means this was the last
        // cataloger; returning the item is the only non-null result.
        if (commandExecutors.isEmpty()) {
            return item; // hack to trigger consume
        }

        return null;
    }

    /**
     * Create one host catalog task for each discovered ESX host
     */
	@Override
	public List<JobTaskParameters> consume(Object item) {
		// One parameter set is built per discovered host, and each set has weight 1. The resource
		// id is derived from the session id and the host primary key.
		List<JobTaskParameters> params = new ArrayList<JobTaskParameters>();
		
		for (VsphereHost host : esxHosts) {
		    JobTaskParameters jp = new JobTaskParameters();
		
		    jp.setJobsessionId(taskContext.getSessionId());
		    jp.setTaskType("Catalog (VM Host)");
		    jp.setTaskName("basicOneStepJob");
		    jp.setResourceId(taskContext.getSessionId() + host.getPrimaryKey());

		    jp.setParameter("Node", host.getPrimaryKey());
		    jp.setParameter("NodeName", host.getName());
		    // When the resource type is host, getVsphereNode has already replaced nodeURI with the
		    // vSphere node URI, so the child tasks authenticate against that node.
		    jp.setParameter("AuthURI", nodeURI);
		    jp.setWeight(1);

		    jp.setTaskExecutorType("VMWARE_VMHOST_CATALOG");
		    
		    params.add(jp);
		}
		
		return params;
	}

    @Override
    public void afterExecution(XSBStatus status) {
        // Requires beforeExecution to have reached connectVcenter, which assigns session.
        session.DestroySession();
    }

    private void addCommandExecutors(Long taskSessionId) {
        // The trailing boolean tells the hosts cataloger whether the spec pointed at a single ESX
        // host rather than a vSphere node.
        commandExecutors.offer(new VmwareVsphereHostsCatalog(vClient, session, vCatProvider, messageSource, statusUpdater, hostSpecs, resourceType.equalsIgnoreCase("host")));

        commandExecutors.offer(new VmwareDataCentersCatalog(vClient, session, vCatProvider, messageSource, statusUpdater));
        commandExecutors.offer(new VmwareVappsCatalog(vClient, session, vCatProvider, messageSource, statusUpdater));
        commandExecutors.offer(new VmwareFoldersCatalog(vClient, session, vCatProvider, messageSource, statusUpdater));
    }

    /**
     * Builds the session request from the resolved node: address, credentials, port as a string,
     * node name as the logical host, SSL flag and catalog id. connTimeout is passed as a string
     * option.
     */
    private VsphereSession connectVcenter() {
        VsphereSessionReq sessionReq = new VsphereSessionReq();
        sessionReq.setHost(vSphereNode.getHostAddress());
        sessionReq.setUser(vSphereNode.getUsername());
        sessionReq.setPassword(vSphereNode.getPassword());
        sessionReq.setPort(Integer.toString(vSphereNode.getPortNumber()));
        sessionReq.setLogicalHost(vSphereNode.getName());
        sessionReq.setSSL(vSphereNode.getSslConnection());
        sessionReq.setHostIdInCatalog(vSphereNode.getId());
        Map<String, String> options = new HashMap<>();
        options.put(VsphereSession.Options.COMMUNICATION_TIMEOUT.name(), String.valueOf(connTimeout));
        sessionReq.setOptions(options);
        return vClient.CreateSession(sessionReq);
    }

    /**
     * Logs in as the task's run-as user and GETs the node from nodeURI after
     * HttpUtil.replaceHttpsWithHttp. For resource type host, it makes a second GET on that node's
     * vSphere URI and records that URI in nodeURI. Credentials are then looked up by node id. The
     * login session is deleted in finally, including when a call throws.
     */
    private VsphereNode getVsphereNode(UserContext userId) {
        SessionIdentifier sessionId = authService.loginAsUser(userId);
        try {
            HttpEntity<Object> request = HttpUtil.getHttpRequestWithHeaders(sessionId.getID());
            String url = HttpUtil.replaceHttpsWithHttp(nodeURI);
            ResponseEntity<VsphereNode> response = new CustomRestTemplate().exchange(url, HttpMethod.GET, request, VsphereNode.class);
            if (resourceType.equalsIgnoreCase("host")) {
            	VsphereNode hostNode = response.getBody();
                url = HttpUtil.replaceHttpsWithHttp(hostNode.getVsphereURI());
                response = new CustomRestTemplate().exchange(url, HttpMethod.GET, request, VsphereNode.class);
            	nodeURI = hostNode.getVsphereURI();
            }
            VsphereNode vsphereNode = response.getBody();
            Credential cred = vsphereMisc.getCredential(vsphereNode.getId());
            vsphereNode.setUsername(cred.getUsername());
            vsphereNode.setPassword(cred.getPassword());
            return vsphereNode;
        } finally {
            authService.deleteSession(sessionId);
        }
    }

    private void calculateProgressRate() {
        // An empty queue gives a rate of 0 rather than a division by zero.
        progressRate = (commandExecutors.size() > 0) ? (100.0 / commandExecutors.size()) : 0.0;
    }

    private void updateProgress() {
        cumulativeProgress += progressRate;
        // The cast truncates the fraction. With four catalogers the steps are 25, 50, 75 and 100;
        // with three they would be 33, 66 and then 99, because 99.99 truncates to 99.
        statusUpdater.setPercentDone((int)cumulativeProgress);
        statusUpdater.sendStatusUpdate();
        
    }

    /**
     * Sums the API time, persist time and object count of every collected statistic into one "All
     * objects" entry. It logs each statistic at debug level and the totals to the job log, adds
     * the totals to the job-wide JOB_CATALOG_STATS, and publishes the total count as a status.
     */
    private void provideStatistics() {
        CatalogingStats totalStats = new CatalogingStats(VmwareDiscoverHostsChunkExecutor.STATS_ALL_OBJECTS);
        
        StringBuilder totalObjStat = new StringBuilder();

        for (CatalogingStats objStat : indexingStatistics) {
            logger.debug(messageSource.getMessage(XSBEnv.getLogLocale(), LogMessages.CATALOG_TOTAL_STATS, new Object[]{
                    vSphereNode.getName(), objStat.getObjectName(), objStat.getObjectCount(), objStat.getApiTime(), objStat.getPersistTime()}));
        		totalStats.addApiTime(objStat.getApiTime());
        		totalStats.addPersistTime(objStat.getPersistTime());
        		totalStats.addObjectCount(objStat.getObjectCount());
            
            totalObjStat.append(messageSource.getMessage(XSBEnv.getLogLocale(), LogMessages.CATALOG_TOTAL_OBJECT_STATS_FORMAT,
                    new Object[]{objStat.getObjectName(), objStat.getObjectCount()}));
        }
        LogUtil.jobLog(logger, messageSource.getMessage(XSBEnv.getLogLocale(), LogMessages.CATALOG_TOTAL_OBJECT_STATS, new Object[]{
        		taskContext.getTaskId(), totalObjStat}));
        LogUtil.jobLog(logger, messageSource.getMessage(XSBEnv.getLogLocale(), LogMessages.CATALOG_TOTAL_STATS,
                new Object[] { (host == null) ? "" : host.getName(), totalStats.getObjectName(), totalStats.getObjectCount(),
                        totalStats.getApiTime(), totalStats.getPersistTime(), taskContext.getTaskId() }));
	
        // A missing or failing job statistics object only logs a warning, so publishing the totals
        // never fails the task.
        try {
				JobCatalogStats jcs = (JobCatalogStats)taskContext.getJobsessionContext().getProperty("JOB_CATALOG_STATS");
				jcs.addObjectTotalCount(totalStats.getObjectCount());
				jcs.addApiTotalTime(totalStats.getApiTime());	   
				jcs.addPersistTotalTime(totalStats.getPersistTime());	   
				taskContext.getJobsessionContext().setProperty("JOB_CATALOG_STATS", jcs);		
			} 
        catch (Exception e) {
        	 logger.warn(VmwareDiscoverHostsChunkExecutor.class.getSimpleName() + " JobCatalogStats update failed: " + e.getLocalizedMessage());
        }
        
        statusUpdater.setStatus(VmwareDiscoverHostsChunkExecutor.STATUS_TOTAL_OBJECTS, ""+totalStats.getObjectCount());
        statusUpdater.sendStatusUpdate();
    }

}
