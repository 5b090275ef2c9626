/*
 * Turns vSphere virtual machines, read through the vijava managed-object API, into the provider's
 * VsphereVm, VsphereVdisk and VsphereVnic objects, and runs VM reconfigure tasks that detach disks
 * and switch changed block tracking on or off. Every lookup starts from a VM id, which is the VM's
 * config uuid; findVmById resolves it through the search index and falls back to a
 * PropertyCollector scan. The bulk getVms reads properties for a whole array of VMs in a few calls
 * and caches parent paths per parent folder or vApp within that one call. Disk and NIC ids have
 * the form "<vmId>.<device key>", so the by-id lookups cut the VM id back out and rescan that VM's
 * devices. Spring injects the folder, datastore, datacenter and snapshot helpers.
 */
package com.melrotra.dp.xsb.vsphereprovider.vijava;

import com.melrotra.dp.xsb.commons.XSBException;
import com.melrotra.dp.xsb.vsphereprovider.VsphereProvider;
import com.melrotra.dp.xsb.vsphereprovider.exception.VsphereCBTQueryException;
import com.melrotra.dp.xsb.vsphereprovider.exception.VsphereFindVmFromIdException;
import com.melrotra.dp.xsb.vsphereprovider.type.VsphereClient;
import com.melrotra.dp.xsb.vsphereprovider.type.VsphereContent;
import com.melrotra.dp.xsb.vsphereprovider.type.VsphereDatacenter;
import com.melrotra.dp.xsb.vsphereprovider.type.VsphereDatastore;
import com.melrotra.dp.xsb.vsphereprovider.type.VsphereHost;
import com.melrotra.dp.xsb.vsphereprovider.type.VsphereNetwork;
import com.melrotra.dp.xsb.vsphereprovider.type.VsphereParentPath;
import com.melrotra.dp.xsb.vsphereprovider.type.VsphereSnapshot;
import com.melrotra.dp.xsb.vsphereprovider.type.VsphereVdisk;
import com.melrotra.dp.xsb.vsphereprovider.type.VsphereVm;
import com.melrotra.dp.xsb.vsphereprovider.type.VsphereVnic;
import com.vmware.vim25.DVPortgroupConfigInfo;
import com.vmware.vim25.Description;
import com.vmware.vim25.DiskChangeExtent;
import com.vmware.vim25.DiskChangeInfo;
import com.vmware.vim25.ManagedEntityStatus;
import com.vmware.vim25.ManagedObjectReference;
import com.vmware.vim25.TaskInfo;
import com.vmware.vim25.TaskInfoState;
import com.vmware.vim25.VirtualDevice;
import com.vmware.vim25.VirtualDeviceBackingInfo;
import com.vmware.vim25.VirtualDisk;
import com.vmware.vim25.VirtualDiskRawDiskMappingVer1BackingInfo;
import com.vmware.vim25.VirtualE1000;
import com.vmware.vim25.VirtualE1000e;
import com.vmware.vim25.VirtualEthernetCard;
import com.vmware.vim25.VirtualEthernetCardDistributedVirtualPortBackingInfo;
import com.vmware.vim25.VirtualEthernetCardNetworkBackingInfo;
import com.vmware.vim25.VirtualMachineConfigInfo;
import com.vmware.vim25.VirtualMachineConfigSpec;
import com.vmware.vim25.VirtualMachineFileLayoutEx;
import com.vmware.vim25.VirtualMachineFileLayoutExFileInfo;
import com.vmware.vim25.VirtualPCNet32;
import com.vmware.vim25.VirtualVmxnet;
import com.vmware.vim25.mo.Datacenter;
import com.vmware.vim25.mo.Datastore;
import com.vmware.vim25.mo.DistributedVirtualPortgroup;
import com.vmware.vim25.mo.DistributedVirtualSwitch;
import com.vmware.vim25.mo.Folder;
import com.vmware.vim25.mo.ManagedEntity;
import com.vmware.vim25.mo.Network;
import com.vmware.vim25.mo.ServiceInstance;
import com.vmware.vim25.mo.Task;
import com.vmware.vim25.mo.VirtualApp;
import com.vmware.vim25.mo.VirtualMachine;
import com.vmware.vim25.mo.VirtualMachineSnapshot;
import com.vmware.vim25.mo.util.MorUtil;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.Hashtable;
import java.util.List;
import java.util.Map;
import java.util.Properties;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Autowired;

/**
 * Apart from the injected helpers and the logger it holds no fields; every cache a method uses is
 * a local variable that lives for one call.
 */
public class VsphereProviderVm {
	
	private static final Logger logger = LoggerFactory
			.getLogger(VsphereProviderVm.class);
	
	 /**
	  * Used here only to list a VM's folder contents in getVmContentsById.
	  */
	 @Autowired
	 private VsphereProviderFolder vsphereProviderFolder;
	 
	 /**
	  * Supplies the datastores of a VM, so that getVirtualDisks can turn a disk's datastore
	  * reference value into a datastore id.
	  */
	 @Autowired
	 private VsphereProviderDatastore vsphereProviderDatastore;
	 
	 /**
	  * Lists the datacenters and their VMs for the getVms overload that takes no entity array.
	  */
	 @Autowired
	 private VsphereProviderDatacenter vsphereProviderDatacenter;
	
	@Autowired
	private VsphereProviderSnapshot vsphereProviderSnapshot;
		
	
	/**
	 * The single-VM counterpart of the bulk getVms path. It fetches config and overall status
	 * through separate getters on the live VM, then adds the path to root and the RBAC path, but
	 * only when the VM has a folder or vApp parent that has a reference.
	 */
	private VsphereVm buildVsphereVm(final VirtualMachine vm, final VsphereClient vClient, boolean includeGuestInfo) {
        final VirtualMachineConfigInfo config = vm.getConfig();
        String overallStatus = vm.getOverallStatus().name();
        final VsphereVm result = buildVsphereVm(config,overallStatus,vm,vClient,includeGuestInfo);
        ManagedEntity me = getVmParent(vm);
        if (me != null && me.getMOR() != null) {
        	VsphereParentPath vsphereParentPath = VsphereProviderUtils.getParentPaths(vClient, me);
        	result.setPathToRoot(vsphereParentPath.getParentPath());
        	result.setRbacPathToRoot(vsphereParentPath.getRbacParentPath());
        }
        return result;
	}
	
	/**
	 * Copies the config's summary fields and also stores the whole config, converted to a map. The
	 * id comes from generateId, so it equals the config uuid. The VM's guest property is read and
	 * converted only when includeGuestInfo is set.
	 */
	private VsphereVm buildVsphereVm(
			final VirtualMachineConfigInfo config,
			String overallStatus,
			VirtualMachine vm,
			final VsphereClient vClient,
			boolean includeGuestInfo) {
		// A VM whose config is not available yields no object, and getVms skips it.
		if (config == null) {
			return null;
		}
		final VsphereVm vsphereVm = new VsphereVm();
		vsphereVm.setName(config.getName());
		vsphereVm.setUuid(config.getUuid());
		vsphereVm.setGuestFullName(config.getGuestFullName());
		vsphereVm.setOverallStatus(overallStatus);
		vsphereVm.setTemplate(config.template);
		vsphereVm.setId(generateId(config));
		vsphereVm.setConfig(VsphereProviderUtils.convertObjectToMap(config));
		if (includeGuestInfo) {
			vsphereVm.setGuestInfo(VsphereProviderUtils.convertObjectToMap(vm.getGuest()));			
		}
		return vsphereVm;
	}
	


	/**
	 * With no host given, each VM's host id is worked out from its own runtime host.
	 */
	public List<VsphereVm> getVms(final VsphereClient vClient, ManagedEntity[] vms, boolean includeGuestInfo) {
		return getVms(vClient, null, vms, includeGuestInfo);
	}
	
	/**
	 * Four bulk PropertyCollector reads return arrays that are indexed in step with vms, so
	 * position i in each array describes vms[i]. VMs whose config or status could not be read, or
	 * whose id is empty, are skipped and a line is logged. A given host stamps its id and
	 * datacenter id on every VM. Without one, each host id comes from the VM's runtime host
	 * reference, and the same hostIds properties object is handed to every generateId call.
	 */
	public List<VsphereVm> getVms(final VsphereClient vClient, final VsphereHost vsphereHost, ManagedEntity[] vms, boolean includeGuestInfo) {
		
		Hashtable<String, Object>[] vmProperties = VsphereProviderUtils.retrieveProperties(
				vms, "VirtualMachine", 
				new String[] {"config"});
		// An empty list comes back when the config read returns nothing at all.
		if (vmProperties == null) {
			return Collections.emptyList();
		}

		// Status, host and parents are read through the PropertyCollector instead of per-VM getters
		Hashtable<String, Object>[] vm2Properties = VsphereProviderUtils.retrieveProperties(
				vms, "VirtualMachine", 
				new String[] {"overallStatus", "runtime.host"});
		
		// parentVApp is read on its own, so that a VM with no folder parent still yields a cache
		// key from its vApp.
		Hashtable<String, Object>[] parentVappProperites = VsphereProviderUtils.retrieveProperties(
				vms, "VirtualMachine", 
				new String[] {"parentVApp"});
		Hashtable<String, Object>[] parentProperties = VsphereProviderUtils.retrieveProperties(
				vms, "VirtualMachine", 
				new String[] {"parent"});
		
		// Parent paths are cached per parent so they are looked up only once
		Map<String, VsphereParentPath> parentCache = new HashMap<String, VsphereParentPath>();
		// Holds the parent folder id for each cache key; it is filled in the same step as
		// parentCache.
		Map<String, String> parentVmFolderIdCache = new HashMap<String, String>();
		
		
		List<VsphereVm> vsphereVms = new ArrayList<VsphereVm>();
		Properties hostIds = new Properties();
		for (int i = 0; i < vms.length; i++) {
			final VirtualMachine vm = (VirtualMachine) vms[i];
			// An entry is null where the PropertyCollector returned nothing for that VM, and such
			// VMs are left out of the result.
			if ((vmProperties[i] == null) || (vm2Properties[i] == null)) {
				logger.info("Failed in retrieving info for vm " + vm.getName());
				continue;
			}
			final VirtualMachineConfigInfo config = (VirtualMachineConfigInfo) vmProperties[i].get("config");
			String overallStatus = ((ManagedEntityStatus) vm2Properties[i].get("overallStatus")).name();
			ManagedObjectReference hostMor = (ManagedObjectReference) vm2Properties[i].get("runtime.host");
			
			if (config == null) {
				logger.info("Config info is not available for vm " + vm.getName());
				continue;
			}
			VsphereVm vsphereVm = buildVsphereVm(config, overallStatus, vm,vClient,includeGuestInfo);
			if (vsphereVm == null) {
				continue; 
			}
			// The id is the config uuid and every later lookup by id goes through that uuid, so a
			// VM without one is dropped.
			if (vsphereVm.getId() == null || vsphereVm.getId().isEmpty()) {
				logger.info("vm id is null or empty for vm " + vm.getName() + " ...skipped");
				continue;
			}
			vsphereVm.setVsphereId(vClient.getVsphereId());
			if (vsphereHost != null) {
				vsphereVm.setHostId(vsphereHost.getId());
				vsphereVm.setDatacenterId(vsphereHost.getDatacenterId());
			} else {
				vsphereVm.setHostId(VsphereProviderHost.generateId(hostIds, vClient, hostMor));
			}
			
			// VMs that share a parent get the same key. For example, a VM in folder v7 gives
			// "Folder_v7", so the path lookup runs once for all VMs in v7.
			String valueForCache = getMorValueOfParentForCache(parentProperties[i].get("parent"), parentVappProperites[i].get("parentVApp"));
			if (valueForCache != null) {
				// Can't use parentCache.get(valueForCache) == null because the returned object can be null
				if (!parentCache.containsKey(valueForCache)) {
					// When the parent entity cannot be resolved, nothing is stored. The next VM
					// with the same key then tries again, and this VM gets no path.
					ManagedEntity me = getVmParent(vm);
			        if (me != null && me.getMOR() != null) {
			        	VsphereParentPath parentPaths = VsphereProviderUtils.getParentPaths(vClient, me);
			        	// The VM id is passed only for the log lines inside getParentVmFolderId.
			        	String parentVmFolderId = getParentVmFolderId(vClient, me, parentPaths.getParentPath(), vsphereVm.getId());
			        	parentCache.put(valueForCache, parentPaths);
			        	parentVmFolderIdCache.put(valueForCache, parentVmFolderId);
			        }
				} 
				// Null only when resolution failed above; such a VM is still returned, without
				// path or parent folder id.
				VsphereParentPath vsphereParentPath = parentCache.get(valueForCache);
				if (vsphereParentPath != null) {
					vsphereVm.setPathToRoot(vsphereParentPath.getParentPath());
					vsphereVm.setRbacPathToRoot(vsphereParentPath.getRbacParentPath());
					vsphereVm.setParentVmFolderId(parentVmFolderIdCache.get(valueForCache));
				}
			} else {
				logger.error("Failed to locate parent for vm " + vm.getName());	
			}
			vsphereVms.add(vsphereVm);
		}

		return vsphereVms;

	}
	
	/**
	 * Concatenates the VMs of every datacenter, in the order getDatacenters returns the
	 * datacenters.
	 */
	public List<VsphereVm> getVms(final VsphereClient vClient, boolean includeGuestInfo) {
		List<VsphereVm> retVal = new ArrayList<VsphereVm>();
		List<VsphereDatacenter> vsphereDatacenters = vsphereProviderDatacenter.getDatacenters(vClient);
		String datacenterId = null;
		
		for (VsphereDatacenter vsphereDatacenter : vsphereDatacenters) {
			datacenterId = vsphereDatacenter.getId();
			retVal.addAll(vsphereProviderDatacenter.getDatacenterVmsById(vClient, datacenterId, includeGuestInfo));
		}
		
		return retVal;
	}
	
	
	/**
	 * Falls back to the VM's vApp when getParent returns null.
	 */
	private ManagedEntity getVmParent(VirtualMachine vm) {
        ManagedEntity vmParent = vm.getParent();
        if (vmParent == null) {
        	vmParent = vm.getParentVApp();
        }
        return vmParent;
	}
	
	/**
	 * Scans the "/"-separated segments of the path from the end. A "folder:<id>" segment stops the
	 * scan and gives its id. Reaching a "datacenter:" segment first means no folder segment comes
	 * after it, so the parent entity itself is described with buildMeInfoString. Example:
	 * "datacenter:dc1/folder:f2/folder:f5" gives "f5". If no segment matches, the first segment is
	 * used, because it is the last one visited.
	 */
	private String getParentVmFolderId(final VsphereClient vClient, ManagedEntity vmParent, String pathToRoot, String vmId) {
		if (vmParent == null) {
			logger.error("VM parent should not be null. vmId: "+vmId);
			return null;
		}
		if (pathToRoot == null) {
			logger.error("VM pathToRoot should not be null. vmId "+vmId);
			return null;
		}
		String[] folders = pathToRoot.split("[/]");
		String parentFolder = "";
		for (int i=0; i<folders.length; i++) {
			parentFolder = folders[folders.length - i - 1];
			if (parentFolder.startsWith("folder:")) {
				break;
			}
			if (parentFolder.startsWith("datacenter:")) {
				parentFolder = VsphereProviderUtils.buildMeInfoString(vClient, vmParent);
				break;
			}
		}
		// Keeps the text after the first colon; a segment with no colon comes back whole, because
		// indexOf returns -1 and substring(0) is the full string.
		return parentFolder.substring(parentFolder.indexOf(":")+1);
	}

	
	/**
	 * Single-VM lookup that includes guest info. After the common fields it sets the host id from
	 * the runtime host, the parent folder id from the path, and the datacenter id from the path's
	 * first "datacenter:" segment. Returns null when the VM has no config.
	 */
	public VsphereVm getVmById(final VsphereClient vClient, String vmId) {
		VirtualMachine vm = findVmById(vClient, vmId);
		VsphereVm vsphereVm = buildVsphereVm(vm,vClient, true);
		if (vsphereVm == null) {
			return vsphereVm;
		}
        vsphereVm.setVsphereId(vClient.getVsphereId());
        ManagedObjectReference hostMor = vm.getRuntime().getHost();
        vsphereVm.setHostId(VsphereProviderHost.generateId(vClient, hostMor));
        
        ManagedEntity vmParent = getVmParent(vm);
        if (vmParent == null || vmParent.getMOR() == null) {
        	logger.error("Failed to locate parent for vm " + vmId);	
        	return vsphereVm;
        }
        String[] folders = vsphereVm.getPathToRoot().split("[/]");
        vsphereVm.setParentVmFolderId(getParentVmFolderId(vClient, vmParent, vsphereVm.getPathToRoot(), vmId));
        // Example: a path "datacenter:dc1/folder:f2" sets the datacenter id to "dc1".
        for (String folder : folders) {
        	if (folder.startsWith("datacenter:")) {
        		String datacenterId = folder.substring(folder.indexOf(":")+1);
        		vsphereVm.setDatacenterId(datacenterId);
        		break;
        	}
        }
		return vsphereVm;
	}

	/**
	 * Lists the networks the VM is attached to. For a distributed port group, the switch is built
	 * from the port group's config so that its uuid goes with the network. Any failure while
	 * reading the networks becomes a plain XSBException.
	 */
	public List<VsphereNetwork> getVmNetworksById(final VsphereClient vClient, String vmId) {
		// getVmUuidFromId returns its argument unchanged, so this passes the uuid.
		final VirtualMachine vm = findVmById(vClient, getVmUuidFromId(vmId));
		Network[] networks = null;
		try {
			networks = vm.getNetworks();
		} catch (Exception e) {
			throw new XSBException();
		}
		if (networks == null) {
			return Collections.emptyList();
		}
		List<VsphereNetwork> vsphereNetworks = new ArrayList<VsphereNetwork>();

		// Looked up once, outside the loop; every network in the list is tagged with the VM's
		// datacenter id.
		final Datacenter datacenter = VsphereProviderUtils.getDatacenter(vm);
		final String datacenterMorVal = datacenter.getMOR().getVal();
		final String datacenterId = VsphereProviderDatacenter.generateId(datacenterMorVal, vClient.getSystemId());
		for (Network network : networks) {
			DVPortgroupConfigInfo config = null;
			DistributedVirtualSwitch dvSwitch = null;
			String dvSwitchUuid = null;
			// Standard networks keep a null config and a null switch uuid.
			if (network instanceof DistributedVirtualPortgroup) {
				config = ((DistributedVirtualPortgroup) network).getConfig();
				if (config != null) {
					final ManagedObjectReference dvSwitchMor = config.getDistributedVirtualSwitch();
					dvSwitch = (DistributedVirtualSwitch) MorUtil
							.createExactManagedObject(VsphereProviderUtils.getServerConnection(vClient),
									dvSwitchMor);
					dvSwitchUuid = dvSwitch.getUuid();					
				}
			}
			final VsphereNetwork vsphereNetwork = VsphereProviderNetwork.buildVsphereNetwork(network, config, dvSwitchUuid, vClient.getSystemId(), datacenterId);
			vsphereNetworks.add(vsphereNetwork);
		}
		return vsphereNetworks;
	}


	/**
	 * Copies the disk's device fields. Capacity in bytes, disk object id and datastore id start as
	 * null; getVirtualDisks fills the datastore id later. The backing map gets a "_class" entry
	 * holding the backing's class name, and the datastore reference value is read from the "val"
	 * key of the map's "datastore" entry. A raw disk mapping backing is typed RDM and any other
	 * backing NON_RDM; without a backing the type stays unset.
	 */
	private VsphereVdisk buildVsphereVdisk(final VirtualDisk vdisk, String vmId) {
		final VsphereVdisk vsphereVdisk = new VsphereVdisk();
		vsphereVdisk.setName(vdisk.getDeviceInfo().getLabel());
		vsphereVdisk.setCapacityInBytes(null);
		vsphereVdisk.setCapacityInKB(vdisk.getCapacityInKB());
		vsphereVdisk.setControllerKey(vdisk.getControllerKey());
		vsphereVdisk.setDiskObjectId(null);
		vsphereVdisk.setKey(vdisk.getKey());
		vsphereVdisk.setUnitNumber(vdisk.getUnitNumber());
		vsphereVdisk.setId(generateVdiskId(vdisk,vmId));
		vsphereVdisk.setVmId(vmId);
		vsphereVdisk.setDatastoreId(null);
		final Description deviceInfo = vdisk.getDeviceInfo();
		if (deviceInfo != null) {
			final Map<String, Object> vsphereDeviceInfo = VsphereProviderUtils.convertObjectToMap(deviceInfo);
			vsphereVdisk.setDeviceInfo(vsphereDeviceInfo);
		}
		final VirtualDeviceBackingInfo vInfo = vdisk.getBacking();
		if (vInfo != null) {
			final Map<String, Object> backing = VsphereProviderUtils.convertObjectToMap(vInfo);
			backing.put("_class", vInfo.getClass().getName());
			vsphereVdisk.setBacking(backing);
			final Map<String, String> datastore = (Map<String, String>) backing
					.get("datastore");
			if (datastore != null) {
				vsphereVdisk.setDatastoreMorVal(datastore.get("val"));
			}
			
			if (vInfo instanceof VirtualDiskRawDiskMappingVer1BackingInfo) {
				vsphereVdisk.setDiskType(VsphereVdisk.VDiskType.RDM.name());				
			} else {
				vsphereVdisk.setDiskType(VsphereVdisk.VDiskType.NON_RDM.name());
			}
		}

		return vsphereVdisk;
	}
	
	/**
	 * Resolves the Datastore entity named by a disk's backing by searching from the root folder
	 * for its reference value. Throws XSBException when the disk has no backing or the backing
	 * names no datastore.
	 */
	private Datastore getVirtualDiskDatastore(final VsphereClient vClient, VirtualMachine vm, VirtualDisk vDisk) {
		final VirtualDeviceBackingInfo vInfo = vDisk.getBacking();
		if (vInfo != null) {
			final Map<String, Object> backing = VsphereProviderUtils.convertObjectToMap(vInfo);
			final Map<String, String> datastore = (Map<String, String>) backing.get("datastore");
			if (datastore != null) {
				final String datastoreMorVal = datastore.get("val");
				final Folder rootFolder = VsphereProviderUtils.getRootFolder(vClient);
				return VsphereProviderUtils.findEntityByMorVal(rootFolder, datastoreMorVal, Datastore.class);
			}
		}
		throw new XSBException("datastore not found for vm " + vm.getName() + ", disk " + vDisk.getKey());	
	}
			

	/**
	 * Lists the VM's disks in device order. Each disk's datastore reference value is matched,
	 * ignoring case, against the VM's datastores to set the datastore id. A disk with no match is
	 * still returned, with a warning and a null datastore id.
	 */
	public List<VsphereVdisk> getVirtualDisks(final VsphereClient vClient, String vmId) {
		final List<VsphereVdisk> vsphereVdisks = new ArrayList<VsphereVdisk>();
		final VirtualMachine vm = findVmById(vClient, getVmUuidFromId(vmId));
		final List<VsphereDatastore> vsphereDss = vsphereProviderDatastore.getVmDatastoresById(vClient, vmId);
		final VirtualDevice[] devices = vm.getConfig().getHardware().getDevice();
		if (devices != null) {
			for (VirtualDevice device : devices) {
				if (device instanceof VirtualDisk) {
					final VirtualDisk vDisk = (VirtualDisk) device;
					VsphereVdisk vsphereVdisk = buildVsphereVdisk(vDisk, vmId);
					if (vsphereVdisk != null) {
						boolean datastoreFound = false;
						for (VsphereDatastore vsphereDs : vsphereDss) {
							if (vsphereDs.getMorVal().equalsIgnoreCase(vsphereVdisk.getDatastoreMorVal())) {
								vsphereVdisk.setDatastoreId(vsphereDs.getId());
								datastoreFound = true;
								break;
							}
						}
						if (!datastoreFound) {
							logger.warn("Unable to locate datastore " + vsphereVdisk.getDatastoreMorVal() + " for vdisk id " + vsphereVdisk.getId());
						}
						vsphereVdisks.add(vsphereVdisk);
					}
				}
			}
		}
		return vsphereVdisks;
	}
	
	/**
	 * Recovers the VM id from the disk id, rebuilds all of that VM's disks and returns the one
	 * whose id matches, ignoring case. Example: "abc.2000" reads the disks of VM "abc". Throws
	 * XSBException when no disk matches.
	 */
	public VsphereVdisk getVirtualDiskById(final VsphereClient vClient, String vdiskId) {
		final String vmId = getVmIdFromVdiskId(vdiskId);
		final List<VsphereVdisk> vsphereVdisks = getVirtualDisks(vClient, vmId);
		for (VsphereVdisk vsphereVdisk : vsphereVdisks) {
			if (vsphereVdisk.getId().equalsIgnoreCase(vdiskId)) {
				return vsphereVdisk;
			}
		}
		throw new XSBException("virtual disk not found for ID: " + vdiskId);
	}

	
	
	
	/**
	 * The name falls back to the vnic id when the label is null. The network id is built from the
	 * "val" of the backing map's "network" entry together with the system id. A network backing is
	 * typed Standard and a distributed port backing Distributed; any other backing is logged and
	 * left without a type.
	 */
	private VsphereVnic buildVsphereVnic(final VirtualEthernetCard vnic, String vmId, String systemId) {
		final VsphereVnic vsphereVnic = new VsphereVnic();
		vsphereVnic.setId(generateVnicId(vnic,vmId));
		String name = vnic.getDeviceInfo().getLabel();
		if (name == null) name = vsphereVnic.getId();
		vsphereVnic.setName(name);
		vsphereVnic.setControllerKey(vnic.getControllerKey());
		vsphereVnic.setKey(vnic.getKey());
		vsphereVnic.setUnitNumber(vnic.getUnitNumber());
		vsphereVnic.setMacAddress(vnic.getMacAddress());
		vsphereVnic.setWakeOnLanEnabled(vnic.getWakeOnLanEnabled());
		vsphereVnic.setVmId(vmId);
		vsphereVnic.setAdapterType(getVNICAdapterType(vnic));
		vsphereVnic.setAddressType(vnic.getAddressType());
		final Description deviceInfo = vnic.getDeviceInfo();
		if (deviceInfo != null) {
			final Map<String, Object> vsphereDeviceInfo = VsphereProviderUtils.convertObjectToMap(deviceInfo);
			vsphereVnic.setDeviceInfo(vsphereDeviceInfo);
		}
		final VirtualDeviceBackingInfo vInfo = vnic.getBacking();
		if (vInfo != null) {
			Map<String, Object> backing = VsphereProviderUtils.convertObjectToMap(vInfo);
			backing.put("_class", vInfo.getClass().getName());
			vsphereVnic.setBacking(backing);
			final Map<String, String> network = (Map<String, String>) backing
					.get("network");
			if (network != null) {
				final String networkId = VsphereProviderNetwork.generateId(network.get("val"), systemId);
				vsphereVnic.setNetworkId(networkId);
			}
			if (vInfo instanceof VirtualEthernetCardNetworkBackingInfo) {
				vsphereVnic.setNetworkType(VsphereVnic.NetworkType.Standard.toString());			
			} else if (vInfo instanceof VirtualEthernetCardDistributedVirtualPortBackingInfo) {
				vsphereVnic.setNetworkType(VsphereVnic.NetworkType.Distributed.toString());			
			} else {
				logger.error("Unhandled VitrualNic backing type: " + vInfo.getClass().getName());
			}
		}

		return vsphereVnic;
	}
	
	
	/**
	 * Lists every Ethernet card of the VM in device order; the client's system id goes into each
	 * network id.
	 */
	public List<VsphereVnic> getVirtualNics(final VsphereClient vClient, String vmId) {
		final String systemId = vClient.getSystemId();
		final List<VsphereVnic> vsphereVnics = new ArrayList<VsphereVnic>();
		final VirtualMachine vm = findVmById(vClient, getVmUuidFromId(vmId));
		final VirtualDevice[] devices = vm.getConfig().getHardware().getDevice();
		if (devices != null) {
			for (VirtualDevice device : devices) {
				if (device instanceof VirtualEthernetCard) {
					final VirtualEthernetCard vNic = (VirtualEthernetCard) device;
					VsphereVnic vsphereVnic = buildVsphereVnic(vNic, vmId, systemId);
					if (vsphereVnic != null) {
						vsphereVnics.add(vsphereVnic);
					}
				}
			}
		}
		return vsphereVnics;
	}
	
	/**
	 * Same scheme as getVirtualDiskById: the text before the first "." selects the VM, all its
	 * NICs are rebuilt, and an XSBException is thrown when none has this id.
	 */
	public VsphereVnic getVirtualNicById(final VsphereClient vClient, String vnicId) {
		final String vmId = getVmIdFromVnicId(vnicId);
		final List<VsphereVnic> vsphereVnics = getVirtualNics(vClient, vmId);
		for (VsphereVnic vsphereVnic : vsphereVnics) {
			if (vsphereVnic.getId().equalsIgnoreCase(vnicId)) {
				return vsphereVnic;
			}
		}
		throw new XSBException("virtual nic not found for ID: " + vnicId);
	}
	
	

	/*
	 * Looks up a VM by its uuid through the search index and falls back
	 * to the PropertyCollector when the search index does not find it.
	 */
	public  VirtualMachine findVmById(final VsphereClient vClient, String id) {
		// The id is used as the uuid unchanged.
		String uuid = getVmUuidFromId(id);
		VirtualMachine vm = null;
		final ServiceInstance si = VsphereProviderUtils.getServiceInstance(vClient);		
		try {
			// A null datacenter makes findByUuid search the whole inventory, and true asks for
			// virtual machines. Failures are translated by the exception handler.
			vm = (VirtualMachine) si.getSearchIndex().findByUuid(null, uuid, true);
		} catch (Exception e) {
			throw VsphereProviderExceptionHandler.createSpecificException(e);
		}
		if (vm == null) {
			// not found by the search index, so search via the Property Collector
			vm = getVmByUuidWithPC(vClient,uuid);
		} 
		// Never null here, because the fallback throws VsphereFindVmFromIdException when it also
		// finds nothing.
		return vm;
	}
	
	/*
	 * Given an array of VM objects, use the PropertyCollector to return
	 * config name, uuid, guest full name, template flag, overall status
	 * and host of each VM, instead of calling '.getConfig' and '.getRuntime'.
	 * 
	 * Note that the returned array has a null entry where no properties
	 * could be retrieved or config.name is missing.
	 */
	public Map<String, Object> [] retrieveVmProperties(
		final VsphereClient vClient,
		final VirtualMachine[] vms) {
		
		// Dotted paths fetch only these leaves of config and runtime, not the whole config object.
		String[] vmPropPaths = new String[] {
			"config.name", "config.uuid",
			"config.guestFullName", "config.template",
			"overallStatus", "runtime.host"};
		Hashtable<String, Object>[] vmProperties =
			VsphereProviderUtils.retrieveProperties(
				vms, "VirtualMachine", vmPropPaths);
		
		final Map<String, Object>[] vmProps = new HashMap[vms.length];
		for (int i = 0; i < vms.length; i++) {
			if (vmProperties[i] == null) {
				continue;
			}
			final VirtualMachine vm = vms[i];
			String name = (String) vmProperties[i].get("config.name");
			if (name == null) {
				logger.info("config.name is null for vm " + vm.getName() + " ...skipped");
				continue;
			}
			// Packs the four fields read into a config object under the "config" key; its other
			// fields stay unset.
			final VirtualMachineConfigInfo config = new VirtualMachineConfigInfo();
			config.setName((String) vmProperties[i].get("config.name"));
			config.setUuid((String) vmProperties[i].get("config.uuid"));
			config.setGuestFullName((String) vmProperties[i].get("config.guestFullName"));
			config.setTemplate((Boolean) vmProperties[i].get("config.template"));
			// The status is stored as the enum name, for example "green".
			String overallStatus = ((ManagedEntityStatus) vmProperties[i].get("overallStatus")).name();
			ManagedObjectReference hostMor = (ManagedObjectReference) vmProperties[i].get("runtime.host");
			Map<String, Object> vmProp = new HashMap<String, Object>();
			vmProp.put("config", config);
			vmProp.put("name", name);
			vmProp.put("overallStatus", overallStatus);
			vmProp.put("host", hostMor);
			vmProps[i] = vmProp;
		}
		return vmProps;
	}
	

	/**
	 * Locates a virtual machine by uuid using the PropertyCollector.
	 * Templates are included.
	 */
	private VirtualMachine getVmByUuidWithPC(final VsphereClient vClient, String uuid) { 
		// Scans every VM entity. VMs that lack a uuid or template flag, or have an empty uuid, are
		// skipped. The loop does not stop at a match, so when several VMs share the uuid, the last
		// one in array order is returned.
		VirtualMachine vm = null;
		ManagedEntity vms[] = VsphereProviderUtils.findVmEntities(vClient);
		Hashtable<String, Object>[] vmProperties = VsphereProviderUtils.retrieveProperties(
				vms, "VirtualMachine", 
				new String[] {"name", "config.uuid", "config.template"});
		if (vmProperties != null) {
			for (int i = 0; i < vms.length; i++) {
				if (vmProperties[i] == null) {
					continue;
				}
				String name = (String) vmProperties[i].get("name");
				String configUuid = (String) vmProperties[i].get("config.uuid");
				Boolean configTemplate = (Boolean) vmProperties[i].get("config.template");
				if (configUuid == null || configTemplate == null || configUuid.length() == 0) {
					logger.info("Skipped vm " + name);
					continue;
				}
				if (configUuid.equals(uuid)) {
					vm = (VirtualMachine)vms[i];
				}
			}
		}
		// Throws instead of returning null, which is what lets findVmById promise a VM.
		if (vm == null) {
			throw new VsphereFindVmFromIdException(uuid);
		}
		return vm;
	}

	public List<VsphereContent> getVmContentsById(
		final VsphereClient vClient, String vmId) {
		
		// Delegates the listing of the VM's folder contents to the folder helper.
		return vsphereProviderFolder.getVmContentsById(vClient, vmId);
	}


	/**
	 * Maps the card's class to an adapter type name; any other card class gives null, which leaves
	 * the adapter type unset.
	 */
	private String getVNICAdapterType(final VirtualEthernetCard ethernetCard) {
		if (ethernetCard instanceof VirtualE1000) {
			return VsphereVnic.AdapterType.E1000.toString();
		} else if (ethernetCard instanceof VirtualE1000e) {
			return VsphereVnic.AdapterType.E1000e.toString();
		} else if (ethernetCard instanceof VirtualPCNet32) {
			return VsphereVnic.AdapterType.PCNet32.toString();
		} else if (ethernetCard instanceof VirtualVmxnet) {
			return VsphereVnic.AdapterType.Vmxnet.toString();
		} else {
			return null;
		}
	}

	
	/**
	 * A null config gives null, and getVms drops VMs whose id is null or empty.
	 */
	public String generateId(final VirtualMachineConfigInfo config) {
		if (config == null) {
			logger.info("Unable to retrieve virtual machine config info");
			return null;
		}
		// the vm id is the uuid of the vm
		return config.getUuid();
	}
	
	/**
	 * Identity conversion, because a VM id is its uuid.
	 */
	public static String getVmUuidFromId(String vmId) {
		return vmId;
	}

	
	private static String generateVdiskId(final VirtualDisk vdisk, String vmId) {
		// vdisk id is "<vmId>.<device key>"
		return vmId + "." + vdisk.getKey();
	}
	
	/**
	 * Takes the text before the first ".", so "abc.2000" gives "abc". An id without a "." makes
	 * indexOf return -1, and substring then throws StringIndexOutOfBoundsException.
	 */
	public static String getVmIdFromVdiskId(String vdiskId) {
		return vdiskId.substring(0, vdiskId.indexOf('.'));
	}
	
	/**
	 * The device key makes the id unique within one VM; the uuid makes it unique across VMs.
	 */
	private static String generateVnicId(final VirtualEthernetCard vnic, String vmUuid) {
		// vnic id is "<vmUuid>.<device key>"
		return vmUuid + "." + vnic.getKey();
	}
	
	
	/**
	 * Same cut as getVmIdFromVdiskId, with the same exception for an id that has no ".".
	 */
	public static String getVmIdFromVnicId(String vnicId) {
		return vnicId.substring(0, vnicId.indexOf('.'));
	}


	/**
	 * Looks up a VM by its BIOS uuid and, where the caller knows it, checks its instance uuid: of
	 * several VMs with the same BIOS uuid, the one with the given instance uuid is taken.
	 */
	public VirtualMachine findVmByUuids(final VsphereClient vClient, String vmId, String instanceUuid) {
		// There is no search-index step here: the uuid and instance uuid of every VM are read in
		// one PropertyCollector pass. The uuid comparison is case-sensitive, while the instance
		// uuid comparison ignores case. A null instanceUuid accepts the first VM with a matching
		// uuid.
		String uuid = getVmUuidFromId(vmId);
		ManagedEntity vms[] = VsphereProviderUtils.findVmEntities(vClient);
		Hashtable<String, Object>[] vmProperties = VsphereProviderUtils.retrieveProperties(
				vms, "VirtualMachine", new String[] {"config.uuid", "config.instanceUuid"});
		if (vmProperties != null) {
			for (int i = 0; i < vms.length; i++) {
				if (vmProperties[i] != null && uuid.equals(vmProperties[i].get("config.uuid"))
						&& (instanceUuid == null || instanceUuid.equalsIgnoreCase((String) vmProperties[i].get("config.instanceUuid")))) {
					return (VirtualMachine) vms[i];
				}
			}
		}
		// Also thrown when the property read returns nothing.
		throw new VsphereFindVmFromIdException(uuid);
	}

	/**
	 * The MAC addresses of the network cards of each VM of a datacenter, keyed by the VM's id.
	 */
	public Map<String, List<String>> getDatacenterVmsMacAddresses(final VsphereClient vClient, Datacenter datacenter) {
		Map<String, List<String>> macs = new HashMap<String, List<String>>();
		ManagedEntity[] vms;
		try {
			// Searches the whole subtree under the datacenter, then reads each VM's config one at
			// a time.
			vms = new com.vmware.vim25.mo.InventoryNavigator(datacenter).searchManagedEntities("VirtualMachine");
		} catch (Exception e) {
			throw VsphereProviderExceptionHandler.createSpecificException(e);
		}
		for (ManagedEntity me : vms) {
			VirtualMachine vm = (VirtualMachine) me;
			VirtualMachineConfigInfo config = vm.getConfig();
			// VMs with no config or no device list are left out of the map. A VM with no network
			// cards maps to an empty list.
			if (config == null || config.getHardware() == null || config.getHardware().getDevice() == null) {
				continue;
			}
			List<String> vmMacs = new ArrayList<String>();
			for (VirtualDevice device : config.getHardware().getDevice()) {
				if (device instanceof VirtualEthernetCard && ((VirtualEthernetCard) device).getMacAddress() != null) {
					vmMacs.add(((VirtualEthernetCard) device).getMacAddress());
				}
			}
			// Keyed by config uuid; when two VMs share a uuid, the later one in search order
			// overwrites the earlier.
			macs.put(generateId(config), vmMacs);
		}
		return macs;
	}

	/**
	 * Detaches once, without retry, from the VM found by id; the count of detached disks is
	 * discarded.
	 */
	public void detachVdiskFromVm(final VsphereClient vClient, String vmId, String vdiskUuid, boolean independentDiskOnly) {
		detachVdisks(findVmById(vClient, vmId), vdiskUuid, independentDiskOnly);
	}

	/**
	 * Detaches the disks again while the reconfiguration fails (another task may hold the VM), at
	 * most DETACH_ATTEMPTS times; returns how many disks were detached.
	 */
	public int detachVdiskFromVmWithRetry(final VsphereClient vClient, VirtualMachine vm, String vdiskUuid, boolean independentDiskOnly) {
		// Each attempt rescans the VM's current devices, and attempts follow one another with no
		// pause. Example: two failures followed by a success return that success's count. Three
		// failures rethrow the exception from the third.
		RuntimeException last = null;
		for (int attempt = 0; attempt < DETACH_ATTEMPTS; attempt++) {
			try {
				return detachVdisks(vm, vdiskUuid, independentDiskOnly);
			} catch (RuntimeException e) {
				last = e;
				logger.info("Detaching disk " + vdiskUuid + " failed, attempt " + (attempt + 1), e);
			}
		}
		throw last;
	}

	/**
	 * Counts total tries, not retries: 3 means the first call plus two repeats.
	 */
	private static final int DETACH_ATTEMPTS = 3;

	/**
	 * Removes from the VM the disks whose backing has the given uuid (only independent disks if
	 * asked), keeping their files; returns how many were removed.
	 */
	private int detachVdisks(VirtualMachine vm, String vdiskUuid, boolean independentDiskOnly) {
		// Collects one remove change per matching disk, then applies them all in a single
		// reconfigure task.
		List<com.vmware.vim25.VirtualDeviceConfigSpec> changes = new ArrayList<com.vmware.vim25.VirtualDeviceConfigSpec>();
		for (VirtualDevice device : vm.getConfig().getHardware().getDevice()) {
			if (!(device instanceof VirtualDisk)) {
				continue;
			}
			VirtualDeviceBackingInfo backing = device.getBacking();
			String uuid = null;
			String diskMode = null;
			// Only flat version 2 and raw disk mapping backings supply a uuid here. Disks with any
			// other backing keep a null uuid and never match.
			if (backing instanceof com.vmware.vim25.VirtualDiskFlatVer2BackingInfo) {
				uuid = ((com.vmware.vim25.VirtualDiskFlatVer2BackingInfo) backing).getUuid();
				diskMode = ((com.vmware.vim25.VirtualDiskFlatVer2BackingInfo) backing).getDiskMode();
			} else if (backing instanceof VirtualDiskRawDiskMappingVer1BackingInfo) {
				uuid = ((VirtualDiskRawDiskMappingVer1BackingInfo) backing).getUuid();
				diskMode = ((VirtualDiskRawDiskMappingVer1BackingInfo) backing).getDiskMode();
			}
			// A null vdiskUuid matches nothing, so the method then returns 0 without starting a
			// task.
			if (vdiskUuid == null || !vdiskUuid.equalsIgnoreCase(uuid)) {
				continue;
			}
			// Modes such as "independent_persistent" and "independent_nonpersistent" pass;
			// "persistent" is skipped.
			if (independentDiskOnly && (diskMode == null || !diskMode.startsWith("independent"))) {
				continue;
			}
			com.vmware.vim25.VirtualDeviceConfigSpec change = new com.vmware.vim25.VirtualDeviceConfigSpec();
			// No file operation is set on the change, so the reconfigure removes only the device
			// and leaves its files in place.
			change.setOperation(com.vmware.vim25.VirtualDeviceConfigSpecOperation.remove);
			change.setDevice(device);
			changes.add(change);
		}
		if (changes.isEmpty()) {
			return 0;
		}
		VirtualMachineConfigSpec configSpec = new VirtualMachineConfigSpec();
		configSpec.setDeviceChange(changes.toArray(new com.vmware.vim25.VirtualDeviceConfigSpec[changes.size()]));
		TaskInfo info;
		try {
			Task task = vm.reconfigVM_Task(configSpec);
			// Blocks until the task ends; success or failure is then read from the task info.
			task.waitForTask();
			info = task.getTaskInfo();
		} catch (Exception e) {
			throw VsphereProviderExceptionHandler.createSpecificException(e);
		}
		// A task that finished in a state other than success becomes an exception built from its
		// error message and fault.
		if (info.getState() != TaskInfoState.success) {
			throw VsphereProviderExceptionHandler.createSpecificException(
				info.getError().getLocalizedMessage(), info.getError().getFault());
		}
		return changes.size();
	}

	public boolean isCBTEnabledOnVm(VirtualMachine vm) {
		// A null flag counts as disabled.
		Boolean enabled = vm.getConfig().getChangeTrackingEnabled();
		return enabled != null && enabled;
	}

	public VsphereProvider.disableCBTResult disableCBT(VsphereClient vClient, String vmId) {
		return disableCBT(findVmById(vClient, vmId));
	}

	/**
	 * Reconfigures only when CBT is on; otherwise returns CBT_ALREADY_DISABLED without a task.
	 */
	public VsphereProvider.disableCBTResult disableCBT(VirtualMachine vm) {
		// Returns without starting a task, so repeated calls on an already-disabled VM cost
		// nothing on the server.
		if (!isCBTEnabledOnVm(vm)) {
			return VsphereProvider.disableCBTResult.CBT_ALREADY_DISABLED;
		}
		VirtualMachineConfigSpec configSpec = new VirtualMachineConfigSpec();
		configSpec.setChangeTrackingEnabled(false);
		TaskInfo info;
		try {
			Task task = vm.reconfigVM_Task(configSpec);
			task.waitForTask();
			info = task.getTaskInfo();
		} catch (Exception e) {
			throw VsphereProviderExceptionHandler.createSpecificException(e);
		}
		if (info.getState() == TaskInfoState.success) {
			return VsphereProvider.disableCBTResult.CBT_JUST_DISABLED;
		}
		// Any final state other than success is turned into an exception from the task's error.
		throw VsphereProviderExceptionHandler.createSpecificException(
			info.getError().getLocalizedMessage(), info.getError().getFault());
	}

	public VsphereProvider.enableCBTResult enableCBT(VsphereClient vClient, String vmId) {
		VirtualMachine vm = findVmById(vClient, vmId);
		return enableCbt(vm);
	}

	/**
	 * Mirror of disableCBT. It returns CBT_ALREADY_ENABLED without a task when tracking is already
	 * on; otherwise it reconfigures with tracking on, waits for the task and reports
	 * CBT_JUST_ENABLED on success.
	 */
	public VsphereProvider.enableCBTResult enableCbt(VirtualMachine vm) {
		Boolean enabled = vm.getConfig().getChangeTrackingEnabled();
		if (enabled != null && enabled) {
			return VsphereProvider.enableCBTResult.CBT_ALREADY_ENABLED;
		}
		VirtualMachineConfigSpec configSpec = new VirtualMachineConfigSpec();
		configSpec.setChangeTrackingEnabled(true);
		Task task = null;
		TaskInfo info = null;
		TaskInfoState state = null;
		try {
			task = vm.reconfigVM_Task(configSpec);
			task.waitForTask();
			info = task.getTaskInfo();
			state = info.getState();
		} catch (Exception e) {
			throw VsphereProviderExceptionHandler.createSpecificException(e);			
		}
		if (state == TaskInfoState.success) {
			return VsphereProvider.enableCBTResult.CBT_JUST_ENABLED;
		}
		throw VsphereProviderExceptionHandler.createSpecificException(
			info.getError().getLocalizedMessage(), 
			info.getError().getFault());
	}
	
	/**
	 * Resolves the VM by id and the snapshot from its reference value, then delegates.
	 */
	public List<Long> queryChangedDiskAreas(VsphereClient vClient, String vmId, 
			VsphereSnapshot snapShot, int devKey, long capacity, String lastChangeId) {
		VirtualMachine vm = findVmById(vClient, vmId);
		VirtualMachineSnapshot snap = VsphereProviderUtils.getObject(vClient,
				snapShot.getMorVal(), VirtualMachineSnapshot.class);
		return queryChangedDiskAreas(vm, snap, devKey, capacity, lastChangeId);
	}
	
	/**
	 * Pages through the VM's changed-area query starting at offset 0. Each answer covers
	 * startOffset to startOffset plus length, and the next query begins where that span ends,
	 * until that point reaches capacity. The result is a flat list of start and length pairs in
	 * bytes. Example: extents (0, 65536) and (1048576, 4096) give [0, 65536, 1048576, 4096].
	 */
	public List<Long> queryChangedDiskAreas(VirtualMachine vm, 
			VirtualMachineSnapshot snap, int devKey, long capacity, String lastChangeId) {
		List<Long> chgAreas = new ArrayList<Long> ();
		long offset = 0;
		DiskChangeInfo changeInfo;
		DiskChangeExtent[] changedAreas;
		do {
			try {
				changeInfo = vm.queryChangedDiskAreas(snap, devKey, offset, lastChangeId);
			} catch (Exception exception) {
				// Every query failure, whatever its type, is wrapped as a VsphereCBTQueryException
				// with the original as cause.
				throw new VsphereCBTQueryException(exception.getMessage(), exception);
			}
			changedAreas = changeInfo.getChangedArea();
			if (changedAreas != null && changedAreas.length > 0) {
				for (DiskChangeExtent changedArea : changedAreas) {
					chgAreas.add(changedArea.getStart());
					chgAreas.add(changedArea.getLength());
				}				
			}
			offset = changeInfo.getStartOffset() + changeInfo.getLength();
		} while (offset < capacity);
		return chgAreas;
	}

	/**
	 * Returns the names of the VM's layout files whose type is config, extendedConfig, nvram or
	 * snapshotList, in layout order, comparing types without regard to case.
	 */
	public List<String> enumVMConfigFiles(VirtualMachine vm) {
		VirtualMachineFileLayoutEx layoutEx = vm.getLayoutEx();
		List<String> configFiles = new ArrayList<String> ();
		VirtualMachineFileLayoutExFileInfo[] files = layoutEx.getFile();
		for (VirtualMachineFileLayoutExFileInfo file : files) {
			String type = file.getType();
			if (type.equalsIgnoreCase("config") 
					|| type.equalsIgnoreCase("extendedConfig")
					|| type.equalsIgnoreCase("nvram")
					|| type.equalsIgnoreCase("snapshotList") ) {
				configFiles.add(file.getName());
			}
		}
		return configFiles;
	}

	
	/**
	 * Returns the first file of type config, or null when the layout lists none.
	 */
	public String getVmx(VirtualMachine vm) {
		VirtualMachineFileLayoutEx layoutEx = vm.getLayoutEx();
		VirtualMachineFileLayoutExFileInfo[] files = layoutEx.getFile();
		for (VirtualMachineFileLayoutExFileInfo file : files) {
			String type = file.getType();
			if (type.equalsIgnoreCase("config")) {
				return file.getName();
			}
		}
		return null;
	}
	
	/**
	 * Returns the first file of type extendedConfig, or null when the layout lists none.
	 */
	public String getVmxf(VirtualMachine vm) {
		VirtualMachineFileLayoutEx layoutEx = vm.getLayoutEx();
		VirtualMachineFileLayoutExFileInfo[] files = layoutEx.getFile();
		for (VirtualMachineFileLayoutExFileInfo file : files) {
			String type = file.getType();
			if (type.equalsIgnoreCase("extendedConfig")) {
				return file.getName();
			}
		}
		return null;
	}

		
	// Builds the cache key "<type>_<value>" of the VM's parent folder, or of its vApp when there is no parent folder
	private String getMorValueOfParentForCache(Object parent, Object vApp) {
		// The folder parent takes precedence when both references are set.
		ManagedObjectReference morRef = (parent == null) ?  (ManagedObjectReference) vApp : 
					(ManagedObjectReference)parent;
		StringBuffer buffer = new StringBuffer();
		// Example: a reference of type Folder with value v7 gives "Folder_v7".
		if (morRef != null) {
			buffer.append(morRef.getType());
			buffer.append("_");
			buffer.append(morRef.get_value());
		}
		return buffer.toString();
	}
	
	/**
	 * Reverses a cache key. The text before the first "_" chooses the search: a Folder search when
	 * it starts with "Folder", otherwise a VirtualApp search. The text after the "_" is the
	 * reference value looked up from the root folder. Example: "Folder_v7" searches folders for
	 * "v7".
	 */
	private ManagedEntity getManageObjectMatchingCache(VsphereClient vClient, String cache) {
		String tokens[] = cache.split("_");
		if (tokens[0].startsWith("Folder")) {
			return VsphereProviderUtils.findEntityByMorVal(VsphereProviderUtils.getRootFolder(vClient), tokens[1], Folder.class);
		}
		return VsphereProviderUtils.findEntityByMorVal(VsphereProviderUtils.getRootFolder(vClient), tokens[1], VirtualApp.class);
	}
	
}
