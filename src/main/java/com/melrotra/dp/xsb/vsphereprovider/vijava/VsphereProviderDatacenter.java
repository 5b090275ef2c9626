/*
 * Turns the vSphere datacenters reachable through a VsphereClient into the provider's own
 * VsphereDatacenter, VsphereContent, VsphereVm, VsphereHost and VsphereNetwork descriptions. A
 * datacenter is found by name, by MOR value, by composite ID or through one of its hosts, and the
 * finders throw VsphereDatacenterNotFoundException instead of returning null. Composite IDs are
 * built by generateId as systemId, a dot, then the MOR value, and getDatacenterMorValFromId splits
 * them back, so those two methods must stay in step. Folder, VM, host and network work is handed
 * to the injected provider beans. Exceptions from the datacenter and folder getters pass through
 * VsphereProviderExceptionHandler.
 */
package com.melrotra.dp.xsb.vsphereprovider.vijava;

import com.melrotra.dp.xsb.vsphereprovider.exception.VsphereDatacenterNotFoundException;
import com.melrotra.dp.xsb.vsphereprovider.exception.VsphereFindHostSystemFromIdException;
import com.melrotra.dp.xsb.vsphereprovider.type.VsphereClient;
import com.melrotra.dp.xsb.vsphereprovider.type.VsphereContent;
import com.melrotra.dp.xsb.vsphereprovider.type.VsphereDatacenter;
import com.melrotra.dp.xsb.vsphereprovider.type.VsphereHost;
import com.melrotra.dp.xsb.vsphereprovider.type.VsphereNetwork;
import com.melrotra.dp.xsb.vsphereprovider.type.VsphereParentPath;
import com.melrotra.dp.xsb.vsphereprovider.type.VsphereVm;
import com.vmware.vim25.HostConfigInfo;
import com.vmware.vim25.HostDnsConfig;
import com.vmware.vim25.HostVirtualNic;
import com.vmware.vim25.mo.Datacenter;
import com.vmware.vim25.mo.Folder;
import com.vmware.vim25.mo.HostSystem;
import com.vmware.vim25.mo.ManagedEntity;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.springframework.beans.factory.annotation.Autowired;

/**
 * The four collaborators are field-injected, so an instance must come from the Spring container;
 * one built with new leaves them null and every method that delegates to them fails.
 */
public class VsphereProviderDatacenter {

    @Autowired
    private VsphereProviderVm vsphereProviderVm;

    @Autowired
    private VsphereProviderFolder vsphereProviderFolder;

    @Autowired
    private VsphereProviderHost vsphereProviderHost;

    @Autowired
    private VsphereProviderNetwork vsphereProviderNetwork;


    /* searches for Datacenter per this name */
    private Datacenter findDatacenter(VsphereClient vClient, String datacenterName) {
        // The null check turns a name with no match into a not-found exception, so callers of this
        // helper never receive null.
        ManagedEntity datacenter = VsphereProviderUtils.findDatacenterEntity(vClient, datacenterName);
        if (datacenter == null) {
            throw new VsphereDatacenterNotFoundException("Datacenter not found for name " + datacenterName);
        }
        return (Datacenter) datacenter;
    }

    /* searches for Datacenter per this MOR value */
    private Datacenter findDatacenterFromMorVal(VsphereClient vClient, String datacenterMorVal) {
        // This is a linear scan over every datacenter visible to the client, stopping at the first
        // whose MOR value equals the argument exactly.
        ManagedEntity[] datacenters = VsphereProviderUtils.findDatacenterEntities(vClient);
        Datacenter datacenter = null;
        for (ManagedEntity me : datacenters) {
            Datacenter dc = (Datacenter)me;
            if(datacenterMorVal.equals(dc.getMOR().getVal())) {
                datacenter = dc;
                break;
            }
        }
        if (datacenter == null) {
            throw new VsphereDatacenterNotFoundException("Datacenter not found for MOR val " + datacenterMorVal);
        }
        return datacenter;
    }

    /* searches for Datacenter per this unique ID */
    private Datacenter findDatacenterFromId(VsphereClient vClient, String datacenterId) {
        // The composite ID is reduced to its MOR part before the scan, so an ID such as "s1.dc-7"
        // searches for "dc-7".
        String datacenterMorVal = getDatacenterMorValFromId(datacenterId);
        Datacenter datacenter = findDatacenterFromMorVal(vClient, datacenterMorVal);
        if (datacenter == null) {
            throw new VsphereDatacenterNotFoundException("Datacenter not found for ID " + datacenterId);
        }
        
        return datacenter;
    }


    /* searches for VMs per this Datacenter */
    public ManagedEntity[] getDatacenterVms(VsphereClient vClient, Datacenter datacenter) {
        Folder vmFolder = null;
        try {
            // Fetching the VM folder can throw on the remote call, so the exception is converted
            // into the provider's specific type rather than passed on raw.
            vmFolder = datacenter.getVmFolder();
        }
        catch (Exception e) {
            throw VsphereProviderExceptionHandler.createSpecificException(e);
        }
        
        // The folder bean gathers the VM entities beneath the datacenter's VM folder.
        return vsphereProviderFolder.getFolderVmEntities(vClient, vmFolder);
    }

    /* returns a list of all Datacenter list */
    public List<VsphereDatacenter> getDatacenters(VsphereClient vClient) {
    	ManagedEntity[] datacenters = VsphereProviderUtils.findDatacenterEntities(vClient);
    	// Delegates to the overload below, which also serves callers that already hold the entity
    	// array.
    	return getDatacenters(vClient, datacenters);
    }
    
    public List<VsphereDatacenter> getDatacenters(VsphereClient vClient, ManagedEntity[] datacenters) {
        List<VsphereDatacenter> vsphereDatacenters = new ArrayList<VsphereDatacenter>();
        
        for (ManagedEntity datacenter: datacenters) {
        	// Every entry is cast to Datacenter, so the array must contain only datacenter
        	// entities.
        	Datacenter dc = (Datacenter) datacenter;
            VsphereDatacenter vsphereDc = new VsphereDatacenter();
            vsphereDc.setName(dc.getName());
            vsphereDc.setDatacenterMorVal(dc.getMOR().getVal());
            vsphereDc.setDatacenterPath(getDatacenterParentPath(dc));
            vsphereDc.setId(generateId(dc.getMOR().getVal(), vClient.getSystemId()));
            String idPath = getDatacenterIdPath(dc, vClient.getVsphereId(), vClient.getSystemId());
            Map<String, Object> properties = new HashMap<String, Object>();
            // The "path" property carries the ID path from getDatacenterIdPath, which is a
            // different string from the folder-name path set as datacenterPath.
            properties.put("path", idPath);
            vsphereDc.setProperties(properties);
            vsphereDatacenters.add(vsphereDc);
        }
        
        return vsphereDatacenters;
    }

    /* returns a Datacenter description */
    public VsphereDatacenter getDatacenter(VsphereClient vClient, String datacenterName) {
        Datacenter dc = findDatacenter(vClient, datacenterName);
        VsphereDatacenter vsphereDc = new VsphereDatacenter();
        // The name is the caller's argument, not dc.getName() as in the other builders, so it
        // echoes whatever string matched the lookup.
        vsphereDc.setName(datacenterName);
        vsphereDc.setDatacenterMorVal(dc.getMOR().getVal());
        vsphereDc.setDatacenterPath(getDatacenterParentPath(dc));
        vsphereDc.setId(generateId(dc.getMOR().getVal(), vClient.getSystemId()));
        String idPath = getDatacenterIdPath(dc, vClient.getVsphereId(), vClient.getSystemId());
        Map<String, Object> properties = new HashMap<String, Object>();
        properties.put("path", idPath);
        vsphereDc.setProperties(properties);
        
        return vsphereDc;
    }

    /* returns a Datacenter description */
    public VsphereDatacenter getDatacenterById(VsphereClient vClient, String datacenterId) {
        ManagedEntity[] datacenters = VsphereProviderUtils.findDatacenterEntities(vClient);
        VsphereDatacenter vsphereDc = null;
        // The MOR value is derived once before the loop; each datacenter is then compared against
        // it and the first match is built.
        String datacenterMorVal = getDatacenterMorValFromId(datacenterId);

        for (ManagedEntity datacenter: datacenters) {
            Datacenter dc = (Datacenter)datacenter;
            if(datacenterMorVal.equals(dc.getMOR().getVal())) {
                vsphereDc = new VsphereDatacenter();
                vsphereDc.setName(dc.getName());
                vsphereDc.setDatacenterMorVal(datacenterMorVal);
                vsphereDc.setDatacenterPath(getDatacenterParentPath(dc));
                vsphereDc.setId(generateId(dc.getMOR().getVal(), vClient.getSystemId()));
                String idPath = getDatacenterIdPath(dc, vClient.getVsphereId(), vClient.getSystemId());
                Map<String, Object> properties = new HashMap<String, Object>();
                properties.put("path", idPath);
                vsphereDc.setProperties(properties);
                break;
            }
        }
        
        // A null here means no MOR value matched, so the caller gets a not-found exception rather
        // than a null description.
        if (vsphereDc == null) {
            throw new VsphereDatacenterNotFoundException("Datacenter not found for ID " + datacenterId);
        }
        return vsphereDc;
    }

    /* returns a Datacenter description from host by id */
    public VsphereDatacenter getDatacenterByHostId(VsphereClient vClient, String hostId) {
        // The host is resolved from its ID first; a null result raises the host-specific exception
        // before any datacenter lookup.
        HostSystem hostSystem = vsphereProviderHost.getHostSystemById(vClient, hostId);
        Datacenter dc = null;

        if (hostSystem == null) {
            throw new VsphereFindHostSystemFromIdException(hostId);
        }
        else {
            // The utility resolves the datacenter that contains this host; a null result is
            // reported at 180 using the host ID as the message.
            dc = VsphereProviderUtils.getDatacenter(hostSystem);
        }
        
        VsphereDatacenter vsphereDc = null;
        
        if (dc == null) {
        	throw new VsphereDatacenterNotFoundException(hostId);
        }else {
            vsphereDc = new VsphereDatacenter();
            vsphereDc.setName(dc.getName());
            vsphereDc.setDatacenterMorVal(dc.getMOR().getVal());
            vsphereDc.setDatacenterPath(getDatacenterParentPath(dc));
            vsphereDc.setId(generateId(dc.getMOR().getVal(), vClient.getSystemId()));
            String idPath = getDatacenterIdPath(dc, vClient.getVsphereId(), vClient.getSystemId());
            Map<String, Object> properties = new HashMap<String, Object>();
            properties.put("path", idPath);
            vsphereDc.setProperties(properties);
        }
        
        return vsphereDc;
    }


    /* returns a list of top-level Datacenter folders */
    public List<VsphereContent> getDatacenterFoldersById(VsphereClient vClient, String datacenterId) {
        Datacenter datacenter = findDatacenterFromId(vClient, datacenterId);
        List<VsphereContent> datacenterFolders = new ArrayList<VsphereContent>();

        // The four root folders are fetched in a fixed order: VM, datastore, host, network. That
        // order sets the order of the returned list, and null slots are skipped at 215.
        Folder folders[] = new Folder[4];
        try {
            folders[0] = datacenter.getVmFolder();
            folders[1] = datacenter.getDatastoreFolder();
            folders[2] = datacenter.getHostFolder();
            folders[3] = datacenter.getNetworkFolder();
        }
        catch (Exception e) {
            throw VsphereProviderExceptionHandler.createSpecificException(e);
        }

        String systemId = vClient.getSystemId();
        for (Folder folder: folders) {
            if (folder != null) {
                VsphereContent vsphereFolder = new VsphereContent();
                vsphereFolder.setName(folder.getName());
                vsphereFolder.setType(folder.getMOR().getType());
                // A null parent folder ID marks these entries as the datacenter's top-level
                // folders.
                vsphereFolder.setParentFolderId(null);
                vsphereFolder.setId(vsphereProviderFolder.generateFolderId(folder, systemId));
                vsphereFolder.setChildTypes(new ArrayList<String>(Arrays.asList(folder.getChildType())));

                ManagedEntity[] childEntities = null;
                try {
                    childEntities = folder.getChildEntity();
                }
                catch (Exception e) {
                    throw VsphereProviderExceptionHandler.createSpecificException(e);
                }
                
                // A null child array is counted as zero, and the count is stored as a string, for
                // example "0" or "12".
                int childEntityTotal = 0;
                if (childEntities != null) {
                    childEntityTotal = childEntities.length;
                }
                vsphereFolder.setChildEntityTotal(String.valueOf(childEntityTotal));

                // The RBAC path is built from the folder's parent, which is the chain from the
                // datacenter up to the root, not from the folder itself.
                VsphereParentPath vsphereParentPath = VsphereProviderUtils.getParentPaths(vClient, folder.getParent());
                vsphereFolder.setRbacPathToRoot(vsphereParentPath.getRbacParentPath());
                datacenterFolders.add(vsphereFolder);
            }
        }

        return datacenterFolders;
    }

    /* returns a list of Datacenter VirtualMachines */
    public List<VsphereVm> getDatacenterVmsById(VsphereClient vClient, String datacenterId, boolean includeGuestInfo) {
        // The ID is resolved to its MOR value and the datacenter is found in the same two steps
        // findDatacenterFromId uses.
        String datacenterMorVal = getDatacenterMorValFromId(datacenterId);        
        Datacenter datacenter = findDatacenterFromMorVal(vClient, datacenterMorVal);
        ManagedEntity[] vms = getDatacenterVms(vClient, datacenter);
        List<VsphereVm> retVal = vsphereProviderVm.getVms(vClient, vms, includeGuestInfo);
        for (VsphereVm vm: retVal) {
            // Each VM is stamped with the ID exactly as the caller passed it, not with one
            // regenerated from the datacenter's MOR value.
            vm.setDatacenterId(datacenterId);
        }
        return retVal;
    }
    
    /* returns a list of Datacenter HostSystems */
    public List<VsphereHost> getDatacenterHostsById(VsphereClient vClient, String datacenterId) {
        String datacenterMorVal = getDatacenterMorValFromId(datacenterId);        
        Datacenter datacenter = findDatacenterFromMorVal(vClient, datacenterMorVal);
        ManagedEntity[] hosts = null;
        Folder hostFolder = null;
        
        try {
            hostFolder = datacenter.getHostFolder();
        }
        catch (Exception e) {
            throw VsphereProviderExceptionHandler.createSpecificException(e);
        }

        // Host entities are collected under the datacenter's host folder, and each one is cast to
        // HostSystem at 276.
        hosts = VsphereProviderUtils.findHostEntities(vClient, hostFolder);
        List<VsphereHost> vsphereHosts = new ArrayList<VsphereHost>();
        
        for (ManagedEntity me: hosts) {
        	vsphereHosts.add(buildVsphereHost((HostSystem)me));
        }
        
        return vsphereHosts;
    }

    /* returns a list of Datacenter Networks */
    public List<VsphereNetwork> getDatacenterNetworksById(VsphereClient vClient, String datacenterId, boolean summary) {
        String datacenterMorVal = getDatacenterMorValFromId(datacenterId);        
        Datacenter datacenter = findDatacenterFromMorVal(vClient, datacenterMorVal);
        ManagedEntity[] networks = null;
        Folder networkFolder = null;
        
        try {
            networkFolder = datacenter.getNetworkFolder();
        }
        catch (Exception e) {
            throw VsphereProviderExceptionHandler.createSpecificException(e);
        }

        networks = VsphereProviderUtils.findNetworkEntities(networkFolder);
        
        // The summary flag chooses between lightweight summaries and full network descriptions;
        // only the full listing is given the datacenter ID.
        if (summary) {
            return vsphereProviderNetwork.getNetworkSummarys(vClient, networks);
        }else {
            return vsphereProviderNetwork.getNetworks(vClient, datacenterId, networks);
        }
    }



    private VsphereHost buildVsphereHost(HostSystem hostSystem) {
    	VsphereHost vhost = new VsphereHost();
    	// Name resolution, the NIC list and the product name all come from this single config
    	// object.
    	HostConfigInfo config = hostSystem.getConfig();
        HostDnsConfig networkDnsConfig = config.getNetwork().getDnsConfig();
        // The host ID is the lower-cased DNS name rather than the MOR value, unlike the datacenter
        // IDs built by generateId.
        vhost.setId(buildHostId(networkDnsConfig));
        vhost.setName(hostSystem.getName());
        
        //get the IP address of the Host
        HostVirtualNic[] vnics = config.getNetwork().getVnic();
        List<String> ips = new ArrayList<String>();
        for (HostVirtualNic vnic: vnics) {
        	// One IP address is taken from each virtual NIC's spec, in the order the NICs are
        	// reported.
        	ips.add(vnic.getSpec().getIp().getIpAddress());
        }
        
        vhost.setHostAddress(Arrays.toString(ips.toArray()));
        // The comment field holds the product's full name from the host config.
        vhost.setComment(config.getProduct().getFullName());
    	return vhost;
    }
    
    private String buildHostId(HostDnsConfig networkDnsConfig) {
    	// Host and domain names are joined with a dot and lower-cased, so "ESX01" and "Lab.Local"
    	// give "esx01.lab.local".
    	String hostFqdn = networkDnsConfig.getHostName() + "." + networkDnsConfig.getDomainName();
    	return hostFqdn.toLowerCase();
    }
    
    /**
     * Convenience overload that builds the ID from the MOR value already stored in the
     * description.
     */
    public static String generateId(VsphereDatacenter datacenter, String systemId) {
        return generateId(datacenter.getDatacenterMorVal(), systemId);
    }


    public static String generateId(String datacenterMorVal, String systemId) {
    	// The system ID comes first, so systemId "s1" and MOR value "dc-3" give "s1.dc-3".
    	return systemId + "." + datacenterMorVal;
    }
    
    
    public static String getDatacenterMorValFromId(String datacenterId) {
        // datacenter id is composed of "systemId" dot "datacenterMorVal"
        // need to tease out the MOR val from the pattern above
        int delimiterIndex = datacenterId.indexOf('.');
        
        // The split happens at the first dot, so this round-trips with generateId only when the
        // system ID contains no dot. "s1.dc-3" gives "dc-3". With no dot, indexOf returns -1 and
        // the whole string comes back.
        return datacenterId.substring(delimiterIndex + 1);
    }
    
    /**
     * Walks up from the datacenter's parent to the root, prepending only Folder names, so any
     * other kind of ancestor adds nothing to the path.
     */
    private String getDatacenterParentPath(Datacenter datacenter) {
    	ManagedEntity dcParent = datacenter.getParent();
    	String dcPath = "";
    	while (dcParent != null) {
    		if (dcParent instanceof Folder) {
                // Prepending keeps the outermost folder first; parents "East" under "Datacenters"
                // give "/Datacenters/East". A datacenter with no parent gets an empty string.
                dcPath = "/" + dcParent.getName() + dcPath;
    		}
    		dcParent = dcParent.getParent();
    	}
    	return dcPath;
    }
    
    /**
     * Static, so other providers can build the path without an instance. It follows the same
     * upward walk as getDatacenterParentPath, but writes folder IDs instead of folder names.
     */
    public static String getDatacenterIdPath(Datacenter datacenter, String vsphereId, String systemId) {
    	ManagedEntity dcParent = datacenter.getParent();
    	StringBuffer sb = new StringBuffer();
    	while (dcParent != null) {
    		if (dcParent instanceof Folder) {
    			// Each folder ancestor is inserted at the front as "/folder:" followed by its
    			// generated ID, so the outermost folder ends up first.
    			sb.insert(0, String.format("/folder:%s", VsphereProviderFolder.genFolderId(dcParent, systemId)));
    		}
    		dcParent = dcParent.getParent();
    	}
    	// The vSphere prefix goes in last at index 0, giving for example
    	// "vsphere:V/folder:F1/folder:F2", or just "vsphere:V" when there is no folder ancestor.
    	sb.insert(0, String.format("vsphere:%s", vsphereId));
    	return sb.toString();
    }
   
}
