/*
 * Catalogs one ESX host's LUNs, datastores and virtual machines as a chunked job task.
 * beforeExecution fetches the node record over REST and fills in its credential. It then opens a
 * vSphere session tagged with a catalog provider id, resolves the host, and queues three catalog
 * objects that share the session, host and status updater. next hands out the queued catalogs in
 * insertion order, and process runs one and adds an equal share to the reported percentage. When
 * next finds the queue empty it logs the summed statistics, merges them into the job-level stats
 * and returns null, and afterExecution destroys the session.
 */
package com.melrotra.dp.xsb.serviceprovider.catalog.vmware;

import com.melrotra.dp.xsb.association.Association;
import com.melrotra.dp.xsb.catalog.catalogprovider.CatalogFactory;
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
import com.melrotra.dp.xsb.serviceprovider.helper.vmware.type.VsphereProvCtx;
import com.melrotra.dp.xsb.serviceprovider.helper.vmware.type.VsphereSessionReq;
import com.melrotra.dp.xsb.serviceprovider.helper.vmware.vijava.VsphereSessionImpl;
import com.vmware.vim25.mo.HostSystem;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Collections;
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

@Component("spVmwareObjectsDiscoverChunk")
@Scope(value = "prototype")
public class VmwareObjectsDiscoverChunkExecutor implements ChunkExecutor {
	private static final Logger logger = LoggerFactory.getLogger(VmwareObjectsDiscoverChunkExecutor.class);
	/**
	 * Label of the aggregate CatalogingStats built by provideStatistics.
	 */
	private static final String STATS_ALL_OBJECTS = "All objects";
	/**
	 * Status key under which the final summed object count is published.
	 */
	private static final String STATUS_TOTAL_OBJECTS = "Total objects";

    @Autowired
    private EnumMessageSource messageSource;
    @Autowired
    private CatalogFactory catalogFactory;
    @Autowired
    private AuthService authService;
    @Autowired
    private VsphereMisc vsphereMisc;

    private VmwareCatalogProviderContext vCatProvider;
    private VsphereNode vSphereNode;
    private VsphereSession session;
    @Autowired
    private VsphereClient vClient;
    /**
     * Filled once in beforeExecution and drained by next, so each catalog is handed out at most
     * once per instance.
     */
    private Queue<VmwareObjects> commandExecutors = new LinkedList<>();
    private HostSystem host;
    private CatalogStatusUpdater statusUpdater;
    /**
     * Every CatalogingStats list returned by process is appended here and summed later by
     * provideStatistics.
     */
    private List<CatalogingStats> indexingStatistics = new ArrayList<>();
    /**
     * Percentage each catalog contributes, set after the queue is filled.
     */
    private double progressRate = 0.0;
    private double cumulativeProgress = 0.0;
    /**
     * Default communication timeout, replaced by the task info value when one is present and sent
     * as a string option in connectVcenter.
     */
    private int connTimeout = 300;
    private TaskContext taskContext;
    
    @Autowired 
    private Association association;

	@Override
	public void beforeExecution(TaskContext taskContext) {
		this.taskContext = taskContext;
		// VMWARE_TASK_INFO must be present; it is dereferenced on the next line without a null
		// check.
		VmwareTaskInfo vmwareTaskInfo = (VmwareTaskInfo) taskContext.getProperty ("VMWARE_TASK_INFO");
		connTimeout = (vmwareTaskInfo.getConnectionTimeout() != null) ? vmwareTaskInfo.getConnectionTimeout() : connTimeout;

		UserContext userId = taskContext.getJobsessionContext().getRunAsUserContext();
		try {
			// connectVcenter reads this field rather than its parameter, so the assignment must
			// happen before the session is created.
			vSphereNode = getVsphereNode(vmwareTaskInfo.getAuthURL(), userId);
		} catch(IOException ioe) {
			String errorMessage = messageSource.getMessage(XSBEnv.getLogLocale(), LogMessages.FAILED_TO_GET_NODEINFO,
					new Object[]{vmwareTaskInfo.getAuthURL()});
			throw new XSBException(errorMessage, ioe);
		}
		
		session = connectVcenter(vSphereNode);
	    ((VsphereSessionImpl)session).setCatProvId(new CatalogProviderId.Builder(((VsphereSessionImpl)session).getHostName())
	            .siteId(vSphereNode.getSiteId()).nodeId(vSphereNode.getId()).uniqueId(vSphereNode.getUniqueId()).build());
	      ((VsphereSessionImpl)session).setRbacProcObj(association);
	    
	    // The same catalog provider context is given to every queued catalog.
	    vCatProvider = (VmwareCatalogProviderContext) taskContext.getJobsessionContext().getProperty("catalogProvider");
		
		VsphereProvCtx ctx = new VsphereProvCtx(session);
		ctx.setSession(this.session);
		ctx.setExtendedInfo(true);
		ctx.setCount(-1);
		
		// The host must be resolved before addCommandExecutors, because each catalog captures it
		// in its constructor.
		host = vClient.getHostSystem(ctx, vmwareTaskInfo.getNodeName());
		
		statusUpdater = new CatalogStatusUpdater(taskContext);
		statusUpdater.setStatus("server", vmwareTaskInfo.getNodeName());
		
		addCommandExecutors (taskContext.getSessionId());

		// Must follow addCommandExecutors, since the rate divides by the queue size.
		calculateProgressRate();
	}

	@Override
	public Object next() {
		// On cancellation null is returned without calling provideStatistics, so no totals are
		// logged or merged.
		if (JobAndTaskContextUtils.isJobCancelRequested(taskContext)) {
			String message = messageSource.getMessage(XSBEnv.getLogLocale(), LogMessages.TASK_STOPPING,
					new Object[]{vSphereNode.getName()});
			logger.info(message);
			return null;
		}
		VmwareObjects commandExec = commandExecutors.poll();
		// Every call that finds the queue empty runs provideStatistics.
		if (commandExec==null) {
			provideStatistics();
		}
		return commandExec;
	}

	/**
	 * @see com.melrotra.dp.xsb.job.executor.ChunkExecutor#process(java.lang.Object)
	 */
	@Override
	public Object process(Object item) {
		VmwareObjects commandExec = (VmwareObjects) item;
		// Runs the catalog synchronously; its statistics are kept for the final summary before
		// progress is advanced.
		List<CatalogingStats> objStats = commandExec.catalogProviderObject();
		indexingStatistics.addAll(objStats);
		updateProgress();
		return null;
	}

	@Override
	public List<JobTaskParameters> consume(Object item) {
		// Produces no follow-up task parameters.
		return Collections.emptyList();
	}

	@Override
	public void afterExecution(XSBStatus status) {
		// Destroys the session whatever the final status is.
		session.DestroySession();
	}

	/**
	 * Offer order fixes the run order: LUNs, then datastores, then VMs.
	 */
	private void addCommandExecutors(Long taskSessionId) {
		commandExecutors.offer (new VmwareLUNsCatalog(vClient, session, vCatProvider, messageSource, host, statusUpdater));
		commandExecutors.offer (new VmwareDatastoresCatalog(vClient, session, vCatProvider, messageSource, host, statusUpdater));
		commandExecutors.offer (new VmwareVMsCatalog(vClient, session, vCatProvider, messageSource, host, statusUpdater));
	}

	private VsphereSession connectVcenter(VsphereNode vc) {
		VsphereSessionReq sessionReq = new VsphereSessionReq();
		sessionReq.setHost(vSphereNode.getHostAddress());
		sessionReq.setUser(vSphereNode.getUsername());
		sessionReq.setPassword(vSphereNode.getPassword());
		sessionReq.setPort(Integer.toString(vSphereNode.getPortNumber()));
		sessionReq.setLogicalHost(vSphereNode.getName());
		sessionReq.setSSL(vSphereNode.getSslConnection());
		sessionReq.setHostIdInCatalog(vSphereNode.getId());
		Map<String, String> options = new HashMap<String, String>();
		options.put(VsphereSession.Options.COMMUNICATION_TIMEOUT.name(), String.valueOf(connTimeout));
		sessionReq.setOptions(options);
		return vClient.CreateSession(sessionReq);
	}

    /**
     * Logs in as the run-as user only to fetch the node. The finally block deletes that auth
     * session even when the request or the credential lookup fails.
     */
    private VsphereNode getVsphereNode(String uri, UserContext userId) throws IOException {
		SessionIdentifier sessionId = authService.loginAsUser(userId);
		try {
			HttpEntity<Object> request = HttpUtil.getHttpRequestWithHeaders(sessionId.getID());
			// The request is sent over http, with https rewritten by HttpUtil.
			uri = HttpUtil.replaceHttpsWithHttp(uri);
			ResponseEntity<VsphereNode> response = new CustomRestTemplate().exchange(uri, HttpMethod.GET, request, VsphereNode.class);
			VsphereNode vsphereNode = response.getBody();
			
			// Get credential from provider
			Credential cred = vsphereMisc.getCredential(vsphereNode.getId());
			vsphereNode.setUsername(cred.getUsername());
			vsphereNode.setPassword(cred.getPassword());
			return vsphereNode;
		} finally {
			authService.deleteSession(sessionId);
		}
	}

	/**
	 * Share of the total progress contributed by each catalog executor.
	 */
	private void calculateProgressRate() {
		// Three catalogs give 100.0/3, about 33.33 each; an empty queue gives 0 so no division by
		// zero happens.
		progressRate = (commandExecutors.size()>0) ? 100.0/commandExecutors.size() : 0.0;
	}

	/**
	 * Report cumulative progress to the status updater.
	 */
	private void updateProgress() {
		// The int cast truncates, so two catalogs report 66 rather than 66.67.
		cumulativeProgress = cumulativeProgress + progressRate;
		statusUpdater.setPercentDone (((int)cumulativeProgress));
		statusUpdater.sendStatusUpdate();
	}

	/**
	 * Sums API time, persist time and object count over every collected entry, logging each at
	 * debug level and building one combined per-object string.
	 */
	private void provideStatistics () {
		CatalogingStats totalStats = new CatalogingStats(STATS_ALL_OBJECTS);
		StringBuilder totalObjStat = new StringBuilder();
		
		///// Per-object statistics
		for (CatalogingStats objStat : indexingStatistics) {
				logger.debug (messageSource.getMessage(XSBEnv.getLogLocale(), LogMessages.CATALOG_TOTAL_STATS,
						new Object[]{vSphereNode.getName(), objStat.getObjectName(),  objStat.getObjectCount(), objStat.getApiTime(), objStat.getPersistTime()}));
				totalStats.addApiTime(objStat.getApiTime());
				totalStats.addPersistTime(objStat.getPersistTime());
				totalStats.addObjectCount(objStat.getObjectCount());
				totalObjStat.append (messageSource.getMessage(XSBEnv.getLogLocale(), LogMessages.CATALOG_TOTAL_OBJECT_STATS_FORMAT,
						new Object[]{objStat.getObjectName(),  objStat.getObjectCount()}));
		}
		
		LogUtil.jobLog (logger, messageSource.getMessage(XSBEnv.getLogLocale(), LogMessages.CATALOG_TOTAL_OBJECT_STATS,
				new Object[]{taskContext.getTaskId(), totalObjStat}));

		///// Total statistics
		LogUtil.jobLog (logger, messageSource.getMessage(XSBEnv.getLogLocale(), LogMessages.CATALOG_TOTAL_STATS,
				new Object[]{host.getName(), 
							 totalStats.getObjectName(),  
							 totalStats.getObjectCount(), 
							 totalStats.getApiTime(), 
							 totalStats.getPersistTime(),
							 taskContext.getTaskId()}));
		
		try {
			// A missing JOB_CATALOG_STATS property makes jcs null; the resulting exception is
			// caught below.
			JobCatalogStats jcs = (JobCatalogStats) taskContext.getJobsessionContext().getProperty("JOB_CATALOG_STATS");
			jcs.addObjectTotalCount(totalStats.getObjectCount());
			jcs.addApiTotalTime(totalStats.getApiTime());
			jcs.addPersistTotalTime(totalStats.getPersistTime());
			taskContext.getJobsessionContext().setProperty("JOB_CATALOG_STATS", jcs);
		} catch (Exception e) {
			logger.warn("VmwareObjectsDiscover JobCatalogStats update failed: " + e.getLocalizedMessage());
		}
		
		statusUpdater.setStatus (STATUS_TOTAL_OBJECTS, "" + totalStats.getObjectCount());
		statusUpdater.sendStatusUpdate();
	}
}
