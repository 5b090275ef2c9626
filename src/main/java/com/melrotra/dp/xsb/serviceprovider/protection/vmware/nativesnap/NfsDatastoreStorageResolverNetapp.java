/*
 * Works out, for every NFS datastore in a job, which storage controller and which volume hold its
 * data, and records the answer on the datastore's DatastoreStorageInfo. resolveDatastoreStorages
 * runs a fixed pipeline. It filters the NFS datastores and collects candidate node and vServer
 * pairs for each one, first by host-address match and then by interface IP match. It then prunes
 * candidates whose SVM is a replication destination or not running, loads exports or volumes for
 * the nodes, and matches each datastore's remote path against them. Candidate pairs live in
 * matchingNodes keyed by datastore MOR and are read by every later step, so the steps must run in
 * this order. Storage queries open a session per node or vServer and destroy it afterwards.
 */
package com.melrotra.dp.xsb.serviceprovider.protection.vmware.nativesnap;

import com.melrotra.dp.xsb.commons.LogUtil;
import com.melrotra.dp.xsb.commons.XSBException;
import com.melrotra.dp.xsb.commons.context.EnumMessageSource;
import com.melrotra.dp.xsb.commons.env.XSBEnv;
import com.melrotra.dp.xsb.job.TaskContext;
import com.melrotra.dp.xsb.netappprovider.NetappProvider;
import com.melrotra.dp.xsb.netappprovider.NetappSession;
import com.melrotra.dp.xsb.netappprovider.type.IpAddress;
import com.melrotra.dp.xsb.netappprovider.type.NetappNetInterface;
import com.melrotra.dp.xsb.netappprovider.type.NetappNfsExport;
import com.melrotra.dp.xsb.netappprovider.type.NetappProvCtx;
import com.melrotra.dp.xsb.netappprovider.type.NetappVolume;
import com.melrotra.dp.xsb.netappprovider.type.NetappVserver;
import com.melrotra.dp.xsb.serviceprovider.commons.TaskStatusUpdater;
import com.melrotra.dp.xsb.serviceprovider.helper.vmware.type.VsphereDatastoreStorage;
import com.melrotra.dp.xsb.serviceprovider.protection.common.SWFPolicyInfo;
import com.melrotra.dp.xsb.serviceprovider.protection.common.StringUtils;
import com.melrotra.dp.xsb.serviceprovider.protection.common.vmware.DatastoreStorageInfo;
import com.melrotra.dp.xsb.serviceprovider.protection.common.vmware.NetappNode;
import com.melrotra.dp.xsb.serviceprovider.protection.common.vmware.VolumeInfo;
import com.melrotra.dp.xsb.serviceprovider.protection.vmware.VmwareNetappProtectionProviderUtils;
import com.melrotra.dp.xsb.serviceprovider.protection.vmware.messages.LogMessages;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.context.annotation.Scope;
import org.springframework.stereotype.Component;

/**
 * Prototype scope makes Spring hand out a new instance on each lookup, which matters because the
 * datastore list and candidate map below accumulate per run and are never cleared.
 */
@Component
@Scope("prototype")
public class NfsDatastoreStorageResolverNetapp {
	
	/**
	 * Used both to make the datastore remote path absolute and to build the parent-path prefix for
	 * junction matching.
	 */
	private static final String STORAGE_NFS_PATH_SEPARATOR = "/";
	private final static Logger logger = LoggerFactory.getLogger(NfsDatastoreStorageResolverNetapp.class);
	
	/**
	 * Holds references to the caller's own DatastoreStorageInfo objects, so the controller, volume
	 * and sub-policy values written onto them are visible to the caller afterwards.
	 */
	private final List<DatastoreStorageInfo> nfsDatastoreInfos = new ArrayList<>();
	/**
	 * Candidate node and vServer pairs per datastore MOR. The two host-resolution steps fill it,
	 * warnMultipleHostResolutions prunes it, and every volume step reads it. A null vServer marks
	 * a candidate found by host address or on a non-cluster interface.
	 */
	private Map<String, Set<NetappNodeAndVServer>> matchingNodes = new HashMap<>(); // key is the datastore MOR
	
	/**
	 * Sub-policy values copied onto each datastore that gets resolved; getSubPolicyNameAndType
	 * sets them before any volume is resolved.
	 */
	private String subPolicyName;
	private String subPolicyType;
	private String subPolicySubType;
	
	/**
	 * Kept for getSubPolicyNameAndType, which reads the job session properties from it.
	 */
	private TaskContext taskContext;
	
	@Autowired
	private NetappProvider netappProvider;
	
	@Autowired
	private VmwareNetappProtectionProviderUtils utils;
	
	@Autowired
	private EnumMessageSource messageSource;
	
	@Autowired
	private MessageUtils messageUtils;
	
	/**
	 * The order is required: candidates must exist before pruning and volume lookup, and the
	 * sub-policy values must be loaded before resolution copies them onto datastores. Returns
	 * early, without begin or end messages, when no datastore is NFS.
	 */
	public void resolveDatastoreStorages(Map<String, List<DatastoreStorageInfo>> datastoreStorages, Map<String, NetappNode> netappNodes, TaskContext taskContext){
		this.taskContext = taskContext;
		//First find NFS datastores
		findNfsDatastores(datastoreStorages);
		if (!areThereAnyNfsDatastores()) {
			logger.info("There are no NFS datastores.");
			return;
		}
		
		getSubPolicyNameAndType();
		messageUtils.resolveNfsDatastoresBeginMessages("NETAPP");
		//Resolve storage controller using NFS catalog
		resolveHostsUsingCatalog(netappNodes);
		
		// Host-address matches only add to matchingNodes, so this check looks at
		// controller-and-volume pairs already present on the datastores; the IP step runs unless
		// every NFS datastore has at least one.
		if (!isAllNFSDatastoresResolved()){
			//Resolve use IP address resolution
			logger.info("Resolving NFS datastores using IP Addresses");
			resolveHostsUsingIPAddreeses(netappNodes);
		}
		
		//Now search for the volume and volume junction path on the storage controllers
		resolveVolumes();
		
		//Print the resolved cluster and volume names
		printResolutionDetails();
		
		//update message with resolved datastores
		int total = findResolvedDatastoresCount();
		// Counts datastores marked resolved, not controller-volume pairs, so a datastore with
		// several candidate volumes counts once.
		messageUtils.resolveNfsDatastoresEndMessages("NETAPP", total);
		
	}
	
	/**
	 * Passes the updater to MessageUtils, which reports the begin and end messages of
	 * resolveDatastoreStorages.
	 */
	public void setStatusUpdater(TaskStatusUpdater statusUpdater){
		messageUtils.setStatusUpdater(statusUpdater);
	}

	/**
	 * Keeps only entries whose storage type is NFS. The map's keys are not used, and a datastore
	 * listed under two keys is added twice.
	 */
	private void findNfsDatastores(Map<String, List<DatastoreStorageInfo>> datastoreStorages){
		for (Map.Entry<String, List<DatastoreStorageInfo>> datastoresStoragesEntry : datastoreStorages.entrySet()) {
			for (DatastoreStorageInfo datastoreStorageInfo : datastoresStoragesEntry.getValue()) {
				VsphereDatastoreStorage dsStorage = datastoreStorageInfo.getDatastoreStorage();
				if (dsStorage.getDatastoreType()==VsphereDatastoreStorage.DatastoreType.NFS) {
					nfsDatastoreInfos.add(datastoreStorageInfo);
				}
			}
		}
	}
	
	private boolean areThereAnyNfsDatastores(){
		return nfsDatastoreInfos.size()>0;
	}
	
	/**
	 * Compares the datastore's remote host with each node's host address, trimmed and ignoring
	 * case, e.g. ' Filer1 ' matches 'filer1'. Only the first matching node in map iteration order
	 * is taken, and it is recorded with a null vServer.
	 */
	private void resolveHostsUsingCatalog(Map<String, NetappNode> netappNodes){
		for(DatastoreStorageInfo dsStorageInfo: nfsDatastoreInfos){
			for (Map.Entry<String, NetappNode> netappNodeEntry : netappNodes.entrySet()) {
				NetappNode netappNode = netappNodeEntry.getValue();
				String netAppHostAddress = netappNode.getHostAddress().trim();
				String nfsHostAdress = dsStorageInfo.getDatastoreStorage().getRemoteHost().trim();
				if(netAppHostAddress.equalsIgnoreCase(nfsHostAdress)){
					logger.info("ECSUST-1907: RHUC - MOR=" + dsStorageInfo.getDatastoreMOR() + "; N=" + netappNode.getName() + "; NFSHA=" + nfsHostAdress + "; NAH=" + netAppHostAddress);
					addToMatchingNodes(dsStorageInfo.getDatastoreMOR(), netappNode, null);
					break;
				}
			}
		}
	}
	
	/**
	 * Returns true for an empty list; a single datastore with no controller-and-volume pair makes
	 * it false.
	 */
	private boolean isAllNFSDatastoresResolved(){
		for(DatastoreStorageInfo dsStorageInfo: nfsDatastoreInfos){
			if (dsStorageInfo.getControllerAndVolumes().size()==0) {
				return false;
			}
		}
		
		return true;
	}
	
	/**
	 * On XSBException the error is logged and an empty list is returned, so that node simply
	 * matches no address and the IP step carries on with the other nodes.
	 */
	private List<IpAddressInfo> getIpAddressesForNetappNode(NetappNode netappNode) {
		List<IpAddressInfo> ipAddressInfos = new ArrayList<>();
		try {
			List<IpAddressInfo> clusterIpAddressInfos = getNetworkInterfaces(netappNode);
			ipAddressInfos.addAll(clusterIpAddressInfos);
		} catch(XSBException e) {
			String message = messageSource.getMessage(XSBEnv.getLogLocale(), LogMessages.ERROR_GET_NETWORK_INTERFACES, new Object[]{netappNode.getName()});
			logger.error(message);
		}
		
		return ipAddressInfos;
	}
	
	
	/**
	 * Queries every node's interfaces once up front. Then, for each datastore, it resolves the
	 * remote host to addresses and compares each address with every interface address, ignoring
	 * case. Every hit adds a candidate and the search does not stop, so one datastore can collect
	 * several node and vServer pairs; repeated pairs collapse in the set.
	 */
	private void resolveHostsUsingIPAddreeses(Map<String, NetappNode> netappNodes){
		
		Map<NetappNode, List<IpAddressInfo>> netappAddresses = new HashMap<>();
		//Find IP Addresses of all storage controllers
		for (Map.Entry<String, NetappNode> netappNode : netappNodes.entrySet()) {
			List<IpAddressInfo> addressList = getIpAddressesForNetappNode(netappNode.getValue());
			netappAddresses.put(netappNode.getValue(), addressList);
		}
		logger.info("IP Addresses for storage controllers:" + netappAddresses);
		
		
		//Search for IP Address in the matching storage controllers
		for (DatastoreStorageInfo dsStorageInfo: nfsDatastoreInfos) {
			logger.info("Resolving storage for:" + dsStorageInfo.getName());
			// Datastores that already carry controller-and-volume pairs are left as they are.
			if (dsStorageInfo.getControllerAndVolumes().size()>0) {
				continue;
			}

			List<String> remoteAddresses = utils.getIpAddressesForHost(dsStorageInfo.getDatastoreStorage().getRemoteHost());
			logger.info("Ip addresses for remote adress:" +remoteAddresses);
			
			for (String remoteAddress: remoteAddresses) {
				for(Map.Entry<NetappNode, List<IpAddressInfo>> netAppAddressEntry: netappAddresses.entrySet()) {
					for (IpAddressInfo ipAddressInfo: netAppAddressEntry.getValue()) {
						if (remoteAddress.equalsIgnoreCase(ipAddressInfo.getIpAddress())) {
							logger.info("Found a storage controller for the remote address:" + remoteAddress + ":" + netAppAddressEntry.getKey().getName());
							String mor = dsStorageInfo.getDatastoreMOR();
						    String n = netAppAddressEntry.getKey().getName();
						    String nv = ipAddressInfo.getvServer();
							logger.info("ECSUST-1907: RHUIP - MOR=" + mor + "; N=" + n + "; NV=" + nv + "; NFSIP=" + remoteAddress + "; NAH=" + ipAddressInfo.ipAddress);
							addToMatchingNodes(dsStorageInfo.getDatastoreMOR(), netAppAddressEntry.getKey(), ipAddressInfo.getvServer());
						}
						
					}
				}
			}
		}
		
	}
	
	/**
	 * Creates the MOR's set on first use. Candidates are identified by node name plus vServer, so
	 * adding the same pair twice leaves one entry.
	 */
	private void addToMatchingNodes(String datastoreMor, NetappNode matchingNode, String vServer) {
		Set<NetappNodeAndVServer> nodeAndVservers = matchingNodes.get(datastoreMor);
		if (nodeAndVservers==null) {
			nodeAndVservers = new HashSet<>();
			matchingNodes.put(datastoreMor, nodeAndVservers);
		}
		NetappNodeAndVServer nodeAndVServer = new NetappNodeAndVServer(matchingNode, vServer);
		areWeDuplicating(datastoreMor, nodeAndVServer);
		nodeAndVservers.add(nodeAndVServer);
	}
	
	/**
	 * Only logs the candidates already recorded for the MOR and changes nothing. The set always
	 * exists here because addToMatchingNodes creates it before calling this.
	 */
	private void areWeDuplicating(String mor, NetappNodeAndVServer nav) {
		logger.info("ECSUST-1907:AWD - MOR=" + mor + "; N=" + nav.getNetappNode().getName() + "; NV=" + nav.getvServer());
		Set<NetappNodeAndVServer> nodeAndVservers = matchingNodes.get(mor);
		if (0 == nodeAndVservers.size()) {
			logger.info("ECSUST-1907: No matches yet");
			return;
		}
		for (NetappNodeAndVServer matched : nodeAndVservers) {
			logger.info("ECSUST-1907: Matched node=" + matched.getNetappNode().getName() + ", vserver=" + matched.getvServer());
		}
	}
	
	/**
	 * Node and vServer sets are gathered, and their exports and volumes loaded, before
	 * warnMultipleHostResolutions prunes candidates. The two resolve steps then read the pruned
	 * sets from matchingNodes, so removed SVMs are never matched even though their volumes were
	 * loaded.
	 */
	private void resolveVolumes() {
		logger.info("Resolving volumes:");
		//Find unique set of cluster nodes, vserver and non cluster nodes
		Set<NetappNode> nonClusterNodes = getNonClusterNodes();
		Map<NetappNode, Set<String>> clusterAndVServers = getClusterVServers();
		logger.info("Cluster and vservers:"+ clusterAndVServers);
		
		//Load NFS exports and volumes
		Map<NetappNode, List<NfsExportInfo>> nfsExports = getNFSExportsForNodes(nonClusterNodes); //for non-cluster nodes
		Map<NetappNode, Map<String, Set<VolumeInfo>>> clusterVServerAndVolumes = getClusterVServerVolumes(clusterAndVServers); //for cluster nodes
		logger.info("Cluster, vServer and volumes:" + clusterVServerAndVolumes);
		
		//Resolve the volume junction path with NFS storage path for non-cluster storage controllers
		warnMultipleHostResolutions();
		resolveNonClusterVolumes(nfsExports);
		
		//Resolve the volume junction path with NFS storage path for cluster storage controllers
		resolveClusterVolumes(clusterVServerAndVolumes);
	}

	/**
	 * Reports datastores that resolve to multiple candidate storage controllers
	 * and drops SVMs that are replication destinations or not running.
	 */
	private void warnMultipleHostResolutions() {
		for(DatastoreStorageInfo dsStorageInfo: nfsDatastoreInfos) {
			Set<NetappNodeAndVServer> nodeAndVServers = matchingNodes.get(dsStorageInfo.getDatastoreMOR());
			if (null == nodeAndVServers || 0 == nodeAndVServers.size())
				continue;
			int resolvedNodesCount = nodeAndVServers.size();
			String dsName = dsStorageInfo.getName();

			if (resolvedNodesCount > 1)
				LogUtil.jobLogWarn(logger, "There are " + resolvedNodesCount + " storage controllers resolving to NFS address " + dsStorageInfo.getDatastoreStorage().getRemoteHost() + " for datastore " + dsName);
			if (resolvedNodesCount > 1)
				LogUtil.jobLogWarn(logger, "There are " + resolvedNodesCount + " storage controllers resolving to NFS address " + dsStorageInfo.getDatastoreStorage().getRemoteHost() + " for datastore " + dsStorageInfo.getName());

			// Remove candidates that are replication copies or not running
			Iterator<NetappNodeAndVServer> iter = nodeAndVServers.iterator();
            while (iter.hasNext()) {
               NetappNodeAndVServer nav = iter.next();
               // A session is opened per candidate. For a non-cluster node it is destroyed at once
               // and the candidate is kept, since only cluster SVMs are checked.
               NetappSession netappSession = utils.createNetappSession(nav.getNetappNode(), nav.getvServer());
               if (!netappSession.isCluster()) {
                   netappProvider.DestroySession(netappSession);
                   continue;
               }
               NetappProvCtx netappProvContext = new NetappProvCtx(netappSession);
               // When the SVM lookup returns null, the candidate is kept.
               NetappVserver nvs = netappProvider.getVserver(netappProvContext, nav.getvServer());
               if (nvs != null) {
	               // check for SVM being a DP Destination for replication
	               String vserverSubType = nvs.getVserverSubType();
	               // The subtype is compared exactly and the state ignoring case, and a null state
	               // counts as not running. For example, state 'stopped' or null removes the
	               // candidate, while 'Running' keeps it.
	               if (vserverSubType != null && vserverSubType.equals("dp_destination")) {
	                    LogUtil.jobLog(logger, "Excluding SVM '" + nav.getvServer() + "' from resolution for datastore '" + dsName + "' because it is an SVM Replication destination");
	                    // Removing through the iterator edits the set stored in matchingNodes, so
	                    // later steps see only the remaining candidates.
	                    iter.remove();
	                } else {
	                    String state = nvs.getState();
	                    if (state == null || !state.equalsIgnoreCase("running")) {
	                        LogUtil.jobLog(logger, "Excluding SVM '" + nav.getvServer() + "' with state " + state);
	                        iter.remove();
	                    }
	                }
               }
               // Destroyed after each cluster candidate has been checked, whether it was kept or
               // removed.
               netappProvider.DestroySession(netappSession);
            }
            // An empty set here means the volume steps will leave this datastore unresolved.
            if (nodeAndVServers.isEmpty()) {
                LogUtil.jobLogWarn(logger, "No active SVM found for datastore '" + dsName + "'");
            } else if (nodeAndVServers.size() > 1)
                LogUtil.jobLogWarn(logger, "There are still " + resolvedNodesCount + " storage controllers resolving to NFS address " + dsStorageInfo.getDatastoreStorage().getRemoteHost() + " for datastore " + dsName);
		}
	}
	
	/**
	 * For each datastore, walks its cluster candidates and looks up the volumes loaded for that
	 * node and vServer. A missing node or vServer entry, for example after a failed volume query,
	 * skips the candidate. The first candidate whose volumes match the remote path ends the
	 * search: its first match resolves the datastore and any further matches are added as well.
	 * Candidate and volume order come from hash sets, so which match counts as first is not fixed.
	 */
	private void resolveClusterVolumes(Map<NetappNode, Map<String, Set<VolumeInfo>>> clusterVServerAndVolumes){

		logger.info("All datastore storage information:"+ nfsDatastoreInfos);
		for(DatastoreStorageInfo dsStorageInfo: nfsDatastoreInfos){
			logger.info("Resolving volume for datastore"+ dsStorageInfo.getName());
			Set<NetappNodeAndVServer> nodeAndVServers = matchingNodes.get(dsStorageInfo.getDatastoreMOR());
			if(nodeAndVServers == null || nodeAndVServers.size()==0){
				continue;
			}
			
			for(NetappNodeAndVServer nodeAndVServer: nodeAndVServers){
				NetappNode netappNode = nodeAndVServer.getNetappNode();
				// Type is compared exactly with 'Cluster'; nodes of any other type are handled by
				// resolveNonClusterVolumes instead.
				if(netappNode.getType().equals("Cluster")){
					Map<String, Set<VolumeInfo>> vServerAndVolumes = clusterVServerAndVolumes.get(netappNode);
					logger.info("vservers and volume for:" +netappNode + ":" + vServerAndVolumes);
					if (vServerAndVolumes==null) {
						continue;
					}
					
					String vServer = nodeAndVServer.getvServer();
					Set<VolumeInfo> volumes = vServerAndVolumes.get(vServer);
					logger.info("Volumes for vserver:"+ vServer + ":" + volumes);
					if (volumes==null) {
						continue;
					}
					String remotePath = dsStorageInfo.getDatastoreStorage().getRemotePath();
					List<VolumeInfo> resolvedVolumes = getResolvedVolumes(remotePath, volumes);
					logger.info("Resolved volumes for remote path:" + remotePath + ":" + resolvedVolumes);
					
					if(resolvedVolumes.size() > 0){
						//There should be only one resolved volume.
						VolumeInfo resolvedVolume = resolvedVolumes.remove(0);
						// Marking the datastore resolved and copying the sub-policy values happens
						// on the first candidate that yields a match.
						dsStorageInfo.addControllerAndVolume(netappNode, resolvedVolume);
						dsStorageInfo.setResolved(true);
						dsStorageInfo.setSubPolicyName(subPolicyName);
						dsStorageInfo.setSubPolicyType(subPolicyType);
						dsStorageInfo.setSubPolicySubType(subPolicySubType);
						// With a single match the candidate loop stops here; with more, the block
						// below adds the rest and also stops. A candidate with no match falls
						// through to the next one.
						if (resolvedVolumes.size() == 0) {
							break;
						}
					}
					
					/**
					 * The first volume is sometimes the wrong answer, and the real answer
					 * can be later in the list of possible candidates, so the rest of
					 * the matches are added as well.
					 */
					if (resolvedVolumes.size() > 0) {
						for (VolumeInfo resolvedVolume : resolvedVolumes) {
							dsStorageInfo.addControllerAndVolume(netappNode, resolvedVolume);
						}
						break;
					}
					
				}
			}
		}
	}
	
	/**
	 * Makes the remote path absolute, then keeps a volume when its junction path equals it, lies
	 * under it, or shares its first path segment. Example with remote path 'vol1/ds', made
	 * '/vol1/ds': junctions '/vol1/ds' and '/vol1/ds/a' match directly, '/vol1' matches by its
	 * first segment 'vol1', and '/vol2' does not match. Volumes without a junction path are
	 * skipped. An empty remote path stays empty, so its parent prefix is '/' and every absolute
	 * junction matches.
	 */
	private List<VolumeInfo> getResolvedVolumes(String remotePath, Set<VolumeInfo> vServerVolumes) {
		//The remote path needs to be prepended with a / for matching
		if(remotePath!=null && remotePath.length()>0 && !remotePath.startsWith(STORAGE_NFS_PATH_SEPARATOR)) {
			remotePath=STORAGE_NFS_PATH_SEPARATOR + remotePath;
		}
		List<VolumeInfo> resolvedVolumes = new ArrayList<>();
		for (VolumeInfo vServerVolume : vServerVolumes) {
			String volJunctionPath = vServerVolume.getJunctionPath();
			
			if (volJunctionPath==null) {
				continue;
			}
			// The trailing separator limits the prefix test to true children: '/vol1/ds2' fails
			// this test, though it still matches by first segment below.
			String remotePathAsParent = remotePath + STORAGE_NFS_PATH_SEPARATOR;

			if (volJunctionPath.equals(remotePath) || volJunctionPath.startsWith(remotePathAsParent) ) {
					resolvedVolumes.add(vServerVolume);
			} else {
				//Compare the first portions of the two paths
				String[] pathParts = remotePath.replaceFirst("^/", "").split("/");
				try {
					String[] jpParts = volJunctionPath.replaceFirst("^/", "").split("/");
					//match only if the root matches
					if (pathParts[0].equals(jpParts[0])) {
						resolvedVolumes.add(vServerVolume);
					}
				} catch(Exception e) {
					//ignore and move to next volume
				}
			}
		}
		
		return resolvedVolumes;
	}
	
	/**
	 * Compares the datastore's remote path exactly with each export path of its non-cluster
	 * candidates, without the leading-slash normalisation used for cluster volumes. The first
	 * matching export resolves the datastore and moves on to the next datastore, so this step adds
	 * at most one pair per datastore. Candidates whose exports failed to load are skipped.
	 */
	private void resolveNonClusterVolumes(Map<NetappNode, List<NfsExportInfo>> nfsExports){
		datastoreLoop:
		for(DatastoreStorageInfo dsStorageInfo: nfsDatastoreInfos){
			Set<NetappNodeAndVServer> nodeAndVServers = matchingNodes.get(dsStorageInfo.getDatastoreMOR());
			if(nodeAndVServers == null || nodeAndVServers.size()==0){
				continue;
			}
			
			for(NetappNodeAndVServer nodeAndVServer: nodeAndVServers){
				NetappNode netappNode = nodeAndVServer.getNetappNode();
				if(!netappNode.getType().equals("Cluster")){
					List<NfsExportInfo> nfsExportsOnNode = nfsExports.get(netappNode);
					if(nfsExportsOnNode == null){
						continue;
					}
					
					for(NfsExportInfo exportInfo: nfsExportsOnNode){
						if(dsStorageInfo.getDatastoreStorage().getRemotePath().equals(exportInfo.getExportPath())){
							//Volumes on non-cluster nodes have no junction path,
							//so the export path is used as the volume name
							VolumeInfo volumeInfo = new VolumeInfo(exportInfo.getExportPath(), null, null);
							//Use the actual path as the volume name when available
							if (exportInfo.getActualPath() != null) {
								volumeInfo.setName(exportInfo.getActualPath());
							}
							// Because the vServer is left null, printResolutionDetails reports
							// this as a non-cluster resolution.
							dsStorageInfo.addControllerAndVolume(netappNode, volumeInfo);
							dsStorageInfo.setResolved(true);
							dsStorageInfo.setSubPolicyName(subPolicyName);
							dsStorageInfo.setSubPolicyType(subPolicyType);
							dsStorageInfo.setSubPolicySubType(subPolicySubType);
							continue datastoreLoop;
						}
					}
				}
			}
		}
	}
	
	/**
	 * Gathers the non-cluster nodes from all datastores' candidates into one set, so exports are
	 * fetched per node rather than once per datastore.
	 */
	private Set<NetappNode> getNonClusterNodes(){
		Set<NetappNode> nonClusterNodes = new HashSet<>();
		for (Map.Entry<String, Set<NetappNodeAndVServer>> matchingNodeEntry : matchingNodes.entrySet()) {
			Set<NetappNodeAndVServer> nodeAndVServers = matchingNodeEntry.getValue();
			for (NetappNodeAndVServer nodeAndVServer : nodeAndVServers) {
				NetappNode netappNode = nodeAndVServer.getNetappNode();
				if(!netappNode.getType().equals("Cluster")){
					nonClusterNodes.add(netappNode);
				}
			}
		}
		
		return nonClusterNodes;
	}
	
	/**
	 * Groups vServers by cluster node across all datastores. A null vServer from a host-address
	 * match is kept as its own entry and queried like any other.
	 */
	private Map<NetappNode, Set<String>> getClusterVServers(){
		Map<NetappNode, Set<String>> clusterAndVServers = new HashMap<>();
		for (Map.Entry<String, Set<NetappNodeAndVServer>> matchingNodeEntry : matchingNodes.entrySet()) {
			Set<NetappNodeAndVServer> nodeAndVServers = matchingNodeEntry.getValue();
			for (NetappNodeAndVServer nodeAndVServer : nodeAndVServers) {
				NetappNode netappNode = nodeAndVServer.getNetappNode();
				if(netappNode.getType().equals("Cluster")){
					String vServer = nodeAndVServer.getvServer();
					Set<String> vServers = clusterAndVServers.get(netappNode);
					if(vServers==null){
						vServers = new HashSet<>();
						clusterAndVServers.put(netappNode, vServers);
					}
					vServers.add(vServer);
				}
			}
		}
		
		return clusterAndVServers;
	}
	
	/**
	 * A node whose export query throws XSBException is logged and left out of the map;
	 * resolveNonClusterVolumes treats the missing entry as having no exports.
	 */
	private Map<NetappNode, List<NfsExportInfo>> getNFSExportsForNodes(Set<NetappNode> netappNodes) {
		Map<NetappNode, List<NfsExportInfo>> nfsExports = new HashMap<>();
		for (NetappNode node : netappNodes) {
			try {
				nfsExports.put(node, getNfsExports(node));
			} catch (XSBException e) {
				String message = messageSource.getMessage(XSBEnv.getLogLocale(), 
						LogMessages.ERROR_GET_NFS_EXPORTS,
						new Object[]{node.getName()});
				logger.error(message);
			}
		}
		return nfsExports;
	}
	
	/**
	 * Queries volumes once per node and vServer pair. A failing vServer is logged and left out
	 * while the node's other vServers are still loaded; resolveClusterVolumes skips absent
	 * entries.
	 */
	private Map<NetappNode, Map<String, Set<VolumeInfo>>> getClusterVServerVolumes(Map<NetappNode, Set<String>> clusterAndVServers){
		Map<NetappNode, Map<String, Set<VolumeInfo>>> clusterVServerAndVolumes = new HashMap<>();
		for(Map.Entry<NetappNode, Set<String>> clusterVServerEntry: clusterAndVServers.entrySet()){
			NetappNode netappNode = clusterVServerEntry.getKey();
			Set<String> vServers = clusterVServerEntry.getValue();
			for (String vServer: vServers) {
				try {
					Set<VolumeInfo> volumes = getNetappVolumes(netappNode, vServer);
					Map<String, Set<VolumeInfo>> vServerAndVolumes = clusterVServerAndVolumes.get(netappNode);
					if(vServerAndVolumes==null){
						vServerAndVolumes = new HashMap<>();
						clusterVServerAndVolumes.put(netappNode, vServerAndVolumes);
					}
					vServerAndVolumes.put(vServer, volumes);
				} catch (XSBException e) {
					String message = messageSource.getMessage(XSBEnv.getLogLocale(), 
							LogMessages.ERROR_GET_NFS_EXPORTS_CLUSTER,
							new Object[]{netappNode.getName(), vServer});
					logger.error(message);
				}
			}
			
		}
		
		return clusterVServerAndVolumes;
	}
	
	/**
	 * Converts each export into its path and actual path; a null or empty result gives an empty
	 * list. The session is destroyed in finally, even when the query throws.
	 */
	private List<NfsExportInfo> getNfsExports(NetappNode netappNode) {
		List<NfsExportInfo> nfsExportInfos = new ArrayList<>();
		NetappSession netappSession = utils.createNetappSession(netappNode);
		try {
			NetappProvCtx netappProvContext = new NetappProvCtx(netappSession);
			NetappNfsExport[] nfsExports = netappProvider.getNfsExports(netappProvContext);
			if (nfsExports!=null && nfsExports.length>0) {
				for (NetappNfsExport nfsExport : nfsExports) {
					NfsExportInfo nfsExportInfo = new NfsExportInfo(nfsExport.getPathname(), nfsExport.getActualPathname());
					nfsExportInfos.add(nfsExportInfo);
				}
			}
		} finally {
			netappProvider.DestroySession(netappSession);
		}
		return nfsExportInfos;
	}
	
	/**
	 * Reads volumes through a session scoped to the given vServer and keeps each one's name,
	 * junction path and vServer. The result is a hash set, so its later iteration order is not
	 * fixed.
	 */
	private Set<VolumeInfo> getNetappVolumes(NetappNode netappNode, String vServer) {
		Set<VolumeInfo> volumeInfos = new HashSet<>();
		NetappSession netappSession = utils.createNetappSession(netappNode, vServer);
		try {
			NetappProvCtx netappProvContext = new NetappProvCtx(netappSession);
			NetappVolume[] volumes = netappProvider.getVolumes(netappProvContext);
			if (volumes!=null && volumes.length>0) {
				for (NetappVolume volume : volumes) {
					VolumeInfo volumeInfo = new VolumeInfo(volume.getName(), volume.getJunctionPath(), volume.getVserver());
					volumeInfos.add(volumeInfo);
				}
			}
		} finally {
			netappProvider.DestroySession(netappSession);
		}
		return volumeInfos;
	}
	
	/**
	 * Cluster sessions yield one address per interface, tagged with its vServer, and skip
	 * interfaces with no address. Other sessions yield the IPv4 primary, or the IPv6 primary only
	 * when there is no IPv4 one, plus every alias, all without a vServer. The session is destroyed
	 * in finally.
	 */
	private List<IpAddressInfo>  getNetworkInterfaces(NetappNode netappNode) {
		List<IpAddressInfo> netInterfaces = new ArrayList<>();
		NetappSession netappSession = utils.createNetappSession(netappNode);
		try {
			NetappProvCtx netappProvContext = new NetappProvCtx(netappSession);
			NetappNetInterface[] interfaces = netappProvider.getNetInterfaces(netappProvContext);
			if (interfaces!=null && interfaces.length > 0) {
				for (NetappNetInterface netInterface : interfaces) {
					if (netappSession.isCluster()) {
						NetappNetInterface.ClusterNetworkInterfaceInfo clusterNetInterface = netInterface.getClusterNetInterface();
						if (null == clusterNetInterface || null == clusterNetInterface.getAddress())
							continue;
						IpAddressInfo ipAddressInfo = new IpAddressInfo(clusterNetInterface.getAddress(), 
								clusterNetInterface.getvServer());
						netInterfaces.add(ipAddressInfo);
					
					} else {
						NetappNetInterface.NetworkInterfaceInfo sevenNetInterface = netInterface.getNetInterface();
						if (null == sevenNetInterface)
							continue;
						if (sevenNetInterface.getV4Primary()!=null) {
							IpAddressInfo ipAddressInfo = new IpAddressInfo(sevenNetInterface.getV4Primary().getAddress());
							netInterfaces.add(ipAddressInfo);
						} else if(sevenNetInterface.getV6Primary()!=null) {
							IpAddressInfo ipAddressInfo = new IpAddressInfo(sevenNetInterface.getV6Primary().getAddress());
							netInterfaces.add(ipAddressInfo);
						}
						if (sevenNetInterface.getAliases()!=null) {
							for (IpAddress ip : sevenNetInterface.getAliases()) {
								IpAddressInfo ipAddressInfo = new IpAddressInfo(ip.getAddress());
								netInterfaces.add(ipAddressInfo);
							}
						}
					}
				}
			}
		} finally {
			netappProvider.DestroySession(netappSession);
		}
		
		return netInterfaces;
	}
	
	/**
	 * Resolved datastores get one job-log line per controller and volume, using the non-cluster
	 * message when the volume has no vServer. For an unresolved datastore it logs one error with
	 * host and path when no pair was recorded, otherwise one error per recorded controller.
	 */
	private void printResolutionDetails() {
		for (DatastoreStorageInfo dsStorageInfo: nfsDatastoreInfos) {
			if (dsStorageInfo.isResolved()) {
				List<DatastoreStorageInfo.StorageControllerAndVolume> controllerAndVolumes = dsStorageInfo.getControllerAndVolumes();
				for (DatastoreStorageInfo.StorageControllerAndVolume ctrlAndVol: controllerAndVolumes) {
					NetappNode netappNode = ctrlAndVol.getNetappStorageController();
					VolumeInfo volumeInfo = ctrlAndVol.getVolumeInfo();
					String message = null;
					if(volumeInfo.getVServer()==null){ // non cluster
						message = messageSource.getMessage(XSBEnv.getLogLocale(), LogMessages.INFO_DATASTORE_RESOLUTION_NON_CLUSTER, 
								new Object[]{dsStorageInfo.getName(), StringUtils.normalizeVolumeName(volumeInfo.getName()), netappNode.getName()});
					} else{
						message = messageSource.getMessage(XSBEnv.getLogLocale(), LogMessages.INFO_DATASTORE_RESOLUTION_CLUSTER, 
								new Object[]{dsStorageInfo.getName(), StringUtils.normalizeVolumeName(volumeInfo.getName()), volumeInfo.getVServer(), netappNode.getName()});
					}
					LogUtil.jobLog(logger, message);
				}
			} else {
				if (dsStorageInfo.getControllerAndVolumes().size() == 0) {
					String message = messageSource.getMessage(XSBEnv.getLogLocale(),LogMessages.ERROR_NFS_DATASTORE_RESOLUTION,
							new Object[]{dsStorageInfo.getName(), dsStorageInfo.getDatastoreStorage().getRemoteHost(),
							dsStorageInfo.getDatastoreStorage().getRemotePath()}); 
					logger.error(message);
				} else {
					List<DatastoreStorageInfo.StorageControllerAndVolume> controllerAndVolumes = dsStorageInfo
							.getControllerAndVolumes();
					for (DatastoreStorageInfo.StorageControllerAndVolume ctrlAndVol : controllerAndVolumes) {
						NetappNode netappNode = ctrlAndVol.getNetappStorageController();
						String message = messageSource.getMessage(XSBEnv.getLogLocale(),LogMessages.ERROR_NFS_DATASTORE_RESOLUTION_VOLUME,
								new Object[]{dsStorageInfo.getName(), netappNode.getName(),
								dsStorageInfo.getDatastoreStorage().getRemotePath()}); 
						logger.error(message);
					}
				}
			}
		}
	}
	
	/**
	 * returns the number of datastore's whose storage was resolved
	 */
	private int findResolvedDatastoresCount() {
		int count = 0;
		for (DatastoreStorageInfo dsStorageInfo: nfsDatastoreInfos) {
			if(dsStorageInfo.isResolved())
				count++;
		}
		return count;
	}
	
	/**
	 * Storage-workflow policies take the snapshot sub-policy name from the SWF policy info stored
	 * in the job session and set the type to 'SNAPSHOT'. Other policies read both name and type
	 * from the job session properties. The subtype is 'NETAPP' in both cases.
	 */
	private void getSubPolicyNameAndType() {
		if (PolicyUtils.isStorgeWorkFlowPolicy(taskContext.getJobsessionContext())) {
			SWFPolicyInfo swfPolicyInfo = (SWFPolicyInfo) taskContext.getJobsessionContext()
					.getProperty("JOB_CONTEXT_SWF_POLICY_INFO");
			this.subPolicyName = swfPolicyInfo.getSnapshotSubPolicyName();
			this.subPolicyType = "SNAPSHOT";		
		} else {
			this.subPolicyName = (String) taskContext.getJobsessionContext().getProperty("subpolicyName");
			this.subPolicyType = (String) taskContext.getJobsessionContext().getProperty("subpolicyType");
		}	
		this.subPolicySubType = "NETAPP";
	}
	
	/**
	 *  @class IP Address information
	 *  stores details regarding IP address and vserver info where applicable.
	 */
	static class IpAddressInfo {
		/**
		 * The address as reported by the storage interface, compared ignoring case with the
		 * addresses resolved from the datastore host.
		 */
		private String ipAddress;
		/**
		 * Set only for addresses taken from cluster interfaces; null for non-cluster interfaces.
		 */
		private String vServer;
		
		public IpAddressInfo(String ipAddress) {
			this(ipAddress,null);
		}
		
		public IpAddressInfo(String ipAddress, String vServer) {
			this.ipAddress = ipAddress;
			this.vServer = vServer;
		}

		public String getIpAddress() {
			return ipAddress;
		}

		public void setIpAddress(String ipAddress) {
			this.ipAddress = ipAddress;
		}

		public String getvServer() {
			return vServer;
		}

		public void setvServer(String vServer) {
			this.vServer = vServer;
		}
		
		/**
		 * Used when the node-to-address map is logged during IP resolution.
		 */
		@Override
		public String toString() {
			StringBuilder sb = new StringBuilder();
			sb.append("ipaddress:");
			sb.append(ipAddress);
			sb.append("vServer:");
			sb.append(vServer);
			
			return sb.toString();
		}
	}
	
	/**
	 * @class Holds Storage controller and the vServer.
	 * 
	 */
	static class NetappNodeAndVServer {
		private NetappNode netappNode;
		private String vServer;
		
		public NetappNodeAndVServer(NetappNode netappNode, String vServer) {
			this.netappNode = netappNode;
			this.vServer = vServer;
		}
		
		public NetappNode getNetappNode() {
			return netappNode;
		}
		public String getvServer() {
			return vServer;
		}
		
		/**
		 * Equality compares node name followed by vServer, with a null vServer read as empty. Two
		 * pairs with the same node name and vServer are therefore one set entry even when their
		 * NetappNode objects differ, e.g. ('n1', null) equals ('n1', null).
		 */
		@Override
		public boolean equals(Object obj) {
			if(obj==null) {
				return false;
			}
			if(!(obj instanceof NetappNodeAndVServer)) {
				return false;
			}
			NetappNodeAndVServer rhs = (NetappNodeAndVServer)obj;
			String s1 = netappNode.getName();
			s1+=vServer==null?"":vServer;
			String s2 = rhs.getNetappNode().getName();
			s2+=rhs.getvServer()==null?"":rhs.getvServer();
			return s1.equals(s2);
		}
		
		/**
		 * Built from the same string as equals, which keeps the two consistent for the hash sets
		 * held in matchingNodes.
		 */
		@Override
		public int hashCode() {
			String s = netappNode.getName().concat(vServer==null?"":vServer);
			return s.hashCode();
		}
		
		
	}
}
