/*
 * Catalogs the files of one NetApp volume as seen in its base snapshot, pulling them in batches
 * from a file provider and persisting them to a catalog. The constructor looks up volume and node
 * details through the NetApp provider, then initCatalog persists a file policy record, chooses a
 * CIFS share path and registers the node and volume with the catalog provider context taken from
 * the job session. catalogFiles then loops batch by batch: it fills in ids and relative paths,
 * derives a primary key for each file, adds cached LDAP groups for files with a SID, persists the
 * batch and reports progress while a heartbeat thread runs. The LDAP login session opened for
 * group lookups is deleted in cleanUp once the loop ends.
 */
package com.melrotra.dp.xsb.serviceprovider.catalog.netapp.file;

import com.melrotra.dp.xsb.association.Association;
import com.melrotra.dp.xsb.catalog.catalogprovider.CatalogFactory;
import com.melrotra.dp.xsb.catalog.catalogprovider.netapp.NetappCatalogProvider;
import com.melrotra.dp.xsb.commons.LogUtil;
import com.melrotra.dp.xsb.commons.SessionIdentifier;
import com.melrotra.dp.xsb.commons.context.EnumMessageSource;
import com.melrotra.dp.xsb.commons.env.XSBEnv;
import com.melrotra.dp.xsb.commons.utility.GuidGenerator;
import com.melrotra.dp.xsb.commons.utility.TimeConversionUtil;
import com.melrotra.dp.xsb.job.TaskContext;
import com.melrotra.dp.xsb.netappprovider.NetappProvider;
import com.melrotra.dp.xsb.netappprovider.NetappSession;
import com.melrotra.dp.xsb.netappprovider.ontap.impl.NetappSessionImpl;
import com.melrotra.dp.xsb.netappprovider.type.NetappCifsShare;
import com.melrotra.dp.xsb.netappprovider.type.NetappNetaddr;
import com.melrotra.dp.xsb.netappprovider.type.NetappNodeInfo;
import com.melrotra.dp.xsb.netappprovider.type.NetappProvCtx;
import com.melrotra.dp.xsb.netappprovider.type.NetappSessionReq;
import com.melrotra.dp.xsb.netappprovider.type.NetappSnapshot;
import com.melrotra.dp.xsb.netappprovider.type.NetappVolume;
import com.melrotra.dp.xsb.restclient.util.HttpUtil;
import com.melrotra.dp.xsb.service.authentication.AuthService;
import com.melrotra.dp.xsb.serviceprovider.catalog.netapp.file.messages.LogMessages;
import com.melrotra.dp.xsb.serviceprovider.commons.CatalogProviderId;
import com.melrotra.dp.xsb.serviceprovider.commons.NetAppProviderNode;
import com.melrotra.dp.xsb.serviceprovider.commons.policy.JobAndTaskContextUtils;
import com.melrotra.dp.xsb.serviceprovider.helper.netapp.file.NetappFileCtx;
import com.melrotra.dp.xsb.serviceprovider.helper.netapp.file.NetappFilesProvider;
import com.melrotra.dp.xsb.serviceprovider.helper.netapp.file.type.NetappFile;
import com.melrotra.dp.xsb.serviceprovider.helper.netapp.file.type.NetappFilePolicy;

import java.text.MessageFormat;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.http.HttpEntity;
import org.springframework.http.HttpMethod;
import org.springframework.http.ResponseEntity;
import org.springframework.web.client.RestTemplate;

public class NetappBaseSnapshotCatalog implements NetappFileObjects{

	private static final Logger logger =
			LoggerFactory.getLogger(NetappBaseSnapshotCatalog.class.getSimpleName());
	/**
	 * Used both as the key for status updates and as the name of the cataloging statistics.
	 */
	private static final String PROVIDER_OBJECT_NAME = "NetappFile(Base)";
	private static final String TASKID = "TaskID";
	private NetappFilesProvider netappFileProvider;
	private NetappFileCatalogProviderContext netappFileCatProvider;
	private EnumMessageSource messageSource;
	private NetappSession session;
	private CatalogStatusUpdater statusUpdater;
	/**
	 * Accumulates object counts and persist and API times across every batch of catalogFiles.
	 */
	private CatalogingStats objStats = new CatalogingStats(PROVIDER_OBJECT_NAME);
	private NetappTaskInfo netappTaskInfo;
	private String logicalHost;
	private NetappSnapshot baseSnapshot;
	private CatalogFactory catalogFactory;
	private NetAppProviderNode node;
	private NetappProvider netappProvider;
	private NetappVolume volumeInfo;
	private NetappNodeInfo nodeInfo;
	private TaskContext taskContext;
	private Integer fileapiConcurrency;
	private int apiBatchSize;
	/**
	 * When true, batches are still prepared and counted but never persisted.
	 */
	private boolean mongoNop;
	/**
	 * UNC path built by fillCIFSShareInfo; stays null when no share or no usable host address is
	 * found.
	 */
	private String cifsshare;
	/**
	 * Keys are matched as "host/vserver/volume" or "host/volume" first, then the bare volume name.
	 */
	private Map<String, String> altCifsPath;
	private RestTemplate restTemplate;
	private AuthService authService;
	private static final String LDAP_URL = "http://localhost:8082/api/ldap/";
    private static final String LDAP_USER_URL ="http://localhost:8082/api/ldap/{0}/user?sid={1}";
    private static final String CIFS_SEARCH_HOST_VOLUME = "{0}/{1}";
	private static final String CIFS_SEARCH_HOST_VSERVER_VOLUME = "{0}/{1}/{2}";
	
	/**
	 * Zero means no LDAP server has been resolved yet; cleanUp resets it so the next lookup logs
	 * in again.
	 */
	private long ldapServerId = 0;
	private SessionIdentifier sessionId = null;
	/**
	 * Once an LDAP server lookup fails, this stays false and getGroupInfo returns null for the
	 * rest of this object's life.
	 */
	private boolean hasLDAPInfo = true;
	/**
	 * Caches groups per SID, including empty lists left by failed user lookups, so each SID is
	 * queried at most once while LDAP is available.
	 */
	private Map<String, List<String>> hGroupMap = new HashMap<String, List<String>>();
	private Association association;
	
	
	public  NetappBaseSnapshotCatalog(NetappfileChunkReq req, TaskContext ctx, RestTemplate rt, 
			                          AuthService authSvc, Association association) {
		
		this.netappFileProvider = req.getNetappFileProvider();
		this.session = req.getSession();
		this.messageSource = req.getMessageSource();
		this.statusUpdater = req.getStatusUpdater();
		this.netappTaskInfo = req.getNetappTaskInfo();
		this.logicalHost = req.getLogicalHost();
		this.baseSnapshot = req.getBaseSnapshot();
		this.catalogFactory = req.getCatalogFactory();
		this.node = req.getNode();
		this.netappProvider = req.getNetappProv();
		this.fileapiConcurrency = req.getNumFileApiThreads();
		this.apiBatchSize = req.getApiBatchSize();
		this.mongoNop = req.isMongoNop();
		this.taskContext = ctx;
		// Both lookups read session, netappProvider, node and netappTaskInfo, so those fields must
		// be assigned before these calls.
		this.volumeInfo = getVolumeInfo();
		this.nodeInfo = getNodeInfo();
		this.restTemplate = rt;
		this.authService = authSvc; 
		this.association = association;
		this.altCifsPath = req.getAltCifsPath();
		
		// Runs last because it reads volumeInfo, nodeInfo, taskContext and altCifsPath, all
		// assigned above.
		initCatalog();
	}
	
	
	private void initCatalog() {
		// The same context object later receives every persisted file batch in catalogFiles.
		netappFileCatProvider = (NetappFileCatalogProviderContext)this.taskContext.getJobsessionContext().getProperty("baseCatalogProvider");
		storeNetappFilePolicyType();
		fillCIFSShareInfo();
		netappFileCatProvider.setNodeVolMap(nodeInfo.getSystemId(), volumeInfo.getPrimaryKey());
	}
	
	
	/**
	 * Looks up a configured share path for this volume. Example: host "filer1", vserver "vs1",
	 * volume "vol1" gives key "filer1/vs1/vol1"; without a vserver the key is "filer1/vol1". If
	 * that key is absent, the bare "vol1" entry is tried. Returns null when no map was supplied or
	 * nothing matches.
	 */
	private String getAltCifsPath() {
		if (altCifsPath != null) {
			String patternToMatch = null;
			if (netappTaskInfo.getVserverName() != null && ! netappTaskInfo.getVserverName().isEmpty()){
				patternToMatch = MessageFormat.format(CIFS_SEARCH_HOST_VSERVER_VOLUME, nodeInfo.getHost(), netappTaskInfo.getVserverName(),  netappTaskInfo.getVolumeName());
			} else{
				patternToMatch = MessageFormat.format(CIFS_SEARCH_HOST_VOLUME, nodeInfo.getHost(), netappTaskInfo.getVolumeName());
			}
			//we know the volume
			if (altCifsPath.containsKey(patternToMatch)) {
				return altCifsPath.get(patternToMatch);
			}
			return altCifsPath.get(netappTaskInfo.getVolumeName());
		}
		return null;
	}
	
	private void fillCIFSShareInfo() {
		cifsshare = null;
		NetappProvCtx ctx = new NetappProvCtx(session);
		
		String pathForIndexing = getAltCifsPath();
		// no alternate path configured: pick the share with the shortest path on the volume
		if (pathForIndexing == null) {
			logger.info(" Querying CIFS shares to for " + netappTaskInfo.getVolumeName() + " selection ");
			
			NetappCifsShare shareForIndexing  = null;
			NetappCifsShare[] shares = netappProvider.getCifsShares(ctx, volumeInfo.getPrimaryKey());
			int len = 0;
			// The first share is taken, then replaced only by one with a strictly shorter actual
			// path, so ties keep the earlier share. Example: "/vol1/data" (10 chars) then "/vol1"
			// (5 chars) selects the second.
			for (NetappCifsShare share : shares) {
				logger.info(" CIFS  Share -----------------  " + share.getName() + " ----------" + share.getAccessPath() + "::::::"  + share.getActualPathname());
				if (shareForIndexing == null){
					shareForIndexing = share;
					len = shareForIndexing.getActualPathname().length();
				} else if (share.getActualPathname().length() < len){
					shareForIndexing = share;
					len = shareForIndexing.getActualPathname().length();
				}
			}
			
			if (shareForIndexing != null) {
				logger.info(" Generating pattern to index  share ---  " + shareForIndexing.getName() + " -----" + shareForIndexing.getAccessPath() + "::::::"  + shareForIndexing.getActualPathname());
				// The share name, not its path, becomes the last part of the UNC path.
				pathForIndexing = shareForIndexing.getName();
			}	
		}
		
		if (pathForIndexing != null){
			String hostName= null;
			// In cluster mode the host is the first CIFS protocol address; otherwise it is the
			// node's own host address.
			if (session.isCluster()) {

				NetappNetaddr addr[] = netappProvider.getProtocolAddresses(ctx, "cifs");
				if (addr!= null && addr.length > 0) {
					hostName = addr[0].getAddress();
					logger.info("Cluster Mode.  Using  hostName " + hostName +  " for cifs share.  Found " + addr.length + " cifs configuration(s) ");
				} else {
					logger.info(" Cluster Mode .  No  CIFS  Share configuration found ");
				}
			} else {
				hostName = node.getHostAddress();
			}

			if (hostName !=null) {
				// Example: host "filer1" and share "data" give the UNC path \\filer1\data.
				cifsshare = "\\\\" + hostName + "\\" + pathForIndexing;
			}
			logger.info("Cifshare for " + nodeInfo.getHost() + " - volume " + netappTaskInfo.getVolumeName() +  " is : " + cifsshare);
			
			logger.info(messageSource.getMessage(XSBEnv.getLogLocale(), LogMessages.CIFS_SHARE_USED_FOR_INDEXING, new Object[] {cifsshare, netappTaskInfo.getVolumeName(), (session.isCluster())?netappTaskInfo.getVserverName():nodeInfo.getHost()}));
		} else {
			logger.info(messageSource.getMessage(XSBEnv.getLogLocale(), LogMessages.CIFS_SHARE_NOT_FOUND, new Object[] { cifsshare, netappTaskInfo.getVolumeName(), (session.isCluster())?netappTaskInfo.getVserverName():nodeInfo.getHost()}));
		}
	}
	

	private NetappVolume getVolumeInfo() {
		NetappProvCtx ctx = new NetappProvCtx(session);
		return netappProvider.getVolume(ctx, netappTaskInfo.getVolumeName(), true, false);
	}
	
	/**
	 * Opens a separate session with the node's credentials and options, then returns the first
	 * system info entry, or null if none is returned.
	 */
	private NetappNodeInfo getNodeInfo(){

		NetappSessionReq sessionReq = new NetappSessionReq();
		sessionReq.setHost(node.getHostAddress());
		sessionReq.setUser(node.getUsername());
		sessionReq.setPassword(node.getPassword());
		sessionReq.setLogicalHost(node.getName());
		Map<String, String> opts = new HashMap<String, String>();
		// NO_SSL is the inverse of the node's SSL flag.
		opts.put("NO_SSL", String.valueOf(!node.getSslConnection()));
		opts.put("PORT_NUMBER", String.valueOf(node.getPortNumber()));
		opts.put(NetappSession.Options.COMMUNICATION_TIMEOUT.name(), String.valueOf(netappTaskInfo.getTimeout()));
		sessionReq.setOptions(opts);
		NetappSession localsession = netappProvider.CreateSession(sessionReq);
		NetappProvCtx ctx = new NetappProvCtx(localsession);
		NetappNodeInfo nodeInfo[] = netappProvider.getSystemInfo(ctx);
		if (nodeInfo.length > 0) {
			return nodeInfo[0];
		}
		return null;
		
	}
	
	/**
	 * Builds the policy record for this volume. The primary key comes only from host system id and
	 * volume id, so every run on the same volume yields the same key; the name joins policy name
	 * and session id, e.g. "Daily#42".
	 */
	private NetappFilePolicy getFilePolicyType() {
		NetappFilePolicy fp = new NetappFilePolicy();
		fp.setVolumeId(volumeInfo.getPrimaryKey());
		fp.setHostId(nodeInfo.getSystemId());
		fp.setHost(nodeInfo.getHost());
		fp.setModel(nodeInfo.getModel());
		
		fp.setvServer(netappTaskInfo.getVserverName());
		fp.setVolume(netappTaskInfo.getVolumeName());
		fp.setPolicyId(netappTaskInfo.getPolicyId());
		fp.setPolicyName(netappTaskInfo.getPolicyName());
		fp.setPolicyInstance(netappTaskInfo.getSessionId());
		fp.setPrimaryKey(GuidGenerator.generateGUID(fp.getHostId(), fp.getVolumeId()));
		fp.setName(netappTaskInfo.getPolicyName() + "#" + netappTaskInfo.getSessionId());
		
		return fp;
	}
	
	private void storeNetappFilePolicyType() {
		// Connects a "netapp" catalog provider and persists the single policy record under the
		// session's catalog provider id.
		NetappCatalogProviderContext catProvCtx = new NetappCatalogProviderContext ((NetappCatalogProvider)catalogFactory.getCatalog("netapp", null).connect(null), netappTaskInfo, association);
		catProvCtx.persistProviderObjects((CatalogProviderId)((NetappSessionImpl)session).getCatProvId(),
	                                      new NetappFilePolicy[] { getFilePolicyType() });
	}
	
	/**
	 * Builds the file provider context: batch size as count, the base snapshot name as recent
	 * snapshot, the chosen CIFS path (possibly null), and connection options matching those used
	 * in getNodeInfo.
	 */
	private NetappFileCtx getContext() {
		NetappFileCtx ctx = new NetappFileCtx();
		ctx.setCount(apiBatchSize);
		ctx.setSession(session);
		ctx.setVolume(netappTaskInfo.getVolumeName());
		ctx.setvServer(netappTaskInfo.getVserverName());
		ctx.setRecentSnapshot(getSnapshotName());
		ctx.setHost(node.getHostAddress());
		ctx.setUser(node.getUsername());
		ctx.setPassword(node.getPassword());
		ctx.setMaxConcurrency(fileapiConcurrency);
		ctx.setUnicodeSupported(volumeInfo.getUnicodeSupported());
		ctx.setInodeAttr(volumeInfo.getInodeAttr());
		ctx.setLogicalHost(node.getName());
		ctx.setNetappProvider(netappProvider);
		logger.info(messageSource.getMessage(XSBEnv.getLogLocale(), LogMessages.CATALOG_INFO, new Object[] { node.getName(), netappTaskInfo.getVserverName(), netappTaskInfo.getVolumeName(),   
				                apiBatchSize , volumeInfo.getUnicodeSupported()}));
		Map<String, String> opts = new HashMap<String, String>();
		opts.put("NO_SSL", String.valueOf(!node.getSslConnection()));
		opts.put("PORT_NUMBER", String.valueOf(node.getPortNumber()));
		opts.put(NetappSession.Options.COMMUNICATION_TIMEOUT.name(), String.valueOf(netappTaskInfo.getTimeout()));
		ctx.setCifsPath(cifsshare);
		ctx.setOptions(opts);
		return ctx;
	}
	
	/**
	 * Acts only after a login in getGroupInfo; hasLDAPInfo and the group cache are left as they
	 * are.
	 */
	private void cleanUp() {
		if (sessionId != null){
			authService.deleteSession(sessionId);
			sessionId = null;
			ldapServerId = 0;
		}
	}
	
	/**
	 * Returns the LDAP groups for a SID. The first call logs in as the native admin user and takes
	 * the id of the first configured LDAP server; an empty server list or any exception, including
	 * a missing "ldapServers" key, disables LDAP for good. Then the user lookup result is cached
	 * per SID.
	 */
	private List<String> getGroupInfo(String sid) {
		if (!hasLDAPInfo) {
			return null;
		}
		if (hGroupMap.containsKey(sid)){
		  return  hGroupMap.get(sid);
		}
		
		if (ldapServerId <= 0) {
			boolean gotServerInfo = false;
			sessionId = authService.loginAsNativeAdminUser();
			try  {
				HttpEntity<Object> request = HttpUtil.getHttpRequestWithHeaders(sessionId.getID());
			     String uri =  HttpUtil.replaceHttpsWithHttp(LDAP_URL);
			     logger.info(" ---------- Querying LDAP server   " +  uri);
				 ResponseEntity<Map> response = restTemplate.exchange(uri, 
				                                   HttpMethod.GET, request, 
				                                   Map.class); 
				 Map result = response.getBody();
				 List servers = (List) result.get("ldapServers");
				 if (!servers.isEmpty()) {
					Map server = (Map)servers.get(0);
					// The id is read via toString so any numeric or string JSON value parses.
					ldapServerId = Long.parseLong(server.get("id").toString());
					gotServerInfo = true;
					logger.info(" ---------- Found  LDAP server  and id is    " + ldapServerId);
				 } else  {
					 logger.info(" ---No LDAP configured ... " + uri);
				 }
			} catch(Exception e) {
				e.printStackTrace();
			}
			hasLDAPInfo = gotServerInfo;
		}
		
		if (hasLDAPInfo) {
			List<String> groups = new ArrayList<String>();
			 try {
				 HttpEntity<Object> request = HttpUtil.getHttpRequestWithHeaders(sessionId.getID());
				 String uri = MessageFormat.format(LDAP_USER_URL, String.valueOf(ldapServerId), sid);
				 uri = HttpUtil.replaceHttpsWithHttp(uri);
				 logger.info(" ---------- Querying  LDAP server for sid    " + uri);
				 ResponseEntity<Map> response = restTemplate.exchange(uri, 
						                           HttpMethod.GET, request, 
						                           Map.class); 
				 Map result = response.getBody();
				 List users = (List) result.get("users");
				 if (!users.isEmpty()) {
					 Map user = (Map)users.get(0);
					 // Only the first matching user's groups are used.
					 List<String> ldapgroup = (List)user.get("groups");
					 if (!ldapgroup.isEmpty()){
						 for (int i=0; i < ldapgroup.size(); i++) {
							 groups.add(ldapgroup.get(i));
						 }
					 } else {
						 logger.info(" ---------- Querying  LDAP server for sid   . EMPTY GROUP for User  " + sid); 
					 }
					 
				 } else {
					 logger.info(" ---------- Querying  LDAP server for sid   . USER NOT FOUND  " + sid); 
				 }
			 } catch(Exception e) {
			 }
			 // Errors in the user lookup are swallowed above, so a failed SID is cached with an
			 // empty list and not queried again.
			 hGroupMap.put(sid, groups);
		}
		return hGroupMap.get(sid);
	}

	@Override
	public CatalogingStats catalogFiles() {
		// Reports the volume's used file count from its inode attributes before any batch is read.
		LogUtil.jobLog(logger, messageSource.getMessage(XSBEnv.getLogLocale(), LogMessages.TOTAL_FILES_ON_VOLUME, new Object[] {volumeInfo.getName(), volumeInfo.getInodeAttr().getFilesUsed()}));
		statusUpdater.setStatus(TASKID, netappTaskInfo.getTaskId());
		String status = messageSource.getMessage(XSBEnv.getLogLocale(),
                                                 LogMessages.STATUS_IN_PROGRESS,
                                                 new Object[] { 0, 0, 0, getSnapshotName()});
		statusUpdater.setStatus(PROVIDER_OBJECT_NAME,status);
		statusUpdater.sendStatusUpdate();
		// Length of the snapshot path prefix stripped from file names. Example: volume "vol1",
		// snapshot "snap1" gives "/vol/vol1/.snapshotsnap1/", 25 characters.
		int snapPrefixLength = ("/vol/"+ netappTaskInfo.getVolumeName() + "/.snapshot" + getSnapshotName() +"/").length();
		// The provider context must be set before the first getFiles call.
		netappFileProvider.setContext(getContext());
		NetappFile[] files = netappFileProvider.getFiles();

		// The heartbeat starts only after the first batch has been fetched.
		FileCatalogHeartBeat heartBeat = new FileCatalogHeartBeat(netappFileProvider, messageSource);
		heartBeat.setSourceInfo(node.getName() + ":" + netappTaskInfo.getVolumeName());
		heartBeat.start();
		try {
			long reportProgress = 0;
			// Ends when a fetch returns an empty array or cancellation is seen.
			while (files.length > 0) {
				// Cancellation is checked once per batch before processing; batches already
				// persisted stay counted.
				if (JobAndTaskContextUtils.isJobCancelRequested(taskContext)){
					String message = messageSource.getMessage(
							XSBEnv.getLogLocale(), LogMessages.TASK_STOPPING,
							new Object[] { node.getName(),
									netappTaskInfo.getVolumeName()
							});
					logger.info(message);
					break;
				}
				// Persist time is measured from here, so it also covers per-file preparation and
				// LDAP lookups.
				long catTimeStart = System.currentTimeMillis();
				for (NetappFile fm : files) {
					fm.setVolId(this.volumeInfo.getPrimaryKey());
					fm.setHostId(nodeInfo.getSystemId());
					fm.setVserverId(volumeInfo.getVserverUuid());
					fm.setVserver(volumeInfo.getVserver());
					// Only paths the provider left unset are derived. Names shorter than the
					// prefix map to root; otherwise the prefix is cut, e.g.
					// "/vol/vol1/.snapshotsnap1/dir/a.txt" becomes "dir/a.txt".
					if (fm.getpPath()==null) {
						if (fm.getName().length()<snapPrefixLength)  {
							fm.setpPath("/");
							fm.setNameFromPath("/");
						} else {
							fm.setpPath(fm.getName().substring(snapPrefixLength));
							fm.setNameFromPath(fm.getName().substring(snapPrefixLength));
						}
					}
					// The snapshot name is recorded on each file only when the task does not
					// create its own snapshot.
					if (!netappTaskInfo.getCreateSnapshot()) {
						fm.setSnap(getSnapshotName());
					}

					// Joins parent path and name with one slash: "/dir/" or "/dir" with "a.txt"
					// both give "/dir/a.txt".
					String normalizedFile = fm.getpPath();
					if (normalizedFile.endsWith("/")){
						normalizedFile = normalizedFile +  fm.getName();
					} else {
						normalizedFile = normalizedFile +  "/" + fm.getName();
					}
					// The key depends on host id, volume id and path only, so the same path on the
					// same volume keeps its key across runs.
					fm.setPrimaryKey(GuidGenerator.generateGUID(fm.getHostId()
							+ "@@" + fm.getVolId(), normalizedFile));

					if (fm.getSid()!= null) {
						fm.setGroups(getGroupInfo(fm.getSid()));
					}
				}

				if (!mongoNop) {
					netappFileCatProvider.persistProviderObjects(
							(CatalogProviderId)((NetappSessionImpl)session).getCatProvId(),
							files);
				}
				objStats.addPersistTime(System.currentTimeMillis()-catTimeStart);
				objStats.addObjectCount(files.length);
				// The next batch is fetched before the progress check so an empty result marks the
				// last batch.
				files = netappFileProvider.getFiles();

				// Logs progress after the last batch or when more than 15 minutes (900000 ms)
				// passed since the last report; reportProgress starts at 0, so the first batch
				// always logs.
				if (files.length <= 0 || reportProgress + (1000 * 60 * 15) < catTimeStart){
					logger.info(messageSource.getMessage(XSBEnv.getLogLocale(),
							LogMessages.CATALOG_PROGRESS,
							new Object[] {
									"Files",
									logicalHost,
									objStats.getObjectCount(),
									netappFileProvider.getAPITime(),
									objStats.getPersistTime(),
									netappTaskInfo.getSessionId(),
									netappTaskInfo.getTaskId(),
									netappTaskInfo.getVserverName()==null?"":netappTaskInfo.getVserverName(),
											netappTaskInfo.getVolumeName(),
											getSnapshotName()==null?"null":getSnapshotName(),
													"null"
							}
							));
					reportProgress = System.currentTimeMillis();
				}
				// The status line is refreshed after every batch with count, percent done and API
				// time.
				status = messageSource.getMessage(XSBEnv.getLogLocale(),
						LogMessages.STATUS_IN_PROGRESS,
						new Object[] { objStats.getObjectCount(),
								netappFileProvider.getPercentDone(),
								TimeConversionUtil.convertTime(netappFileProvider.getAPITime()),
								getSnapshotName()
						});
				statusUpdater.setStatus(PROVIDER_OBJECT_NAME,status);
				statusUpdater.sendStatusUpdate();
			}
		} finally {
			// Runs on normal end, cancellation or exception, stopping the heartbeat and deleting
			// any LDAP session.
			heartBeat.setFileCatalogInProgress(false);

			heartBeat.interrupt();
			cleanUp();
		}
		// API time is taken once from the provider's running total, after the loop.
		objStats.addApiTime(netappFileProvider.getAPITime());
		logger.info(messageSource.getMessage(XSBEnv.getLogLocale(),
				LogMessages.CATALOG_STATS,
				new Object[] {
						"Files",
						logicalHost,
						objStats.getObjectCount(),
						objStats.getApiTime(),
						objStats.getPersistTime(),
						netappTaskInfo.getVolumeName()
				}
				));

		status =
				messageSource.getMessage(XSBEnv.getLogLocale(),
						LogMessages.STATUS_COMPLETED_WITH_COUNT,
						new Object[] { objStats.getObjectCount(),
								objStats.getApiTime()});
		statusUpdater.setStatus(PROVIDER_OBJECT_NAME,status);
		statusUpdater.sendStatusUpdate();
		// Warns when no files were cataloged at all, whether from an empty snapshot or an early
		// cancel.
		if (objStats.getObjectCount() == 0) {
			logger.warn(messageSource
					.getMessage(XSBEnv.getLogLocale(),
							LogMessages.CATALOG_NO_FILES_IN_SNAPSHOT));
		}
		return objStats;
	}

	@Override
	public String getProviderObjectName() {
		return PROVIDER_OBJECT_NAME;
	}

		
	/**
	 * Null when no base snapshot was supplied in the request.
	 */
	private String getSnapshotName() {
		if (baseSnapshot != null) {
			return baseSnapshot.getName();
		}
		return null;
	}
}
