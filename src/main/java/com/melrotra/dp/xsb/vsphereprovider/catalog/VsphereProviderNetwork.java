/*
 * Turns catalog "network" objects into VsphereNetwork resources, reading them through the catalog
 * REST client and adding to each the vSphere id that VsphereProviderSession finds from its
 * providerUniqueId. getNetworks lists the networks of one client's system, getNetworkById reads a
 * single one, and getNetworksAssociated goes from VMs, or from other objects resolved to VMs
 * through VsphereProviderVm, to their vnics and then to the networks those vnics name. Every path
 * ends in buildVsphereNetwork, so the "vsphereId" entry has to be put into the property map before
 * building, because the builder copies it from that map.
 */
package com.melrotra.dp.xsb.vsphereprovider.catalog;

import com.fasterxml.jackson.databind.JsonNode;
import com.melrotra.dp.xsb.restclient.util.ResourceUtility;
import com.melrotra.dp.xsb.vsphereprovider.catalog.type.ObjectWithLink;
import com.melrotra.dp.xsb.vsphereprovider.type.VsphereAssociatedArgs;
import com.melrotra.dp.xsb.vsphereprovider.type.VsphereClient;
import com.melrotra.dp.xsb.vsphereprovider.type.VsphereNetwork;
import com.melrotra.dp.xsb.vsphereprovider.type.VsphereVm;
import com.melrotra.dp.xsb.vsphereprovider.type.VsphereVsphere;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import org.springframework.beans.factory.annotation.Autowired;

public class VsphereProviderNetwork {
    
    @Autowired
    VsphereCatalogRestClient catalogRestClient;
    
    @Autowired
    private VsphereProviderSession vsphereProviderSession;
    
    @Autowired
    private VsphereProviderVm vsphereProviderVm;
    
    /**
     * Copies the general fields with ResourceUtility, then takes the id from "pk" and the type
     * from "networkType", and keeps the whole map as the properties. The three distributed port
     * group fields are set only when a "distributedNetworkInfo" map is present. Otherwise they
     * keep whatever the general copy gave them.
     */
    private static VsphereNetwork buildVsphereNetwork(Map<String, Object> catObjProperties, String datacenterName, String datacenterPath, String datacenterId) {
        VsphereNetwork vsphereNetwork = ResourceUtility.buildResourceFromDomainObject(catObjProperties, VsphereNetwork.class);
        vsphereNetwork.setId((String) catObjProperties.get("pk"));
        vsphereNetwork.setType((String) catObjProperties.get("networkType"));
        vsphereNetwork.setProperties(catObjProperties);
        vsphereNetwork.setVsphereId((String) catObjProperties.get("vsphereId"));
        @SuppressWarnings("unchecked")
        Map<String, Object> dvgroup = (Map<String, Object>) catObjProperties.get("distributedNetworkInfo");
        if (dvgroup != null) {
            vsphereNetwork.setDvPortGroupName((String)dvgroup.get("portgroupName"));
            vsphereNetwork.setDvPortGroupKey((String)dvgroup.get("portgroupKey"));
            vsphereNetwork.setDvSwitchUuid((String)dvgroup.get("switchUuid"));
        }
        return vsphereNetwork;
    }
    
    /**
     * Passes null for the three datacenter arguments.
     */
    static VsphereNetwork buildVsphereNetwork(Map<String, Object> catObjProperties) {
        return buildVsphereNetwork(catObjProperties, null, null, null);
    }
    
    /**
     * Makes one catalog call for all network objects and one for the vsphere list, then builds
     * only the objects whose providerUniqueId equals the client's system id. For example, with
     * system id "s1", an object tagged "s2" is skipped.
     */
    public List<VsphereNetwork> getNetworks(VsphereClient vClient) {
        List<VsphereNetwork> vsphereNetworks = new ArrayList<VsphereNetwork>();
        List<ObjectWithLink> objs = catalogRestClient.getObjectsSelf(vClient, "network");
        // The list is fetched once before the loop, so every network is matched against the same
        // list instead of causing one catalog query per network.
        List<VsphereVsphere> vspheres = vsphereProviderSession.getVspheres(vClient, null, true);
        String systemId = vClient.getSystemId();
        for (ObjectWithLink obj : objs) {
            if (!systemId.equals(obj.getProperties().get("providerUniqueId")))
                continue;
            vsphereProviderSession.addVsphereIdToProperties(vspheres, obj.getProperties());
            vsphereNetworks.add(buildVsphereNetwork(obj.getProperties()));
        }
        return vsphereNetworks;
    }

    
    public VsphereNetwork getNetworkById(VsphereClient vClient, String networkId) {
        ObjectWithLink catObj = catalogRestClient.getObjectSelf(vClient, "network", networkId);
        // Unlike getNetworks, this goes through the client overload, which runs its own vsphere
        // query for this one object.
        vsphereProviderSession.addVsphereIdToProperties(vClient, catObj.getProperties());
        return buildVsphereNetwork(catObj.getProperties(), null, null, null);
    }

    /**
     * Returns everything after the first dot, so "vc1.network-12" gives "network-12". With no dot,
     * indexOf gives -1, substring starts at 0, and the whole id comes back.
     */
    public static String getMorValFromId(String networkId) {
        int delimiterIndex = networkId.indexOf('.');
        return networkId.substring(delimiterIndex+1);
    }
    
    /**
     * Arguments with a null session id are dropped. A session id of "0" is replaced by the latest
     * session the catalog reports for that type and id. VM arguments go straight into the VM map,
     * keyed by session. Other types are first resolved to VMs. The vnics whose parentPk is among
     * those VM ids then supply the network primary keys, which are also grouped by session.
     */
    public List<VsphereNetwork> getNetworksAssociated(String clientSessionId, VsphereAssociatedArgs[] args) {
        SessionAndObjectMap vmIds = new SessionAndObjectMap();
        List<VsphereAssociatedArgs> indirect = new ArrayList<VsphereAssociatedArgs>();
        for (VsphereAssociatedArgs arg : args) {
            if (arg.getSessionId() != null) {
                String sessionId = null;
                if (arg.getSessionId().equals("0"))
                    sessionId = catalogRestClient.getLatestSessionId(clientSessionId, arg.getType().toString(), arg.getId());
                else
                    sessionId = arg.getSessionId();
                if (arg.getType() == VsphereAssociatedArgs.Type.VM) {
                    vmIds.put(sessionId, arg.getId());
                }
                else {
                    // Writes the resolved session back into the caller's argument object, so that
                    // getVMsAssociated gets a real session instead of "0".
                    arg.setSessionId(sessionId);
                    indirect.add(arg);
                }
            }
        }
        if (!indirect.isEmpty()) {
            List<VsphereVm> vms = vsphereProviderVm.getVMsAssociated(clientSessionId, indirect.toArray(new VsphereAssociatedArgs[indirect.size()]));
            for (VsphereVm vm : vms) {
                // VMs with no properties or no "sessionId" are skipped, because every entry in the
                // map needs a session key.
                if (vm.getProperties() == null)
                    continue;
                Object sessionId = vm.getProperties().get("sessionId");
                if (sessionId == null)
                    continue;
                vmIds.put(sessionId.toString(), vm.getId());
            }
        }
        List<JsonNode> vnics = catalogRestClient.where(clientSessionId, "vnic", "parentPk", vmIds);
        SessionAndObjectMap networkIds = new SessionAndObjectMap();
        for (JsonNode item : vnics) {
            JsonNode properties = item.get("properties");
            if (properties == null) continue;
            // path() gives a missing node for an absent field, and asText() on it is "", so vnics
            // lacking either field are dropped by the next check.
            String sessionId = properties.path("sessionId").asText();
            String networkId = properties.path("networkPk").asText();
            if (sessionId.isEmpty() || networkId.isEmpty()) continue;
            networkIds.put(sessionId, networkId);
        }
        
        return getNetworksAssociatedImpl(clientSessionId, networkIds);
    }

    /**
     * Asks the catalog for networks whose "pk" is in the session-grouped ids. Each properties node
     * is converted to a Map, given its vsphereId from a single vsphere list fetched by session id,
     * and then built.
     */
    private List<VsphereNetwork> getNetworksAssociatedImpl(String clientSessionId, SessionAndObjectMap networkIds) {
        List<JsonNode> nodes = catalogRestClient.where(clientSessionId, "network", "pk", networkIds);
        List<VsphereVsphere> vspheres = vsphereProviderSession.getVspheres(clientSessionId);
        List<VsphereNetwork> all = new ArrayList<VsphereNetwork>();
        for (JsonNode node : nodes) {
            JsonNode propertiesNode = node.get("properties");
            if (propertiesNode == null) continue;
            @SuppressWarnings("unchecked")
            Map<String,Object> properties = (Map<String,Object>) ResourceUtility.buildResourceFromDomainObject(propertiesNode, Map.class);
            vsphereProviderSession.addVsphereIdToProperties(vspheres, properties);
            VsphereNetwork item = buildVsphereNetwork(properties);
            all.add(item);
        }
        return all;
    }
    
    
}
