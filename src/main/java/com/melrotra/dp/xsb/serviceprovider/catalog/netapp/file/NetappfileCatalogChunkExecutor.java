/*
 * Catalogs the files of one NetApp volume as a chunked job task. beforeExecution looks up the
 * storage node over REST, opens a NetApp session, picks a base snapshot (unless the traversal is
 * filewalk), chooses a file provider and batch size, and queues the catalog work items. The job
 * framework then calls next() and process() in turn until next() returns null; each processed item
 * adds its statistics and advances the percent-done. afterExecution deletes any snapshot this task
 * created, drops its catalog record, and closes the provider context and session. All later calls
 * read fields that beforeExecution sets, so it must run first.
 */
package com.melrotra.dp.xsb.serviceprovider.catalog.netapp.file;

import com.melrotra.dp.xsb.association.Association;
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
import com.melrotra.dp.xsb.netappprovider.exception.NetappException;
import com.melrotra.dp.xsb.netappprovider.ontap.impl.NetappSessionImpl;
import com.melrotra.dp.xsb.netappprovider.type.NetappProvCtx;
import com.melrotra.dp.xsb.netappprovider.type.NetappSessionReq;
import com.melrotra.dp.xsb.netappprovider.type.NetappSnapshot;
import com.melrotra.dp.xsb.resourceprovider.misc.Credential;
import com.melrotra.dp.xsb.resourceprovider.misc.NetappMisc;
import com.melrotra.dp.xsb.restclient.util.HttpUtil;
import com.melrotra.dp.xsb.service.authentication.AuthService;
import com.melrotra.dp.xsb.serviceprovider.catalog.netapp.file.messages.LogMessages;
import com.melrotra.dp.xsb.serviceprovider.commons.CatalogProviderId;
import com.melrotra.dp.xsb.serviceprovider.commons.JobCatalogStats;
import com.melrotra.dp.xsb.serviceprovider.commons.NetAppProviderNode;
import com.melrotra.dp.xsb.serviceprovider.commons.ProtectionServiceProviderUtils;
import com.melrotra.dp.xsb.serviceprovider.commons.exception.NoIndexableSnapshotException;
import com.melrotra.dp.xsb.serviceprovider.commons.policy.JobAndTaskContextUtils;
import com.melrotra.dp.xsb.serviceprovider.helper.netapp.file.NetappFileFactory;
import com.melrotra.dp.xsb.serviceprovider.helper.netapp.file.NetappFilesProvider;
import com.melrotra.dp.xsb.serviceprovider.helper.netapp.file.type.NetappFileSnapshotsCreated;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;
import java.util.Queue;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.beans.factory.annotation.Value;
import org.springframework.context.annotation.Scope;
import org.springframework.http.HttpEntity;
import org.springframework.http.HttpMethod;
import org.springframework.http.ResponseEntity;
import org.springframework.stereotype.Component;
import org.springframework.web.client.RestTemplate;

/**
 * Prototype scope gives each task its own instance, so the per-task state kept in the fields below
 * is not shared between tasks.
 */
@Component("spNetappfileIndexChunkExecutor")
@Scope("prototype")
public class NetappfileCatalogChunkExecutor implements ChunkExecutor {
 	 
	private static final Logger logger = LoggerFactory.getLogger(NetappfileCatalogChunkExecutor.class.getSimpleName());	
	private static final String STATS_ALL_OBJECTS = "All objects";
	
	/**
	 * Default exclusion: a name ending in -base, -dst or -cleanup followed by a dot and digits;
	 * e.g. "vol-dst.12" is excluded, while "vol-dst" is kept.
	 */
	private static final String NETAPP_EXCLUDE_SNAPSHOTS_PATTERN = "(^.+?-(base|dst|cleanup)\\.\\d+$)";
	private static final String VOLUME = "Volume";
	private static final String VSERVER = "Vserver";
	private static final String SERVER = "server"; 
	/**
	 * Each alternate CIFS path entry is split at its first colon only, into a key and a value.
	 */
	private static final String PATHSEPARATOR=":";	
	
	private String nodeURI;
	private TaskContext taskContext;
	private NetAppProviderNode node;
	private String policyName;
	private Long sessionId;
	private NetappTaskInfo netappTaskInfo;
	/**
	 * Work items are consumed first in, first out by next(); the queue's size at the end of
	 * beforeExecution fixes the progress step.
	 */
	private Queue<NetappFileObjects> commandExecutors = new LinkedList<NetappFileObjects>();
	private List<CatalogingStats> indexingStatistics = new ArrayList<CatalogingStats>();
	/**
	 * Percent added per processed item; cumulativeProgress sums these steps and is reported
	 * truncated to an int.
	 */
	private double progressRate = 0;
	private double cumulativeProgress = 0;
	
	@Autowired private EnumMessageSource messageSource;
	@Autowired private NetappProvider netappProvider;
	@Autowired private NetappFileFactory netappFileFactory;
	@Autowired private AuthService authService;
	@Autowired private NetappMisc netappMisc;
	@Autowired private CatalogFactory catalogFactory;
	@Autowired private SnapshotCleanup snapshotCleanup;
	/**
	 * Replaced by the task's own thread count when that value is above zero.
	 */
	@Autowired @Value("${netapp.file.fileapi.nthreads}") private Integer fileapiThreads;
	@Autowired @Value("${netapp.file.nfiles}") private int autoAndGenericBatchSize;
	/**
	 * Used only when the traversal method is literally "snapdiff" and the task gives no diff size.
	 */
	@Autowired @Value("${netapp.file.snapdiff.nfiles}") private int snapDiffBatchSize;
	@Autowired @Value("${netapp.file.mongonop}") private boolean mongoNop;
	@Autowired private RestTemplate restTemplate;
	@Autowired private Association association;
	
	
	private Map<String, String> altCifsPath= new HashMap<String, String>();
	private NetappSession session;
	private CatalogStatusUpdater statusUpdater;
	private NetappSnapshot baseSnapshot;
	private NetappSnapshot[] incrSnapshots;
	private NetappFilesProvider netappFileProvider;
	private int batchSize;
	/**
	 * Set true only after createSnapshot returns, so a failed create leaves it false and
	 * afterExecution then deletes nothing.
	 */
	private boolean snapshotCreated; //Boolean flag to say state of baseSnapshot
	private NetappCatalogProviderContext catSnapCreatedProv;
	private UserContext userContext;

    /**
     * Builds the session request from the node fetched over REST and the task info, so node and
     * netappTaskInfo must already be set; the catalog provider id attached at the end is later
     * used as the key when the created snapshot is recorded.
     */
    private void createNetappSession() {
        NetappSessionReq sessionReq = new NetappSessionReq();
        sessionReq.setHost(node.getHostAddress());
        sessionReq.setUser(node.getUsername());
        sessionReq.setPassword(node.getPassword());
        sessionReq.setLogicalHost(node.getName());
        sessionReq.setVserver(netappTaskInfo.getVserverName());
        Map<String, String> opts = new HashMap<String, String>();
        
        // NO_SSL is the negation of the node's SSL flag: a node that uses SSL yields "false".
        opts.put("NO_SSL", String.valueOf(!node.getSslConnection()));
		opts.put("PORT_NUMBER", String.valueOf(node.getPortNumber()));
		opts.put(NetappSession.Options.COMMUNICATION_TIMEOUT.name(), String.valueOf(netappTaskInfo.getTimeout()));
		sessionReq.setOptions(opts);
		sessionReq.setHttpKeepAlive(true);
		this.session = netappProvider.CreateSession(sessionReq);
		((NetappSessionImpl)this.session).setCatProvId(new CatalogProviderId.Builder(session.getHostName()).siteId(node.getSiteId()).nodeId(node.getId()).uniqueId(node.getUniqueId()).build());
    }
   
    
    private void destroyNetappSession(){
    	netappProvider.DestroySession(session);
    }
	
	private void calculateProgressRate() {
		// Each queued item gets an equal share; e.g. two items give 50.0 each, one gives 100.0,
		// and an empty queue gives 0.
		this.progressRate = (commandExecutors.size() > 0 )? (100.0 / commandExecutors.size()) : 0;
	}
	
	
	@Override
	public void beforeExecution(TaskContext context) {
		// The steps run in a fixed order: the node lookup feeds the session, the session is needed
		// to list or create snapshots, and addCommandExecutors copies baseSnapshot and
		// incrSnapshots into the request it builds.
		this.taskContext = context;
		this.policyName = context.getJobsessionContext().getPolicySnapshot().getName();
		this.sessionId = context.getSessionId(); 
		this.netappTaskInfo = (NetappTaskInfo) context.getProperty("NETAPP_TASK_INFO");
		this.nodeURI = netappTaskInfo.getSourceNodeURI();
		this.userContext = context.getJobsessionContext().getRunAsUserContext();
		this.node = getNetappNode(nodeURI, userContext); // RestClient to get node Information
		
		createNetappSession();
		
		this.statusUpdater = new CatalogStatusUpdater(context);
		
		statusUpdater.setStatus(SERVER, node.getName());
		if (netappTaskInfo.getVserverName() != null) {
			statusUpdater.setStatus(VSERVER, netappTaskInfo.getVserverName());	
		} 
		statusUpdater.setStatus(VOLUME, netappTaskInfo.getVolumeName());
		
		// With filewalk no snapshot is chosen, so baseSnapshot, incrSnapshots and
		// catSnapCreatedProv stay null for the whole task.
		if ( !netappTaskInfo.getTraversalMethod().equals("filewalk") ) {
			catSnapCreatedProv = (NetappCatalogProviderContext)  taskContext.getJobsessionContext().getProperty("snapCreatedCatalogProvider");
		
			getSnapshotforBase();
			
			logger.info(messageSource.getMessage(XSBEnv.getLogLocale(),
					LogMessages.BASE_SNAPSHOT_NAME, baseSnapshot.getName(), baseSnapshot
							.getCreateUTC()));
			// Returns every eligible snapshot up to and including the base, oldest first; if the
			// base itself was filtered out, no cut is made and all eligible snapshots are
			// returned.
			incrSnapshots = getSnapshotsInOrder(baseSnapshot, netappTaskInfo.getIncrSnapshotsExclusion());
			// Re-sorted newest first, so the base snapshot, when present, comes first.
			Arrays.sort(incrSnapshots, new RevSortList());
			
			for (NetappSnapshot s : incrSnapshots) {
				logger.info(messageSource.getMessage(XSBEnv.getLogLocale(),
						LogMessages.INCR_SNAPSHOT_NAMES, s
								.getName(), s.getCreateUTC()));
			}	
			
		} else {
			logger.info(" Skipping Snapshot creation ... ");
		}
		
		addCommandExecutors();
		calculateProgressRate();						
	}
	
	/**
	 * Runs cleanup before anything else, then either creates a new snapshot or picks the newest
	 * eligible one, leaving the choice in baseSnapshot.
	 */
	private void getSnapshotforBase() {

		// Clean up previously failed snapshots, by referring to the created-snapshot catalog
		// provider
		snapshotCleanup.remove(catSnapCreatedProv,
				taskContext.getJobsessionContext().getJobId(),
				taskContext.getJobsessionContext().getRunAsUserContext(),
				taskContext);
				
		if (netappTaskInfo.getCreateSnapshot()) {
			// if the SNAPSHOT creation failed, find the latest SNAPSHOT which can be used for CATALOG
			try {
				// If this throws, snapshotCreated stays false and the fallback below picks an
				// existing snapshot that afterExecution will not delete.
				createSnapshot();
				
				// Catches its own exceptions, so a failure to record the snapshot never sends
				// control to the fallback.
				catalogCreatedSnapshot();
			} catch (NetappException e) {
				LogUtil.jobLogWarn(logger,messageSource.getMessage(XSBEnv.getLogLocale(),
						LogMessages.SNAPSHOT_CREATE_FAILED_USE_EXISTING_SNAPSHOT,e.getLocalizedMessage()));
				// Null means only the default exclusion pattern applies here, not the task's base
				// snapshot exclusions.
				findLatestSnapshot(null);
				LogUtil.jobLog(logger,messageSource.getMessage(XSBEnv.getLogLocale(),
						LogMessages.CATALOG_BY_LATEST_SNAPSHOT,baseSnapshot.getName()));
			}
		} else {
			findLatestSnapshot(netappTaskInfo.getBaseSnapshotExclusion());
		}
	}
	
	/**
	 * Bundles the state shared by both work items into one request object; it must be built after
	 * the provider, batchSize, fileapiThreads and altCifsPath are set.
	 */
	private NetappfileChunkReq getFileChunkReqCtx() {
		NetappfileChunkReq req = new NetappfileChunkReq();
		req.setMessageSource(messageSource);
		req.setCatalogFactory(catalogFactory);
		req.setNetappFileProvider(netappFileProvider);
		req.setSession(session);
		req.setStatusUpdater(statusUpdater);
		req.setNetappTaskInfo(netappTaskInfo);
		req.setPolicyName(policyName);
		req.setSessionId(sessionId);
		req.setLogicalHost(node.getName());
		req.setNetappProv(netappProvider);
		req.setBaseSnapshot(baseSnapshot);
		req.setIncrSnapshots(incrSnapshots);
		req.setNode(node);
		req.setNumFileApiThreads(fileapiThreads);
		req.setApiBatchSize(batchSize);
		req.setMongoNop(mongoNop);
		req.setAltCifsPath(altCifsPath);
		return req;
	}
	
	private void addCommandExecutors() {
		
		// Maps the four known traversal methods to providers; "automatic" tries snapdiff and falls
		// back to a plain file walk when the session does not support diffs. Any other value
		// assigns no provider here.
		if (netappTaskInfo.getTraversalMethod().equals("automatic")) {
			// Use snapdiff when supported, otherwise fall back to filewalk
			
			netappFileProvider = netappFileFactory.getProvider(NetappFileFactory.FileImplementation.NETAPP_FILEPROV_SNAPDIFF);
			if ( netappFileProvider.isDiffSupported(session)) {
				if (session.isCluster()) {
					logger.info(messageSource.getMessage(XSBEnv.getLogLocale(),
							LogMessages.SNAPDIFF_AVAILABLE,node.getName(), netappTaskInfo.getVserverName()));
				}
						
			} else {
				netappFileProvider = netappFileFactory.getProvider(NetappFileFactory.FileImplementation.NETAPP_FILEPROV_FILEWALK);
			}

		} 
		if (netappTaskInfo.getTraversalMethod().equals("snapdiff")){
			netappFileProvider = netappFileFactory.getProvider(NetappFileFactory.FileImplementation.NETAPP_FILEPROV_SNAPDIFF);
		}
		if (netappTaskInfo.getTraversalMethod().equals("generic")) {
			netappFileProvider = netappFileFactory.getProvider(NetappFileFactory.FileImplementation.NETAPP_FILEPROV_FILEWALK);
		}
		if (netappTaskInfo.getTraversalMethod().equals("filewalk")) {
			netappFileProvider = netappFileFactory.getProvider(NetappFileFactory.FileImplementation.NETAPP_FILEPROV_FILEWALK_WITH_USERID);
		}
		
		
		// Precedence: a task diff size above zero wins; otherwise "snapdiff" uses
		// snapDiffBatchSize and every other method uses autoAndGenericBatchSize. The test is on
		// the configured method string, so "automatic" keeps autoAndGenericBatchSize even when it
		// resolved to the snapdiff provider.
		batchSize = autoAndGenericBatchSize;
		if ( netappTaskInfo.getDiffSize() > 0 ) {
			batchSize = netappTaskInfo.getDiffSize();
		} else if ( netappTaskInfo.getTraversalMethod().equals("snapdiff") ) {
			batchSize = snapDiffBatchSize;
		} else {
			batchSize = autoAndGenericBatchSize;
		}
		/*
		 *  Log the actual batch size being employed by the indexing task
		 */
		String message = messageSource.getMessage(XSBEnv.getLogLocale(),LogMessages.DIFF_BATCH_SIZE,batchSize);
		logger.info(message);

		if ( netappTaskInfo.getFileApiMaxThreads() > 0 ) {
			fileapiThreads = netappTaskInfo.getFileApiMaxThreads();
		}
		message = messageSource.getMessage(XSBEnv.getLogLocale(),LogMessages.FILEAPI_THREAD_SIZE,fileapiThreads);
		logger.info(message);
		
		fillAltCifsPath(netappTaskInfo.getAltCifsPath());
		
		NetappfileChunkReq req = getFileChunkReqCtx(); 
		
		// The base item is always queued first and, the queue being FIFO, is processed before the
		// incremental item.
		commandExecutors.offer(new NetappBaseSnapshotCatalog(req, taskContext, restTemplate, authService, association));
		
		if (netappTaskInfo.getCatalogSnapshots()){
			commandExecutors.offer(new NetappIncrSnapshotCatalog(req, taskContext, restTemplate));
		}
	}
	
	// Cancellation of the Job can be checked by invoking JobAndTaskContextUtils.isJobCancelRequested(taskContext) call.
	@Override
	public Object next() {
		
		// A cancel request ends the loop by returning null without reporting statistics.
		if ( JobAndTaskContextUtils.isJobCancelRequested(taskContext)) {
			String message = messageSource.getMessage(XSBEnv.getLogLocale(), LogMessages.TASK_STOPPING , node.getName());
			logger.info(message);
			return null;
		}
		
		NetappFileObjects commandExec = commandExecutors.poll();
		// An empty queue means all items were processed, so the totals are reported before null
		// ends the loop.
		if ( commandExec == null ) {
			provideStatistics();
		}
		return commandExec;
	}

	/**
	 * Cataloging runs synchronously in catalogFiles; its stats are kept for provideStatistics, and
	 * progress advances by one step per item.
	 */
	@Override
	public Object process(Object item) {
		NetappFileObjects commandExec = (NetappFileObjects)item;
		CatalogingStats objStats = commandExec.catalogFiles();
		indexingStatistics.add(objStats);
		updateProgress();
		return null;
	}

	/**
	 * Nothing is returned, so this task produces no follow-on task parameters.
	 */
	@Override
	public List<JobTaskParameters> consume(Object item) {
		//This is Terminal operation; 
		return Collections.emptyList();
	}
	
	/**
	 * The snapshot is deleted before its catalog record; if deleteSnapshot throws, the record
	 * stays for snapshotCleanup.remove on a later run.
	 */
	@Override
	public void afterExecution(XSBStatus xsbStatus) {		
		
		if (snapshotCreated){
			deleteCreatedSnapshot();
			removeCreatedSnapshotFromCatalog();
		}		
		
		netappFileProvider.deleteContext();
		destroyNetappSession();
	}
	

	/**
	 * Example: "share:\\alt:x" maps "share" to "\\alt:x"; an entry with no colon is only warned
	 * about. A repeated key keeps its last value.
	 */
	private void fillAltCifsPath( List<String> paths) {
		
		if ( paths == null) return;
		
		
		for (String path : paths) {
			String[] values = path.split(PATHSEPARATOR,2);
			if ( values.length == 2) {
				altCifsPath.put(values[0], values[1]);
			} else {
				LogUtil.jobLogWarn(logger,messageSource.getMessage(XSBEnv.getLogLocale(),
						LogMessages.INVALID_ALT_CIFS_PATTERN,path));
			}
		}
	}
	
	/**
	 * Logs each item's stats at debug level, sums them into one "All objects" total for the job
	 * log, then adds the total to the job-wide JOB_CATALOG_STATS property.
	 */
	private void provideStatistics() {
		//Add all statistics for this vserver for volume
		CatalogingStats totalStats = new CatalogingStats(STATS_ALL_OBJECTS);
		for ( CatalogingStats objStat : indexingStatistics ) {
			logger.debug(messageSource.getMessage(XSBEnv.getLogLocale(),
					LogMessages.CATALOG_TOTAL_STATS, node.getName(), objStat.getObjectName(), objStat.getObjectCount(), 
					objStat.getApiTime(), objStat.getPersistTime(), netappTaskInfo.getVolumeName(),
					taskContext.getTaskId() ));
			totalStats.addApiTime(objStat.getApiTime());
			totalStats.addPersistTime(objStat.getPersistTime());
			totalStats.addObjectCount(objStat.getObjectCount());
		}
		//Report statistics
		LogUtil.jobLog(logger,messageSource.getMessage(XSBEnv.getLogLocale(),
						LogMessages.CATALOG_TOTAL_STATS, node.getName(), totalStats.getObjectName(), totalStats.getObjectCount(), 
						totalStats.getApiTime(), totalStats.getPersistTime(), netappTaskInfo.getVolumeName(),
						taskContext.getTaskId() ));
		// Any failure reading or updating the shared job stats is only warned about, so the final
		// status update below still goes out.
		try {
			JobCatalogStats jcs = (JobCatalogStats) taskContext.getJobsessionContext().getProperty(
					"JOB_CATALOG_STATS");
			jcs.addObjectTotalCount(totalStats.getObjectCount());
			jcs.addApiTotalTime(totalStats.getApiTime());
			jcs.addPersistTotalTime(totalStats.getPersistTime());
			taskContext.getJobsessionContext().setProperty(
					"JOB_CATALOG_STATS", jcs);
		} catch (Exception e) {
			logger.warn("NetappfileCatalogChunkExecutor JobCatalogStats update failed: "
					+ e.getLocalizedMessage());
		}
		
		statusUpdater.sendStatusUpdate();
	}

	private void updateProgress() {
		// Example: with three items each step is 33.33, so after all three the reported value is
		// 99 because of the int cast.
		cumulativeProgress += progressRate;
		statusUpdater.setPercentDone((int)cumulativeProgress);
		statusUpdater.sendStatusUpdate();
	}
	
	/**
	 * Logs in as the run-as user, fetches the node over REST with that session, then fills in the
	 * credentials looked up by the node's id. The finally block deletes the login session on
	 * success and on failure.
	 */
	private NetAppProviderNode getNetappNode(String uri, final UserContext userCtx) {
		SessionIdentifier sessionId = null;
		//Login using run as user credentials
		sessionId = authService.loginAsUser(userCtx);
		try {
			HttpEntity<Object> request = HttpUtil.getHttpRequestWithHeaders(sessionId.getID());
			uri = HttpUtil.replaceHttpsWithHttp(uri);
			ResponseEntity<NetAppProviderNode> response = restTemplate.exchange(uri, HttpMethod.GET, request, NetAppProviderNode.class);
			NetAppProviderNode netappNode = response.getBody();
			Credential credential = netappMisc.getCredential(netappNode.getId());
			netappNode.setUsername(credential.getUsername());
			netappNode.setPassword(credential.getPassword());
			return netappNode;
		} finally {
			//Logout using the session identifier
			authService.deleteSession(sessionId);
		}
	}

	/**
	 * The snapshot name is derived from the policy id and name; the flag below is set only once
	 * the provider returns the new snapshot.
	 */
	private void createSnapshot() {
		Long policyId = taskContext.getJobsessionContext().getPolicySnapshot().getId();
		String snapshotName = ProtectionServiceProviderUtils.getSnapshotName(String.valueOf(policyId), null, policyId, policyName, ProtectionServiceProviderUtils.StorageTypeForUniquetId.netapp);
		String msg = messageSource.getMessage(XSBEnv.getLogLocale(),
				LogMessages.CATALOG_BY_CREATING_SNAPSHOT,snapshotName);
		logger.info(msg);
		NetappProvCtx req = new NetappProvCtx(session);
		req.setVolume(netappTaskInfo.getVolumeName());
		req.setVserver(netappTaskInfo.getVserverName());
		req.setSnapShotName(snapshotName);
		//Log output of the snapshot API
		req.setLogAsInfo(true);
		baseSnapshot = netappProvider.createSnapshot(req);
		snapshotCreated = true;
	}
	
	/**
	 * Deletes by the base snapshot's name, which here is the snapshot this task created.
	 */
	private void deleteCreatedSnapshot() {
		NetappProvCtx req = new NetappProvCtx(session);
		req.setVolume(netappTaskInfo.getVolumeName());
		req.setVserver(netappTaskInfo.getVserverName());
		req.setSnapShotName(baseSnapshot.getName());
		netappProvider.deleteSnapshot(req);
	}

    /**
     * Lists all snapshots of the volume, drops excluded ones, and sorts them oldest first. Given
     * an ending snapshot that is not the newest, the list is cut right after it; e.g. A(1), B(2),
     * C(3) with ending B gives [A, B].
     */
    private NetappSnapshot[] getSnapshotsInOrder(NetappSnapshot endingSnapshot,List<String> exclSnapshots) {
		//Prepare to make a call to provider
		NetappProvCtx req = new NetappProvCtx(session);
		req.setVolume(netappTaskInfo.getVolumeName());
		req.setName(netappTaskInfo.getVserverName());
		
		//Get all snapshots in the provider
		NetappSnapshot[] snapshots = netappProvider.getSnapshots(req, null);
		//Remove the snapshots which are excluded
		NetappSnapshot[] snaps = filter(snapshots,exclSnapshots);
		
		//Sort them in the order of their creation time
		Arrays.sort(snaps, new SortList());
		
		if (endingSnapshot != null) {
			NetappSnapshot latest = snaps[snaps.length - 1];
			if (!latest.getName().equals(endingSnapshot.getName())) {
				//Filter out all the snapshots that are newer than the ending snapshot
				List<NetappSnapshot> snaplist = new LinkedList<NetappSnapshot>();
				for (NetappSnapshot snap : snaps) {
					if(snap.getName().equals(endingSnapshot.getName())) {
						snaplist.add(snap);
						break;						
					}
					snaplist.add(snap);
				}
				//Reset the snaps array
				snaps = snaplist.toArray(new NetappSnapshot[snaplist.size()]);
			}
		}
		return snaps;
	}
	
	
	/**
	 * The last element of the ascending list is the newest eligible snapshot; an empty list throws
	 * NoIndexableSnapshotException, which ends beforeExecution.
	 */
	private void findLatestSnapshot(List<String> exclSnapshots ) {
		NetappSnapshot[] snapshots = getSnapshotsInOrder(null,exclSnapshots);
		if (snapshots != null && snapshots.length > 0 ) {
			baseSnapshot = snapshots[snapshots.length - 1];
			String msg = messageSource.getMessage(XSBEnv.getLogLocale(),
					LogMessages.CATALOG_BY_LATEST_SNAPSHOT,baseSnapshot.getName());
			logger.info(msg);
		} else {
			String msg = messageSource.getMessage(XSBEnv.getLogLocale(),
					LogMessages.CATALOG_NO_INDEXABLE_SNAPSHOT);
			logger.error(msg);
			throw new NoIndexableSnapshotException(msg);
		}
	}
	
	/**
	 * Orders snapshots by creation time, oldest first; equal times compare as 0.
	 */
	private static class SortList implements Comparator<NetappSnapshot>, Serializable {
		private static final long serialVersionUID = 1L;

		@Override
		public int compare(NetappSnapshot arg0, NetappSnapshot arg1) {
			if ( arg0.getCreateUTC() < arg1.getCreateUTC() ) return -1;
			if ( arg0.getCreateUTC() == arg1.getCreateUTC() ) return 0;
			return 1;
		}
	}
	
	/**
	 * Same comparison reversed: newest first.
	 */
	private static class RevSortList implements Comparator<NetappSnapshot>, Serializable {
		private static final long serialVersionUID = 1L;

		@Override
		public int compare(NetappSnapshot arg0, NetappSnapshot arg1) {
			if ( arg0.getCreateUTC() > arg1.getCreateUTC() ) return -1;
			if ( arg0.getCreateUTC() == arg1.getCreateUTC() ) return 0;
			return 1;				
		}
	}

	/**
	 * Keeps the input order and logs each snapshot it skips.
	 */
	private NetappSnapshot[] filter( NetappSnapshot[] snapshotList, List<String> exclSnapshots ) {
		List<NetappSnapshot> out = new ArrayList<NetappSnapshot>(snapshotList.length);  
		for (NetappSnapshot snapshot : snapshotList) {
			if ( isSnapshotIndexable(snapshot.getName(),exclSnapshots) ) {
				out.add(snapshot);
			} else {
				logger.info(messageSource.getMessage(XSBEnv.getLogLocale(),LogMessages.SKIP_SNAPSHOT,
						snapshot.getName(),netappTaskInfo.getVolumeName()));
			}
		}
		return out.toArray(new NetappSnapshot[out.size()]);
	}
	
	/**
	 * Generates exclusion patterns from the default exclusions and the
	 * given wildcard exclusions, and returns whether the snapshot name
	 * matches none of them.
	 */
	private boolean isSnapshotIndexable(String snapshot, List<String> exclSnapshots) {
		/*
		 *  Default excludes: names ending in -base.number, -dst.number
		 *  or -cleanup.number
		 */
		String exclPatterns = NETAPP_EXCLUDE_SNAPSHOTS_PATTERN;
		/*
		 * Add User preferred exclusions on Default exclusions.
		 */
		if (exclSnapshots != null)  {
			// Turns each wildcard into a regex: "hourly.*" becomes "^hourly\.(.*)", while
			// "*weekly" keeps no anchor and becomes "(.*)weekly"; "?" matches one character.
			for ( String excl : exclSnapshots) {
				String exclStr = excl.trim();
				exclStr = exclStr.replace(".", "\\."); //Escape dots so they match literally
				exclStr = exclStr.startsWith("*") ? exclStr : "^" + exclStr;
				exclStr = exclStr.replace("*", "(.*)");
				exclStr = exclStr.replace("?", "(.)");
				exclPatterns += ("|(" + exclStr+")");
			}
		}
		logger.info("snapshot:" + snapshot + "  EXCL Pattern:" + exclPatterns);
		// The pattern is recompiled for every snapshot name, since the default and task exclusions
		// are combined inside this method.
		Pattern p = Pattern.compile(exclPatterns);
		Matcher m = p.matcher(snapshot);
		
		// matches() needs the whole name to match, so "^hourly\.(.*)" excludes "hourly.0" but not
		// "xhourly.0".
		return !m.matches();
	}
	
	/**
	 * Records the created snapshot under the session's catalog provider id, so a later
	 * snapshotCleanup.remove can find it; a failure here is only warned about.
	 */
	private void catalogCreatedSnapshot(){
		try{
			catSnapCreatedProv.persistProviderObjects(
					(CatalogProviderId) ((NetappSessionImpl) session).getCatProvId(), 
					new NetappFileSnapshotsCreated[]{new NetappFileSnapshotsCreated(baseSnapshot)});
		}catch(Exception e){
			logger.warn("Cataloging of created snapshot failed. rc"+e.getMessage());
		}
	}
	
	/**
	 * Deletes the record by the base snapshot's primary key; a failure is only warned about, so
	 * afterExecution still closes the session.
	 */
	private void removeCreatedSnapshotFromCatalog(){
		try{
			catSnapCreatedProv.deleteDoc(new NetappFileSnapshotsCreated(), baseSnapshot.getPrimaryKey());
		}catch(Exception e){
			logger.warn("Removing created snapshot from catalog failed. rc"+e.getMessage());
		}
	}

}
