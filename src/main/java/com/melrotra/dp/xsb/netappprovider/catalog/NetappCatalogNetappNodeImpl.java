/*
 * Reads netapp node records from the catalog and reduces them to one record per provider node id.
 * Both lookups fetch records through getNetappNodesWrapper with a sessionId > 0 filter; the
 * single-node lookup also filters on providerNodeId. Both then apply the same dedupe, keeping the
 * record with the higher session id. getNetappNodes returns every survivor, optionally limited to
 * given ids, while getNetappNode throws when nothing survives.
 */
package com.melrotra.dp.xsb.netappprovider.catalog;

import com.melrotra.dp.xsb.netappprovider.catalog.type.NetappCatalogAttribute;
import com.melrotra.dp.xsb.netappprovider.catalog.type.NetappCatalogNetappNodesWrapper;
import com.melrotra.dp.xsb.netappprovider.catalog.type.NetappCatalogObjectWrapper;
import com.melrotra.dp.xsb.netappprovider.exception.NetappNodeNotFoundException;
import com.melrotra.dp.xsb.netappprovider.type.NetappNodeInfo;
import com.melrotra.dp.xsb.restclient.filter.FilterWithOp;

import java.util.Collection;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.regex.Pattern;

import org.springframework.beans.factory.annotation.Autowired;

public class NetappCatalogNetappNodeImpl {

    @Autowired
    private NetappCatalogRestClient catalogRestClient;

    private static final String CLUSTER_TYPE = "Cluster";
    private static final String STORAGE_CONTROLLER_TYPE = "Storage Controller";

    private final Pattern regexUuid = Pattern.compile("[0-9a-f]{8}-[0-9a-f]{4}-[0-9a-f]{4}-[0-9a-f]{4}-[0-9a-f]{12}", Pattern.CASE_INSENSITIVE);

    /**
     * Shared by every query to name the catalog object type being listed.
     */
    private static final NetappCatalogAttribute attribute = new NetappCatalogAttribute("netappnode");

    private NetappCatalogNetappNodesWrapper getNetappNodesWrapper(String sessionId) {
        FilterWithOp[] filterWithOps = new FilterWithOp[1];
        // The filter keeps only records with a session id above zero; the bound is sent as text.
        filterWithOps[0] = new FilterWithOp("sessionId", ">", "0");

        return catalogRestClient.getObjectsWithFilter(sessionId, attribute, filterWithOps, NetappCatalogNetappNodesWrapper.class);
    }

    private NetappCatalogNetappNodesWrapper getNetappNodesWrapper(String sessionId, String nodeId) {
        FilterWithOp filterWithOps[] = new FilterWithOp[2];
        filterWithOps[0] = new FilterWithOp("sessionId", ">", "0");
        filterWithOps[1] = new FilterWithOp("providerNodeId", "=", nodeId);

        return catalogRestClient.getObjectsWithFilter(sessionId, attribute, filterWithOps, NetappCatalogNetappNodesWrapper.class);
    }

    /**
     * A null providerNodeIds list means no filtering; otherwise only listed ids are kept. The
     * array comes from HashMap values, so its order is unspecified.
     */
    public NetappNodeInfo[] getNetappNodes(String sessionId, List<String> providerNodeIds){
        NetappCatalogNetappNodesWrapper netappNodesWrapper = getNetappNodesWrapper(sessionId);

        Map<String, NetappNodeInfo> netappNodeMap = new HashMap<>();

        if (netappNodesWrapper != null && netappNodesWrapper.getChildren() != null) {
            for (NetappCatalogObjectWrapper<NetappNodeInfo> netappNodeWrapper : netappNodesWrapper.getChildren()) {
                NetappNodeInfo netappNodeInfo = netappNodeWrapper.getProperties().getItem();
                String providerNodeId = netappNodeWrapper.getProperties().getItem().getProviderNodeId();
                // Records with a null or empty provider node id are skipped and never returned.
                if (providerNodeId != null && !providerNodeId.isEmpty()) {
                    if (providerNodeIds == null || providerNodeIds.indexOf(providerNodeId) != -1) {
                        String netappNodeType = netappNodeWrapper.getProperties().getItem().getNodeType();
                        // For duplicates the later session wins: records for "n1" with session ids
                        // 3 and 5 leave the one with 5. On a tie the first record seen stays. The
                        // node type is copied into type on whichever record is stored.
                        if (!netappNodeMap.containsKey(providerNodeId)) {
                            netappNodeInfo.setType(netappNodeType);
                            netappNodeInfo.setProviderNodeId(providerNodeId);
                            netappNodeMap.put(providerNodeId, netappNodeInfo);
                        }
                        else if (netappNodeMap.get(providerNodeId).getSessionId() < netappNodeInfo.getSessionId()) {
                            netappNodeInfo.setType(netappNodeType);
                            netappNodeInfo.setProviderNodeId(providerNodeId);
                            netappNodeMap.put(providerNodeId, netappNodeInfo);
                        }
                    }
                }
            }
        }

        Collection<NetappNodeInfo> netappNodeInfoColl = netappNodeMap.values();

        return netappNodeInfoColl.toArray(new NetappNodeInfo[0]);
    }

    /**
     * Fetches only the records for nodeId, deduplicates them like getNetappNodes, and returns one
     * of them.
     */
    public NetappNodeInfo getNetappNode(String sessionId, String nodeId){
        NetappCatalogNetappNodesWrapper netappNodesWrapper = getNetappNodesWrapper(sessionId, nodeId);

        Map<String, NetappNodeInfo> netappNodeMap = new HashMap<>();

        if (netappNodesWrapper != null && netappNodesWrapper.getChildren() != null) {
            for (NetappCatalogObjectWrapper<NetappNodeInfo> netappNodeWrapper : netappNodesWrapper.getChildren()) {
                NetappNodeInfo netappNodeInfo = netappNodeWrapper.getProperties().getItem();
                String providerNodeId = netappNodeWrapper.getProperties().getItem().getProviderNodeId();
                if (providerNodeId != null && !providerNodeId.isEmpty()) {
                    String netappNodeType = netappNodeWrapper.getProperties().getItem().getNodeType();
                    if (!netappNodeMap.containsKey(providerNodeId)) {
                        netappNodeInfo.setType(netappNodeType);
                        netappNodeInfo.setProviderNodeId(providerNodeId);
                        netappNodeMap.put(providerNodeId, netappNodeInfo);
                    }
                    else if (netappNodeMap.get(providerNodeId).getSessionId() < netappNodeInfo.getSessionId()) {
                        netappNodeInfo.setType(netappNodeType);
                        netappNodeInfo.setProviderNodeId(providerNodeId);
                        netappNodeMap.put(providerNodeId, netappNodeInfo);
                    }
                }
            }
        }

        // No usable record for the id means the node is not in the catalog, reported by exception
        // rather than null.
        if (netappNodeMap.isEmpty())
            throw new NetappNodeNotFoundException();

        // The filter should leave one key, but if the catalog returned several ids the pick
        // depends on HashMap iteration order.
        return netappNodeMap.values().toArray(new NetappNodeInfo[0])[0];
    }
}
