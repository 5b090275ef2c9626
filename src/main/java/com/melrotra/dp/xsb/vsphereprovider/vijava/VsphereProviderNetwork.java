/*
 * Converts vSphere network managed objects into VsphereNetwork records. Each record's id is the
 * system id and the object's managed object reference value joined by a dot, and getMorValFromId
 * strips everything up to and including the first dot. One listing path reads each entity directly
 * and caches datacenter ids by parent reference value. The other takes a caller-given datacenter
 * id and fetches summary and status for all entities in one property retrieval. The single-network
 * lookup also reads distributed portgroup config and the owning switch's UUID. Records start typed
 * "Standard" and are switched to "Distributed" for distributed portgroups.
 */
package com.melrotra.dp.xsb.vsphereprovider.vijava;

import com.melrotra.dp.xsb.vsphereprovider.type.VsphereClient;
import com.melrotra.dp.xsb.vsphereprovider.type.VsphereDatacenter;
import com.melrotra.dp.xsb.vsphereprovider.type.VsphereNetwork;
import com.vmware.vim25.DVPortgroupConfigInfo;
import com.vmware.vim25.ManagedObjectReference;
import com.vmware.vim25.NetworkSummary;
import com.vmware.vim25.mo.Datacenter;
import com.vmware.vim25.mo.DistributedVirtualPortgroup;
import com.vmware.vim25.mo.DistributedVirtualSwitch;
import com.vmware.vim25.mo.ManagedEntity;
import com.vmware.vim25.mo.Network;
import com.vmware.vim25.mo.util.MorUtil;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Hashtable;
import java.util.List;
import java.util.Map;

public class VsphereProviderNetwork {
    
    
    /**
     * Builds a record from the entity itself, reading summary, status and reference value from it.
     * A non-null config marks a distributed portgroup and adds its key, a map copy of the config
     * and the switch UUID, which can still be null if the switch was not resolved. For example,
     * system id "sys1" and reference value "network-12" give id "sys1.network-12".
     */
    public static VsphereNetwork buildVsphereNetwork (Network network, DVPortgroupConfigInfo config,
                                                      String dvSwitchUuid, String systemId, String datacenterId) {
        NetworkSummary summary = network.getSummary();
        String overallStatus = network.getOverallStatus().name();
        String morVal = network.getMOR().getVal();
        VsphereNetwork vsphereNetwork = new VsphereNetwork();
        vsphereNetwork.setName(summary.getName());
        vsphereNetwork.setOverallStatus(overallStatus);
        vsphereNetwork.setAccessible(summary.isAccessible());
        vsphereNetwork.setIpPoolName(summary.getIpPoolName());
        vsphereNetwork.setMorVal(morVal);
        vsphereNetwork.setType("Standard");
        vsphereNetwork.setId(generateId(network, systemId));
        vsphereNetwork.setDatacenterId(datacenterId);
        // Type was set to "Standard" above and is replaced only here, so callers passing a null
        // config must change the type themselves for portgroups.
        if ( config != null ) {
            vsphereNetwork.setType("Distributed");
            vsphereNetwork.setDvPortGroupKey(config.getKey());
            Map<String, Object> dvPortGroupConfig = VsphereProviderUtils.convertObjectToMap(config);
            vsphereNetwork.setDvPortGroupConfig(dvPortGroupConfig);
            
            vsphereNetwork.setDvSwitchUuid(dvSwitchUuid);
        }
        
        
        return vsphereNetwork;
    }
    
    /**
     * Variant for values already fetched in bulk, so no per-entity reads are made; it never sets
     * distributed portgroup fields.
     */
    private VsphereNetwork buildVsphereNetwork(String morVal, NetworkSummary summary, 
                                               String overallStatus, String systemId, 
                                               String datacenterId ) {
        VsphereNetwork vsphereNetwork = new VsphereNetwork();
        vsphereNetwork.setName(summary.getName());
        vsphereNetwork.setOverallStatus(overallStatus);
        vsphereNetwork.setAccessible(summary.isAccessible());
        vsphereNetwork.setIpPoolName(summary.getIpPoolName());
        vsphereNetwork.setMorVal(morVal);
        vsphereNetwork.setType("Standard");
        vsphereNetwork.setId(generateId(morVal, systemId));
        vsphereNetwork.setDatacenterId(datacenterId);
        
        return vsphereNetwork;
    }
    
    
    /**
     * Every element is cast to Network, so a non-network entity in the array throws
     * ClassCastException. The datacenter id is derived per network from its parent rather than
     * supplied.
     */
    private List<VsphereNetwork> getNetworks(VsphereClient vClient, ManagedEntity[] networks) {
        List<VsphereNetwork> vsphereNetworks = new ArrayList<VsphereNetwork>();

        String systemId = vClient.getSystemId();
        Map<String,DatacenterInfo> dcInfoCache = new HashMap<>();
        DatacenterInfo dcInfo = null;
        
        for (int i = 0; i < networks.length; i++) {

            Network network = (Network)networks[i];
            ManagedEntity parent = network.getParent();
            String parentMorVal = parent.getMOR().getVal();
            // Networks under the same parent share one datacenter, so the datacenter lookup runs
            // once per distinct parent reference value within this call.
            if ( dcInfoCache.containsKey(parentMorVal) ) {
                dcInfo = dcInfoCache.get(parentMorVal);
            } else {
                dcInfo = getDatacenterInfo(network, systemId);
                dcInfoCache.put(parentMorVal, dcInfo);
            }
            String datacenterId = dcInfo.datacenterId;

            VsphereNetwork vsphereNetwork = buildVsphereNetwork(network,null,null,systemId,datacenterId);
            if (vsphereNetwork != null) {
                vsphereNetwork.setVsphereId(vClient.getVsphereId());
                vsphereNetworks.add (vsphereNetwork);
                // The type is chosen by the entity's runtime class because no config was passed to
                // the builder.
                if (network instanceof DistributedVirtualPortgroup) {
                    vsphereNetwork.setType("Distributed");
                }
            }

        }

        return vsphereNetworks;
    }
    
    /**
     * All entities are assigned the caller's datacenter id. netProps is read index by index
     * alongside networks, and positions whose properties came back null are skipped, so the result
     * can be shorter than the input.
     */
    public List<VsphereNetwork> getNetworks(VsphereClient vClient, String datacenterId, 
                                            ManagedEntity[] networks) {
        List<VsphereNetwork> vsphereNetworks = new ArrayList<VsphereNetwork>();
        String systemId = vClient.getSystemId();
        
        Hashtable<String, Object>[] netProps =
            VsphereProviderUtils.retrieveProperties(networks,"Network",new String[] {"summary","overallStatus"} );

        for (int ii=0; ii < networks.length; ii++) {

            if ( netProps[ii] != null ) {
                ManagedEntity network = networks[ii];
                NetworkSummary summary = (NetworkSummary)netProps[ii].get("summary");
                // The status comes from calling toString on the fetched property value; a missing
                // status entry in an otherwise present table would throw NullPointerException.
                String overallStatus = netProps[ii].get("overallStatus").toString();
                
                VsphereNetwork vsphereNetwork = buildVsphereNetwork(
                        network.getMOR().getVal(),summary,overallStatus,
                        systemId, datacenterId);
                if (vsphereNetwork != null) {
                    vsphereNetwork.setVsphereId(vClient.getVsphereId());
                    vsphereNetworks.add (vsphereNetwork);
                    if (network instanceof DistributedVirtualPortgroup) {
                        vsphereNetwork.setType("Distributed");
                    } 
                }
            }

        }

        return vsphereNetworks;
    }

    /**
     * Light listing that fetches only the name; records get id and name but no status, type,
     * vSphere id or datacenter id.
     */
    public List<VsphereNetwork> getNetworkSummarys(VsphereClient vClient, 
                                            ManagedEntity[] networks) {
        List<VsphereNetwork> vsphereNetworks = new ArrayList<VsphereNetwork>();
        String systemId = vClient.getSystemId();
        
        Hashtable<String, Object>[] netProps =
            VsphereProviderUtils.retrieveProperties(networks,"Network",new String[] {"name"} );

        for (int ii=0; ii < networks.length; ii++) {

            if ( netProps[ii] != null ) {
                ManagedEntity network = networks[ii];
                
                VsphereNetwork vsphereNetwork = new VsphereNetwork();
                vsphereNetwork.setId(generateId(network.getMOR().getVal(), systemId));
                vsphereNetwork.setName( (String)netProps[ii].get("name") );
                vsphereNetworks.add (vsphereNetwork);
            }

        }

        return vsphereNetworks;
    }

    
    /**
     * Finds every network entity through VsphereProviderUtils and uses the per-entity path, so
     * each datacenter id comes from the network's own parent.
     */
    public  List<VsphereNetwork> getNetworks(
            VsphereClient vClient) {
  
        ManagedEntity[] networks = 
            VsphereProviderUtils.findNetworkEntities(vClient);
        
        return getNetworks(vClient, networks);
    }
    
    /**
     * The id is reduced to its reference value, for example "sys1.dvportgroup-40" to
     * "dvportgroup-40". The entity is then searched from the root folder, and the datacenter id is
     * built from the parent datacenter's reference value with the string overload of
     * VsphereProviderDatacenter.generateId.
     */
    public VsphereNetwork getNetworkById(VsphereClient vClient, String networkId) {
        String morVal = getMorValFromId(networkId);
        Network network = getNetworkEntityByMorVal(vClient, morVal);
        String systemId = vClient.getSystemId();
        Datacenter datacenter = VsphereProviderUtils.getDatacenter(network.getParent());
        String datacenterId = VsphereProviderDatacenter.generateId(datacenter.getMOR().getVal(),systemId);
        
        DVPortgroupConfigInfo config = null;
        DistributedVirtualSwitch dvSwitch = null;
        String dvSwitchUuid = null;
        // A distributed portgroup's config names its switch by reference, which is turned into a
        // DistributedVirtualSwitch over the client's connection to read its UUID. If the config is
        // null, the record keeps type "Standard" and has no switch fields.
        if ( network instanceof DistributedVirtualPortgroup ) {
            config = ((DistributedVirtualPortgroup)network).getConfig();
            if ( config != null ) {
                ManagedObjectReference dvSwitchMor = config.getDistributedVirtualSwitch();
                dvSwitch = (DistributedVirtualSwitch) MorUtil.createExactManagedObject(
                                VsphereProviderUtils.getServerConnection(vClient),
                                dvSwitchMor);
                if ( dvSwitch != null ) {
                    dvSwitchUuid = dvSwitch.getUuid();
                }
            }
        }
        
        VsphereNetwork providerNetwork = buildVsphereNetwork(network, config, dvSwitchUuid, systemId, datacenterId);

        if (providerNetwork != null) {
            providerNetwork.setVsphereId(vClient.getVsphereId());
        }

        return providerNetwork;
    }
    
    /**
     * Holds only the derived datacenter id; instances are the values cached per parent in the
     * per-entity listing.
     */
    private static class DatacenterInfo {
        String datacenterId;
    }
    private DatacenterInfo getDatacenterInfo(Network network, String systemId) {

        ManagedEntity parent = network.getParent();
        Datacenter datacenter = VsphereProviderUtils.getDatacenter(parent);
        
        return getDatacenterInfo(datacenter, systemId);
        
    }
    /**
     * The VsphereDatacenter built here carries only name, parent path and reference value and
     * exists only as input to generateId; it is not returned.
     */
    private DatacenterInfo getDatacenterInfo(Datacenter datacenter, String systemId) {
        
        DatacenterInfo dcInfo = new DatacenterInfo();
        
        String datacenterName = null;
        String datacenterPath = null;
        String datacenterMorVal = null;
        String datacenterId = null;

        datacenterName = datacenter.getName();
        datacenterPath =  VsphereProviderUtils.getDatacenterParentPath(datacenter);
        datacenterMorVal = datacenter.getMOR().getVal();
        VsphereDatacenter vsphereDatacenter = new VsphereDatacenter();
        vsphereDatacenter.setName(datacenterName);
        vsphereDatacenter.setDatacenterPath(datacenterPath);
        vsphereDatacenter.setDatacenterMorVal(datacenterMorVal);
        datacenterId = VsphereProviderDatacenter.generateId(vsphereDatacenter, systemId);
        dcInfo.datacenterId = datacenterId;
        
        return dcInfo;
    }
    private static String generateId(Network network, String systemId) {
        return systemId + "." + network.getMOR().getVal();
    }
    
    public static String generateId(String networkMorVal, String systemId) {
        return systemId + "." + networkMorVal;
    }

    public static String getMorValFromId(String networkId) {

        // indexOf gives -1 when there is no dot, so substring(0) returns the whole id unchanged,
        // e.g. "network-12" stays "network-12".
        int delimiterIndex = networkId.indexOf('.');
        return networkId.substring(delimiterIndex + 1);

    }
    private Network getNetworkEntityByMorVal(VsphereClient vClient, String morVal) {
        return VsphereProviderUtils.findEntityByMorVal(
                VsphereProviderUtils.getRootFolder(vClient),
                morVal, Network.class);         
    }
}
