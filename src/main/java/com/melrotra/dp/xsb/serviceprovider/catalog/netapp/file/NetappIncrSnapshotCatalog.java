/*
 * Catalogs the files that differ between consecutive still-existing snapshots of one ONTAP volume.
 * It walks the snapshot array supplied by the chunk request. The constructor copies settings from
 * the request, looks up the volume and the node's system info, and registers the node-to-volume
 * mapping on a catalog provider shared through the job session context. catalogFiles() pairs each
 * surviving snapshot with the next surviving one. For each pair it pages file batches from the
 * file provider, stamps them with ids and a derived primary key, and persists them into one
 * CatalogingStats instance that accumulates over all pairs.
 */
package com.melrotra.dp.xsb.serviceprovider.catalog.netapp.file;

import com.melrotra.dp.xsb.commons.context.EnumMessageSource;
import com.melrotra.dp.xsb.commons.env.XSBEnv;
import com.melrotra.dp.xsb.commons.utility.GuidGenerator;
import com.melrotra.dp.xsb.commons.utility.TimeConversionUtil;
import com.melrotra.dp.xsb.job.TaskContext;
import com.melrotra.dp.xsb.netappprovider.NetappProvider;
import com.melrotra.dp.xsb.netappprovider.NetappSession;
import com.melrotra.dp.xsb.netappprovider.ontap.impl.NetappSessionImpl;
import com.melrotra.dp.xsb.netappprovider.type.NetappNodeInfo;
import com.melrotra.dp.xsb.netappprovider.type.NetappProvCtx;
import com.melrotra.dp.xsb.netappprovider.type.NetappSessionReq;
import com.melrotra.dp.xsb.netappprovider.type.NetappSnapshot;
import com.melrotra.dp.xsb.netappprovider.type.NetappVolume;
import com.melrotra.dp.xsb.persistence.dto.DTOProviderBase;
import com.melrotra.dp.xsb.serviceprovider.catalog.netapp.file.messages.LogMessages;
import com.melrotra.dp.xsb.serviceprovider.commons.CatalogProviderId;
import com.melrotra.dp.xsb.serviceprovider.commons.NetAppProviderNode;
import com.melrotra.dp.xsb.serviceprovider.commons.policy.JobAndTaskContextUtils;
import com.melrotra.dp.xsb.serviceprovider.helper.netapp.file.NetappFileCtx;
import com.melrotra.dp.xsb.serviceprovider.helper.netapp.file.NetappFilesProvider;
import com.melrotra.dp.xsb.serviceprovider.helper.netapp.file.type.NetappFile;

import java.util.HashMap;
import java.util.Map;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.web.client.RestTemplate;

/**
 * This class catalogs ONTAP incremental snapshots
 *
 *
 */
public class NetappIncrSnapshotCatalog implements NetappFileObjects {
	
	// logger
	private static final Logger logger = LoggerFactory.getLogger(NetappBaseSnapshotCatalog.class.getSimpleName());
	/**
	 * Key under which status updates and the stats entity are recorded; getProviderObjectName()
	 * also returns it.
	 */
	private static final String PROVIDER_OBJECT_NAME = "NetappFile(Incr)";
	// netapp provider
	private NetappFilesProvider netappFileProvider;
	/**
	 * Taken from the job session context in initCatalog(). It is shared with other users of that
	 * context and receives the persisted file batches.
	 */
	private NetappFileCatalogProviderContext netappFileCatProvider;
	// message source
	private EnumMessageSource messageSource;
	// encapsulates ontap session
	private NetappSession session;
	// catalog status updater facility
	private CatalogStatusUpdater statusUpdater;
	// entity to store stats
	private CatalogingStats objStats = new CatalogingStats(PROVIDER_OBJECT_NAME);

	/**
	 * Supplies the volume and vserver names, the timeout, the session and task ids for logging,
	 * and the createSnapshot flag used in path mapping.
	 */
	private NetappTaskInfo netappTaskInfo;
	private String logicalHost;
	/**
	 * Its name decides the .snapshot prefix stripped in getFilename(). It is distinct from the
	 * base parameter of the per-pair methods.
	 */
	private NetappSnapshot baseSnapshot;
	/**
	 * Walked in array order: index i is the diff side and a later surviving index is the base side
	 * of each pair.
	 */
	private NetappSnapshot[] incrSnapshots;
	private NetappProvider netappProvider;
	/**
	 * Address, credentials, SSL flag, port and name, reused for the node-info session and for
	 * every file-listing context.
	 */
	private NetAppProviderNode node;
    
	private TaskContext taskContext;
	/**
	 * Looked up once in the constructor. Its primary key, vserver UUID and vserver are stamped on
	 * every file, and its unicode and inode attributes go into each file context.
	 */
	private NetappVolume volumeInfo;
	/**
	 * First entry of the node's system info, or null when none came back; its system id becomes
	 * the host id of every file.
	 */
	private NetappNodeInfo nodeInfo;

    private Integer fileapiConcurrency;
	/**
	 * Order matters here. getVolumeInfo() and getNodeInfo() read session, netappProvider,
	 * netappTaskInfo and node, and initCatalog() needs their results, so these calls must stay
	 * after the copies from req.
	 */
	public NetappIncrSnapshotCatalog(NetappfileChunkReq req, TaskContext taskContext, RestTemplate gooseClient) {

		this.netappFileProvider = req.getNetappFileProvider();
		this.session = req.getSession();
		this.messageSource = req.getMessageSource();
		this.statusUpdater = req.getStatusUpdater();
		this.netappTaskInfo = req.getNetappTaskInfo();
		this.logicalHost = req.getLogicalHost();
		this.incrSnapshots = req.getIncrSnapshots();
		this.netappProvider = req.getNetappProv();
		this.baseSnapshot = req.getBaseSnapshot();
		this.fileapiConcurrency = req.getNumFileApiThreads();
		this.apiBatchSize = req.getApiBatchSize();
		this.mongoNop = req.isMongoNop();
		this.node = req.getNode();
		this.taskContext = taskContext;
		this.volumeInfo = getVolumeInfo();
		this.nodeInfo = getNodeInfo();
		initCatalog();
	}

	private NetappVolume getVolumeInfo() {

		NetappProvCtx ctx = new NetappProvCtx(session);
		return netappProvider.getVolume(ctx, netappTaskInfo.getVolumeName(), true, false);
	}

	/**
	 * Opens a short-lived session of its own to the node, reads the system info, and destroys that
	 * session before returning.
	 */
	private NetappNodeInfo getNodeInfo() {

		NetappSessionReq sessionReq = new NetappSessionReq();
		sessionReq.setHost(node.getHostAddress());
		sessionReq.setUser(node.getUsername());
		sessionReq.setPassword(node.getPassword());
		sessionReq.setLogicalHost(node.getName());

		Map<String,String> opts = new HashMap<String,String>();
		// NO_SSL carries the inverse of the node's SSL flag, so a node with SSL enabled yields
		// "false"; the task timeout goes in as a string, e.g. the default 300 becomes "300".
		opts.put("NO_SSL", String.valueOf(!node.getSslConnection()));
		opts.put("PORT_NUMBER", String.valueOf(node.getPortNumber()));
		opts.put(NetappSession.Options.COMMUNICATION_TIMEOUT.name(), String.valueOf(netappTaskInfo.getTimeout()));
		sessionReq.setOptions(opts);

		NetappSession localsession = netappProvider.CreateSession(sessionReq);
		NetappProvCtx ctx = new NetappProvCtx(localsession);
		NetappNodeInfo[] nodeInfo = netappProvider.getSystemInfo(ctx);
		netappProvider.DestroySession(localsession);
		// Only the first entry is used; an empty array yields null.
		if(nodeInfo.length > 0)
			return nodeInfo[0];
		return null;
	}

	/**
	 * Records that this node's system id maps to this volume's primary key on the provider stored
	 * under "incCatalogProvider".
	 */
	private void initCatalog(){
		netappFileCatProvider = (NetappFileCatalogProviderContext)
				taskContext.getJobsessionContext().getProperty("incCatalogProvider");
		netappFileCatProvider.setNodeVolMap(nodeInfo.getSystemId(), volumeInfo.getPrimaryKey());
	}
	
	/**
	 * Catalog incremental snapshots
	 * 
	 * @return stats for the catalog run
	 */
	@Override
	public CatalogingStats catalogFiles() {
		// Each diff needs a later entry to pair with, so i stops one short of this index; with
		// fewer than two snapshots nothing is cataloged and empty stats come back.
		int incrSnapshotsIndexMax = (incrSnapshots.length - 1);
		// for each older snapshot
		for (int i = 0; i < incrSnapshotsIndexMax; i++) {
			// get the current snapshot
			NetappSnapshot inc = getCurrentSnapshot(incrSnapshots[i]);
			// check if the already cataloged snapshot is gone
			if (inc == null) {
				// log if such a snapshot is not found
				logger.info(messageSource.getMessage(XSBEnv.getLogLocale(), LogMessages.REFERENCE_SNAPSHOT_GONE,
						new Object[] { incrSnapshots[i].getName(), incrSnapshots[i].getCreateUTC() }));
			} else {
				// look for the next existing snapshot
				NetappSnapshot base = null;
				// Scans forward for the next snapshot still present. Example with four entries
				// where index 1 is gone: i=0 finds entry 0, skips 1, and finds 2 at i=2. The i--
				// below leaves i=1, so the loop's i++ resumes at 2 and entry 2 becomes the next
				// diff. If nothing is found before the end, the method returns early.
				while (i < incrSnapshotsIndexMax && base == null) {
					// incrementing here
					base = getCurrentSnapshot(incrSnapshots[++i]);
					// log if snapshot is gone
					if (base == null)
						logger.info(
								messageSource.getMessage(XSBEnv.getLogLocale(), LogMessages.REFERENCE_SNAPSHOT_GONE,
										new Object[] { incrSnapshots[i].getName(), incrSnapshots[i].getCreateUTC() }));
				}
				// decrementing here
				i--;
				// if there is no more snapshot exit
				if (base == null)
					return objStats;
				// catalog the snapshot and exclude unnecessary snapshots in the
				// loop
				catalogFiles(base, inc);
				
			}
		}
		// return catalog stats
		return objStats;
	}

	/**
	 * return a currently active snapshot based on a target snapshot
	 * 
	 * @param snapshot
	 *            target snapshot
	 * @return current active snapshot
	 */
	private NetappSnapshot getCurrentSnapshot(NetappSnapshot snapshot) {

		// Re-reads the whole snapshot list on every call and matches only by creation time, not by
		// name.
		NetappProvCtx req = new NetappProvCtx(session);
		req.setVolume(netappTaskInfo.getVolumeName());
		req.setName(netappTaskInfo.getVserverName());
		// get the snapshot list
		NetappSnapshot[] snapshots = netappProvider.getSnapshots(req, null);
		// compare the snapshot timestamp with the target snapshot's and return
		// it if it matches
		for (NetappSnapshot snap : snapshots)
			if (snap.getCreateUTC().equals(snapshot.getCreateUTC()))
				return snap;
		return null;
	}

	/**
	 * Page size handed to each file-listing context through setCount.
	 */
	private int apiBatchSize;
	/**
	 * Example with volume vol1 and base snapshot b1. "/vol/vol1" gives "/". When createSnapshot is
	 * set and diff is named b1, "/vol/vol1/.snapshot/b1/dir/f" gives "/dir/f", since the cut keeps
	 * the prefix's final slash. "/vol/vol1/dir/f" gives "/dir/f", and any other name comes back
	 * unchanged.
	 */
	private String getFilename(NetappSnapshot base, NetappSnapshot diff, String fname) {
		String actualbaseSnapPrefix = "/vol/" + netappTaskInfo.getVolumeName() + "/.snapshot/"
		+ baseSnapshot.getName() + "/";
		String snapPrefix = "/vol/" + netappTaskInfo.getVolumeName();
		if (fname.equals(snapPrefix))
			return "/";
		else if (netappTaskInfo.getCreateSnapshot() && diff.getName().equals(baseSnapshot.getName())
				&& fname.startsWith(actualbaseSnapPrefix))
			return fname.substring(actualbaseSnapPrefix.length() - 1);
		else if (fname.startsWith(snapPrefix))
			return fname.substring(snapPrefix.length());
		else
			return fname;
	}

	/**
	 * When true, batches are still stamped and counted but not persisted.
	 */
	private boolean mongoNop;
	/**
	 * Builds a fresh context per pair, with base as the old snapshot and diff as the recent one,
	 * using the same connection options as getNodeInfo().
	 */
	private NetappFileCtx getContext(NetappSnapshot base, NetappSnapshot diff) {

		NetappFileCtx ctx = new NetappFileCtx();
		ctx.setCount(apiBatchSize);
		ctx.setSession(session);
		ctx.setVolume(netappTaskInfo.getVolumeName());
		ctx.setvServer(netappTaskInfo.getVserverName());
		ctx.setOldSnapshot(base.getName());
		ctx.setRecentSnapshot(diff.getName());
		ctx.setHost(node.getHostAddress());
		ctx.setUser(node.getUsername());
		ctx.setPassword(node.getPassword());
		ctx.setMaxConcurrency(fileapiConcurrency);
		ctx.setUnicodeSupported(volumeInfo.getUnicodeSupported());
		ctx.setInodeAttr(volumeInfo.getInodeAttr());
		ctx.setLogicalHost(node.getName());
		ctx.setNetappProvider(netappProvider);
		Map<String,String> opts = new HashMap<String,String>();
		opts.put("NO_SSL", String.valueOf(!node.getSslConnection()));
		opts.put("PORT_NUMBER", String.valueOf(node.getPortNumber()));
		opts.put(NetappSession.Options.COMMUNICATION_TIMEOUT.name(), String.valueOf(netappTaskInfo.getTimeout()));
		ctx.setOptions(opts);
		return ctx;
	}
	
	/**
	 * Catalogs one pair. It publishes a zero-count status and sets the listing context, then
	 * stamps, persists, counts and reports each batch until a batch is empty or a cancel is
	 * requested.
	 */
	private void catalogFiles(NetappSnapshot base, NetappSnapshot diff) {

		// Label such as "diff=s2 base=s1", omitting either part whose name is null; it is appended
		// to every status message.
		String snapshotNames = "";
		snapshotNames += diff.getName() == null ? "" : ("diff=" + diff.getName() + " ");
		snapshotNames += base.getName() == null ? "" : ("base=" + base.getName());

		// log
		logger.info(messageSource.getMessage(XSBEnv.getLogLocale(), LogMessages.INC_CATALOG,
				new Object[] { base.getName(), diff.getName() }));
		// update the status
		String status = messageSource.getMessage(XSBEnv.getLogLocale(), LogMessages.STATUS_IN_PROGRESS,
				new Object[] { 0, 0, 0, snapshotNames });
		statusUpdater.setStatus(getProviderObjectName(), status);
		statusUpdater.sendStatusUpdate();
		// set the context on to netappFileProvider
		netappFileProvider.setContext(getContext(base, diff));
		// get file list
		NetappFile[] files = netappFileProvider.getFiles();

		// initialize the heart beat thread
		FileCatalogHeartBeat heartBeat = new FileCatalogHeartBeat(netappFileProvider, messageSource);
		// The heartbeat runs only while batches are processed; the finally block clears its flag
		// and interrupts it even if persistence throws.
		heartBeat.setSourceInfo(node.getName() + ":" + netappTaskInfo.getVolumeName());
		heartBeat.start();
		try {
			// report progress tracker
			long reportProgress = 0;
			// getFiles() must return an empty array, not null, to end this loop.
			while (files.length > 0) {
				// Checked before each batch, so a cancel still reaches the final stats and the
				// completed status below.
				if(JobAndTaskContextUtils.isJobCancelRequested(taskContext)){
					String message = messageSource.getMessage(XSBEnv.getLogLocale(), LogMessages.TASK_STOPPING,
							new Object[]{node.getName(), netappTaskInfo.getVolumeName()});
					logger.info(message);
					break;
				}
				
				// persistTime
				long catTimeStart = System.currentTimeMillis();

				// set the volId and hostId
				for (NetappFile fm : files) {
					// The primary key is derived from "hostId@@volId" and the mapped path with any
					// leading /.snapshot/<name> part removed.
					fm.setVolId(volumeInfo.getPrimaryKey());
					fm.setHostId(nodeInfo.getSystemId());
					fm.setVserverId(volumeInfo.getVserverUuid());
					fm.setVserver(volumeInfo.getVserver());
					fm.setpPath(getFilename(base, diff, fm.getName()));
					String fileName = getFileNameWithoutSnapshotPrefix(getFilename(base,diff,fm.getName()));
					fm.setPrimaryKey(GuidGenerator.generateGUID(fm.getHostId()+"@@"+fm.getVolId(), fileName));
					fm.setNameFromPath(getFilename(base,diff,fm.getName()));

				}
				// persist
				if (!mongoNop)
					netappFileCatProvider.persistProviderObjects(
							(CatalogProviderId) ((NetappSessionImpl) session).getCatProvId(), (DTOProviderBase[]) files);
				// end of persistTime
				objStats.addPersistTime(System.currentTimeMillis() - catTimeStart);
				// add file count
				objStats.addObjectCount(files.length);
				// get next set of files
				files = netappFileProvider.getFiles();

				// log progress on the last batch or every 15 minutes
				if ((files.length <= 0) || (reportProgress + (15 * 60 * 1000) < catTimeStart)) {
					// log
					logger.info(messageSource.getMessage(XSBEnv.getLogLocale(), LogMessages.CATALOG_PROGRESS, new Object[] { "Files",
							logicalHost, objStats.getObjectCount(), netappFileProvider.getAPITime(),
							objStats.getPersistTime(), netappTaskInfo.getSessionId(), netappTaskInfo.getTaskId(),
							netappTaskInfo.getVserverName() == null ? "" : netappTaskInfo.getVserverName(),
							netappTaskInfo.getVolumeName(), base.getName() == null ? "null" : base.getName(),
							diff.getName() == null ? "null" : diff.getName() }));
					// mark last report progress time
					reportProgress = System.currentTimeMillis();
				}

				// update status
				status = messageSource.getMessage(XSBEnv.getLogLocale(), LogMessages.STATUS_IN_PROGRESS,
						new Object[] { objStats.getObjectCount(), netappFileProvider.getPercentDone(),
								TimeConversionUtil.convertTime(netappFileProvider.getAPITime()), snapshotNames });
				// Status is refreshed after every batch. The progress log above fires only on the
				// last batch or after more than 900000 ms (15 minutes) since the last report;
				// reportProgress starting at 0 makes the first batch always log.
				statusUpdater.setStatus(getProviderObjectName(), status);
				statusUpdater.sendStatusUpdate();
			}
		} finally {
			// discard the thread
			heartBeat.setFileCatalogInProgress(false);
			heartBeat.interrupt();
		}
		// set api time
		objStats.addApiTime(netappFileProvider.getAPITime());
		// log
		logger.info(messageSource.getMessage(XSBEnv.getLogLocale(), LogMessages.CATALOG_STATS,
				new Object[] { "Files", logicalHost, objStats.getObjectCount(), objStats.getApiTime(),
						objStats.getPersistTime(), netappTaskInfo.getVolumeName() }));
		// update status
		status = messageSource.getMessage(XSBEnv.getLogLocale(), LogMessages.STATUS_COMPLETED_WITH_COUNT,
				new Object[] { objStats.getObjectCount(), objStats.getApiTime() });
		// The counts and times reported here have accumulated over all pairs so far, not just this
		// one.
		statusUpdater.setStatus(getProviderObjectName(), status);
		statusUpdater.sendStatusUpdate();
	}

	/**
	 * "/.snapshot/b1/dir/f" gives "/dir/f". A bare "/.snapshot/b1" with no further slash is
	 * returned unchanged, as is any path not starting with "/.snapshot/".
	 */
	private String getFileNameWithoutSnapshotPrefix(
			String name) {
		if(name.startsWith("/.snapshot/")){
			//.snapshot/b1 (always expect the snapshot name next)
			String path = name.substring("/.snapshot/".length());
			//below needed since a file or directory could have same name as snapshot
			//Should not have trailing / for a file always
			int nextSlash = path.indexOf('/');
			if(nextSlash != -1){
				return path.substring(nextSlash);
			}
			
		}
		return name;
	}

	@Override
	public String getProviderObjectName() {
		return PROVIDER_OBJECT_NAME;
	}
}
