/*
 * Reads the inventory of one vSphere server through the session held in the provisioning context
 * and returns either raw managed objects or converted Vsphere types. The constructor caches the
 * session and the root folder, and each search here starts from that cached folder. The raw
 * getters search from the root by type name and cast each result. Some aggregating getters convert
 * those raw results one by one. Others walk getDatacenters and merge what a VsphereDatacenterImpl
 * built for each datacenter returns. getVMsWithIpAddresses pairs the datacenter list with the
 * server's search index to find VMs by IP.
 */
package com.melrotra.dp.xsb.serviceprovider.helper.vmware.vijava;

import com.melrotra.dp.xsb.commons.XSBException;
import com.melrotra.dp.xsb.serviceprovider.helper.vmware.type.VsphereDatacenter;
import com.melrotra.dp.xsb.serviceprovider.helper.vmware.type.VsphereDatastore;
import com.melrotra.dp.xsb.serviceprovider.helper.vmware.type.VsphereFolder;
import com.melrotra.dp.xsb.serviceprovider.helper.vmware.type.VsphereHost;
import com.melrotra.dp.xsb.serviceprovider.helper.vmware.type.VsphereNodeInfo;
import com.melrotra.dp.xsb.serviceprovider.helper.vmware.type.VsphereProvCtx;
import com.melrotra.dp.xsb.serviceprovider.helper.vmware.type.VsphereVM;
import com.melrotra.dp.xsb.serviceprovider.helper.vmware.type.VsphereVapp;
import com.vmware.vim25.AboutInfo;
import com.vmware.vim25.mo.Datacenter;
import com.vmware.vim25.mo.Datastore;
import com.vmware.vim25.mo.Folder;
import com.vmware.vim25.mo.HostSystem;
import com.vmware.vim25.mo.ManagedEntity;
import com.vmware.vim25.mo.SearchIndex;
import com.vmware.vim25.mo.VirtualApp;
import com.vmware.vim25.mo.VirtualMachine;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class VsphereNodeImpl {
	private VsphereProvCtx ctx = null; 
	private VsphereSessionImpl session = null;
	
	/**
	 * Type names passed to the inventory search; each must match the class its results are cast
	 * to.
	 */
	private static final String DATACENTER 		= "Datacenter";
	private static final String DATASTORE 		= "Datastore";
	private static final String VIRTUALAPP 		= "VirtualApp";
	private static final String VIRTUALMACHINE 	= "VirtualMachine";
	private static final String HOSTSYSTEM 		= "HostSystem";
	private static final String FOLDER 			= "Folder";

	private Folder rootFolder;
	/**
	 * Passed unchanged as the rbacId argument to every conversion call below; nothing in this
	 * class changes it.
	 */
	private Long rbacId = 77777L;
	private static final Logger logger = LoggerFactory.getLogger(VsphereNodeImpl.class);
	
	public VsphereNodeImpl(VsphereProvCtx ctx) {
		this.ctx = ctx;
		this.session = (VsphereSessionImpl)ctx.getSession();
		// Needs a live service instance at construction; later calls reuse this folder rather than
		// fetching it again.
		this.rootFolder = session.getServiceInstance().getRootFolder();
	}
	
	public VsphereNodeInfo getNodeInfo(){
		AboutInfo info = session.getServiceInstance().getAboutInfo();
		VsphereNodeInfo vNode = new VsphereNodeInfo();
		vNode.setName( session.getHostName() );
		vNode.setHost(session.getHostName());
		vNode.setInfo(info);
		// The server's instance UUID from AboutInfo is the node's primary key, while the name and
		// host fields both take the session host name.
		vNode.setPrimaryKey(info.getInstanceUuid());
		// The RBAC path starts from "vmware:" followed by the host's catalog id, so a catalog id X
		// gives "vmware:X".
		vNode.setRbacPathId(VsphereObjectUtils.translateRBACPath(session, 
			"vmware:" + session.getHostIdInCatalog(),
			session.getHostId(), false));
		return vNode;
	}
	
	public VirtualApp[] getVapps(){
		// Stays null when the search returns null, so callers must check for null rather than for
		// an empty array.
		VirtualApp[] vapps = null;
		try {
			InventoryNavigator2 navigator = new InventoryNavigator2(rootFolder);
			ManagedEntity[] mes = navigator.searchManagedEntities(VIRTUALAPP);
			if (mes != null){
				int i = 0;
				vapps = new VirtualApp[mes.length];
				for (ManagedEntity me : mes) {
					// The cast holds because the search asked for VirtualApp entities only.
					vapps[i++] = (VirtualApp)me;
				}
			}

		} catch (Exception e) {
			throw VsphereSessionImpl.createSpecificException(e);
		}
		return vapps;
	}
	
	public VsphereVapp[] getVsphereVapps(){
		// Results from every datacenter are merged in datacenter order; the returned array is
		// never null and is empty when there are no datacenters.
		List<VsphereVapp> vsphereVapps = new ArrayList<VsphereVapp>();
		try{
			Datacenter[] dCenters = getDatacenters();
			if(dCenters != null){
				for(Datacenter dc : dCenters){
					VsphereDatacenterImpl dcImpl = new VsphereDatacenterImpl(ctx, dc);
					VsphereVapp[] apps = dcImpl.getVsphereVapps();
					if(apps != null){
						for(VsphereVapp app : apps){
							vsphereVapps.add(app);
						}
					}
				}
			}
		} catch (Exception e) {
			// Any failure, including one from a datacenter's conversion, goes through
			// createSpecificException.
			throw VsphereSessionImpl.createSpecificException(e);
		}
		return vsphereVapps.toArray(new VsphereVapp[vsphereVapps.size()]);
	}

	public VirtualMachine[] getVMs(){
		VirtualMachine[] vms = null;
		try {
			InventoryNavigator2 navigator = new InventoryNavigator2(rootFolder);
			ManagedEntity[] mes = navigator.searchManagedEntities(VIRTUALMACHINE);
			if (mes != null){
				int i = 0;
				vms = new VirtualMachine[mes.length];
				for (ManagedEntity me : mes) {
					vms[i++] = (VirtualMachine)me;
				}
			}

		} catch (Exception e) {
			throw VsphereSessionImpl.createSpecificException(e);
		}
		return vms;
	}

	public VsphereVM[] getVsphereVMs_old(){
		// Converts every VM found from the root, with RBAC paths set, rather than going datacenter
		// by datacenter as getVsphereVMs does.
		VirtualMachine[] vms = getVMs();
		List<VsphereVM> vsphereVms = new ArrayList<VsphereVM>();
		if(vms != null){
			for(VirtualMachine vm : vms){
				vsphereVms.add(VsphereVMImpl.convertVMtoVsphereVM(session, vm, ctx.isExtendedInfo(),true/*isSetRbacPathId*/, rbacId));
			}
		}
		return vsphereVms.toArray(new VsphereVM[vsphereVms.size()]);
	}

	public VsphereVM[] getVsphereVMs(){
		List<VsphereVM> vsphereVms = new ArrayList<VsphereVM>();
		try{
			// Same merge pattern as getVsphereVapps: one VsphereDatacenterImpl per datacenter,
			// nulls skipped, never returns null.
			Datacenter[] dCenters = getDatacenters();
			if(dCenters != null){
				for(Datacenter dc : dCenters){
					VsphereDatacenterImpl dcImpl = new VsphereDatacenterImpl(ctx, dc);
					VsphereVM[] lVms = dcImpl.getVsphereVMs();
					if(lVms != null){
						for(VsphereVM vm : lVms){
							vsphereVms.add(vm);
						}
					}
				}
			}
		} catch (Exception e) {
			throw VsphereSessionImpl.createSpecificException(e);
		}
		return vsphereVms.toArray(new VsphereVM[vsphereVms.size()]);
	}

	public HostSystem[] getHosts(){
		HostSystem[] hosts = null;
		try {
			InventoryNavigator2 navigator = new InventoryNavigator2(rootFolder);
			ManagedEntity[] mes = navigator.searchManagedEntities(HOSTSYSTEM);
			if (mes != null){
				int i = 0;
				hosts = new HostSystem[mes.length];
				for (ManagedEntity me : mes) {
					hosts[i++] = (HostSystem)me;
				}
			}

		} catch (Exception e) {
			throw VsphereSessionImpl.createSpecificException(e);
		}
		return hosts;
	}
	
	public HostSystem getHost(String name){
		HostSystem host = null;
		try {
			InventoryNavigator2 navigator = new InventoryNavigator2(rootFolder);
			ManagedEntity me = navigator.searchManagedEntity(HOSTSYSTEM, name);
			// A null search result stays null after the cast, and getVsphereHost checks for that.
			host = (HostSystem)me;
		} catch (Exception e) {
			throw VsphereSessionImpl.createSpecificException(e);
		}
		return host;	
	}

	public VsphereHost[] getVsphereHosts(){
		List<VsphereHost> vsphereHosts = new ArrayList<VsphereHost>();
		// No try here; exceptions from getDatacenters arrive already converted.
		Datacenter[] dCenters = getDatacenters();
		if(dCenters != null){
			for(Datacenter dc : dCenters){
				VsphereDatacenterImpl dcImpl = new VsphereDatacenterImpl(ctx, dc);
				VsphereHost[] hosts = dcImpl.getVsphereHosts();
				if(hosts!= null){
					for(VsphereHost host : hosts){
						vsphereHosts.add(host);
					}
				}
			}
		}
		return vsphereHosts.toArray(new VsphereHost[vsphereHosts.size()]);
	}

	public VsphereHost getVsphereHost(String name){
		HostSystem host = getHost(name);
		VsphereHost vHost = null;
		if(host != null){
			vHost = VsphereHostImpl.convertHosttoVsphereHost(session, host, ctx.isExtendedInfo(),true/*isSetRbacPathId*/, rbacId);
			// The host field is set to the session host name, as in getNodeInfo.
			vHost.setHost(session.getHostName());
		}
		return vHost;
	}

	public Datacenter[] getDatacenters(){
		Datacenter[] datacenters = null;
		try {
			InventoryNavigator2 navigator = new InventoryNavigator2(rootFolder);
			ManagedEntity[] mes = navigator.searchManagedEntities(DATACENTER);
			if (mes != null){
				int i = 0;
				datacenters = new Datacenter[mes.length];
				for (ManagedEntity me : mes) {
					datacenters[i++] = (Datacenter)me;
				}
			}

		} catch (Exception e) {
			throw VsphereSessionImpl.createSpecificException(e);
		}
		return datacenters;
	}
	
	public VsphereDatacenter[] getVsphereDatacenters(){
		List<VsphereDatacenter> vDCs = new ArrayList<VsphereDatacenter>();	
		Datacenter[] dcs = getDatacenters();
		if(dcs != null){
			for(Datacenter dc : dcs){
				// Each datacenter is converted with the context's extended-info flag and its RBAC
				// path set.
				VsphereDatacenter dCenter = VsphereDatacenterImpl.convertDatacentertoVsphereDatacenter(session, dc, ctx.isExtendedInfo(), true /*getRbacPath*/, rbacId);
				vDCs.add(dCenter);
			}
		}
		return vDCs.toArray(new VsphereDatacenter[vDCs.size()]);
	}

	public Datastore[] getDatastores(){
		Datastore[] datastores = null;
		try {
			InventoryNavigator2 navigator = new InventoryNavigator2(rootFolder);
			ManagedEntity[] mes = navigator.searchManagedEntities(DATASTORE);
			if (mes != null) {
				int i = 0;
				datastores = new Datastore[mes.length];
				for (ManagedEntity me : mes) {
					datastores[i++] = (Datastore)me;
				}
			}

		} catch (Exception e) {
			throw VsphereSessionImpl.createSpecificException(e);
		}
		return datastores;
	}
	
	public VsphereDatastore[] getVsphereDatastores(){
		List<VsphereDatastore> vDSs = new ArrayList<VsphereDatastore>();	
		Datastore[] dcs = getDatastores();
		if(dcs != null){
			for(Datastore dc : dcs){
				// This converter takes no RBAC flag, unlike the datacenter, folder and VM
				// conversions.
				vDSs.add(VsphereDatastoreImpl.convertDatastoretoVsphereDatastore(session, dc, ctx.isExtendedInfo(), rbacId));
			}
		}
		return vDSs.toArray(new VsphereDatastore[vDSs.size()]);
	}
	
	public Folder[] getFolders(){
		Folder[] folders = null;
		try {
			InventoryNavigator2 navigator = new InventoryNavigator2(rootFolder);
			ManagedEntity[] mes = navigator.searchManagedEntities(FOLDER);
			if (mes != null) {
				int i = 0;
				folders = new Folder[mes.length];
				for (ManagedEntity me : mes) {
					folders[i++] = (Folder)me;
				}
			}

		} catch (Exception e) {
			throw VsphereSessionImpl.createSpecificException(e);
		}
		return folders;
	}
	
	public VsphereFolder[] getVsphereFolders(){
		Folder[] vFolders = getFolders();
		List<VsphereFolder> vsphereFolders = new ArrayList<VsphereFolder>();
		if(vFolders != null){
			for(Folder vFolder : vFolders){
				// The true argument asks for the RBAC path, as the commented flags in the other
				// conversions name it.
				vsphereFolders.add(VsphereFolderImpl.convertFoldertoVsphereFolder(session, vFolder, ctx.isExtendedInfo(), true, rbacId));
			}
		}
		return vsphereFolders.toArray(new VsphereFolder[vsphereFolders.size()]);
	}
	
	/**
	 * Tells whether the ESX host belongs to a cluster(VMware vSphere Cluster) or not.
	 * 
	 * @param esxHostName
	 *            - Esx host name
	 * @return {@code True} if the given ESX host is part of a cluster else {@code false}
	 */
	public boolean isClusterHost( String esxHostName )
	{
		// A host counts as clustered only when its direct parent's MOR type is
		// ClusterComputeResource; a host under a plain ComputeResource gives false.
		if( getHost(esxHostName).getParent().getMOR().getType().equals( "ClusterComputeResource" ) )
			return true;
		else
			return false;
	}
	
	public List<VsphereVM> getVMsWithIpAddresses(String[] ipAddresses) {

		List<VsphereVM> vms = new ArrayList<VsphereVM>();
		// Input is checked before any server call, and an empty array throws just like null.
		if (ipAddresses == null || ipAddresses.length == 0) {
			throw new XSBException("No ip addresses specified");
		}

		Datacenter[] dcs = getDatacenters();
		// Having no datacenters is treated as an error here, not as an empty result.
		if (null == dcs || dcs.length == 0) {
			throw new XSBException("Failed to get data centers");
		}

		Set<String> vmMors = new HashSet<String>();
		try {
			SearchIndex searchIndex = session.getServiceInstance().getSearchIndex();

			for (String ip : ipAddresses) {

				for (Datacenter dc : dcs) {

					try {
						// The final true makes the search index look for virtual machines rather
						// than hosts with this IP.
						ManagedEntity[] mes = searchIndex.findAllByIp(dc, ip, true);
						if (null == mes || mes.length == 0) {
							continue;
						}
						for (ManagedEntity me : mes) {

							if (!(me instanceof VirtualMachine)) {
								// Thrown inside the inner try, so it is caught below and logged,
								// and the remaining results for this IP in this datacenter are
								// skipped.
								throw new XSBException("Vsphere returned invalid object");
							}

							// false means no RBAC path is set on VMs found this way.
							VsphereVM vm = VsphereVMImpl.convertVMtoVsphereVM(session, (VirtualMachine) me, ctx.isExtendedInfo(), false, rbacId);
							// skip VMs already found through another IP or data center
							if (vmMors.contains(vm.getMor())) {
								continue;
							}

							vms.add(vm);
							vmMors.add(vm.getMor());
						}

					} catch (Exception e) {
						// A failure in one datacenter is only logged and the loops go on, so the
						// returned list can be partial.
						logger.warn("Failed to search for vm under data center " + dc.getName() + ":" + e.getLocalizedMessage());
					}
				}
			}
		} catch (Exception e) {
			// Only failures outside the per-datacenter try, such as getting the search index, are
			// converted and rethrown.
			throw VsphereSessionImpl.createSpecificException(e);
		}
		
		// Order follows the IP list, then the datacenters, then the search index's results.
		return vms;
	}
}
