/*
 * Catalogs one NetApp storage node as a chunk task. beforeExecution fetches the node description
 * over REST with a temporary login, adds stored credentials, opens a provider session, clears
 * earlier data for that host from both catalog contexts and queues fourteen object collectors. The
 * framework then alternates next and process: each process call runs one collector, keeps its
 * statistics and advances progress by an equal share. When the queue is empty, next logs the
 * summed statistics, adds them to the job-wide stats and sends a final status before returning
 * null. afterExecution destroys the session opened in beforeExecution.
 */
package com.melrotra.dp.xsb.serviceprovider.catalog.netapp;

import com.melrotra.dp.xsb.catalog.catalogprovider.CatalogFactory;
import com.melrotra.dp.xsb.commons.LogUtil;
import com.melrotra.dp.xsb.commons.SessionIdentifier;
import com.melrotra.dp.xsb.commons.UserContext;
import com.melrotra.dp.xsb.commons.context.EnumMessageSource;
import com.melrotra.dp.xsb.commons.env.XSBEnv;
import com.melrotra.dp.xsb.commons.policy.XSBStatus;
import com.melrotra.dp.xsb.job.JobTaskParameters;
import com.melrotra.dp.xsb.job.TaskContext;
import com.melrotra.dp.xsb.job.executor.ChunkExecutor;
import com.melrotra.dp.xsb.netappprovider.NetappProvider;
import com.melrotra.dp.xsb.netappprovider.NetappSession;
import com.melrotra.dp.xsb.netappprovider.ontap.impl.NetappSessionImpl;
import com.melrotra.dp.xsb.netappprovider.type.NetappSessionReq;
import com.melrotra.dp.xsb.resourceprovider.misc.Credential;
import com.melrotra.dp.xsb.resourceprovider.misc.NetappMisc;
import com.melrotra.dp.xsb.restclient.CustomRestTemplate;
import com.melrotra.dp.xsb.restclient.util.HttpUtil;
import com.melrotra.dp.xsb.service.authentication.AuthService;
import com.melrotra.dp.xsb.serviceprovider.catalog.netapp.messages.LogMessages;
import com.melrotra.dp.xsb.serviceprovider.commons.CatalogProviderId;
import com.melrotra.dp.xsb.serviceprovider.commons.JobCatalogStats;
import com.melrotra.dp.xsb.serviceprovider.commons.NetAppProviderNode;
import com.melrotra.dp.xsb.serviceprovider.commons.policy.AppCatalogProviderContext;
import com.melrotra.dp.xsb.serviceprovider.commons.policy.JobAndTaskContextUtils;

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

/**
 * Prototype scope gives each bean lookup a fresh instance, so the queue, statistics and progress
 * fields are not shared between lookups.
 */
@Component("spNetappCatalogChunk")
@Scope("prototype")
public class NetappIndexChunkExecutor implements ChunkExecutor {
	private static final String STATS_ALL_OBJECTS = "All objects";
	private static final String STATUS_TOTAL_OBJECTS = "Total objects";
	private static final Logger logger = LoggerFactory.getLogger(NetappIndexChunkExecutor.class);
	/**
	 * Used as the session communication timeout whenever the task info supplies none.
	 */
	private static final int STORAGE_PROVIDER_DEFAULT_COMMN_TIMEOUT = 300;
	private String nodeURI;
	private int connTimeout = STORAGE_PROVIDER_DEFAULT_COMMN_TIMEOUT;
	private TaskContext taskContext;
	/**
	 * Percentage added for each processed collector, set once by calculateProgressRate after the
	 * queue is filled.
	 */
	private double progressRate = 0.0;
	/**
	 * Running sum that is truncated to an int when reported, e.g. 21.43 after three steps of 7.14
	 * reports 21.
	 */
	private double cumulativeProgress = 0.0;
	private CatalogStatusUpdater statusUpdater;
	private NetAppProviderNode node;
	private NetappSession session;
	private NetappCatalogProviderContext catCtx;
	private AppCatalogProviderContext appCatCtx;
	/**
	 * FIFO queue, so collectors run in the order addCommandExecutors offers them.
	 */
	private final Queue<GetProviderObjects> commandExecutors = new LinkedList<GetProviderObjects>();
	/**
	 * Collects the statistics of every processed collector until provideStatistics sums them.
	 */
	private final List<CatalogingStats> indexingStatistics = new ArrayList<CatalogingStats>();

	@Autowired
	private NetappProvider netappProvider;
	@Autowired
	private CatalogFactory catalogFactory;
	@Autowired
	private EnumMessageSource messageSource;
	@Autowired
	private AuthService authService;
	@Autowired
	private NetappMisc netappMisc;

	/**
	 * The node is fetched first because the host, credentials, port, SSL flag and ids all come
	 * from it; NO_SSL is the inverse of the SSL flag, e.g. SSL true gives "false". The cast
	 * assumes the provider returns a NetappSessionImpl, on which the catalog provider id built
	 * from the host name and node ids is set.
	 */
	private void createNetappSession(UserContext user) {
		node = getNetappNode(nodeURI, user);
		NetappSessionReq sessionReq =  new NetappSessionReq();
		sessionReq.setHost(node.getHostAddress());
		sessionReq.setUser(node.getUsername());
		sessionReq.setPassword(node.getPassword());
		sessionReq.setLogicalHost(node.getName());
		Map<String,String> opts=new HashMap<String, String>();
		opts.put("NO_SSL",String.valueOf(!node.getSslConnection()));
		opts.put("PORT_NUMBER", String.valueOf(node.getPortNumber()));
		opts.put(NetappSession.Options.COMMUNICATION_TIMEOUT.name(), String.valueOf(connTimeout));
		sessionReq.setOptions(opts);
		session = netappProvider.CreateSession(sessionReq);
		((NetappSessionImpl)session).setCatProvId(new CatalogProviderId.Builder(session.getHostName())
				.siteId(node.getSiteId())
				.nodeId(node.getId())
				.uniqueId(node.getUniqueId())
				.build());
	}

	private void destroyNetappSession() {
		netappProvider.DestroySession(session);
	}

	@Override
	public void beforeExecution(TaskContext context) {
    	// Stored first because the catalog contexts and the status updater are read through it.
    	taskContext = context;
    	final NetappTaskInfo netappTaskInfo = (NetappTaskInfo)context.getProperty("NETAPP_TASK_INFO");
    	nodeURI = netappTaskInfo.getSourceNodeURI();
    	// A null timeout in the task info keeps the current value, which is the default 300 on a
    	// fresh instance.
    	connTimeout = (netappTaskInfo.getConnectionTimeout() != null ) ? netappTaskInfo.getConnectionTimeout() : connTimeout;
		createNetappSession(context.getJobsessionContext().getRunAsUserContext());
		NetappSessionImpl sessionImpl = (NetappSessionImpl)session;
		catCtx = (NetappCatalogProviderContext)taskContext.getJobsessionContext().getProperty("catalogProvider");
		// Earlier data for this host is removed before any collector runs, and the host name comes
		// from the session, so this must follow createNetappSession.
		catCtx.deletePreviousHostInfo(sessionImpl.getHostName());
		appCatCtx = (AppCatalogProviderContext)taskContext.getJobsessionContext().getProperty("appCatalogProvider");
		appCatCtx.deletePreviousHostInfo(sessionImpl.getHostName());
		statusUpdater = new CatalogStatusUpdater(context);
		statusUpdater.setStatus("server", node.getName());
		// Collectors are built with session, both catalog contexts and the status updater, so this
		// must come after all of them are set; calculateProgressRate then divides over the filled
		// queue.
		addCommandExecutors();
		calculateProgressRate();
	}

	/**
	 * Gets the next item to be processed in this task
	 * Return null when no more items are left to process
	 */
	@Override
	public Object next() {
		// A cancel request returns null before polling, so the remaining collectors are skipped
		// and no statistics are sent.
		if(JobAndTaskContextUtils.isJobCancelRequested(taskContext)) {
			String message = messageSource.getMessage(XSBEnv.getLogLocale(), LogMessages.TASK_STOPPING, new Object[]{node.getName()});
			logger.info(message);
			return null;
		}
		GetProviderObjects commandExec = commandExecutors.poll();
		// poll gives null only once the queue is empty, which is when the summary is produced;
		// each further call after that would produce it again.
		if(commandExec == null) {
			provideStatistics();
		}
		return commandExec;
	}

	@Override
	public Object process(Object item) {
		GetProviderObjects commandExec = (GetProviderObjects) item;
		// Each collector returns statistics per object kind, which are kept for the final summary
		// before progress is advanced.
		List<CatalogingStats> objStats = commandExec.catalogProviderObject();
		indexingStatistics.addAll(objStats);
		updateProgress();
		return null;
	}

	// Net-app catalog does not create any child tasks.
	@Override
	public List<JobTaskParameters> consume(Object item) {
		return Collections.emptyList();
 	}

	@Override
	public void afterExecution(XSBStatus status) {
    	destroyNetappSession();
	}

	private void calculateProgressRate () {
		// E.g. 14 collectors give 100 / 14 ≈ 7.14 per step; an empty queue gives 0 instead of
		// dividing by zero.
		progressRate = (commandExecutors.size() > 0) ? 100/(double) commandExecutors.size() : 0;
	}

	/**
	 * Gets the catalog statistics
	 */
	private void provideStatistics () {
		// Sums object count, API time and persist time of every entry under the "All objects"
		// label, while building one text listing the count of each object kind.
		CatalogingStats totalStats = new CatalogingStats(STATS_ALL_OBJECTS);
		StringBuilder totalObjStat = new StringBuilder();
		for(CatalogingStats objStat : indexingStatistics){
			logger.debug(messageSource.getMessage(XSBEnv.getLogLocale(),
					LogMessages.CATALOG_TOTAL_STATS,
					new Object[] { node.getName(), objStat.getObjectName(),
							objStat.getObjectCount(), objStat.getApiTime(),
							objStat.getPersistTime() }));
			totalStats.addApiTime(objStat.getApiTime());
			totalStats.addPersistTime(objStat.getPersistTime());
			totalStats.addObjectCount(objStat.getObjectCount());
			totalObjStat.append(messageSource.getMessage(
					XSBEnv.getLogLocale(),
					LogMessages.CATALOG_TOTAL_OBJECT_STATS_FORMAT, new Object[] {
							objStat.getObjectName(), objStat.getObjectCount() }));
		}
		LogUtil.jobLog(logger, messageSource.getMessage(XSBEnv.getLogLocale(), LogMessages.CATALOG_TOTAL_OBJECT_STATS,
				new Object[] { taskContext.getTaskId(), totalObjStat }));
		LogUtil.jobLog(logger, messageSource.getMessage(XSBEnv.getLogLocale(), LogMessages.CATALOG_TOTAL_STATS,
				new Object[] { node.getName(), totalStats.getObjectName(), totalStats.getObjectCount(),
						totalStats.getApiTime(), totalStats.getPersistTime(), taskContext.getTaskId() }));
		// Read-modify-write of the job-wide statistics; any exception, including a missing
		// property leading to a null dereference, only logs a warning, so the status update below
		// still goes out.
		try {
			JobCatalogStats jcs = (JobCatalogStats) taskContext.getJobsessionContext().getProperty("JOB_CATALOG_STATS");
			jcs.addObjectTotalCount(totalStats.getObjectCount());
			jcs.addApiTotalTime(totalStats.getApiTime());
			jcs.addPersistTotalTime(totalStats.getPersistTime());
			taskContext.getJobsessionContext().setProperty("JOB_CATALOG_STATS", jcs);
		} catch (Exception e) {
			logger.warn("NetappIndexChunkExecutor JobCatalogStats update failed: " + e.getLocalizedMessage());
		}
		// The total count is sent as a string status value together with the final update.
		statusUpdater.setStatus(STATUS_TOTAL_OBJECTS, "" + totalStats.getObjectCount());
		statusUpdater.sendStatusUpdate();
	}

	/**
	 * Updates task progress percentage
	 */
	private void updateProgress() {
		cumulativeProgress += progressRate;
		// Sent after every collector, so the reported percentage rises in truncated steps.
		statusUpdater.setPercentDone((int)cumulativeProgress);
		statusUpdater.sendStatusUpdate();
	}

	/**
	 * Adds command executors
	 */
	private void addCommandExecutors() {
		commandExecutors.offer(new GetSystemInfo(netappProvider, session, catCtx, messageSource, statusUpdater));
		commandExecutors.offer(new GetNetInterfaces(netappProvider, session, catCtx, messageSource, statusUpdater));
		commandExecutors.offer(new GetLuns(netappProvider, session, catCtx, messageSource, statusUpdater));
		commandExecutors.offer(new GetVolumes(netappProvider, session, catCtx, messageSource, appCatCtx, statusUpdater));
		commandExecutors.offer(new GetvHosts(netappProvider, session, catCtx, messageSource, statusUpdater));
		commandExecutors.offer(new GetAggregates(netappProvider, session, catCtx, messageSource, statusUpdater));
		commandExecutors.offer(new GetQtrees(netappProvider, session, catCtx, messageSource, statusUpdater));
		commandExecutors.offer(new GetCifsShares(netappProvider, session, catCtx, messageSource, statusUpdater));
		commandExecutors.offer(new GetSnapMirrorStatus(netappProvider, session, catCtx, messageSource, statusUpdater));
		commandExecutors.offer(new GetSnapVaultStatus(netappProvider, session, catCtx, messageSource, statusUpdater));
		commandExecutors.offer(new GetProtocols(netappProvider, session, catCtx, messageSource, statusUpdater));
		commandExecutors.offer(new GetNFSExports(netappProvider, session, catCtx, messageSource, statusUpdater));
		commandExecutors.offer(new GetPolicies(netappProvider, session, catCtx, messageSource, statusUpdater));
		commandExecutors.offer(new GetQuotas(netappProvider, session, catCtx, messageSource, statusUpdater));
	}

	/**
	 * Gets the node at the given URI and fills in its credentials
	 * @param uri
	 * @param user
	 * @return {@link NetAppProviderNode}
	 */
	private NetAppProviderNode getNetappNode(String uri, UserContext user) {
		// The login session exists only for this lookup; the finally block deletes it whether the
		// request succeeds or throws.
		SessionIdentifier sessionId = authService.loginAsUser(user);
		try {
			HttpEntity<Object> request = HttpUtil.getHttpRequestWithHeaders(sessionId.getID());
			// The node URI is switched from https to http before the GET request is sent.
			uri = HttpUtil.replaceHttpsWithHttp(uri);
			ResponseEntity<NetAppProviderNode> response = new CustomRestTemplate().exchange(uri, HttpMethod.GET, request,
					NetAppProviderNode.class);
			NetAppProviderNode netappNode = response.getBody();
			// Credentials are looked up by node id and copied onto the node, because
			// createNetappSession takes the user name and password from it.
			Credential credential = netappMisc.getCredential(netappNode.getId());
			netappNode.setUsername(credential.getUsername());
			netappNode.setPassword(credential.getPassword());
			return netappNode;
		} finally {
			authService.deleteSession(sessionId);
		}
	}
}
