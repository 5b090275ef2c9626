/*
 * Wraps one resource pool, resolved once at construction either from its own MOR string or as the
 * default pool of a given host, and uses it to create child pools and vApps and to register VMs.
 * Errors from vSphere calls are rethrown as the exceptions produced by
 * VsphereSessionImpl.createSpecificException.
 */
package com.melrotra.dp.xsb.serviceprovider.helper.vmware.vijava;

import com.melrotra.dp.xsb.serviceprovider.helper.vmware.exception.VsphereTaskException;
import com.melrotra.dp.xsb.serviceprovider.helper.vmware.type.VsphereProvCtx;
import com.melrotra.dp.xsb.serviceprovider.helper.vmware.type.VsphereVM;
import com.melrotra.dp.xsb.serviceprovider.helper.vmware.type.VsphereVMConfig;
import com.vmware.vim25.ManagedObjectReference;
import com.vmware.vim25.ResourceConfigSpec;
import com.vmware.vim25.TaskInfo;
import com.vmware.vim25.VAppConfigSpec;
import com.vmware.vim25.mo.Datastore;
import com.vmware.vim25.mo.Folder;
import com.vmware.vim25.mo.HostSystem;
import com.vmware.vim25.mo.ResourcePool;
import com.vmware.vim25.mo.Task;
import com.vmware.vim25.mo.VirtualApp;

public class VsphereResourcePoolImpl {
	VsphereProvCtx ctx=null;
	private VsphereSessionImpl session = null;
	private ResourcePool rp=null;
	private String rpMOR = null;
	private String hostMOR = null;

	public VsphereResourcePoolImpl(VsphereProvCtx ctx, String mor, String hostMor) {
		this.ctx = ctx;
		this.session = (VsphereSessionImpl)ctx.getSession();
		this.rpMOR = mor;
		this.hostMOR = hostMor;
		rp = getResourcePool();
	}

	/**
	 * rpMOR wins over hostMOR; with neither set the pool is null, and the create and register
	 * methods call rp directly.
	 */
	private ResourcePool getResourcePool() {
		if(rp != null) {
			return rp;
		}
		if(rpMOR != null) {
			return (ResourcePool)VsphereUtils.getManagedEntity3(session, rpMOR, "ResourcePool");
		}else if(hostMOR != null) {
			VsphereHostImpl host = new VsphereHostImpl(ctx, null, hostMOR);
			return host.getDefaultResourcePool();
		}
		return null;
	}

	public ResourcePool createResourcePool(String name, ResourceConfigSpec rpSpec) {
		try {
			return rp.createResourcePool(name, rpSpec);
		}catch(Exception e) {
			throw VsphereSessionImpl.createSpecificException(e);
		}
	}

	public VirtualApp createVApp(String name, ResourceConfigSpec rpSpec, VAppConfigSpec vappSpec, String folderMor) {

		try {
			Folder folder = null;
			// A null or empty folderMor passes a null folder to createVApp.
			if(folderMor != null && !folderMor.isEmpty()) {
				folder = (Folder)VsphereUtils.getManagedEntity3(session, folderMor, "Folder");
			}
			return rp.createVApp(name, rpSpec, vappSpec, folder);
		}catch(Exception e) {
			throw VsphereSessionImpl.createSpecificException(e);
		}
	}

	/**
	 * Resolves the datastore's path and prefixes it to the config's vmx path. It blocks until the
	 * registration task finishes and, if the task's status is not Task.SUCCESS, throws
	 * VsphereTaskException with the task error's message.
	 */
	public VsphereVM registerVM(VsphereVMConfig config) {
		String status;
		TaskInfo ti;
		
		try {
			Datastore ds = new VsphereDatastoreImpl(ctx, null, config.getDatastoreMor()).getDatastore();
			String datastorePath = VsphereUtils.getDatastorePath(ds);
			String path = datastorePath + config.getVmxPath();
			
			String name = config.getName();
			HostSystem host = null;
			if(config.getHostMor() != null) {
				host = new VsphereHostImpl(ctx, null, config.getHostMor()).getHostSystem();
			}
			
			Task task = rp.registerChildVM_Task(path, name, host);
			status = task.waitForTask();
			ti = task.getTaskInfo();
			
		}catch(Exception e) {
			throw VsphereSessionImpl.createSpecificException(e);
		}

		if(status != Task.SUCCESS)
		{
			throw new VsphereTaskException(ti.getError().getLocalizedMessage());
		}
		// On success the task result is the new VM's reference, used to load its VsphereVM view.
		ManagedObjectReference vmMor = (ManagedObjectReference) ti.getResult();

		return new VsphereVMImpl(ctx, vmMor.getVal()).getVsphereVM(false);
	}
}
