/*
 * Reads node, cluster, license, clock and cluster-peer data from a storage system through the
 * context's session and maps the XML replies into NetappNodeInfo and NetappClusterPeer objects.
 * getSystemInfo picks a path: clusters get a paged per-node query, with a non-admin fallback, plus
 * one trailing cluster record, and other systems get a single system-get-info record. Each node
 * mapped by getNaNodeInfo is appended to clusterNodes and memberNodes, and getClusterInfo copies
 * those lists into the cluster record, so nodes must be mapped before that record is built. Paged
 * queries keep their resume tag on the shared ctx. Most read helpers log exceptions and leave
 * fields unset, while cluster-peer create and delete let failures propagate.
 */
package com.melrotra.dp.xsb.netappprovider.ontap.impl;

import com.melrotra.dp.xsb.netappprovider.type.ClusterSFDiskInfo;
import com.melrotra.dp.xsb.netappprovider.type.ClusterSFOptions;
import com.melrotra.dp.xsb.netappprovider.type.ClusterTimeoutInfo;
import com.melrotra.dp.xsb.netappprovider.type.NetappClusterPeer;
import com.melrotra.dp.xsb.netappprovider.type.NetappNodeInfo;
import com.melrotra.dp.xsb.netappprovider.type.NetappProvCtx;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * NetappNode - the Netapp object that encapsulates all Netapp System operations
 * like
 * - GetSystemInfo
 * - GetSystemVersion etc.,
 * based on the Netapp Operation mode (7-Mode / C-Mode)
 * and running mode (HA pair / Cluster node)
 */

public class NetappNode {
    private static final Logger logger = LoggerFactory.getLogger(NetappNode.class);
	
	/**
	 * Cast from the context's session, so a context holding any other session type fails here with
	 * ClassCastException. Every query and every version or cluster-mode check goes through it.
	 */
	private final NetappSessionImpl session;
	private final NetappProvCtx ctx;

	/**
	 * Read once at construction. When true, getNaNodeInfo runs several extra queries per node
	 * (version, API version, HA license, failover status, node details, clock).
	 */
	private final boolean isExtendedInfo;
	
    private static final String CLUSTER_NODE = "Cluster Node";
    private static final String STORAGE_CONTROLLER = "Storage Controller";
    private static final String HA_PAIR = "HA Pair";
    private static final String CLUSTER = "Cluster";

	// Member objects applicable at a cluster level
	private final List<String> clusterNodes = new ArrayList<String>();
	/**
	 * Both lists only grow: each getNaNodeInfo call appends one entry to each, and nothing in this
	 * class clears them, so they hold every node mapped by this instance so far.
	 */
	private final List<NetappNodeInfo.ClusterMemberNodeInfo> memberNodes = new ArrayList<NetappNodeInfo.ClusterMemberNodeInfo>();

	public NetappNode(NetappProvCtx ctx) {
		this.session = (NetappSessionImpl)ctx.getSession();
		this.ctx = ctx;
        this.isExtendedInfo = ctx.isExtendedInfo();
	}

    /**
     * Fills the OS version and the node type in place on the given node. A null reply leaves the
     * node untouched, and an exception is logged and swallowed, so the caller never sees a
     * failure.
     */
    public void getSystemVersion(NetappNodeInfo node) {
    	try {
			Map<String, Object> mapObject = new HashMap<String, Object>();
			NetappXMLResultSet resultSet = session.queryForXMLResult("system-get-version", mapObject);
			if (resultSet != null) {
				node.setOsVersion(resultSet.getValueAsString("version"));
				// figure configuration type for cluster
				Boolean isClustered = resultSet.getValueAsBoolean("is-clustered");
				// is-clustered may be absent, giving a null Boolean; the null check avoids an
				// unboxing NullPointerException and treats absence as not clustered, i.e. Storage
				// Controller.
				if (isClustered != null && isClustered)
					node.setNodeType(CLUSTER_NODE);
				else
					node.setNodeType(STORAGE_CONTROLLER);
			}
		} catch (Exception e) {
            logger.warn("getSystemVersion failure rc={}", e.getMessage());
    		logger.info("getSystemVersion failure stack trace", e);
		}
    }

    /**
     * Builds the API version as "major.minor", e.g. major 1 and minor 21 give "1.21". Failures are
     * logged only, leaving the API version unset.
     */
    public void getOntapVersion(NetappNodeInfo node) {
    	try {
			Map<String, Object> mapObject = new HashMap<String, Object>();
			NetappXMLResultSet resultSet = session.queryForXMLResult("system-get-ontapi-version", mapObject);
			if (resultSet != null) {
				int zapiMajorVer = resultSet.getValueAsInt("major-version");
				int zapiMinorVer = resultSet.getValueAsInt("minor-version");
				node.setApiVersion(Integer.toString(zapiMajorVer) + "." + Integer.toString(zapiMinorVer));
			}
		} catch (Exception e) {
            logger.warn("getOntapVersion failure rc={}", e.getMessage());
    		logger.info("getOntapVersion failure stack trace", e);
		}
    }

    public boolean isLicensed(String serviceName) {
        return isPackageLicensed(serviceName);
    }

    /* SnapVault licensing depends upon the version of the software.
       8.2 or newer will have a 'snapvault' package that is licensed.
       If the version is under 8.2 then the service 'sv_ontap_pri' or 'sv_ontap_sec'
       is used depending upon if this is the primary or secondary instance of the data.
     */
    public boolean isSnapvaultLicensed(boolean isPrimary) {
    	// 8.2 and up
    	if (session.checkOntapVersion(8, 2, 0))
    		return isPackageLicensed("snapvault");

    	// Pre 8.2
    	return isPackageLicensed(isPrimary ? "sv_ontap_pri" : "sv_ontap_sec");
    }

    /* cf is the service name for HA */
    public void getHALicense(NetappNodeInfo node) {
		// On a cluster the HA check is skipped, so the node type set earlier by getSystemVersion
		// (Cluster Node) is kept.
		if (session.isCluster())
			return;

		// Only overwrites the type when cf is licensed; otherwise the type set by getSystemVersion
		// stays.
		if (isPackageLicensed("cf"))
			node.setNodeType(HA_PAIR);
    }

    /**
     * Each address becomes one remote-inet-address child of the peer-addresses element; an empty
     * array sends an empty element, and a null array throws NullPointerException in the loop.
     */
    public boolean createClusterPeer(String peerUserName, String peerPassword, String[] peerAddresses) {
		NetappElementBuilder pa = new NetappElementBuilder("peer-addresses");
		for (String address : peerAddresses)
			pa.addChildElement("remote-inet-address", address);
		
		Map<String, Object> mapObject = new HashMap<String, Object>();
		mapObject.put("user-name", peerUserName);
		mapObject.put("password", peerPassword);
		mapObject.put("peer-addresses", pa);
		
		// The throwing query variant is used, so a failed create propagates to the caller and the
		// true below is only reached on success.
		session.queryForXMLResultwithThrow("cluster-peer-create", mapObject);
		
    	return true;
    }

    /**
     * The array is sized to the raw list, and entries that map to null are skipped without
     * advancing i, so each skipped entry leaves a null slot at the end of the array.
     */
    public NetappClusterPeer[] getClusterPeers() {
    	List<NetappXMLResultSet> xList = getClusterPeersFromServer();
    	NetappClusterPeer[] resultArray = new NetappClusterPeer[xList.size()];
    	int i = 0;
    	for (NetappXMLResultSet xmlResultObj : xList) {
    		NetappClusterPeer cp = getNaClusterPeer(xmlResultObj);
    		if (cp != null)
    			resultArray[i++] = cp;
    	}

    	return resultArray;    	
    }

    /**
     * Walks attributes, then cluster-peer-info; a missing level at any step yields null rather
     * than an exception.
     */
    public NetappClusterPeer getClusterPeer(String clusterName) {
        NetappClusterPeer peer = null;
        Map<String, Object> mapObject = new HashMap<String, Object>();
        mapObject.put("cluster-name", clusterName);
        NetappXMLResultSet rs = session.queryForXMLResult("cluster-peer-get", mapObject);
        if (rs !=  null) {
        	NetappXMLResultSet result = rs.getObject("attributes");
        	if (result != null) {
        		NetappXMLResultSet xInfo = result.getObject("cluster-peer-info");
        		if (xInfo!= null)
        			peer = getNaClusterPeer(xInfo);
        	}
        }
        
        return peer;
    }

    /**
     * Deletes the peer named by the context's name, not by an argument, and propagates failures
     * through the throwing query.
     */
    public boolean deleteClusterPeer() {
    	Map<String, Object> mapObject = new HashMap<String, Object>();
    	mapObject.put("cluster-name", ctx.getName());
    	session.queryForXMLResultwithThrow("cluster-peer-delete", mapObject);

    	return true;
    }

    /* C-Mode license table has values for 'License Serviceability' and 'Licensed' as well
     * which determine whether the service is enabled or being used.  We want something which
     * considers all of those things.  
     */
    private boolean isPackageLicensed(String packageName) {
    	// The version check picks both the query and the field to match on, and cluster mode adds
    	// a usage check. Cases: 8.2+ cluster uses the status list and needs a usable method, 8.2+
    	// non-cluster uses the v2 list and any name match counts, pre-8.2 non-cluster uses the
    	// legacy list and needs is-licensed true, and pre-8.2 cluster returns true without a
    	// query. Any exception is logged and gives false.
    	boolean is8_2 = session.checkOntapVersion(8, 2, 0);
    	
    	// Pre-8.2 clusters are not queried and are treated as licensed
    	if (!session.isCluster() || is8_2) {
			try {
				// The query name is chosen from the same two flags as the outer branch; the
				// pre-8.2 arm of this ternary is only reached for non-cluster systems.
				NetappXMLResultSet rs = session.queryForXMLResult(is8_2 ? 
						(session.isCluster() ? "license-v2-status-list-info" : "license-v2-list-info") : 
						"license-list-info", null, false);
				if (rs != null) {
					List<NetappXMLResultSet> resultSetLicense = rs.getChildren("licenses");
					for (NetappXMLResultSet license : resultSetLicense) {
						// v2 replies name the entry by "package", legacy replies by "service";
						// matching ignores case, so "SnapVault" matches "snapvault".
						String pn = license.getValueAsString(is8_2 ? "package" : "service");
						if (pn != null && pn.equalsIgnoreCase(packageName)) {
							if (is8_2) {
								if (!session.isCluster())
									return true;
								
								// On an 8.2+ cluster an entry whose method is missing or "none" is
								// skipped rather than rejected, so a later entry for the same
								// package can still match.
								String method = license.getValueAsString("method");
								if (method == null || method.equals("none"))
									continue;
								
								return true;
							} else {
								// is-licensed may be absent; null counts as not licensed and the
								// search goes on to later entries.
								Boolean licensed = license.getValueAsBoolean("is-licensed");
								if (licensed != null && licensed)
									return true;
							}
						}
					}
				}
			} catch (Exception e) {
                logger.warn("isPackageLicensed for " + packageName + " rc={}", e.getMessage());
				logger.info("isPackageLicensed for " + packageName + " stack trace", e);
			}
    	} else {
    		return true;
    	}

    	return false;
    }

    public NetappNodeInfo[] getSystemInfo() {
    	if (session.isCluster())
    		return getClusterSystemGetNodeInfo();
    	else
    		return getSystemGetInfo();
    }
    
    /**
     * Tries the admin-only iterator first; an empty result, as a vserver gets, triggers one retry
     * with the non-admin iterator, whose field names differ, hence the flag passed on to the
     * mapper.
     */
    private NetappNodeInfo[] getClusterSystemGetNodeInfo() {
    	boolean useNonAdminAPI = false;
    	List<NetappXMLResultSet> xList = getNodeInfoFromServer(useNonAdminAPI);
    	if (xList.size() == 0) {
    		/* Vserver cannot call system-get-node-info-iter as it is admin vserver only operation */
    		useNonAdminAPI = true;
    		xList = getNodeInfoFromServer(useNonAdminAPI);
    	}
    	// One extra slot holds the cluster record: 3 nodes give length 4, with nodes at 0 to 2 and
    	// the cluster at 3. Null mapped entries and a null cluster record leave null slots.
    	NetappNodeInfo[] resultArray = new NetappNodeInfo[xList.size() + 1];
    	int i = 0;
    	for (NetappXMLResultSet xmlResultObj : xList) {
    		NetappNodeInfo ni = getNaNodeInfo(xmlResultObj, useNonAdminAPI);
    		if (ni != null)
    			resultArray[i++] = ni;
    	}
    	
    	// Finally populate the cluster object.  We use the build/os ver from the node
    	resultArray[i] = getClusterInfo();
		if (resultArray[i] != null) {
			// Copies versions from the first node, which are only filled when extended info ran
			// getSystemVersion and getOntapVersion. With no nodes, index 0 is the cluster record
			// itself and the copy changes nothing.
			resultArray[i].setOsVersion(resultArray[0].getOsVersion());
			resultArray[i].setApiVersion(resultArray[0].getApiVersion());
		}

    	return resultArray;
    }

    /**
     * Pages through the node iterator. With a caller count of -1 it asks for 100 records per page
     * and loops until no next-tag comes back. Any other count fetches exactly one page and leaves
     * the next-tag on ctx so a later call resumes from it.
     */
    private List<NetappXMLResultSet> getNodeInfoFromServer(boolean useNonAdminAPI) {
    	ArrayList<NetappXMLResultSet> xList = new ArrayList<NetappXMLResultSet>(0);

    	Map<String, Object> mapObject = new HashMap<String, Object>();
    	boolean done = false;
		while(!done) {
        	// The starting tag comes from ctx, so a tag left by an earlier call makes this query
        	// resume from that point instead of the start.
        	String lastTag = ctx.getTag();
        	if (lastTag != null)
        		mapObject.put("tag", lastTag);
        	
        	// Use a workload module default if the caller didn't set it
        	int count = ctx.getCount();
        	if (count == -1)
        		count = 100;
        	
        	// mapObject is reused across pages, so the tag, count and query put here simply
        	// overwrite the previous iteration's values.
        	mapObject.put("max-records", String.valueOf(count));
        	
        	// A context name restricts the query to the node whose system-name equals it.
        	if (ctx.getName() != null) {
        		NetappElementBuilder q = (new NetappElementBuilder("query"))
        				.addNestedElement(new NetappElementBuilder("system-info")
        				.addChildElement("system-name", ctx.getName()));
        		mapObject.put("query", q);
        	}

			NetappXMLResultSet resultSet = session.queryForXMLResult(useNonAdminAPI ? "system-node-get-iter" : "system-get-node-info-iter", 
					 mapObject);
			if (resultSet != null) {
				// The next-tag is stored on the shared ctx; a null reply clears it below, which
				// also ends the loop in the -1 case.
				ctx.setTag(resultSet.getValueAsString("next-tag"));
				
				xList.addAll(resultSet.getChildren("attributes-list"));
			} else
				ctx.setTag(null);

			// Reads ctx.getCount() again rather than the local count, because the local was
			// rewritten from -1 to 100 and could no longer signal "fetch all".
			if(ctx.getCount() == -1) {
				lastTag = ctx.getTag();
				if(lastTag == null) done = true;
			} else {
                done = true;
			}
        }

    	return xList;
	}

	/**
	 * Maps one node record using the field names of whichever API produced it, then adds the
	 * fields common to both. As side effects it appends to clusterNodes and memberNodes, and with
	 * extended info it issues several more per-node queries.
	 */
	private NetappNodeInfo getNaNodeInfo(NetappXMLResultSet rs, boolean useNonAdminAPI) {
		if (rs == null)
			return null;

		NetappNodeInfo ni = new NetappNodeInfo();

		if (useNonAdminAPI) {
		    ni.setSystemId(rs.getValueAsString("node-system-id"));
		    ni.setModel(rs.getValueAsString("node-model"));
		    // The non-admin reply has no machine-type field, so the model is reused for it.
		    ni.setSystemMachineType(ni.getModel());
		    ni.setName(rs.getValueAsString("node"));
		    ni.setSerialNumber(rs.getValueAsString("node-serial-number"));
		    ni.setVendorId(rs.getValueAsString("node-vendor"));
		    ni.setNodeInfoClust(getNaNodeInfoClust(rs));
		} else {
		    ni.setBoardSpeed(rs.getValueAsInt("board-speed"));
		    ni.setBoardType(rs.getValueAsString("board-type"));
		    ni.setControllerAddress(rs.getValueAsString("controller-address"));
		    ni.setCpuMicrocodeVersion(rs.getValueAsLong("cpu-microcode-version"));
		    ni.setCpuPartNumber(rs.getValueAsString("cpu-part-number"));
		    ni.setCpuProcessorId(rs.getValueAsString("cpu-processor-id"));
		    ni.setCpuProcessorType(rs.getValueAsString("cpu-processor-type"));
		    ni.setCpuRevision(rs.getValueAsString("cpu-revision"));
		    ni.setCpuSerialNumber(rs.getValueAsString("cpu-serial-number"));
		    ni.setMemorySize(rs.getValueAsLong("memory-size"));
		    ni.setProcessorCount(rs.getValueAsInt("number-of-processors"));
		    ni.setPartnerSystemId(rs.getValueAsString("partner-system-id"));
		    ni.setPartnerSystemName(rs.getValueAsString("partner-system-name"));
		    ni.setSupportsRaidArray(rs.getValueAsBoolean("supports-raid-array"));
		    ni.setSystemId(rs.getValueAsString("system-id"));
		    ni.setSystemMachineType(rs.getValueAsString("system-machine-type"));
		    ni.setModel(rs.getValueAsString("system-model"));
		    ni.setRevision(rs.getValueAsString("system-revision"));
		    ni.setSerialNumber(rs.getValueAsString("system-serial-number"));
		    ni.setVendorId(rs.getValueAsString("vendor-id"));
		    ni.setName(rs.getValueAsString("system-name"));
		    ni.setMaxVolSize(rs.getValueAsString("maximum-flexible-volume-size"));
		    ni.setMaxAggrSize(rs.getValueAsString("maximum-aggregate-size"));	
		    ni.setMaxVolumes(rs.getValueAsInt("maximum-flexible-volume-count"));
		}

	    // Joins the session's three version parts with dots, e.g. 9, 1 and 0 give "9.1.0".
	    ni.setVersion(session.getOntapGenerationVer() + "." + session.getOntapMajorVer() + "." + session.getOntapMinorVer());
	    ni.setCpuFirmwareRelease(rs.getValueAsString("cpu-firmware-release"));
	    ni.setHost(session.getHostName());
	    // The system id doubles as the primary key, and the member record built below reuses it.
	    ni.setPrimaryKey(ni.getSystemId());
		
		clusterNodes.add(ni.getName());

		// Order matters: getSystemVersion sets the node type first, and getHALicense may then
		// overwrite it with HA Pair on non-cluster systems. getCFStatus and getSystemNodeInfo do
		// nothing off-cluster, and getSystemNodeInfo also issues its own cluster identity query
		// for each node.
		if (isExtendedInfo) {
		    getSystemVersion(ni);

		    getOntapVersion(ni);

		    // figure system type for node
		    getHALicense(ni);

		    getCFStatus(ni);
		    
		    getSystemNodeInfo(ni);

		    ni.setClock(getClock());
		}

	    NetappNodeInfo.ClusterMemberNodeInfo memberNodeInfo = new NetappNodeInfo.ClusterMemberNodeInfo(ni.getName(), ni.getPrimaryKey(), ni.getModel());
	    memberNodeInfo.setSernum(ni.getSerialNumber());
	    memberNodes.add(memberNodeInfo);
	    
	    return ni;
	}
	
	/**
	 * Returns null when the timezone query yields nothing; on a cluster it returns after the
	 * timezone fields alone. An exception after the Clock is created returns it partly filled
	 * instead of null.
	 */
	private NetappNodeInfo.Clock getClock() {
		NetappNodeInfo.Clock ck = null;
		try {
			
			Map<String, Object> mapObject = new HashMap<String, Object>();
			NetappXMLResultSet rs = session.queryForXMLResult("clock-get-timezone", mapObject);
			if (rs == null)
				return ck;

			// Clock is an inner class and needs an enclosing NetappNodeInfo instance
			NetappNodeInfo info = new NetappNodeInfo();
			ck = info.new Clock();
			ck.setTimeZone(rs.getValueAsString("timezone"));
			ck.setTimeZoneUTC(rs.getValueAsString("timezone-UTC"));
			
			if (session.isCluster())
				return ck;
			
			// Local and UTC times are only fetched for non-cluster systems, reusing the same empty
			// argument map.
			rs = session.queryForXMLResult("clock-get-clock", mapObject);
			if (rs != null) {
	    		ck.setLocalTime(rs.getValueAsLong("local-time"));
	    		ck.setUtcTime(rs.getValueAsLong("utc-time"));
			}
		} catch (Exception e) {
            logger.warn("getClock rc={}", e.getMessage());
    		logger.info("getClock failure stack trace", e);
		}
	
		return ck;
	}
	
	/**
	 * Returns null for non-cluster systems or when the attributes or cluster-identity-info level
	 * is missing. The record's node lists are array copies of the shared lists at this moment, so
	 * nodes mapped later are not included.
	 */
	private NetappNodeInfo getClusterInfo() {
		if (!session.isCluster())
			return null;
		
		Map<String, Object> mapObject = new HashMap<String, Object>();
		NetappXMLResultSet rs = session.queryForXMLResult("cluster-identity-get", mapObject);
		if (rs == null)
			return null;
		
		NetappXMLResultSet result = rs.getObject("attributes");
		if (result == null)
			return null;

		NetappXMLResultSet ciInfo = result.getObject("cluster-identity-info");
		if (ciInfo == null)
			return null;

		NetappNodeInfo node = new NetappNodeInfo();

		node.setClusterProperties(getClusterProperties(ciInfo));
		node.setName(ciInfo.getValueAsString("cluster-name"));
		node.setNodeType(CLUSTER);
		// The cluster record is keyed by cluster uuid, while node records are keyed by system id.
		node.setPrimaryKey(ciInfo.getValueAsString("cluster-uuid"));
		node.setHost(session.getHostName());
		node.setClusterNodes(clusterNodes.toArray(new String[clusterNodes.size()]));
		node.setMemberNodes(memberNodes.toArray(new NetappNodeInfo.ClusterMemberNodeInfo[memberNodes.size()]));
		node.setVersion(session.getOntapGenerationVer() + "." + session.getOntapMajorVer() + "." + session.getOntapMinorVer());
		
		return node;
	}

	private NetappNodeInfo.ClusterIdentityInfo getClusterProperties(NetappXMLResultSet rs) {
		NetappNodeInfo.ClusterIdentityInfo ci = new NetappNodeInfo.ClusterIdentityInfo();

		ci.setUuid(rs.getValueAsString("cluster-uuid"));
		ci.setRdbUUID(rs.getValueAsString("rdb-uuid"));
		ci.setContact(rs.getValueAsString("cluster-contact"));
		ci.setLocation(rs.getValueAsString("cluster-location"));
		ci.setSerialNumber(rs.getValueAsString("cluster-serial-number"));
		
		return ci;
	}
	
	/**
	 * Runs on clusters only. It replaces any ClusterNodeInfo set from a non-admin reply with one
	 * built from node-details-info, then looks up the cluster name through a full getClusterInfo
	 * call.
	 */
	private void getSystemNodeInfo(NetappNodeInfo node) {
		if (!session.isCluster())
			return;

		try {
			Map<String, Object> mapObject = new HashMap<String, Object>();
			mapObject.put("node", node.getName());
			NetappXMLResultSet resultSet = session.queryForXMLResult("system-node-get", mapObject);
			if (resultSet == null)
				return;
			
			NetappXMLResultSet rs = resultSet.getObject("attributes");
			if (rs == null)
				return;

			NetappXMLResultSet ciInfo = rs.getObject("node-details-info");
			if (ciInfo == null)
				return;
		
			node.setNodeInfoClust(getNaNodeInfoClust(ciInfo));
			
			NetappNodeInfo clusterNode = getClusterInfo();
			if (clusterNode != null)
				node.setClusterName(clusterNode.getName());
		} catch (Exception e) {
            logger.warn("getSystemNodeInfo rc={}", e.getMessage());
    		logger.info("getSystemNodeInfo failure stack trace", e);
		}
	}

	/**
	 * Builds the per-node health and identity details from a reply that uses the node-* field
	 * names. The same is-epsilon-node value is written to both epsilon setters.
	 */
	private NetappNodeInfo.ClusterNodeInfo getNaNodeInfoClust(NetappXMLResultSet rs) {
		// ClusterNodeInfo is an inner class and needs an enclosing NetappNodeInfo instance
		NetappNodeInfo info = new NetappNodeInfo();
		NetappNodeInfo.ClusterNodeInfo ci = info.new ClusterNodeInfo();
		

		ci.setUuid(rs.getValueAsString("node-uuid"));
		ci.setIsClusterEligible(rs.getValueAsBoolean("is-node-cluster-eligible"));
		ci.setIsEpsilon(rs.getValueAsBoolean("is-epsilon-node"));
		ci.setIsHealthy(rs.getValueAsBoolean("is-node-healthy"));
		ci.setEnvFailedFanMessage(rs.getValueAsString("env-failed-fan-message"));
		ci.setEnvFanCount(rs.getValueAsInt("env-failed-fan-count"));
		ci.setEnvFailedPowerSupplyCount(rs.getValueAsInt("env-failed-power-supply-count"));
		ci.setEnvFailedPowerSupplyMessage(rs.getValueAsString("env-failed-power-supply-message"));
		ci.setIsEnvOverTemp(rs.getValueAsBoolean("env-over-temperature"));
		ci.setNodeUpTime(rs.getValueAsLong("node-uptime"));
		ci.setNvRamBatteryStatus(rs.getValueAsString("nvram-battery-status"));
		ci.setCpuBusytime(rs.getValueAsLong("cpu-busytime"));
		ci.setIsEpsilonNode(rs.getValueAsBoolean("is-epsilon-node"));
		ci.setMaximumNumberOfVolumes(rs.getValueAsInt("maximum-number-of-volumes"));
		ci.setMaximumVolumeSize(rs.getValueAsLong("maximum-volume-size"));
		ci.setNodeLocation(rs.getValueAsString("node-location"));
		ci.setNodeNvramId(rs.getValueAsLong("node-nvram-id"));
		ci.setNodeOwner(rs.getValueAsString("node-owner"));
		ci.setProductVersion(rs.getValueAsString("product-version"));
		
		return ci;
	}
	
	/**
	 * Runs on clusters only, one cf-status query per node name; a null reply leaves the failover
	 * status unset.
	 */
	private void getCFStatus(NetappNodeInfo node) {
		if (!session.isCluster())
			return;
		
		try {
			Map<String, Object> mapObject = new HashMap<String, Object>();
			mapObject.put("node", node.getName());
			NetappXMLResultSet rs = session.queryForXMLResult("cf-status", mapObject);
			if (rs == null)
				return;
			
			node.setFailoverStatusClust(getNaCFStatus(rs));
		} catch(Exception e) {
            logger.warn("getCFStatus rc={}", e.getMessage());
    		logger.info("getCFStatus failure stack trace", e);
		}
	}
	
	/**
	 * Maps the failover reply; the nested disk lists, timeouts and sf-options are each unwrapped
	 * by helpers that return null when their container is missing.
	 */
	private NetappNodeInfo.ClusterFailoverStatus getNaCFStatus(NetappXMLResultSet rs) {
		// ClusterFailoverStatus is an inner class and needs an enclosing NetappNodeInfo instance
		NetappNodeInfo info = new NetappNodeInfo();
		NetappNodeInfo.ClusterFailoverStatus cfs = info.new ClusterFailoverStatus();
		
		cfs.setBootReceived(rs.getValueAsInt("booting-received"));
		cfs.setIsControlPartnerAggregate(rs.getValueAsBoolean("control-partner-aggregates"));
		cfs.setCurrentMode(rs.getValueAsString("current-mode"));
		cfs.setCurrentTime(rs.getValueAsLong("current-time"));
		cfs.setGiveBackState(rs.getValueAsString("giveback-state"));
		cfs.setInterConnectLinks(rs.getValueAsString("interconnect-links"));
		cfs.setInterConnectType(rs.getValueAsString("interconnect-type"));
		cfs.setIsEnabled(rs.getValueAsBoolean("is-enabled"));
		cfs.setIsInterConnectUp(rs.getValueAsBoolean("is-interconnect-up"));
		cfs.setIsKillPackets(rs.getValueAsBoolean("kill-packets"));
		cfs.setLocalFirmwareProgress(rs.getValueAsLong("local-firmware-progress"));
		cfs.setLocalInHeadSwap(rs.getValueAsBoolean("local-in-headswap"));
		cfs.setLocalFirmwareState(rs.getValueAsString("local-firmware-state"));
		cfs.setLogsUnsyncedCount(rs.getValueAsInt("logs-unsynced-count"));
		cfs.setMaxResourceTableIndex(rs.getValueAsInt("max-resource-table-index"));
		cfs.setNewPartnerSysID(rs.getValueAsInt("new-partner-sysid"));
		cfs.setNodeState(rs.getValueAsString("node-state"));
		cfs.setNvRamID(rs.getValueAsLong("nvram-id"));
		cfs.setPartner(rs.getValueAsString("partner"));
		cfs.setPartnerFirmwareProgress(rs.getValueAsString("partner-firmware-progress"));
		cfs.setPartnerFirmwareState(rs.getValueAsString("partner-firmware-state"));
		cfs.setPartnerInHeadSwap(rs.getValueAsBoolean("partner-in-headswap"));
		cfs.setPartnerName(rs.getValueAsString("partner-name"));
		cfs.setPartnerNvRamID(rs.getValueAsLong("partner-nvram-id"));
		cfs.setState(rs.getValueAsString("state"));
		cfs.setTakeOverByPartnerPossible(rs.getValueAsBoolean("takeover-by-partner-possible"));
		cfs.setTakeOverPossible(rs.getValueAsBoolean("takeover-possible"));
		cfs.setTakeOverState(rs.getValueAsString("takeover-state"));
		cfs.setTransitEventTime(rs.getValueAsLong("transit-event-time"));
		
		cfs.setMailBoxDisks(getMailBoxDisks(rs.getChildren("local-mailbox-disks")));
		cfs.setPartnerMailBoxDisks(getMailBoxDisks(rs.getChildren("partner-mailbox-disks")));
		cfs.setTimeout(getCFTimeout(rs.getObject("timeouts")));
		cfs.setSfOptions(getSFOptions(rs.getObject("sf-options")));
		
		return cfs;
	}

	/**
	 * Unwraps two levels, sf-options and then sf-options-info, and returns null if either is
	 * absent.
	 */
	private ClusterSFOptions getSFOptions(NetappXMLResultSet object) {
		if (object == null)
			return null;
		
		NetappXMLResultSet rs = object.getObject("sf-options-info");
		if (rs == null)
			return null;
		
		ClusterSFOptions co = new ClusterSFOptions();
		
		co.setAggrMigrationTimeout(rs.getValueAsInt("aggregate-migration-timeout"));
		co.setBypassTakeOverOptimization(rs.getValueAsBoolean("bypass-takeover-optimization"));
		co.setGiveBackAuto(rs.getValueAsBoolean("giveback-auto"));
		co.setHwAssistEnable(rs.getValueAsBoolean("hwassist-enable"));
		co.setHwAssistHealthCheckInterval(rs.getValueAsInt("hwassist-health-check-interval"));
		co.setHwAssistPartnerIP(rs.getValueAsString("hwassist-partner-ip"));
		co.setHwSsistPartnerPort(rs.getValueAsString("hwassist-partner-port"));
		co.setHwAssistRetryCount(rs.getValueAsInt("hwassist-retry-count"));
		co.setMode(rs.getValueAsString("mode"));
		co.setNodeStatusInMailboxDisks(rs.getValueAsBoolean("node-status-in-mailbox-disks"));
		co.setNodeStatusInMailboxDisksReadInt(rs.getValueAsInt("node-status-in-mailbox-disks-read-interval"));
		co.setNodeStatusInMailboxDisksWrtInt(rs.getValueAsInt("node-status-in-mailbox-disks-write-interval"));
		co.setSendHomeAuto(rs.getValueAsBoolean("send-home-auto"));		
		co.setSendHomeAutoAttempts(rs.getValueAsInt("send-home-auto-attempts"));
		co.setSendHomeAutoDelaySeconds(rs.getValueAsInt("send-home-auto-delay-seconds"));
		co.setSendHomeAutoDelayMin(rs.getValueAsInt("send-home-auto-attempts-minutes"));
		co.setSendHomeCheckPartnerWait(rs.getValueAsBoolean("send-home-check-partner-waiting"));
		co.setTakeOverDetectionTime(rs.getValueAsInt("takeover-detection-time"));
		co.setTakeOverOnFailure(rs.getValueAsBoolean("takeover-on-failure"));
		co.setTakeOverOnPanic(rs.getValueAsBoolean("takeover-on-panic"));
		co.setTakeOverOnReboot(rs.getValueAsBoolean("takeover-on-reboot"));
		co.setTakeOverOnShortUpTime(rs.getValueAsBoolean("takeover-on-short-uptime"));
		
		return co;
	}

	/**
	 * Unwraps timeouts and then timeout-info the same way, returning null if either level is
	 * absent.
	 */
	private ClusterTimeoutInfo getCFTimeout(NetappXMLResultSet object) {
		if (object == null)
			return null;
		
		NetappXMLResultSet rs = object.getObject("timeout-info");
		if (rs == null)
			return null;

		ClusterTimeoutInfo ct = new ClusterTimeoutInfo();
		ct.setBooting(rs.getValueAsInt("booting"));
		ct.setConnect(rs.getValueAsInt("connect"));
		ct.setDumpcore(rs.getValueAsInt("dumpcore"));
		ct.setFast(rs.getValueAsInt("fast"));
		ct.setFirmware(rs.getValueAsInt("firmware"));
		ct.setMailbox(rs.getValueAsInt("mailbox"));
		ct.setOperator(rs.getValueAsInt("operator"));
		ct.setSlow(rs.getValueAsInt("slow"));
		ct.setTransit(rs.getValueAsInt("transit"));
		ct.setReboot(rs.getValueAsInt("reboot"));
		ct.setTransitTimerEnabled(rs.getValueAsBoolean("transit-timer-enabled"));
		
		return ct;
	}

	/**
	 * A null list gives null and an empty list gives an empty array; otherwise one disk entry per
	 * child, holding its disk-uid and name.
	 */
	private ClusterSFDiskInfo[] getMailBoxDisks(List<NetappXMLResultSet> result) {
	  	if (result == null)
	  		return null;
	  	else {
	  		ClusterSFDiskInfo[] resultArray = new ClusterSFDiskInfo[result.size()];
	  		int i = 0;
	  		
	  		for (NetappXMLResultSet xmlResultObj : result) {
	  			ClusterSFDiskInfo cf = new ClusterSFDiskInfo();
	  			cf.setDiskUUID(xmlResultObj.getValueAsString("disk-uid"));
	  			cf.setName(xmlResultObj.getValueAsString("name"));
	  			
	  			resultArray[i++] = cf;
	  		}
	  		
	  		return resultArray;
    	}
    }
    
    /**
     * Non-cluster path: returns an empty array when the reply or its system-info element is
     * missing, otherwise one record mapped with admin field names.
     */
    private NetappNodeInfo[] getSystemGetInfo() {
		Map<String, Object> mapObject = new HashMap<String, Object>();
		NetappXMLResultSet rs = session.queryForXMLResult("system-get-info", mapObject);
		if (rs == null)
			return new NetappNodeInfo[0];

		NetappXMLResultSet sysInfo = rs.getObject("system-info");
		if (sysInfo == null)
			return new NetappNodeInfo[0];

		NetappNodeInfo[] resultArray = new NetappNodeInfo[1];
		resultArray[0] = getNaNodeInfo(sysInfo, false);
		return resultArray;
	}

	/**
	 * Same paging rules as the node iterator, except the count and the name filter are put into
	 * the map once, before the loop, and only the tag changes between pages.
	 */
	private List<NetappXMLResultSet> getClusterPeersFromServer() {
    	ArrayList<NetappXMLResultSet> xList = new ArrayList<NetappXMLResultSet>(0);

    	Map<String, Object> mapObject = new HashMap<String, Object>();
    	if (ctx.getName() != null) {
    		 NetappElementBuilder f_id = new NetappElementBuilder("cluster-peer-info");
    		
    		 if (ctx.getName() != null)
    			 f_id.addChildElement("cluster-name", ctx.getName());
    		
    		NetappElementBuilder q = (new NetappElementBuilder("query")).addNestedElement(f_id);
    		
    		mapObject.put("query" , q);
        }

       	// Use a workload module default if the caller didn't set it
    	int count = ctx.getCount();
    	if (count == -1)
    		count = 100;
    	
    	mapObject.put("max-records", String.valueOf(count));
    	
    	boolean done = false;
		while(!done) {
        	String lastTag = ctx.getTag();
        	if (lastTag != null)
        		mapObject.put("tag", lastTag);
        	
			// Each page's attributes-list children are added to one list, so with a count of -1
			// the caller gets every peer across all pages.
			NetappXMLResultSet resultSet = session.queryForXMLResult("cluster-peer-get-iter", mapObject);
			if (resultSet != null) {
				ctx.setTag(resultSet.getValueAsString("next-tag"));
				
				xList.addAll(resultSet.getChildren("attributes-list"));
			} else
				ctx.setTag(null);

			if(ctx.getCount() == -1) {
				lastTag = ctx.getTag();
				if(lastTag == null) done = true;
			} else {
                done = true;
			}
        }

    	return xList;
	}

	/**
	 * Returns null only for a null record; missing fields come back as whatever the result set
	 * returns for them.
	 */
	private NetappClusterPeer getNaClusterPeer(NetappXMLResultSet rs) {
		if (rs == null)
			return null;
		
		NetappClusterPeer cp = new NetappClusterPeer();
		
		cp.setActiveAddresses(getAddresses(rs, "active-addresses"));
		cp.setPeerAddresses(getAddresses(rs, "peer-addresses"));
		cp.setAvailability(rs.getValueAsString("availability"));
		cp.setClusterName(rs.getValueAsString("cluster-name"));
		cp.setClusterUuid(rs.getValueAsString("cluster-uuid"));
		cp.setRemoteClusterName(rs.getValueAsString("remote-cluster-name"));
		cp.setSerialNumber(rs.getValueAsString("serial-number"));
		cp.setTimeout(rs.getValueAsInt("timeout"));
		
		return cp;
	}

	/**
	 * Collects the text content of each child under the given element name; returns null when
	 * getChildren yields null, and an empty array when it yields no children.
	 */
	private String[] getAddresses(NetappXMLResultSet rs, String addressType) {
		List<NetappXMLResultSet> addresses = rs.getChildren(addressType);
		if (addresses == null)
			return null;
		else {
			int i = 0;
			String[] addrs = new String[addresses.size()];
			for (NetappXMLResultSet address : addresses) {
				addrs[i++] = address.getContent();
			}
			
			return addrs;
		}
	}
}
