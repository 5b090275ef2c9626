/*
 * Routes datastore, VM and storage lookups for one vSphere object to an entity wrapper chosen by
 * an integer policy id. The constructor takes the session and message source from the provisioning
 * context, and every private helper builds a single wrapper (node, datacenter, host, folder, vApp,
 * VM or datastore) from that context plus the caller's primary key, then returns that wrapper's
 * result. Ids with no case in a switch fall through to null, so callers must check for null. The
 * wrappers are built fresh on each call and no result is cached here.
 */
package com.melrotra.dp.xsb.serviceprovider.helper.vmware.vijava;

import com.melrotra.dp.xsb.commons.context.EnumMessageSource;
import com.melrotra.dp.xsb.serviceprovider.helper.vmware.type.VsphereDatastore;
import com.melrotra.dp.xsb.serviceprovider.helper.vmware.type.VsphereDatastoreStorage;
import com.melrotra.dp.xsb.serviceprovider.helper.vmware.type.VsphereProvCtx;
import com.melrotra.dp.xsb.serviceprovider.helper.vmware.type.VsphereVM;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;
import java.util.Set;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class VsphereTraversal {
	private static final Logger logger = LoggerFactory.getLogger(VsphereTraversal.class);
	
	private EnumMessageSource msgRes;
	
	/**
	 * Package-private and handed to every wrapper, so all lookups run against the same context and
	 * session.
	 */
	VsphereProvCtx ctx = null;
	private VsphereSessionImpl session = null;
	
	public VsphereTraversal(VsphereProvCtx ctx) {
		this.ctx = ctx;
		// The cast requires the context's session to be a VsphereSessionImpl; any other
		// implementation makes construction throw ClassCastException.
		this.session = (VsphereSessionImpl) ctx.getSession();
		this.msgRes = ctx.getMessageSource();
	}

	/**
	 * Mapping used below: 1 node-wide, 3 datacenter, 4 VM, 5 folder, 6 host, 7 vApp, 8 the VM's
	 * storage datastores; 2 and any other value return null.
	 */
	public VsphereDatastore[] getDatastores(String primaryKey, String objType, String objName, int virtualDiskPlcyId) {
		switch (virtualDiskPlcyId) {
		case 1:
			return getDatastoresforVsphere(primaryKey);
		case 3:
			return getDatastoresforDC(primaryKey);
		case 4:
			return getDatastoresforVm(primaryKey, objName);
		case 5:
			// objType is passed through as the folder's MOR argument, not as a type name; the vApp
			// case does the same.
			return getDatastoresforFolder(primaryKey, objType);
		case 6:
			return getDatastoresforHost(primaryKey);
		case 7:
			return getDatastoresforVapp(primaryKey, objType);
		case 8:
			return getStorageDatastoresForVM(primaryKey, objName);
		default:
			break;
		}
		return null;
	}

	/**
	 * The fourth constructor argument is null here, as in every VM wrapper built in this class.
	 */
	public Set<String> getDatastoreMors(String primaryKey, String objName) {
		VsphereVMImpl vM = new VsphereVMImpl(ctx, primaryKey, objName, null);
		return vM.getDatastoreMors();
	}

	/**
	 * Unlike getDatastores, id 2 is handled (datastore to VMs), while 4 and 8 return null because
	 * VM-level lookups are only offered for datastores.
	 */
	public VsphereVM[] getVMs(String primaryKey, String objType, String objName, int virtualDiskPlcyId) {
		switch (virtualDiskPlcyId) {
		case 1:
			return getVMsforVsphere(primaryKey);
		case 2:
			return getVMsforDatastore(primaryKey);
		case 3:
			return getVMsforDC(primaryKey);
		case 5:
			return getVMsforFolder(primaryKey, objType);
		case 6:
			return getVMsforHost(primaryKey);
		case 7:
			return getVMsforVapp(primaryKey, objType);
		default:
			break;
		}
		return null;
	}

	public VsphereDatastoreStorage getVsphereDatastoreStorage(String primaryKey, String objType) {
		// objType is forwarded as the datastore MOR value.
		return getStorageforDatastore(primaryKey, objType);
	}

	private VsphereVM[] getVMsforDatastore(String datastorePK) {
		VsphereDatastoreImpl vDsImpl = new VsphereDatastoreImpl(ctx, datastorePK, null);
		return vDsImpl.getVsphereVMs();
	}

	private VsphereVM[] getVMsforVapp(String vappPK, String vappmor) {
		VsphereVappImpl vappImpl = new VsphereVappImpl(ctx, vappPK, vappmor);
		return vappImpl.getVsphereVMs();
	}

	private VsphereVM[] getVMsforHost(String hostPK) {
		VsphereHostImpl hostRef = new VsphereHostImpl(ctx, hostPK, null);
		return hostRef.getVsphereVMs();
	}

	private VsphereVM[] getVMsforFolder(String folderPK, String folderMor) {
		VsphereFolderImpl vFolderImpl = new VsphereFolderImpl(ctx, folderPK, folderMor);
		return vFolderImpl.getVsphereVMs();
	}

	/**
	 * The primary key is ignored; the node wrapper is built from the context alone, and
	 * getDatastoresforVsphere does the same.
	 */
	private VsphereVM[] getVMsforVsphere(String vSpherePK) {
		VsphereNodeImpl vNodeImpl = new VsphereNodeImpl(ctx);
		return vNodeImpl.getVsphereVMs();
	}
	
	private VsphereVM[] getVMsforDC(String dcPK) {
		VsphereDatacenterImpl vDcImpl = new VsphereDatacenterImpl(ctx, dcPK, null);
		return vDcImpl.getVsphereVMs();
	}
	
	private VsphereDatastore[] getDatastoresforVapp(String vappPK, String vappMor) {
		VsphereVappImpl vappImpl = new VsphereVappImpl(ctx, vappPK, vappMor);
		return vappImpl.getVsphereDatastores();
	}

	private VsphereDatastore[] getDatastoresforHost(String hostPK) {
		VsphereHostImpl hostRef = new VsphereHostImpl(ctx, hostPK, null);
			return hostRef.getVsphereDatastores();
	}

	private VsphereDatastore[] getDatastoresforFolder(String folderPK, String folderMor) {
		VsphereFolderImpl vFolderImpl = new VsphereFolderImpl(ctx, folderPK, folderMor);
		return vFolderImpl.getVsphereDatastores();
	}

	private VsphereDatastore[] getDatastoresforVsphere(String vSpherePK) {
		VsphereNodeImpl vNodeImpl = new VsphereNodeImpl(ctx);
		return vNodeImpl.getVsphereDatastores();
	}
	
	private VsphereDatastore[] getDatastoresforDC(String dcPK) {
		VsphereDatacenterImpl vDcImpl = new VsphereDatacenterImpl(ctx, dcPK, null);
		return vDcImpl.getVsphereDatastores();
	}
	
	private VsphereDatastore[] getDatastoresforVm(String vmPK, String vmMor) {
		VsphereVMImpl vDcImpl = new VsphereVMImpl(ctx, vmPK, vmMor, null);
		return vDcImpl.getVsphereDatastores();
	}
	
	private VsphereDatastore[] getStorageDatastoresForVM(String vmPK, String vmMor) {
		VsphereVMImpl vM = new VsphereVMImpl(ctx, vmPK, vmMor, null);
		return vM.getStorgaeDatastoresForVM();
	}

	private VsphereDatastoreStorage getStorageforDatastore(String dsPK, String dsMor) {
		VsphereDatastoreImpl dsImpl = new VsphereDatastoreImpl(ctx, dsPK, dsMor);
		return dsImpl.getVsphereDatastoreStorage();
	}

	/**
	 * Restricts the search to the single reconfigured-event type and returns whatever time the VM
	 * wrapper derives from events relative to lastpolicyRunTime.
	 */
	public long getLastVmReConfiguredTime(String vmPrimaryKey, String objName, Calendar lastpolicyRunTime) {
			VsphereVMImpl vDcImpl = new VsphereVMImpl(ctx, vmPrimaryKey, objName, null);
			final String event = VsphereUtils.VMRECONFIGUREDEVENT;
			List<String> eventTypes = new ArrayList<String>();
			eventTypes.add(event);
			return vDcImpl.getLastVmUpdatedTime(ctx, eventTypes, lastpolicyRunTime);
	}
	
}
