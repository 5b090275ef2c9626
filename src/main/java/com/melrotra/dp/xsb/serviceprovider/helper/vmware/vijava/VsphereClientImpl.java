/*
 * Exposes vSphere inventory queries, storage, snapshot, VM, vApp, folder and resource-pool
 * operations as a Spring component by handing each call to a helper object built just for that
 * call. Most methods first write the injected message source into the caller's provisioning
 * context, then construct a helper (node, host, VM, folder, vApp, datacenter, datastore, resource
 * pool, cluster or traversal) from that context plus a name, UUID or managed object reference, and
 * return whatever the helper's one method returns. Apart from the injected message source, this
 * class holds no state between calls; the session travels inside the context. A session comes from
 * CreateSession and is handed back to DestroySession when the caller is done.
 */
package com.melrotra.dp.xsb.serviceprovider.helper.vmware.vijava;

import com.melrotra.dp.xsb.commons.XSBInvalidParameterException;
import com.melrotra.dp.xsb.commons.context.EnumMessageSource;
import com.melrotra.dp.xsb.serviceprovider.helper.vmware.VsphereClient;
import com.melrotra.dp.xsb.serviceprovider.helper.vmware.VsphereSession;
import com.melrotra.dp.xsb.serviceprovider.helper.vmware.type.VsphereDatacenter;
import com.melrotra.dp.xsb.serviceprovider.helper.vmware.type.VsphereDatastore;
import com.melrotra.dp.xsb.serviceprovider.helper.vmware.type.VsphereDatastoreStorage;
import com.melrotra.dp.xsb.serviceprovider.helper.vmware.type.VsphereFolder;
import com.melrotra.dp.xsb.serviceprovider.helper.vmware.type.VsphereHost;
import com.melrotra.dp.xsb.serviceprovider.helper.vmware.type.VsphereLUN;
import com.melrotra.dp.xsb.serviceprovider.helper.vmware.type.VsphereNodeInfo;
import com.melrotra.dp.xsb.serviceprovider.helper.vmware.type.VsphereProvCtx;
import com.melrotra.dp.xsb.serviceprovider.helper.vmware.type.VsphereResignatureVmfs;
import com.melrotra.dp.xsb.serviceprovider.helper.vmware.type.VsphereSessionReq;
import com.melrotra.dp.xsb.serviceprovider.helper.vmware.type.VsphereVDisk;
import com.melrotra.dp.xsb.serviceprovider.helper.vmware.type.VsphereVM;
import com.melrotra.dp.xsb.serviceprovider.helper.vmware.type.VsphereVMConfig;
import com.melrotra.dp.xsb.serviceprovider.helper.vmware.type.VsphereVNIC;
import com.melrotra.dp.xsb.serviceprovider.helper.vmware.type.VsphereVNicAndNetworkInfo;
import com.melrotra.dp.xsb.serviceprovider.helper.vmware.type.VsphereVapp;
import com.melrotra.dp.xsb.serviceprovider.helper.vmware.type.VsphereVsnapShot;
import com.melrotra.dp.xsb.serviceprovider.helper.vmware.type.VsphereVsnapshotAndVDisks;
import com.vmware.vim25.HostUnresolvedVmfsVolume;
import com.vmware.vim25.ResourceConfigSpec;
import com.vmware.vim25.ScsiLun;
import com.vmware.vim25.VAppConfigSpec;
import com.vmware.vim25.VirtualDevice;
import com.vmware.vim25.VirtualMachineConfigSpec;
import com.vmware.vim25.mo.ClusterComputeResource;
import com.vmware.vim25.mo.Datastore;
import com.vmware.vim25.mo.HostSystem;
import com.vmware.vim25.mo.Network;
import com.vmware.vim25.mo.ResourcePool;
import com.vmware.vim25.mo.VirtualApp;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Component;

/**
 * Implementation of the VsphereClient interface.
 */
@Component
@SuppressWarnings("deprecation")
public class VsphereClientImpl implements VsphereClient{

	/**
	 * Used only by the two event-check methods near the end, which log the timestamp they receive
	 * before turning it into a boolean.
	 */
	private static final Logger logger = LoggerFactory.getLogger(VsphereClientImpl.class);

	/**
	 * Injected by Spring and shared by every call. It is copied into each new session and into
	 * each incoming context before any helper is built.
	 */
	@Autowired
	private EnumMessageSource messageSource;
	/**
	* Create Vsphere Session.
	* @param req request carrying information for create session
	* @return vSphere Session Reference
	*/
	@Override
	public VsphereSession CreateSession( VsphereSessionReq req ){
		// The session is built and given the message source before CreateSession(req) runs, so the
		// message source is already in place while the session is being created.
		VsphereSessionImpl session = new VsphereSessionImpl();
		session.setMsgRes(messageSource);
		// The same object is returned to the caller, who owns it from then on and must pass it
		// back to DestroySession.
		session.CreateSession( req );
		return session;
	}
	
	
	/**
	* Destroy Session.
	* @param session Vsphere session handle
	*/
	@Override
	public void DestroySession( VsphereSession session){
		// Delegates straight to the session, so a null session fails here with a
		// NullPointerException.
		session.DestroySession();		
	}
		
		/**
	* Get ESX Hosts.
	* @param ctx provisioning context
	* @return array of Vsphere hosts
	*/
	@Override
	public VsphereHost[] getVsphereHosts(VsphereProvCtx ctx){
		// Mutates the caller's context: any message source it held is replaced, and the change
		// remains on ctx after this method returns.
		ctx.setMessageSource(messageSource);
		// A new node helper is made for each call. Nothing is cached in this class, so repeated
		// calls repeat the lookup.
		VsphereNodeImpl vHost = new VsphereNodeImpl(ctx);
		return vHost.getVsphereHosts();
	}

	/**
	 * Retrives cluster name and its ESX host names
	 * @param ctx provisioning context
	 * @return VsphereNodeInfo object which contains ESX host names and clusterute resource name 
	 */
	@Override
	public VsphereNodeInfo getVsphereNodeInfo(VsphereProvCtx ctx){
		ctx.setMessageSource(messageSource);
		// Uses the same node helper as getVsphereHosts, but returns the cluster and host-name
		// summary instead of the host array.
		VsphereNodeImpl vHost = new VsphereNodeImpl(ctx);
		return vHost.getNodeInfo();
	}
	/**
	* Get ESX Host.To Get Host uuid, hardware product name and type
	* @param ctx provisioning context
	* @param hostName host name is the ESX host or uuid of the of the Esx Host as fallback
	* @return Vsphere host object
	*/
	@Override
	public VsphereHost getVsphereHost( VsphereProvCtx ctx, String hostName){
		ctx.setMessageSource(messageSource);
		VsphereNodeImpl vHost = new VsphereNodeImpl(ctx);
		// hostName may be either the ESX host name or its UUID. The helper decides which match to
		// use.
		return vHost.getVsphereHost( hostName);
	}

		/**
	* Get VMs for an Eshost.
	* @param ctx provisioning context
	* @param host ESX Host system object 
	* @return array of vSphere Vm
	*/
	@Override
	public VsphereVM[] getVMs(VsphereProvCtx ctx, HostSystem host){
		ctx.setMessageSource(messageSource);
		// The host helper wraps the HostSystem it is given directly, with no lookup by name or
		// reference.
		VsphereHostImpl vHost = new VsphereHostImpl(ctx, host);
		return vHost.getVsphereVMs();
		
	}

		
	/**
	* Get Host.
	* @param ctx provisioning context
	* @param hostName name of the host
	* @return host system managed object (ESX host)
	*/
	@Override
	public HostSystem getHostSystem(VsphereProvCtx ctx, String hostName ){
		ctx.setMessageSource(messageSource);
		VsphereNodeImpl vHost = new VsphereNodeImpl(ctx);
		// Returns the raw managed object rather than a converted VsphereHost, for callers that
		// need to call the vSphere API on it themselves.
		return vHost.getHost(hostName);
	}
	
	/**
	* Returns true if particular Esx Host server belong to cluster
	* Behavior is not defined if Esx Host can not be found or there is 
	* no connection etc. 
	* @param ctx provisioning context 
	* @param esxHostName name of the host
	* @return true if belong to cluster
	*/
	@Override
	public boolean isClusterHost( VsphereProvCtx ctx, String esxHostName ){
		ctx.setMessageSource(messageSource);
		VsphereNodeImpl vHost = new VsphereNodeImpl(ctx);
		// The result is only meaningful when the host can be found and the session is connected.
		return vHost.isClusterHost(esxHostName);
    }

    /**
	* Get LUNs for an Eshost.
	* @param ctx provisioning context 
	* @param host ESX Host system object 
	* @return array of lun
	*/
	@Override
	public VsphereLUN[] getLUNs(VsphereProvCtx ctx, HostSystem host){
		ctx.setMessageSource(messageSource);
		// Same host-scoped helper as getVMs(ctx, host), but asks for LUNs instead.
		VsphereHostImpl vHost = new VsphereHostImpl(ctx, host);
		return vHost.getVsphereLuns();
	}
	

	/**
	* Get Datastores for an Eshost.
	* @param ctx provisioning context
	* @param host ESX Host system object 
	* @return array of Vsphere datastore
	*/
	@Override
	public VsphereDatastore[] getDatastores(VsphereProvCtx ctx, HostSystem host){
		ctx.setMessageSource(messageSource);
		VsphereHostImpl vHost = new VsphereHostImpl(ctx, host);
		return vHost.getVsphereDatastores();
	}
	
	/**
	* Get Datastores from host.
	* @param ctx provisioning context
	* @param host ESX Host system object 
	* @param name name of the datastore
	* @return array of vSphere Datastore specified by name
	*/
	@Override
	public VsphereDatastore[] getDatastores(VsphereProvCtx ctx, HostSystem host, String name){
		ctx.setMessageSource(messageSource);
		VsphereHostImpl vHost = new VsphereHostImpl(ctx, host);
		// The name filter is passed straight to the host helper, so several datastores can come
		// back.
		return vHost.getVsphereDatastores( name );
	}
	
	/**
	* Get Vdisks for a VM.
	* @param ctx provisioning context
	* @param vmGuid UUID of the VM
	* @return array of vSphere VDisk
	*/
	@Override
	public VsphereVDisk[] getVDisks( VsphereProvCtx ctx, String vmGuid){
		ctx.setMessageSource(messageSource);
		// Only the UUID is given; the name and instance UUID are null, so the VM is located by
		// UUID alone.
		VsphereVMImpl vM = new VsphereVMImpl(ctx, null, vmGuid, null);
		return vM.getVsphereVDisks();
	}
	


	/**
	* Get VNICs for a VM.
	* @param ctx provisioning context
	* @param vmGuid UUID of the VM
	* @return array of vSphere VNIC
	*/
	@Override
	public VsphereVNIC[] getVNICs( VsphereProvCtx ctx, String vmGuid){
		ctx.setMessageSource(messageSource);
		VsphereVMImpl vM = new VsphereVMImpl(ctx, null, vmGuid, null);
		return vM.getVsphereVNICs();
	}
	
	
	/**
	* Get VNics and Networks for a VM.
	* @param ctx provisioning context
	* @param vmGuid UUID of the VM
	* @return array of vSphere VNicAndNetworks
	*/
	@Override
	public VsphereVNicAndNetworkInfo[] getVNicAndNetworks( VsphereProvCtx ctx, String vmGuid){
		ctx.setMessageSource(messageSource);
		VsphereVMImpl vM = new VsphereVMImpl(ctx, null, vmGuid, null);
		// Returns NIC and network pairs for the VM that was located by UUID.
		return vM.getVsphereVNicAndNetworks();
	}
	
	/**
	* Get Snapshots.
	* @param ctx provisioning context
	* @param vmGuid Guid of VM
	* @return array of vshpere snapshot
	*/
	@Override
	public VsphereVsnapShot[] getVSnapshot( VsphereProvCtx ctx, String vmGuid){
		ctx.setMessageSource(messageSource);
		VsphereVMImpl vM = new VsphereVMImpl(ctx, null, vmGuid, null);
		// Each snapshot query builds a fresh VM helper and locates the VM again.
		return vM.getVsphereVMSnapshots( );
	}
	
	/**
	* Get VApps.
	* @param ctx provisioning context
	* @param host Esx Host
	* @return array of Vsphere Vapp
	*/
	@Override
	public VsphereVapp[] getVapps( VsphereProvCtx ctx, HostSystem host){
		ctx.setMessageSource(messageSource);
		VsphereHostImpl vHost = new VsphereHostImpl(ctx, host);
		return vHost.getVsphereVapps();
	}

	/**
	* Get Folders.
	* @param ctx provisioning context
	* @param host Esx host
	* @return array of Vsphere Folder
	*/
	@Override
	public VsphereFolder[] getFolders(VsphereProvCtx ctx, HostSystem host){
		ctx.setMessageSource(messageSource);
		VsphereHostImpl vHost = new VsphereHostImpl(ctx, host);
		// Folders reachable from the given host, as opposed to the overload below, which uses the
		// node helper for the whole context.
		return vHost.getVsphereFolders();
	}
	/**
	* Get Data center.
	* @param ctx provisioning context
	* @return array of Vsphere DataCenter
	*/
	@Override
	public VsphereDatacenter[] getDataCenters( VsphereProvCtx ctx){
		ctx.setMessageSource(messageSource);
		VsphereNodeImpl vHost = new VsphereNodeImpl(ctx);
		// Lists datacenters through the node helper rather than a datacenter helper, because no
		// datacenter reference is known yet.
		return vHost.getVsphereDatacenters();
	}
	
	/**
	 * Traversal search. name, path, uuid and type are passed unchanged to VsphereTraversal, which
	 * decides how they combine.
	 */
	@Override
	public VsphereDatastore[] getDatastores(VsphereProvCtx ctx, String name, String path, String uuid, int type){
		ctx.setMessageSource(messageSource);
		VsphereTraversal vT = new VsphereTraversal(ctx);
		return vT.getDatastores(name, path, uuid, type);
	}
	
	/**
	* Get the datastore managed object references for the vm through traversal
	* @param ctx provisioning context
	* @param name name passed to the traversal
	* @param uuid vm's uuid
	* @return set of datastore managed object references
	*/
	@Override
	public Set<String> getVmDatastoreMors(VsphereProvCtx ctx, String name, String uuid){
		ctx.setMessageSource(messageSource);
		VsphereTraversal vT = new VsphereTraversal(ctx);
		// Returns only the reference strings of the datastores, collected in a Set so no reference
		// appears twice.
		return vT.getDatastoreMors(name, uuid);
	}
	
	@Override
	public VsphereVM[] getVMs(VsphereProvCtx ctx, String name, String path, String uuid, int type){
		ctx.setMessageSource(messageSource);
		VsphereTraversal vT = new VsphereTraversal(ctx);
		// Same traversal arguments as the datastore search above, but it collects VMs.
		return vT.getVMs(name, path, uuid, type);
	}
	
	@Override
	public VsphereVapp[] getVapps( VsphereProvCtx ctx){
		ctx.setMessageSource(messageSource);
		VsphereNodeImpl vHost = new VsphereNodeImpl(ctx);
		// Context-wide vApp list; the host-scoped overload above narrows it to a single
		// HostSystem.
		return vHost.getVsphereVapps();
	}
	
	@Override
	public VsphereFolder[] getFolders(VsphereProvCtx ctx){
		ctx.setMessageSource(messageSource);
		VsphereNodeImpl vHost = new VsphereNodeImpl(ctx);
		return vHost.getVsphereFolders();
	}
	
	@Override
	public VsphereVM getVM(VsphereProvCtx ctx, String name, String uuid){
		ctx.setMessageSource(messageSource);
		// The VM is located by name and/or UUID; the instance UUID is left null.
		VsphereVMImpl vM = new VsphereVMImpl(ctx, name, uuid, null);
		return vM.getVsphereVM();
	}

	@Override
	public VsphereVapp getVapp( VsphereProvCtx ctx, String name, String path){
		ctx.setMessageSource(messageSource);
		// The vApp is located by name and inventory path. Compare getVapp(ctx, mor), which is
		// located by reference.
		VsphereVappImpl vApp = new VsphereVappImpl(ctx, name, path);
		return vApp.getVsphereVapp();
	}
	
	@Override
	public VsphereFolder getFolder(VsphereProvCtx ctx, String name, String path){
		ctx.setMessageSource(messageSource);
		// The folder is located by name and path through the three-argument constructor.
		VsphereFolderImpl v = new VsphereFolderImpl( ctx, name, path);
		return v.getVsphereFolder();
	}

	@Override
	public VsphereDatacenter getDataCenter(VsphereProvCtx ctx, String mor){
		ctx.setMessageSource(messageSource);
		// The datacenter is located by its managed object reference string.
		VsphereDatacenterImpl v = new VsphereDatacenterImpl( ctx, mor);
		return v.getVsphereDatacenter();
	}
	
	/**
	 * This method does not copy the injected message source into ctx, so the helper uses whatever
	 * the context already holds. The same applies to the next method.
	 */
	@Override
	public VsphereVM[] getVMs(VsphereProvCtx ctx,VsphereDatacenter dataCenter ){
		// Only the datacenter's reference is used; a null dataCenter fails here before any lookup.
		VsphereDatacenterImpl v = new VsphereDatacenterImpl( ctx,dataCenter.getMor());
		return v.getVsphereVMs();
	}
	
	@Override
	public VsphereVM getVM(VsphereProvCtx ctx,VsphereDatacenter dataCenter, String name){
		VsphereDatacenterImpl v = new VsphereDatacenterImpl( ctx,dataCenter.getMor());
		// Searches for the VM by name inside one datacenter, found through the reference of the
		// given datacenter object.
		return v.getVsphereVM(name);
	}
	
	@Override
	public VsphereFolder getFolder( VsphereProvCtx ctx, String mor){
		ctx.setMessageSource(messageSource);
		VsphereFolderImpl v = new VsphereFolderImpl( ctx, mor);
		return v.getVsphereFolder();
	}
	
	@Override
	public Object[] getFolderChildren( VsphereProvCtx ctx, VsphereFolder vFolder){
		ctx.setMessageSource(messageSource);
		VsphereFolderImpl v = new VsphereFolderImpl( ctx,vFolder.getMor());
		// Children come back as an untyped Object[], so callers must check the type of each
		// element before using it.
		return v.getChildren();
	}

	@Override
	public VsphereFolder[] getFolders(VsphereProvCtx ctx, VsphereDatacenter dataCenter){
		ctx.setMessageSource(messageSource);
		VsphereDatacenterImpl v = new VsphereDatacenterImpl( ctx, dataCenter.getMor());
		return v.getVsphereFolders();
	}
	
	@Override
	public VsphereVapp[] getVapps(VsphereProvCtx ctx,VsphereDatacenter dataCenter){
		ctx.setMessageSource(messageSource);
		VsphereDatacenterImpl v = new VsphereDatacenterImpl( ctx, dataCenter.getMor());
		return v.getVsphereVapps();
	}
	
	@Override
	public Object[] getVappChildren( VsphereProvCtx ctx, VsphereVapp vapp){
		ctx.setMessageSource(messageSource);
		VsphereVappImpl v = new VsphereVappImpl( ctx, vapp.getMor());
		// Same untyped child list as getFolderChildren, but starting from a vApp's reference.
		return v.getChildren();
	}

	@Override
	public VsphereVapp getVapp( VsphereProvCtx ctx, String mor){
		ctx.setMessageSource(messageSource);
		VsphereVappImpl v = new VsphereVappImpl( ctx, mor);
		return v.getVsphereVapp();
	}

	@Override
	public VsphereVM getVM( VsphereProvCtx ctx, String mor){
		ctx.setMessageSource(messageSource);
		// The VM is located by reference. The two-argument constructor is used for every
		// reference-based VM method here.
		VsphereVMImpl v = new VsphereVMImpl( ctx, mor);
		return v.getVsphereVM();
	}
	
	@Override
	public VsphereVM[] getVMs ( VsphereProvCtx ctx, VsphereFolder vFolder ){
		ctx.setMessageSource(messageSource);
		VsphereFolderImpl v = new VsphereFolderImpl( ctx, vFolder.getMor());
		// Only the folder's reference is read from vFolder.
		return v.getVsphereVMs();
	}

	@Override
	public VsphereVsnapshotAndVDisks createVMSnapshot(VsphereProvCtx ctx, String uuid, String snapName, String description, boolean memory, boolean quiesce){
		ctx.setMessageSource(messageSource);
		VsphereVMImpl v = new VsphereVMImpl( ctx, null, uuid, null);
		// The VM is located by UUID. The memory and quiesce flags are passed through as given, and
		// the result pairs the new snapshot with its virtual disks.
		return v.createSnapshot( snapName, description, memory, quiesce);
	}
	
	@Override
	public void deleteVMSnapshot(VsphereProvCtx ctx, String uuid, String snapname, long snapCreationTimeinMilliSec){
		ctx.setMessageSource(messageSource);
		VsphereVMImpl v = new VsphereVMImpl( ctx, null, uuid, null);
		// The snapshot is identified by name plus creation time in milliseconds, so two snapshots
		// with the same name can be told apart. The third argument is always false on this path.
		v.deleteSnapshot( snapname, snapCreationTimeinMilliSec, false);
	}
	
	@Override
	public void revertVMSnapshot(VsphereProvCtx ctx, String uuid, String snapName, long snapCreationTimeinMilliSec){
		ctx.setMessageSource(messageSource);
		VsphereVMImpl v = new VsphereVMImpl( ctx, null, uuid, null);
		// Uses the same name plus creation-time key as deleteVMSnapshot, but reverts instead of
		// deleting.
		v.revertToSnapshot( snapName, snapCreationTimeinMilliSec);
	}
	
	@Override
	public void revertVMSnapshotByMor(VsphereProvCtx ctx, String mor, String snapName, long snapCreationTimeinMilliSec){
		ctx.setMessageSource(messageSource);
		VsphereVMImpl v = new VsphereVMImpl( ctx, mor);
		// Identical to revertVMSnapshot except that the VM is located by reference instead of
		// UUID.
		v.revertToSnapshot( snapName, snapCreationTimeinMilliSec);
	}

	@Override
	public VsphereDatastoreStorage getDatastoreStorgeInformation(VsphereProvCtx ctx, String name, String mor){
		ctx.setMessageSource(messageSource);
		VsphereTraversal vT = new VsphereTraversal(ctx);
		// Storage details are fetched through the traversal using the datastore's name and
		// reference together.
		return vT.getVsphereDatastoreStorage(name, mor);
	}
        
    @Override
    /**
    * Get Datastore.
    * @param ctx provisioning context
    * @param datastoreMor datastoreMor datastore mor
    * @return vSphere Datastore
    */
    public VsphereDatastore getDatastore(VsphereProvCtx ctx, String datastoreMor){
        // The Javadoc above describes this method even though the annotation comes first.
        ctx.setMessageSource(messageSource);
        VsphereDatastoreImpl vsphereDsImpl = new VsphereDatastoreImpl(ctx, null, datastoreMor );
        // Fetches the raw Datastore through the helper, then converts it with the static
        // converter. The context's session must be a VsphereSessionImpl, or the cast throws
        // ClassCastException. Whether extended info is filled in follows ctx.isExtendedInfo().
        return VsphereDatastoreImpl.convertDatastoretoVsphereDatastore((VsphereSessionImpl)ctx.getSession(), vsphereDsImpl.getDatastore(), ctx.isExtendedInfo(), 888888L);
    }
    
    @Override
    public String[] getIscsiInitiators(VsphereProvCtx ctx, String hostMor){
		ctx.setMessageSource(messageSource);
		// The host is located by reference only; its name is null. The storage and iSCSI methods
		// below use the same form.
		VsphereHostImpl vHost = new VsphereHostImpl(ctx, null, hostMor);
		return vHost.getIscsiInitiators();    	
    }
    
    
    @Override
    public String[] getFcInitiators(VsphereProvCtx ctx, String hostMor){
		ctx.setMessageSource(messageSource);
		VsphereHostImpl vHost = new VsphereHostImpl(ctx, null, hostMor);
		return vHost.getFcInitiators();    	
    }    
    
    @Override
    public void rescanStorage(VsphereProvCtx ctx, String hostMor, boolean isVmfsOnly){
		ctx.setMessageSource(messageSource);
		VsphereHostImpl vHost = new VsphereHostImpl(ctx, null, hostMor);
		// isVmfsOnly is passed through and chooses how wide the rescan is.
		vHost.rescanStorage( isVmfsOnly );    	
    }    
    
    @Override
    public ScsiLun[] getScsiLuns(VsphereProvCtx ctx, String hostMor ){
		ctx.setMessageSource(messageSource);
		VsphereHostImpl vHost = new VsphereHostImpl(ctx, null, hostMor);
		// Returns the raw vim25 ScsiLun objects rather than converted VsphereLUN values.
		return vHost.getScsiLuns();       
    }

    
    @Override
    public HostUnresolvedVmfsVolume[] queryUnresolvedVmfs(VsphereProvCtx ctx, String hostMor ){
		ctx.setMessageSource(messageSource);
		VsphereHostImpl vHost = new VsphereHostImpl(ctx, null, hostMor);
		// Lists VMFS volumes the host cannot resolve. Their details are what resignatureVmfs takes
		// as input.
		return vHost.queryUnresolvedVmfs();    	    	
    }    
    
    @Override
    public VsphereResignatureVmfs[] resignatureVmfs(VsphereProvCtx ctx, String hostMor, VsphereResignatureVmfs[] resignature){
		ctx.setMessageSource(messageSource);
		VsphereHostImpl vHost = new VsphereHostImpl(ctx, null, hostMor);
		// The caller's resignature requests are passed in, and the helper returns an array of the
		// same type describing the outcome.
		return vHost.resignatureVmfs(resignature);
    }
    
    @Override
    public void destroyVM(VsphereProvCtx ctx, String mor){
		ctx.setMessageSource(messageSource);
		VsphereVMImpl vM = new VsphereVMImpl(ctx, mor);
		// destroy and remove are separate helper operations on the VM located by reference; this
		// one calls destroy.
		vM.destroy();    	
    }
    
    @Override
    public void removeVM(VsphereProvCtx ctx, String mor){
		ctx.setMessageSource(messageSource);
		VsphereVMImpl vM = new VsphereVMImpl(ctx, mor);
		// Calls the helper's remove, not destroy, on the VM located by reference.
		vM.remove();
    }
    
    @Override
    public void powerOnVM(VsphereProvCtx ctx, String mor){
		ctx.setMessageSource(messageSource);
		VsphereVMImpl vM = new VsphereVMImpl(ctx, mor);
		vM.powerOn();
    }

	@Override
	public void powerOffVM(VsphereProvCtx ctx, String mor){
		ctx.setMessageSource(messageSource);
		VsphereVMImpl vM = new VsphereVMImpl(ctx, mor);
		vM.powerOff();
	}

    
    @Override
    public VsphereVM createVM(VsphereProvCtx ctx, VsphereVMConfig config){
		ctx.setMessageSource(messageSource);
		// The new VM is created in the folder named by config.getFolderMor(). That reference must
		// be set, because nothing falls back to a resource pool here.
		VsphereFolderImpl v = new VsphereFolderImpl( ctx, config.getFolderMor());
		return v.createVM( config);    	
    }
    
    @Override
    public VsphereVM registerVM(VsphereProvCtx ctx, VsphereVMConfig config){
		ctx.setMessageSource(messageSource);
		// A folder reference takes precedence. If both references are set, the resource pool one
		// is ignored.
		if( config.getFolderMor() != null )
                {
                        VsphereFolderImpl v = new VsphereFolderImpl( ctx, config.getFolderMor());
                        return v.registerVM( config);
                }
                else if( config.getResourcePoolMor() != null )
                {
                         // The resource pool is given with a null host reference.
                         VsphereResourcePoolImpl v = new VsphereResourcePoolImpl( ctx, config.getResourcePoolMor() , null);
                         return v.registerVM(config);
                }
                else
                {
                    // Reached only when neither reference is set. The exception carries an empty
                    // message around an IllegalArgumentException.
                    throw new XSBInvalidParameterException( "" , new IllegalArgumentException());
                }
		
    }    
    
    @Override
    public VsphereFolder createVMFolder(VsphereProvCtx ctx, String datacenter, String path ){
		ctx.setMessageSource(messageSource);
		// Uses the three-argument datacenter constructor with a null third argument, not the
		// reference-only form used elsewhere. The folder path is then created within that
		// datacenter.
		VsphereDatacenterImpl v = new VsphereDatacenterImpl( ctx, datacenter, null);
		return v.createVMFolder(path);    	    	
    }    
   
    @Override
    public VirtualDevice[] getVMDevices(VsphereProvCtx ctx, String mor){
		ctx.setMessageSource(messageSource);
		VsphereVMImpl vM = new VsphereVMImpl(ctx, mor);
		// Returns the VM's raw vim25 device list.
		return vM.getDevices();    	
    }
    
    
    @Override
    public void renameDatastore(VsphereProvCtx ctx, String mor, String name){
		ctx.setMessageSource(messageSource);    	
		VsphereDatastoreImpl vsphereDsImpl = new VsphereDatastoreImpl(ctx, null, mor );
		// The datastore is located by reference, with the name argument null, and then renamed.
		vsphereDsImpl.rename(name);
    }

    @Override
    public VsphereVM reconfigVM(VsphereProvCtx ctx, String mor, VirtualMachineConfigSpec spec ){
		ctx.setMessageSource(messageSource);
		VsphereVMImpl vM = new VsphereVMImpl(ctx, mor);
		// Applies the caller's raw config spec and returns the VM as converted by the helper.
		return vM.reconfig(spec);
    }

    @Override
    public ResourcePool getResourcePoolByName(VsphereProvCtx ctx, String hostName, String rpName){
		ctx.setMessageSource(messageSource);
		// The host is located by name here, with a null reference, and the pool is then searched
		// by name on that host.
		VsphereHostImpl vHost = new VsphereHostImpl(ctx, hostName, null);
		return vHost.getResourcePoolByName(rpName);
    }

	@Override
	public String vmotionVM(VsphereProvCtx ctx, VsphereProvCtx remoteCtx, String mor, String hostMor, String poolMor, String folderMor, Map<String,String> datastoreMors, boolean wait ) {
		ctx.setMessageSource(messageSource);
		VsphereVMImpl vM = new VsphereVMImpl(ctx, mor);
		// Only the source VM is located through ctx; remoteCtx is handed to the helper together
		// with the target host, pool, folder and per-disk datastore references. The wait flag
		// chooses whether the helper blocks.
		return vM.vmotion( remoteCtx, hostMor, poolMor, folderMor, datastoreMors, wait );
	}

    @Override
    public int getTaskProgress(VsphereProvCtx ctx, String taskMor){
		ctx.setMessageSource(messageSource);
		// No helper is needed: progress is read directly through the session held by the context,
		// which must be a VsphereSessionImpl.
		return VsphereUtils.getTaskProgress( (VsphereSessionImpl)ctx.getSession(), taskMor );
    }
    
    @Override
	public VsphereDatastore getDatastoreByName(VsphereProvCtx ctx, String name){
        ctx.setMessageSource(messageSource);
        VsphereDatastoreImpl vsphereDsImpl = new VsphereDatastoreImpl(ctx, name, null);
        // Unlike getDatastore, both converter flags are fixed to false, so extended info is never
        // requested on this path.
        return VsphereDatastoreImpl.convertDatastoretoVsphereDatastore((VsphereSessionImpl)ctx.getSession(), vsphereDsImpl.getDatastore(), false, false, 8888888L);
    }
    
    @Override
	public VsphereDatastore getDatastoreByFilePath(VsphereProvCtx ctx, String path){
    	// Derives the datastore name from the file path and then reuses the by-name lookup, which
    	// sets the message source itself.
    	String name = VsphereUtils.getDatastoreNameFromPath( path );
    	return getDatastoreByName(ctx, name);
    }
    @Override
	public HostSystem[] getDatastoreMountedHosts(VsphereProvCtx ctx, String dsMor){
        ctx.setMessageSource(messageSource);
        VsphereDatastoreImpl vsphereDsImpl = new VsphereDatastoreImpl(ctx, null, dsMor );
        // Returns the raw HostSystem objects that mount the datastore located by reference.
        return vsphereDsImpl.getHosts();
    }

    @Override
    public VsphereDatastore createNasDatastore(VsphereProvCtx ctx, String hostMor, String address, String path, String name, String type){
    	// This method and the next two build the host helper without writing the message source
    	// into ctx first.
    	VsphereHostImpl vHost = new VsphereHostImpl(ctx, null, hostMor);
    	// The NAS server address, remote path, new datastore name and type are passed through
    	// unchanged.
    	return vHost.createNasDatastore(address, path, name, type);
    }

    @Override
	public VsphereDatastore createVmfsDatastore(VsphereProvCtx ctx, String hostMor, String devicePath, String name){
    	VsphereHostImpl vHost = new VsphereHostImpl(ctx, null, hostMor);
        // Formats the device at devicePath as a new VMFS datastore on the host located by
        // reference.
        return vHost.createVmfsDatastore(devicePath, name);    	
    }

    @Override
	public void removeDatastore(VsphereProvCtx ctx, String hostMor, String datastoreMor){
    	VsphereHostImpl vHost = new VsphereHostImpl(ctx, null, hostMor);
    	vHost.removeDatastore(datastoreMor);
    }

    @Override
	public void makeDirectory(VsphereProvCtx ctx, String datacenterMor, String dsPath) {
		ctx.setMessageSource(messageSource);
		// The directory is created through the datacenter that owns the datastore path.
		new VsphereDatacenterImpl(ctx, datacenterMor).makeDirectory(dsPath);
	}

    @Override
	public void uploadDatastoreFile(VsphereProvCtx ctx, String hostMor, String datastoreName, String path, byte[] data) {
		// The whole file content is held in memory as a byte array and handed over in one call.
		new VsphereHostImpl(ctx, null, hostMor).uploadDatastoreFile(datastoreName, path, data);
	}

    @Override
	public void mountVmfsVolume(VsphereProvCtx ctx, String hostMor, String vmfsUuid){
    	VsphereHostImpl vHost = new VsphereHostImpl(ctx, null, hostMor);
    	// Mounts a VMFS volume by its UUID on the host located by reference; unmountVmfsVolume
    	// below is its counterpart.
    	vHost.mountVmfsVolume(vmfsUuid);
    }

    @Override
	public void consolidateDisks(VsphereProvCtx ctx, String mor) {
		ctx.setMessageSource(messageSource);
		// Consolidates the disks of the VM located by reference.
		new VsphereVMImpl(ctx, mor).consolidateDisks();
	}

    @Override
	public void unmountVmfsVolume(VsphereProvCtx ctx, String hostMor, String vmfsUuid){
    	VsphereHostImpl vHost = new VsphereHostImpl(ctx, null, hostMor);
    	vHost.unmountVmfsVolume(vmfsUuid);
    }

    @Override
	public Network getNetwork(VsphereProvCtx ctx, String mor){
		ctx.setMessageSource(messageSource);
		// Generic entity lookup by reference and the type string "Network". The result is cast to
		// Network, so the reference must name a network.
		return (Network)VsphereUtils.getManagedEntity3( (VsphereSessionImpl)ctx.getSession(), mor, "Network" );
    }

    @Override
	public String getDatacenterForHost(VsphereProvCtx ctx, String mor) {
		ctx.setMessageSource(messageSource);
    	VsphereHostImpl vHost = new VsphereHostImpl(ctx, null, mor);
		// Returns the datacenter of the host, as the string the host helper produces.
		return vHost.getDatacenter();
    }

	@Override
	public ClusterComputeResource getClusterForHost(VsphereProvCtx ctx, String mor) {
		ctx.setMessageSource(messageSource);
		VsphereHostImpl vHost = new VsphereHostImpl(ctx, null, mor);
		// Returns the cluster's managed object, ready to be passed on as a reference to
		// getHostNamesForCluster.
		return vHost.getCluster();
	}

	@Override
	public String[] getHostNamesForCluster(VsphereProvCtx ctx, String mor) {
		ctx.setMessageSource(messageSource);
		VsphereClusterImpl vCluster = new VsphereClusterImpl(ctx, mor);
		// Lists the names of the hosts in the cluster located by reference.
		return vCluster.getHostNames();
	}
	
	@Override
	public VsphereVM getVM(VsphereProvCtx ctx, String name, String uuid, String instanceUuid){
		ctx.setMessageSource(messageSource);
		VsphereVMImpl vM = new VsphereVMImpl(ctx, name, uuid, instanceUuid);
		// The same helper instance serves both calls. The VM must be found, since a null result
		// would fail on setFiles.
		VsphereVM vsphereVm = vM.getVsphereVM();
		// The file list is attached only in this overload, so the other getVM variants return VMs
		// without it.
		vsphereVm.setFiles(vM.getVMFiles());
		return vsphereVm;
	}
	
	@Override
	public void removeAllSnapshots(VsphereProvCtx ctx, String mor) {
		ctx.setMessageSource(messageSource);
		VsphereVMImpl vM = new VsphereVMImpl(ctx, mor);
		// Removes every snapshot of the VM located by reference in a single helper call.
		vM.removeAllSnapshots();
	}
	
	@Override
    public String setNewUuidForVmdk(VsphereProvCtx ctx, String datacenterMor, String filename ) {
		ctx.setMessageSource(messageSource);
    	VsphereDatacenterImpl v = new VsphereDatacenterImpl(ctx, datacenterMor);
    	// filename is a datastore path to the disk, resolved within the given datacenter; the
    	// helper returns a String.
    	return v.setNewUuidForVmdk( filename);
    }

	@Override
	public ResourcePool createResourcePool(VsphereProvCtx ctx, String parentMor, String hostMor, String name, ResourceConfigSpec rpSpec) {
		ctx.setMessageSource(messageSource);
		// The new pool's parent is parentMor, and hostMor is given to the helper as well.
		VsphereResourcePoolImpl rp = new VsphereResourcePoolImpl( ctx, parentMor, hostMor);
		return rp.createResourcePool( name, rpSpec);
	}
	
	@Override
	public VirtualApp createVApp(VsphereProvCtx ctx, String parentMor, String hostMor, String name, ResourceConfigSpec rpSpec, VAppConfigSpec vappSpec, String folderMor ) {
		ctx.setMessageSource(messageSource);
		VsphereResourcePoolImpl rp = new VsphereResourcePoolImpl( ctx, parentMor, hostMor);
		// The vApp is created under the parent, and folderMor is passed on. The resource and vApp
		// specs go through as given.
		return rp.createVApp( name, rpSpec, vappSpec, folderMor);
	}

	@Override
	public void destroyVApp(VsphereProvCtx ctx, String mor ) {
		ctx.setMessageSource(messageSource);
		// Located by reference, with a null instance UUID and the fourth argument false. The vApp
		// lifecycle methods below use the same form.
		VsphereVappImpl vapp = new VsphereVappImpl( ctx, mor, null, false);
		vapp.destroy();
	}

	@Override
	public void removeVApp(VsphereProvCtx ctx, String mor ) {
		ctx.setMessageSource(messageSource);
		VsphereVappImpl vapp = new VsphereVappImpl( ctx, mor, null, false);
		vapp.remove();		
	}

	@Override
	public void powerOnVApp( VsphereProvCtx ctx, String mor ) {
		ctx.setMessageSource(messageSource);
		VsphereVappImpl vapp = new VsphereVappImpl( ctx, mor, null, false);
		vapp.powerOn();
	}

	@Override
	public void powerOffVApp( VsphereProvCtx ctx, String mor, boolean force ) {
		ctx.setMessageSource(messageSource);
		VsphereVappImpl vapp = new VsphereVappImpl( ctx, mor, null, false);
		// force is passed through to the helper's powerOff.
		vapp.powerOff( force );
	}

	@Override
	public VirtualApp getVappByInstanceUuid(VsphereProvCtx ctx, String instanceUuid) {
		ctx.setMessageSource(messageSource);
		// The reverse of the other vApp calls: the reference is null and the vApp is located by
		// instance UUID. The raw VirtualApp is returned.
		VsphereVappImpl vapp = new VsphereVappImpl( ctx, null, instanceUuid, false);
		return vapp.getVapp();
	}

	@Override
	public VirtualApp reconfigVApp(VsphereProvCtx ctx, String mor, String name, VAppConfigSpec spec ) {
		ctx.setMessageSource(messageSource);
		VsphereVappImpl vapp = new VsphereVappImpl( ctx, mor, null, false);
		// Applies the new name and config spec, and returns the raw VirtualApp.
		return vapp.reconfig( name, spec);
	}

    @Override
    public void addIscsiTarget(VsphereProvCtx ctx, String mor, String initiator, String[] targetAddresses) {
		ctx.setMessageSource(messageSource);
		VsphereHostImpl vHost = new VsphereHostImpl(ctx, null, mor);
		// Takes several target addresses for one initiator, while the static-target methods take
		// one address and one target IQN.
		vHost.addIscsiTarget(initiator, targetAddresses);
    }

	@Override
	public void addStaticIscsiTarget(VsphereProvCtx ctx, String mor, String initiator, String address, String targetIQN) {
		ctx.setMessageSource(messageSource);
		VsphereHostImpl vHost = new VsphereHostImpl(ctx, null, mor);
		vHost.addStaticIscsiTarget(initiator, address, targetIQN);
	}

	@Override
	public void addStaticIscsiTarget(VsphereProvCtx ctx, String mor, String initiator, String address, String targetIQN, String chapName, String chapSecret) {
		ctx.setMessageSource(messageSource);
		VsphereHostImpl vHost = new VsphereHostImpl(ctx, null, mor);
		// Same as the overload above, with CHAP name and secret passed through as well.
		vHost.addStaticIscsiTarget(initiator, address, targetIQN, chapName, chapSecret);
	}
	@Override
    public void removeStaticIscsiTarget(VsphereProvCtx ctx, String mor, String initiator, String address, String targetIQN){
		ctx.setMessageSource(messageSource);
		VsphereHostImpl vHost = new VsphereHostImpl(ctx, null, mor);
		// Removes a static target that matches the same initiator, address and IQN as used when
		// adding it.
		vHost.removeStaticIscsiTarget(initiator, address, targetIQN);
    	
    }
    

	@Override
	public String[] getAllVMNames( VsphereProvCtx ctx ){
		ctx.setMessageSource(messageSource);   	
		// Lists names across the whole session for the type string "VirtualMachine".
		// getAllVAppNames below uses "VirtualApp".
		return VsphereUtils.getAllNames((VsphereSessionImpl)ctx.getSession(), "VirtualMachine" );
	}


	@Override
	public String[] getAllVAppNames( VsphereProvCtx ctx ){
		ctx.setMessageSource(messageSource);   	
		return VsphereUtils.getAllNames((VsphereSessionImpl)ctx.getSession(), "VirtualApp" );		
	}


	@Override
	public void refreshStorage(VsphereProvCtx ctx, String mor){
		ctx.setMessageSource(messageSource);   	
		VsphereHostImpl vHost = new VsphereHostImpl(ctx, null, mor);
		// Refreshes storage information on the host located by reference.
		vHost.refreshStorage();		
	}


	@Override
	public String getHostMorForVm(VsphereProvCtx ctx, String name, String uuid) {
		ctx.setMessageSource(messageSource);
		// Each of the three lookups here builds its own helper, so asking for host, pool and
		// folder together locates the VM three times.
		VsphereVMImpl vM = new VsphereVMImpl(ctx, name, uuid, null);		
		return vM.getHostMor();
	}
	
	@Override
	public String getResourcePoolMorForVm(VsphereProvCtx ctx, String name, String uuid) {
		ctx.setMessageSource(messageSource);
		VsphereVMImpl vM = new VsphereVMImpl(ctx, name, uuid, null);		
		return vM.getResourcePoolMor();
	}
	
	@Override
	public String getParentFolderMorForVm(VsphereProvCtx ctx, String name, String uuid) {
		ctx.setMessageSource(messageSource);
		VsphereVMImpl vM = new VsphereVMImpl(ctx, name, uuid, null);		
		// Returns the reference of the VM's parent folder.
		return vM.getParentFolderMor();
	}

	@Override
	public void destroyVMFolder(VsphereProvCtx ctx, String mor) {
		ctx.setMessageSource(messageSource);
		VsphereFolderImpl folder = new VsphereFolderImpl( ctx, mor);
		// destroy and unregisterAndDestroy are separate folder helper operations; this method
		// calls destroy.
		folder.destroy();
	}
	
	@Override
	public void unregisterAndDestroyVMFolder(VsphereProvCtx ctx, String mor) {
		ctx.setMessageSource(messageSource);
		VsphereFolderImpl folder = new VsphereFolderImpl( ctx, mor);
		folder.unregisterAndDestroy();
	}
	
	@Override
	public void moveFile( VsphereProvCtx ctx, String datacenterMor, String sourcePath, String destPath, Boolean force ) {
		ctx.setMessageSource(messageSource);
		VsphereDatacenterImpl v = new VsphereDatacenterImpl( ctx, datacenterMor);
		// force is a boxed Boolean and is passed on as given, null included.
		v.moveFile( sourcePath, destPath, force);
	}

	
	@Override
	public ResourcePool getDefaultResourcePool(VsphereProvCtx ctx, String hostName, String hostMor) {
		ctx.setMessageSource(messageSource);
		// The host can be given by name, by reference, or both; the helper decides which one to
		// use.
		VsphereHostImpl host = new VsphereHostImpl( ctx, hostName, hostMor);
		return host.getDefaultResourcePool();
	}
	
	
	@Override
	public String[] getRemoteNasServers(VsphereProvCtx ctx, String hostMor){
		ctx.setMessageSource(messageSource);
		VsphereHostImpl host = new VsphereHostImpl( ctx, null, hostMor);
		// Returns the NAS servers known to the host located by reference.
		return host.getRemoteNasServers();
	}


	@Override
	public void updateVirtualMachineFiles(VsphereProvCtx ctx, String mor, String[] mors, String[] oldPaths) {
		ctx.setMessageSource(messageSource);
		VsphereDatastoreImpl vsphereDsImpl = new VsphereDatastoreImpl(ctx, null, mor );
		// The datastore is located by reference, and both arrays are passed to the helper as
		// given.
		vsphereDsImpl.updateVirtualMachineFiles(mors, oldPaths);		
	}


	@Override
	public List<VsphereVM> getVMsFromIpAddresses(VsphereProvCtx ctx, String[] ipAddresses) {
		ctx.setMessageSource(messageSource);
		VsphereNodeImpl vHost = new VsphereNodeImpl(ctx);	
		// Searches the whole context for VMs that match any of the given addresses, and returns
		// them as a List.
		return vHost.getVMsWithIpAddresses( ipAddresses );
	}
	
	
	@Override
	public Map<String,Set<String>> getDatastoreMountedHosts( VsphereProvCtx ctx ){
		ctx.setMessageSource(messageSource);
		// Builds the mapping over the whole session with no single datastore reference, unlike the
		// overload that takes dsMor.
		return VsphereUtils.getMountedDatastoreHosts((VsphereSessionImpl)ctx.getSession());
	}
	
	@Override
	public VsphereDatastore ExpandVmfsDatastore( VsphereProvCtx ctx, String hostMor, VsphereDatastore expandDataStore){
		VsphereHostImpl vHost = new VsphereHostImpl(ctx, null, hostMor);
		// Only the datastore reference is read from expandDataStore. It is used to fetch the live
		// Datastore, which the host helper then expands. The message source is not written into
		// ctx here.
		String dsMor = expandDataStore.getMor();
		VsphereDatastoreImpl vsphereDsImpl = new VsphereDatastoreImpl(ctx, null, dsMor );
		Datastore datastore = vsphereDsImpl.getDatastore();
		return vHost.ExpandVmfsDatastore(datastore);
	}
	
	
	@Override
	public boolean isVmReConfiguredLastTime(VsphereProvCtx ctx, String name, String guid, Calendar lastpolicyRunTime ) {
		ctx.setMessageSource(messageSource);
		VsphereVMImpl vM = new VsphereVMImpl(ctx, name, guid, null);	
		// Only reconfiguration events are checked. isVmChangedFromLastRunTime widens this to
		// relocation and migration as well.
		String event = "VmReconfiguredEvent";
		List<String> eventType = new ArrayList<String>();
		eventType.add(event);
		// Returns 0 when no matching event is found. For example, a result of 0 gives false, and
		// any non-zero timestamp gives true.
		long lastVmReconfiguredTime = vM.getLastVmUpdatedTime(ctx, eventType, lastpolicyRunTime);
		logger.info("The value of last change vm time is :" + lastVmReconfiguredTime);
		if(lastVmReconfiguredTime != 0) {
			return true;
		}
		return false;
	}
	
	@Override
	public boolean isVmChangedFromLastRunTime(VsphereProvCtx ctx, String name, String guid, Calendar lastpolicyRunTime ) {
		ctx.setMessageSource(messageSource);
		List<String> eventType = new ArrayList<String>();
		eventType.add("VmReconfiguredEvent");
		eventType.add("VmBeingRelocatedEvent");
		eventType.add("VmBeingMigratedEvent");
		// The same check as isVmReConfiguredLastTime, with three event types instead of one. Any
		// one of them since lastpolicyRunTime makes the result true.
		return isVmEventOccuredFromLastTime(ctx, name, guid, lastpolicyRunTime, eventType);
	}
	

	/**
	 * A public method not declared by the interface. It checks the VM against an arbitrary list of
	 * event type names.
	 */
	public boolean isVmEventOccuredFromLastTime(VsphereProvCtx ctx, String name, String guid, Calendar lastpolicyRunTime, List<String> eventList ) {
		ctx.setMessageSource(messageSource);
		// A null or empty list returns false before any VM lookup, so no session call is made.
		if ( eventList == null || eventList.isEmpty()) {
			return false;
		}
		VsphereVMImpl vM = new VsphereVMImpl(ctx, name, guid, null);	
		long lastVmReconfiguredTime = vM.getLastVmUpdatedTime(ctx, eventList, lastpolicyRunTime);
		logger.info("The value of last change vm time is :" + lastVmReconfiguredTime);
		// Any non-zero time counts as a match, whichever of the listed event types produced it.
		if(lastVmReconfiguredTime != 0) {
			return true;
		}
		return false;
	}

	@Override
	public void markAsVirtualMachine(VsphereProvCtx ctx, String vmMor, String hostMor, String poolMor) {
		ctx.setMessageSource(messageSource);
		VsphereVMImpl vM = new VsphereVMImpl(ctx, vmMor);	
		// Turns a template back into a VM and needs both a host reference and a resource pool
		// reference for placement.
		vM.markAsVirtualMachine(hostMor, poolMor);
	}

	@Override
	public void markAsTemplate(VsphereProvCtx ctx, String vmMor) {
		ctx.setMessageSource(messageSource);
		VsphereVMImpl vM = new VsphereVMImpl(ctx, vmMor);	
		// The reverse of markAsVirtualMachine, and it needs only the VM's reference.
		vM.markAsTemplate();
	}
}
