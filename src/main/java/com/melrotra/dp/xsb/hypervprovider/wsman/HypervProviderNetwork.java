/*
 * Reads and changes the network adapters of Hyper-V virtual machines over WS-Management. Reads go
 * through retrieveVmNetworks, which enumerates either the Ethernet port settings associated with
 * one VM or every non-template Ethernet port on the host. Each WMI instance becomes an emulated or
 * synthetic port object, and buildHypervNetwork copies that object into a HypervNetwork. Writes
 * build a reference to the virtual system management service and invoke AddResourceSettings,
 * ModifyResourceSettings or RemoveResourceSettings, then pass the output to
 * HypervProviderUtils.handleHypervJob to get a HypervTask. The class keeps no state between calls
 * beyond its two static constants.
 */
package com.melrotra.dp.xsb.hypervprovider.wsman;

import com.melrotra.dp.xsb.commons.XSBException;
import com.melrotra.dp.xsb.hypervprovider.exception.HypervCreateNetworkException;
import com.melrotra.dp.xsb.hypervprovider.exception.HypervDeleteNetworkException;
import com.melrotra.dp.xsb.hypervprovider.exception.HypervModifyNetworkException;
import com.melrotra.dp.xsb.hypervprovider.exception.HypervNetworkNotFoundException;
import com.melrotra.dp.xsb.hypervprovider.type.HypervClient;
import com.melrotra.dp.xsb.hypervprovider.type.HypervNetwork;
import com.melrotra.dp.xsb.hypervprovider.type.HypervTask;
import com.melrotra.dp.xsb.hypervprovider.type.wmi.CimResourceAllocationSettingData;
import com.melrotra.dp.xsb.hypervprovider.type.wmi.MsvmEmulatedEthernetPortSettingData;
import com.melrotra.dp.xsb.hypervprovider.type.wmi.MsvmSyntheticEthernetPortSettingData;

import intel.management.wsman.ManagedInstance;
import intel.management.wsman.ManagedReference;
import intel.management.wsman.WsmanConnection;
import intel.management.wsman.WsmanEnumeration;
import intel.management.wsman.WsmanException;

import java.util.ArrayList;
import java.util.List;
import java.util.UUID;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/* Hyper V Provider Network */
public class HypervProviderNetwork {
    
    private static final Logger logger = LoggerFactory.getLogger(HypervProviderNetwork.class);

    /**
     * Fixed v2 namespace used when building references for the write calls. Read paths and
     * getSystemName instead take their namespace from
     * HypervProviderUtils.getHypervSchemaNamespace, based on the client version.
     */
    private static final String SCHEMA = "http://schemas.microsoft.com/wbem/wsman/1/wmi/root/virtualization/v2/";
    
	/**
     * 
     * @param vClient Hyper V Client
     * @param vmId Virtual Machine id
     * @return List of HypervNetwork 
     */
    public List<HypervNetwork> getAllVmNetwork(HypervClient vClient, String vmId) {
    	logger.info("getAllVmNetwork: Enter ===>");
    	
    	List<HypervNetwork> hypervNetworkList = new ArrayList<HypervNetwork>();
    	
    	// A null or empty vmId makes retrieveVmNetworks return every Ethernet port on the host
    	// rather than one VM's adapters.
    	List<CimResourceAllocationSettingData> rasdList = retrieveVmNetworks(vClient, vmId);
    	
    	for (CimResourceAllocationSettingData rasd : rasdList) {
    		HypervNetwork hypervNetwork = buildHypervNetwork(rasd);
    		
    		hypervNetworkList.add(hypervNetwork);
    	}
    	
    	// The count goes to standard output, not to the logger.
    	System.out.println("Network cnt:"+hypervNetworkList.size());
    	
    	return hypervNetworkList;
    }
    
    /**
     * Build Hyper V Network
     * @param rasd Resource Allocation Setting Data
     * @return HypervNetwork
     */
    private HypervNetwork buildHypervNetwork(CimResourceAllocationSettingData rasd) {
    	HypervNetwork hypervNetwork = new HypervNetwork();
    	
    	//populate common member
    	hypervNetwork.setElementName(rasd.getElementName());
    	// The stored id is shortened by getNetworkIdFromInstanceId, so callers see the part after
    	// the backslash. Lookup methods later match it against the full instance id with contains.
    	hypervNetwork.setInstanceID(getNetworkIdFromInstanceId(rasd.getInstanceID()));
    	hypervNetwork.setResourceType(rasd.getResourceType());
    	hypervNetwork.setOtherResourceType(rasd.getOtherResourceType());
    	hypervNetwork.setResourceSubType(rasd.getResourceSubType());
    	hypervNetwork.setPoolID(rasd.getPoolID());
    	hypervNetwork.setConsumerVisibility(rasd.getConsumerVisibility());
    	hypervNetwork.setHostResource(rasd.getHostResource());
    	hypervNetwork.setAllocationUnits(rasd.getAllocationUnits());
    	hypervNetwork.setVirtualQuantity(rasd.getVirtualQuantity());
    	hypervNetwork.setReservation(rasd.getReservation());
    	hypervNetwork.setLimit(rasd.getLimit());
    	hypervNetwork.setWeight(rasd.getWeight());
    	hypervNetwork.setAutomaticAllocation(rasd.isAutomaticAllocation());
    	hypervNetwork.setAutomaticDeallocation(rasd.isAutomaticDeallocation());
    	hypervNetwork.setParent(rasd.getParent());
    	hypervNetwork.setConnection(rasd.getConnection());
    	hypervNetwork.setAddress(rasd.getAddress());
    	hypervNetwork.setMappingBehavior(rasd.getMappingBehavior());
    	
    	
    	//populate customized members
    	if ((Object) rasd instanceof MsvmEmulatedEthernetPortSettingData) {
    		MsvmEmulatedEthernetPortSettingData eepsd = (MsvmEmulatedEthernetPortSettingData) (Object) rasd;
    		
    		hypervNetwork.setCaption(eepsd.getCaption());
    		hypervNetwork.setDescription(eepsd.getDescription());
 	    	hypervNetwork.setStaticMacAddress(eepsd.isStaticMacAddress());
    	} else {
    		// Every object that is not emulated is treated as synthetic, which matches the two
    		// classes that buildResouceAllocationSettingData creates.
    		MsvmSyntheticEthernetPortSettingData sepsd = (MsvmSyntheticEthernetPortSettingData)rasd;
    		
    		hypervNetwork.setCaption(sepsd.getCaption());
    		hypervNetwork.setDescription(sepsd.getDescription());
 	    	hypervNetwork.setStaticMacAddress(sepsd.isStaticMacAddress());
 	    	hypervNetwork.setClusterMonitored(sepsd.isClusterMonitored());
 	    	hypervNetwork.setAddressOnParent(sepsd.getAddressOnParent());
 	    	hypervNetwork.setVirtualQuantityUnits(sepsd.getVirtualQuantityUnits());
 	    	hypervNetwork.setDesiredVLANEndpointMode(sepsd.getDesiredVLANEndpointMode());
 	    	hypervNetwork.setOtherEndpointMode(sepsd.getOtherEndpointMode());
 	    	hypervNetwork.setVirtualSystemIdentifiers(sepsd.getVirtualSystemIdentifiers());
    	}
    	
    	return hypervNetwork;
    }
    
    /**
     * Get Hyper V network Info
     * @param vClient Hyper V Client
     * @param vmId Virtual Machine id
     * @param networkId Network id
     * @return HypervNetwork
     */
    public HypervNetwork getVmNetworkInfo(HypervClient vClient,
    		String vmId,
    		String networkId) {
    	logger.info("getVmNetworkInfo: Enter ===>");
    	
    	HypervNetwork hypervNetwork = null;
    	
    	List<CimResourceAllocationSettingData> rasdList = retrieveVmNetworks(vClient, vmId);
    	
    	for (CimResourceAllocationSettingData rasd : rasdList) {
    		// Matching uses substring containment on the full instance id, so the shortened id
    		// from getAllVmNetwork matches its own entry. If several ids contain the given text,
    		// the first entry in enumeration order wins.
    		if (rasd.getInstanceID().contains(networkId)) {
    			hypervNetwork = buildHypervNetwork(rasd);
    			return hypervNetwork;
    		}
    	}
    	
        // Reached only when no adapter of the VM, or of the host for an empty vmId, contains
        // networkId.
        throw HypervProviderUtils.createHypervException(HypervNetworkNotFoundException.class, networkId);
    }
    
    /**
     * Check if MAC address is valid.
     * @param mac MAC address
     * @return true - mac valid, false - otherwise.
     */
    private boolean isValidMacAddr(String mac) {
    	// Accepts only bare 12-digit hex, with no separators. For example, "00155D010203" passes,
    	// while "00-15-5D-01-02-03" fails here because its length is 17. A null argument would
    	// throw, so callers check for null first.
    	if (mac.length() != 12) return false;
    	
    	// The all-zero and broadcast values are rejected even though they are well-formed hex.
    	if (mac.equalsIgnoreCase("000000000000") || mac.equalsIgnoreCase("ffffffffffff")) return false;
    	
    	for (int i = 0; i < mac.length(); i ++) {
    		// Lower-casing each character lets 'A'..'F' pass the same range check as 'a'..'f'.
    		char c = mac.toLowerCase().charAt(i);
    		
    		if ((c < '0' || c > '9') && (c < 'a' || c > 'f')) return false;
    	}
    	
    	return true;
    }
    
    /**
     * Create Hyper V Network
     * @param vClient Hyper V Client
     * @param vmId Virtual machine ID
     * @param addr Mac address
     * @param networkName Network name
     * @return HypervTask
     */
    public HypervTask createVmNetwork(HypervClient vClient, String vmId, String addr, String networkName) {
    	logger.info("createVmNetwork==>");
    	
    	// Starts from the host's default synthetic port template found by getRASDDefault. Because
    	// the template's subtype contains "Synthetic Ethernet Port" and does not end with
    	// "Emulated Ethernet Port", buildResouceAllocationSettingData has built a synthetic
    	// object, so the cast holds.
    	MsvmSyntheticEthernetPortSettingData nicDefault = 
    			(MsvmSyntheticEthernetPortSettingData) getRASDDefault(
    				vClient, 
    				10, 
    				"Synthetic Ethernet Port");
    	    	
    	if (nicDefault != null) {
    		// A missing or malformed MAC silently falls back to a dynamic address instead of
    		// failing. In that case the template's Address value is left as it was.
    		if (addr != null && !addr.isEmpty() && isValidMacAddr(addr)) {
    			nicDefault.setStaticMacAddress(true);
    	    	nicDefault.setAddress(addr);
    		} else {
    			nicDefault.setStaticMacAddress(false);
    		}
    		
    		nicDefault.setElementName(networkName);
    	    // Each new adapter gets a fresh random GUID in braces, of the form
    	    // "{xxxxxxxx-xxxx-xxxx-xxxx-xxxxxxxxxxxx}", as its only virtual system identifier.
    	    UUID uuid = UUID.randomUUID();
    	    String[] identifiers = {String.format("{%s}", uuid)};
    	    nicDefault.setVirtualSystemIdentifiers(identifiers);
    	    
    	    // The template's InstanceID is not changed, so the adapter is identified by the task
    	    // result rather than by this object.
    	    return addVirtualSystemResourceTask(vClient, nicDefault, vmId);
    	} else
    		throw HypervProviderUtils.createHypervException(HypervCreateNetworkException.class, vmId);
    }
    
    /**
     * modify Hyper V Network
     * @param vClient Hyper V Client
     * @param vmId Virtual Machine id
     * @param networkId Network id
     * @param addr MAC address
     * @param networkName Network name
     * @return HypervTask
     */
    public HypervTask modifyVmNetwork(HypervClient vClient, String vmId, String networkId, String addr, String networkName) {
    	logger.info("modifyVmNetwork==>");
    	
    	// The fetched settings are edited in place and sent back whole. Fields not touched below
    	// keep their current values.
    	List<CimResourceAllocationSettingData> rasdList = retrieveVmNetworks(vClient, vmId);
    	
    	for (CimResourceAllocationSettingData rasd : rasdList) {
    		if (rasd.getInstanceID().contains(networkId)) {
    			boolean isStatic = false;
    			
    			// The address and the static flag always change together: a valid MAC gives a
    			// static address. Any other input writes all zeros with a dynamic flag, so a
    			// modify without a MAC switches a static adapter back to dynamic.
    			if (addr != null && !addr.isEmpty() && isValidMacAddr(addr)) {
    				rasd.setAddress(addr);
    				isStatic = true;
    			} else {
    				// No valid MAC given: reset the address to all zeros.
    				rasd.setAddress("000000000000");
    			}
    			
    			// The flag must be set on the concrete class, because only the port subclasses
    			// expose setStaticMacAddress.
    			if ((Object) rasd instanceof MsvmEmulatedEthernetPortSettingData) {
    				MsvmEmulatedEthernetPortSettingData eepsd = (MsvmEmulatedEthernetPortSettingData) (Object) rasd;
    				
    				eepsd.setStaticMacAddress(isStatic);
    			} else {
    				MsvmSyntheticEthernetPortSettingData sepsd = (MsvmSyntheticEthernetPortSettingData) rasd;
    				
    				sepsd.setStaticMacAddress(isStatic);
    			}
    			
    			// The name is overwritten even when networkName is null.
    			rasd.setElementName(networkName);
    			
                // Returns on the first match, so at most one adapter is modified per call.
                return modifyVirtualSystemResourceTask(vClient, rasd, vmId);
    		}
    	}    	    	
    	
    	// Unlike deleteVmNetwork, the not-found error here carries networkId.
    	throw HypervProviderUtils.createHypervException(HypervNetworkNotFoundException.class, networkId);
    }
    
    /**
     * delete Hyper V Network
     * @param vClient Hyper V Client
     * @param vmId Virtual Machine id
     * @param networkId Network id
     * @return HypervTask
     */
    public HypervTask deleteVmNetwork(HypervClient vClient, String vmId, String networkId) {
        List<CimResourceAllocationSettingData> rasdList = retrieveVmNetworks(vClient, vmId);
      
        // Logs the wanted id and then each candidate's full instance id, which helps trace why a
        // substring match failed.
        logger.info("networkid="+networkId);
        for (CimResourceAllocationSettingData rasd : rasdList) {
        	logger.info(rasd.getInstanceID());
        	
        	// The first instance id containing networkId is removed. Later matches are left alone.
        	if (rasd.getInstanceID().contains(networkId)) {
        		return removeVirtualSystemResourceTask(vClient, rasd, vmId);
        	}
        }
        // The delete exception is built with vmId, not networkId.
        throw HypervProviderUtils.createHypervException(HypervDeleteNetworkException.class, vmId);
    }
    
    /**
     * remove Virtual System Resource Task
     * @param vClient Hyper V Client
     * @param rasd Resource Allocation Setting Data
     * @param vmId Virtual Machine id
     * @return HypervTask
     */
    private HypervTask removeVirtualSystemResourceTask(HypervClient vClient,
    		CimResourceAllocationSettingData rasd,
    		String vmId) {
        final WsmanConnection connection = (WsmanConnection) vClient
                .getConnection();
        final ManagedReference vsmsRef = newVirtualSystemManagementServiceRef(vClient, connection);
        // The first Connection entry, or an empty string when there is none, is passed to
        // handleHypervJob as the identifier for errors and results.
        String[] rasdConnection = rasd.getConnection();
        String path = "";
        if (rasdConnection != null && rasdConnection.length > 0) {
			path = rasdConnection[0];
		}
        // The reference selects by the full instance id taken from the settings object, not the
        // shortened id shown to callers.
        final ManagedReference rasdRef = newRASDRef(connection, rasd.getInstanceID());
        final ManagedInstance input = HypervProviderUtils.wsmanCreateMethodInput(vsmsRef,
                "RemoveResourceSettings");

        // Removal needs only a reference to the existing settings, whereas add and modify send
        // serialized instance XML.
        HypervProviderUtils.wsmanAddProperty(input, "ResourceSettings", rasdRef);
        final ManagedInstance output = HypervProviderUtils.wsmanInvoke(vsmsRef, input);
        return HypervProviderUtils.handleHypervJob(output, HypervDeleteNetworkException.class, path);
    }
    
    private String getSystemName(HypervClient vClient) {
        final WsmanConnection connection = (WsmanConnection) vClient.getConnection();
        String schema = HypervProviderUtils.getHypervSchemaNamespace(vClient.getVersion());
        // Looks up the host's system name through the image management service. Its SystemName is
        // the selector that newVirtualSystemManagementServiceRef needs.
        final ManagedReference vsmsRef = connection.newReference(schema + "Msvm_ImageManagementService");
        WsmanEnumeration wsEnum = null;
        String systemName = "";
        
        // An enumeration failure is swallowed and leaves wsEnum null, so the loop is skipped and
        // an empty name is returned.
        try {
        	wsEnum = vsmsRef.enumerate();
        } catch (WsmanException e) {
            // enumeration failure leaves the system name empty
        }
        // Takes the SystemName of the first non-null instance only. With no instances the result
        // stays empty.
        while (wsEnum != null && wsEnum.hasNext()) {
            final ManagedInstance inst = (ManagedInstance) wsEnum.next();
            if (inst != null) {
                systemName = (String) inst.getProperty("SystemName");
                break;
            }
        }

        return systemName;
    }

    private ManagedReference newRASDRef(final WsmanConnection connection, final String rasdInstanceId) {
        // A single InstanceID selector is enough to address one resource allocation setting.
        ManagedReference ref = HypervProviderUtils.wsmanNewReference(connection, SCHEMA + "CIM_ResourceAllocationSettingData");
        HypervProviderUtils.wsmanAddSelector(ref, "InstanceID", rasdInstanceId);
        return ref;
    }

    private ManagedReference newVirtualSystemManagementServiceRef(HypervClient vClient, final WsmanConnection connection) {
        final String resourceURI = SCHEMA + "Msvm_VirtualSystemManagementService";
        ManagedReference ref = HypervProviderUtils.wsmanNewReference(connection, resourceURI);
        // These four key selectors identify the one management service instance on the host. Each
        // call to this method performs a getSystemName enumeration, so every add, modify and
        // remove costs an extra round trip.
        HypervProviderUtils.wsmanAddSelector(ref, "Name", "vmms");
        HypervProviderUtils.wsmanAddSelector(ref, "CreationClassName",
                "Msvm_VirtualSystemManagementService");
        HypervProviderUtils.wsmanAddSelector(ref, "SystemCreationClassName",
                "Msvm_ComputerSystem");
    
        HypervProviderUtils.wsmanAddSelector(ref, "SystemName", getSystemName(vClient));
        
        return ref;
    }

    private ManagedReference newVmRef(final WsmanConnection connection, final String vmId) {
        // Addresses the VM as a Msvm_ComputerSystem whose Name is vmId. The result is passed to
        // AddResourceSettings as the configuration that receives the new adapter.
        ManagedReference vmRef  = HypervProviderUtils.wsmanNewReference(connection, SCHEMA + "CIM_ComputerSystem");
        HypervProviderUtils.wsmanAddSelector(vmRef, "CreationClassName", "Msvm_ComputerSystem");
        HypervProviderUtils.wsmanAddSelector(vmRef, "Name", vmId);

        return vmRef;
    }

    /**
     * Add Virtual System Resource Task
     * @param vClient Hyper V Client
     * @param rasd Resource Allocation Setting Data
     * @param vmId Virtual Machine id
     * @return HypervTask
     */
    private HypervTask addVirtualSystemResourceTask(HypervClient vClient,
        CimResourceAllocationSettingData rasd,
        String vmId){
    	
    	// For a new adapter this logs the template's InstanceID, because createVmNetwork does not
    	// change it.
    	logger.info("addVirtualSystemResource==> rasd = "+ rasd.getInstanceID());
    	
        final WsmanConnection connection = (WsmanConnection) vClient
                .getConnection();
        final ManagedReference vsmsRef = newVirtualSystemManagementServiceRef(vClient, connection);
        final ManagedReference vmRef = newVmRef(connection, vmId);
        final ManagedInstance input = HypervProviderUtils.wsmanCreateMethodInput(vsmsRef,
                "AddResourceSettings");
        
        // The settings are sent as embedded instance XML produced by the synthetic class. A
        // settings object of any other class would fail this cast.
        String RASDInstXml = ((MsvmSyntheticEthernetPortSettingData)rasd).toInstanceXml();
        
        logger.info(RASDInstXml);
                
        // AffectedConfiguration tells the service which VM receives the new adapter.
        HypervProviderUtils.wsmanAddProperty(input, "AffectedConfiguration", vmRef);
        HypervProviderUtils.wsmanAddProperty(input, "ResourceSettings", RASDInstXml);
        
        final ManagedInstance output = HypervProviderUtils.wsmanInvoke(vsmsRef, input);
        // The output parameter name "ResultingResourceSettings" is passed to handleHypervJob along
        // with the create exception type.
        return HypervProviderUtils.handleHypervJob(output, "ResultingResourceSettings", HypervCreateNetworkException.class, vmId);
    }

    /**
     * Modify Virtual System Resource Task
     * @param vClient Hyper V Client
     * @param rasd Resource Allocation Setting Data
     * @param vmId Virtual Machine id
     * @return HypervTask
     */
    private HypervTask modifyVirtualSystemResourceTask(HypervClient vClient,
        CimResourceAllocationSettingData rasd,
        String vmId) {
    	
    	logger.info("modifyVirtualSystemResource==> rasd = "+ rasd.getInstanceID());
    	
        final WsmanConnection connection = (WsmanConnection) vClient
                .getConnection();
        final ManagedReference vsmsRef = newVirtualSystemManagementServiceRef(vClient, connection);
        final ManagedInstance input = HypervProviderUtils.wsmanCreateMethodInput(vsmsRef,
                "ModifyResourceSettings");
        
        // The instance id inside this XML identifies which existing setting is modified, so no VM
        // reference is added to the input.
        String RASDInstXml = ((MsvmSyntheticEthernetPortSettingData)rasd).toInstanceXml();
        
        logger.info(RASDInstXml);
        
        HypervProviderUtils.wsmanAddProperty(input, "ResourceSettings", RASDInstXml);
        
        final ManagedInstance output = HypervProviderUtils.wsmanInvoke(vsmsRef, input);
        // Same job handling as add, but failures are reported with the modify exception type.
        return HypervProviderUtils.handleHypervJob(output, "ResultingResourceSettings", HypervModifyNetworkException.class, vmId);
    }
    
    /**
     * retrieve Vm Networks
     * @param vClient Hyper V Client
     * @param vmId Virtual machine Id
     * @return the network list
     */
    private List<CimResourceAllocationSettingData> retrieveVmNetworks(HypervClient vClient,
        		String vmId) {
    	// The empty list is always replaced by one of the two branches below.
    	List<CimResourceAllocationSettingData> vmNetworkList = new ArrayList<CimResourceAllocationSettingData>();
    	
    	// If vmId is not null or empty, get network information from VM, otherwise get all network information.
    	if (null != vmId && !vmId.isEmpty()) {
	    	// get associated EPSD with VM
	    	vmNetworkList = getEPSDAssoVm(vClient, vmId);
    	} else {
    		// Get all networks.
    		vmNetworkList = getAllEPSD(vClient, vmId);
    	}
    	
        return vmNetworkList;
    }
    
    /**
     * get RASD Default
     * @param vClient Hyper V Client
     * @param resourceType Resource type
     * @param subString sub string
     * @return the resource allocation setting data
     */
    private CimResourceAllocationSettingData getRASDDefault(
    		HypervClient vClient,
            int resourceType,
            String subString) {
    	
    	 final WsmanConnection connection = (WsmanConnection) vClient.getConnection();
         String schema = HypervProviderUtils.getHypervSchemaNamespace(vClient.getVersion());
         final ManagedReference ref = connection.newReference(schema + "CIM_ResourceAllocationSettingData");
         WsmanEnumeration wsEnum;
         
         try {
        	 wsEnum = ref.enumerate();
         } catch (WsmanException e) {
        	 // An enumeration failure becomes an XSBException rather than a null return.
        	 throw new XSBException("No default ResourceAllcationSettingData found");
         }
                
         while (wsEnum.hasNext()) {
        	 final ManagedInstance inst = (ManagedInstance) wsEnum.next();
        	 if (inst != null) {
        		 String instResourceSubType = (String) inst.getProperty("ResourceSubType");
        		 String instanceID = (String) inst.getProperty("InstanceID");
        		 
        		 // Picks the first host template whose subtype contains subString and whose id
        		 // starts with "Microsoft:Definition" and ends with "Default". Only subString
        		 // affects the match.
        		 if (instResourceSubType != null &&
        				 instResourceSubType.contains(subString) &&
        				 instanceID.startsWith("Microsoft:Definition") &&
        				 instanceID.endsWith("Default")) {
        			 return buildResouceAllocationSettingData(inst);
        		 }
        	 }
         }
         
        // The null return is turned into HypervCreateNetworkException by createVmNetwork.
        return null;
    }
    
    /**
     * get all EPSD
     * @param vClient Hyper V Client
     * @param vmId Virtual machine Id
     * @return the list of resource allocation setting data
     */
    private List<CimResourceAllocationSettingData> getAllEPSD(HypervClient vClient, String vmId) {
    	
    	List<CimResourceAllocationSettingData> RASDList = new ArrayList<CimResourceAllocationSettingData>();
    	
        final WsmanConnection connection = (WsmanConnection) vClient.getConnection();
        String schema = HypervProviderUtils.getHypervSchemaNamespace(vClient.getVersion());
        final ManagedReference ref = connection.newReference(schema + "CIM_ResourceAllocationSettingData");
        WsmanEnumeration wsEnum;
        
        try {
        	wsEnum = ref.enumerate();
        } catch (WsmanException e) {
        	// Any enumeration failure aborts the listing with an XSBException carrying an empty
        	// message.
        	throw new XSBException("");
        }
        
        while (wsEnum.hasNext()) {
        	final ManagedInstance inst = (ManagedInstance) wsEnum.next();
            if (inst == null) continue;
            
            String instanceId = (String) inst.getProperty("InstanceID");
        	String resourceSubType = (String) inst.getProperty("ResourceSubType");
        	
        	// Skips template definitions and keeps every instance whose subtype contains "Ethernet
        	// Port", so both emulated and synthetic adapters of all VMs are returned.
        	if (instanceId != null && !instanceId.isEmpty() && !instanceId.startsWith("Microsoft:Definition") &&
        			resourceSubType != null && resourceSubType.contains("Ethernet Port")) {
        		CimResourceAllocationSettingData vmRasd = buildResouceAllocationSettingData(inst);
  
                RASDList.add(vmRasd);
        	}
        }
    	
    	return RASDList;
    }
    
    /**
     * build ResouceAllocation SettingData
     * @param inst Managed Instance
     * @return the resource allocation setting data
     */
    private CimResourceAllocationSettingData buildResouceAllocationSettingData(final ManagedInstance inst) {
    	Object o;
    	boolean isEmulated = false;
    	
    	String resourceSubType = (String) inst.getProperty("ResourceSubType");
    	// The class is chosen only by the subtype suffix. Callers pass only instances whose
    	// subtype is non-null and contains the Ethernet Port text, since a null here would throw.
    	if (resourceSubType.endsWith("Emulated Ethernet Port")) {
    		isEmulated = true;
    		
    		o = new MsvmEmulatedEthernetPortSettingData();
    	} else {
            o = new MsvmSyntheticEthernetPortSettingData();
    	}
        ((CimResourceAllocationSettingData)o).setElementName((String) inst.getProperty("ElementName"));
        ((CimResourceAllocationSettingData)o).setInstanceID((String) inst.getProperty("InstanceID"));
        ((CimResourceAllocationSettingData)o).setResourceType(Short.parseShort((String) inst.getProperty("ResourceType")));
        ((CimResourceAllocationSettingData)o).setOtherResourceType((String) inst.getProperty("OtherResourceType"));
        ((CimResourceAllocationSettingData)o).setResourceSubType(resourceSubType);
        ((CimResourceAllocationSettingData)o).setPoolID((String) inst.getProperty("PoolID"));
        ((CimResourceAllocationSettingData)o).setConsumerVisibility(Short.parseShort((String) inst.getProperty("ConsumerVisibility")));
        // Numeric values arrive as strings and are parsed with Short, Long and Integer parsers,
        // which throw NumberFormatException on a missing or non-numeric value. Booleans parse to
        // false when absent. A missing or empty HostResource array is stored as null rather than
        // as an empty array.
        Object[] objHostResource = inst.getPropertyArray("HostResource");
        if(objHostResource == null || objHostResource.length == 0)
        {
            ((CimResourceAllocationSettingData)o).setHostResource(null);
        }
        else{
        	// Each element is cast to String, so an array holding non-string values would throw
        	// ClassCastException.
        	String[] strHostRes = new String[objHostResource.length];
        	for(int i=0;i<objHostResource.length;i++){
        		strHostRes[i] = (String)objHostResource[i];
        	}
        	((CimResourceAllocationSettingData)o).setHostResource(strHostRes);
        }
        // Connection follows the same rule: it is null when empty. removeVirtualSystemResourceTask
        // falls back to an empty string in that case.
        Object[] objConnection = inst.getPropertyArray("Connection");
        if(objConnection == null || objConnection.length == 0)
        {
            ((CimResourceAllocationSettingData)o).setConnection(null);
        }
        else{
        	String[] strConn = new String[objConnection.length];
        	for(int i=0;i<objConnection.length;i++){
        		strConn[i] = (String)objConnection[i];
        	}
        	((CimResourceAllocationSettingData)o).setConnection(strConn);
        }
        
        ((CimResourceAllocationSettingData)o).setAllocationUnits((String) inst.getProperty("AllocationUnits"));
        ((CimResourceAllocationSettingData)o).setVirtualQuantity(Long.parseLong((String) inst.getProperty("VirtualQuantity")));
        ((CimResourceAllocationSettingData)o).setReservation(Long.parseLong((String) inst.getProperty("Reservation")));
        ((CimResourceAllocationSettingData)o).setLimit(Long.parseLong((String) inst.getProperty("Limit")));
        ((CimResourceAllocationSettingData)o).setWeight(Integer.parseInt((String) inst.getProperty("Weight")));
        ((CimResourceAllocationSettingData)o).setAutomaticAllocation(Boolean.parseBoolean((String) inst.getProperty("AutomaticAllocation")));
        ((CimResourceAllocationSettingData)o).setAutomaticDeallocation(Boolean.parseBoolean((String) inst.getProperty("AutomaticDeallocation")));
        ((CimResourceAllocationSettingData)o).setParent((String) inst.getProperty("Parent"));
        ((CimResourceAllocationSettingData)o).setAddress((String) inst.getProperty("Address"));
    	
    	
    	// Only the synthetic branch reads the cluster, parent-address, units, endpoint and
    	// identifier fields. The emulated class receives just caption, description and the static
    	// flag.
    	if (isEmulated) {
    		MsvmEmulatedEthernetPortSettingData eepsd = (MsvmEmulatedEthernetPortSettingData)o;
    		
    		eepsd.setCaption((String) inst.getProperty("Caption"));
    		eepsd.setDescription((String) inst.getProperty("Description"));
    		eepsd.setStaticMacAddress(Boolean.parseBoolean((String) inst.getProperty("StaticMacAddress")));
    	} else {
    		MsvmSyntheticEthernetPortSettingData sepsd = (MsvmSyntheticEthernetPortSettingData)o;
    		
    		sepsd.setCaption((String) inst.getProperty("Caption"));
    		sepsd.setDescription((String) inst.getProperty("Description"));
    		sepsd.setStaticMacAddress(Boolean.parseBoolean((String) inst.getProperty("StaticMacAddress")));
    		sepsd.setClusterMonitored(Boolean.parseBoolean((String) inst.getProperty("ClusterMonitored")));
    		sepsd.setAddressOnParent((String) inst.getProperty("AddressOnParent"));
    		sepsd.setVirtualQuantityUnits((String) inst.getProperty("VirtualQuantityUnits"));
    		sepsd.setOtherEndpointMode((String) inst.getProperty("OtherEndpointMode"));
    		// The identifiers follow the same null-when-empty rule as HostResource and Connection.
    		Object[] objVirtualSystemIdentifiers = inst.getPropertyArray("VirtualSystemIdentifiers");
    		if(objVirtualSystemIdentifiers == null || objVirtualSystemIdentifiers.length == 0)
    		{
                sepsd.setVirtualSystemIdentifiers(null);
    		}
            else{
            	String[] strVsid = new String[objVirtualSystemIdentifiers.length];
        		for(int i=0;i< objVirtualSystemIdentifiers.length;i++){
        			strVsid[i] = (String)objVirtualSystemIdentifiers[i];
        		}
    		    sepsd.setVirtualSystemIdentifiers(strVsid);
            }
    	}
 	   	
    	
    	return (CimResourceAllocationSettingData)o;
    }

    /**
     * get EPSD association with VM
     * @param vClient Hyper V Client
     * @param vmId Virtual machine Id
     * @return the resource allocation setting data
     */
    private List<CimResourceAllocationSettingData> getEPSDAssoVm(HypervClient vClient, final String vmId) {
    	
    	List<CimResourceAllocationSettingData> RASDList = new ArrayList<CimResourceAllocationSettingData>();
    	
        final WsmanConnection connection = (WsmanConnection) vClient.getConnection();

        final String schema = HypervProviderUtils.getHypervSchemaNamespace(vClient.getVersion());
        final ManagedReference vmsdRef = connection.newReference(
                schema + "Msvm_VirtualSystemSettingData");
        // The wildcard resource URI lets an association enumeration return instances of any class.
        // The actual filtering is done by the AssociatedInstances filter built next.
        final ManagedReference ref = connection.newReference(
                schema + "*");
        ManagedInstance assocInst = connection.newInstance("AssociatedInstances");
 
        // The VM's system settings are addressed as "Microsoft:" plus vmId. For example, vmId
        // "ABC" selects InstanceID "Microsoft:ABC".
        vmsdRef.addSelector("InstanceID", "Microsoft:" + vmId);
        assocInst.setProperty("Object", vmsdRef);
        // Follows the component association from the VM's settings to its resource allocation
        // settings, which include disks and other devices as well as network ports.
        assocInst.setProperty("AssociationClassName", "Msvm_VirtualSystemSettingDataComponent");
        assocInst.setProperty("ResultClassName", "CIM_ResourceAllocationSettingData");
        WsmanEnumeration wsEnum;

        try {
           // Enumerating with the association filter returns only resources linked to this one VM.
           wsEnum = ref.enumerate(assocInst, null);
        } catch (WsmanException e) {
        	// The fault detail and reason go to standard output before being replaced by an
        	// XSBException that mentions only the vmId.
        	System.out.println(e.getDetail());
        	System.out.println(e.getReason());
            throw new XSBException("No allcationData found for vm (id:" + vmId + ")");
        }

        while (wsEnum.hasNext()) {
            final ManagedInstance inst = (ManagedInstance) wsEnum.next();
            if (inst != null) {
            	String resourceSubType = (String) inst.getProperty("ResourceSubType");
            	
       			// Keeps only Ethernet ports, whether emulated or synthetic. All other associated
       			// resources are dropped.
       			if (resourceSubType != null && resourceSubType.contains("Ethernet Port")) {
                    CimResourceAllocationSettingData vmRasd = buildResouceAllocationSettingData(inst);
              
                    RASDList.add(vmRasd);
       			}            	
            }
        }
    	
    	return RASDList;
    }
    
    /**
     * get Network Id From InstanceId
     * @param instanceId the instance id
     * @return the network id
     */
    private String getNetworkIdFromInstanceId(String instanceId) {
    	// Ids that do not start with "Microsoft:" are returned unchanged.
    	String networkId = instanceId;
    	String slash = "\\";
    	
    	if (instanceId.startsWith("Microsoft:")) {
    		// Drops everything up to and including the first backslash. If there is no backslash,
    		// indexOf gives -1, so s is the whole id.
    		String s = instanceId.substring(instanceId.indexOf(slash) + 1);
    		int index = 0;
    		int count = 0;
    		
    		// Counts how many further backslashes remain after the first one.
    		while ((index = s.indexOf(slash)) != -1) {
    			s = s.substring(index + slash.length());
    			count ++;
    		}
    		
    		// Only ids with at most one backslash are shortened. For example, "Microsoft:A\B"
    		// becomes "B", while "Microsoft:A\B\C" gives count 1 and is returned whole.
    		if (count == 0) networkId = instanceId.substring(instanceId.indexOf(slash) + 1);
    	}
    	
    	return networkId;
    }
}
