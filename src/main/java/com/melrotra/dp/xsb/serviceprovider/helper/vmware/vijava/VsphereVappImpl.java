/*
 * Wraps one vSphere virtual app (vApp) and offers lookups, conversions and task-based operations
 * on it. Each constructor takes the session and message source from the provisioning context,
 * resolves the vApp by name plus parent path, by MOR value, or from a given VirtualApp, and builds
 * a VsphereVapp whose RBAC path id is kept in rbacId. Child lookups for datastores, VMs, folders
 * and nested vApps search under the held vApp and pass rbacId to the converters. Destroy,
 * unregister, power and rename calls start a vSphere task, wait for it, and raise
 * VsphereTaskException with the task's error when it does not end in success.
 */
package com.melrotra.dp.xsb.serviceprovider.helper.vmware.vijava;

import com.melrotra.dp.xsb.commons.context.EnumMessageSource;
import com.melrotra.dp.xsb.serviceprovider.helper.vmware.exception.VsphereTaskException;
import com.melrotra.dp.xsb.serviceprovider.helper.vmware.exception.VsphereVAppNotFoundException;
import com.melrotra.dp.xsb.serviceprovider.helper.vmware.type.VsphereDatastore;
import com.melrotra.dp.xsb.serviceprovider.helper.vmware.type.VsphereFolder;
import com.melrotra.dp.xsb.serviceprovider.helper.vmware.type.VsphereProvCtx;
import com.melrotra.dp.xsb.serviceprovider.helper.vmware.type.VsphereVM;
import com.melrotra.dp.xsb.serviceprovider.helper.vmware.type.VsphereVapp;
import com.vmware.vim25.ResourcePoolSummary;
import com.vmware.vim25.TaskInfo;
import com.vmware.vim25.VAppConfigSpec;
import com.vmware.vim25.VirtualAppSummary;
import com.vmware.vim25.VirtualAppVAppState;
import com.vmware.vim25.mo.Datastore;
import com.vmware.vim25.mo.Folder;
import com.vmware.vim25.mo.ManagedEntity;
import com.vmware.vim25.mo.Task;
import com.vmware.vim25.mo.VirtualApp;
import com.vmware.vim25.mo.VirtualMachine;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Implementation of VsphereVappImpl
 */
public class VsphereVappImpl {	
	
	private static final Logger logger = LoggerFactory.getLogger(VsphereVappImpl.class.getSimpleName());
	/**
	 * Managed object type names given to InventoryNavigator2 searches.
	 */
	private static final String VIRTUALMACHINE 				= "VirtualMachine";	
	private static final String FOLDER 						= "Folder";	
	private static final String VIRTUALAPP 					= "VirtualApp";

	private EnumMessageSource msgRes;			
	/*** Instance of Vsphere provCtx */
	private VsphereProvCtx ctx = null;		
	
	/*** Instance of Vsphere session */
	private VsphereSessionImpl session = null;
	
	/**
	 * Once set, getVapp returns this instead of searching the inventory.
	 */
	private VirtualApp vApp;
	private String vAppName;
	private String vAppPath;
	private String vAppInstanceUuid;
	private String vAppMor;
	private VsphereVapp vspshereVapp;
	/**
	 * Null while the constructors call convertVapptoVsphereApp, then copied from the result, which
	 * computes its own RBAC id.
	 */
	private Long rbacId;

	public VsphereVappImpl(VsphereProvCtx ctx,  String name, String path) {
		this.ctx = ctx;
		session = (VsphereSessionImpl)ctx.getSession();
		msgRes = ctx.getMessageSource();
		vAppName = name;
		vAppPath = path;
		// The lookup goes by name and parent path, because vApp is still null here. If nothing
		// matches, construction ends with a not-found exception.
		this.vApp = getVapp();
		if (vApp == null) {
			throw new VsphereVAppNotFoundException(""); 
		}
		this.vAppMor = vApp.getMOR().getVal();
		vspshereVapp = convertVapptoVsphereApp(session, vApp, ctx.isExtendedInfo(), true, rbacId);
		this.rbacId = vspshereVapp.getRbacPathId();
	}		
	
	/**
	 * vAppName stays null, so getVapp skips its name branch and matches on the MOR value.
	 */
	public VsphereVappImpl(VsphereProvCtx ctx,  String mor) {
		this.ctx = ctx;
		session = (VsphereSessionImpl)ctx.getSession();
		msgRes = ctx.getMessageSource();
		vAppMor = mor;
		vApp = getVapp();
		if (vApp == null) {
			throw new VsphereVAppNotFoundException(""); 
		}
		vAppName = vApp.getName();
		vAppPath = getParentPath(vApp);
		vspshereVapp = convertVapptoVsphereApp(session, vApp, ctx.isExtendedInfo(), true, rbacId);
		this.rbacId = vspshereVapp.getRbacPathId();		
	}		
	
	/**
	 * The MOR branch of getVapp is tried before the instance uuid branch, so instanceUuid is only
	 * used when mor is null. With getPathInfo false, vAppPath stays null and the RBAC id is
	 * recomputed by initRBACPath onto vspshereVapp instead of being copied into rbacId.
	 */
	public VsphereVappImpl(VsphereProvCtx ctx,  String mor, String instanceUuid, boolean getPathInfo) {
		this.ctx = ctx;
		session = (VsphereSessionImpl)ctx.getSession();
		msgRes = ctx.getMessageSource();
		vAppMor = mor;
		vAppInstanceUuid = instanceUuid;
		vApp = getVapp();
		if (vApp == null) {
			throw new VsphereVAppNotFoundException(""); 
		}
		vAppName = vApp.getName();
		if (getPathInfo) {
			vAppPath = getParentPath(vApp);
		}
		vspshereVapp = convertVapptoVsphereApp(session, vApp, ctx.isExtendedInfo(), getPathInfo, rbacId);
		if (getPathInfo) {
			this.rbacId = vspshereVapp.getRbacPathId();
		} else {
			initRBACPath();
		}
	}		
	
	/**
	 * No inventory search here; vapp must be non-null because its name is read at once.
	 */
	public VsphereVappImpl(VsphereProvCtx ctx,  VirtualApp vapp) {
		this.ctx = ctx;
		session = (VsphereSessionImpl)ctx.getSession();
		msgRes = ctx.getMessageSource();
		vApp = vapp;
		vAppName = vapp.getName();
		vAppPath = getParentPath(vApp);
		vAppMor = vApp.getMOR().getVal();
		vspshereVapp = convertVapptoVsphereApp(session, vApp, ctx.isExtendedInfo(), true, rbacId);
		this.rbacId = vspshereVapp.getRbacPathId();
	}
	
	/**
	 * Builds the RBAC path from the parent's path attributes plus this vApp's primary key,
	 * translates it and stores it on vspshereVapp, so vspshereVapp must already exist.
	 */
	private void initRBACPath() {
		String pk = getPrimaryKey(session, vApp);
		String rbacPath = VsphereObjectUtils.appendToRBACPath(VsphereObjectUtils.getPathAttributes(getVAppParent(vApp), session), VsphereObjectUtils.VMWARE_VAPP, pk);
		vspshereVapp.setRbacPathId(VsphereObjectUtils.translateRBACPath(session, rbacPath,  pk, true));				
	}
	
	/**
	 * Parent vApp if present, otherwise parent folder, otherwise plain parent.
	 */
	private static ManagedEntity getVAppParent(VirtualApp vapp) {
		// A parent whose MOR is null counts as absent, so the next fallback is tried.
		ManagedEntity parentPath = vapp.getParentVApp();
		if (parentPath == null || parentPath.getMOR() == null) {
			parentPath = vapp.getParentFolder();
		} 
		if (parentPath == null || parentPath.getMOR() == null) {
			parentPath = vapp.getParent();
		}
		return parentPath;
	}	
	
	/**
	 * Only the PATH entry of the parent's path attributes is kept; getVapp compares it with
	 * vAppPath when matching by name.
	 */
	private String getParentPath(VirtualApp vapp) {
		Map<VsphereObjectUtils.PATH_PROPERTIES, String> properties = VsphereObjectUtils.getPathAttributes(getVAppParent(vapp), session);
		return properties.get(VsphereObjectUtils.PATH_PROPERTIES.PATH);
	}	

	/**
	 * Searches every vApp under the root folder and uses only the first non-null criterion, in the
	 * order name, MOR, instance uuid. The first match ends the loop; if none matches the result is
	 * null, and any failure is turned into a session-specific exception.
	 */
	public VirtualApp getVapp() {		
		if (vApp == null) {
			VirtualApp vapp = null;
			Folder rootFolder = session.getServiceInstance().getRootFolder();					
			try {
				InventoryNavigator2 in = new InventoryNavigator2(rootFolder);				
				ManagedEntity[] mes = in.searchManagedEntities(VIRTUALAPP);
				if(mes != null) {
					for (ManagedEntity me : mes) {
						if (vAppName != null) {/*** get vapp by name **/
							// check name
							if (me.getName().equals(vAppName)) {
								// check path
								String path = getParentPath((VirtualApp)me);
								// The name must match exactly but the path ignores case; a null
								// vAppPath never matches.
								if (path.equalsIgnoreCase(vAppPath)) {
									vapp = (VirtualApp)me;
									break;
								}
							}
						} else if(vAppMor != null) {/*** get vapp by mor **/
							if (me.getMOR().getVal().equals(vAppMor)) {
								vapp = (VirtualApp)me;
								break;
							}						
						} else if(vAppInstanceUuid != null) {/*** get vapp by instance uuid **/
							// The instance uuid is fetched separately for each candidate vApp.
							String instanceUuid = (String)( ((VirtualApp)me).getPropertyByPath("vAppConfig.instanceUuid"));
							if (vAppInstanceUuid.equalsIgnoreCase(instanceUuid)) {
								vapp = (VirtualApp)me;
								break;
							}	
						}
					}								
				}
				return vapp;
			}catch(Exception e) {
				throw session.createSpecificException(e);
			}
		} else {
			return vApp;
		}
	}	
	
	public VsphereVapp getVsphereVapp() {
		return vspshereVapp;
	}
	
	/**
	 * Copies name, config, summary, host and MOR value into a new VsphereVapp. The rbacId argument
	 * is set first but then replaced by the id translated from the parent's RBAC path plus this
	 * vApp's primary key. Path and path type are filled only when getPathInfo is true.
	 */
	static VsphereVapp convertVapptoVsphereApp(VsphereSessionImpl session, VirtualApp vapp, boolean extendedInfo, boolean getPathInfo, Long rbacId) {		
		VsphereVapp app = new VsphereVapp();
		app.setName(vapp.getName());
		app.setvAppConfigInfo(vapp.getVAppConfig());
		app.setConfig(vapp.getConfig());
		app.setSummary(vapp.getSummary());
		app.setHost(session.getHostName());
		app.setMor(vapp.getMOR().getVal());
		app.setRbacPathId(rbacId);
		// The instance uuid is read by property path and written into both the config info and,
		// for a VirtualAppSummary, the summary, so getvAppConfigInfo() must not be null.
		String instanceUuid =  (String)vapp.getPropertyByPath("vAppConfig.instanceUuid");
		app.getvAppConfigInfo().setInstanceUuid(instanceUuid);		
		ResourcePoolSummary summary = app.getSummary();
		if (summary instanceof VirtualAppSummary) {
			((VirtualAppSummary)summary).setInstanceUuid(instanceUuid);						
		}		
		app.setPrimaryKey(getPrimaryKey(session, vapp));
		Map<VsphereObjectUtils.PATH_PROPERTIES, String> properties = VsphereObjectUtils.getPathAttributes(getVAppParent(vapp), session);
		String rbacPath = VsphereObjectUtils.appendToRBACPath(properties.get(VsphereObjectUtils.PATH_PROPERTIES.RBACPATH), VsphereObjectUtils.VMWARE_VAPP, app.getPrimaryKey());
		app.setRbacPathId(VsphereObjectUtils.translateRBACPath(session, rbacPath,  app.getPrimaryKey(), true));					
		if (getPathInfo) {			
			app.setPath(properties.get(VsphereObjectUtils.PATH_PROPERTIES.PATH));
			app.setPathType(properties.get(VsphereObjectUtils.PATH_PROPERTIES.PATHTYPE));	
		}
		return app;
	}	
	
	/**
	 * Key = <hostId>.<instanceUuid>, falling back to the MOR value when there is no instance uuid.
	 */
	public static String getPrimaryKey(VsphereSessionImpl session, VirtualApp vApp) {
		// Example: host id h1 and instance uuid abc give h1.abc; with a null or empty uuid and MOR
		// value m1 the key is h1.m1.
		String instanceUuid =  (String)vApp.getPropertyByPath("vAppConfig.instanceUuid");
		String vAppId = instanceUuid;
		if (vAppId == null || vAppId.length() == 0) {
			vAppId = vApp.getMOR().getVal();
		}
		return session.getHostId() + "." + vAppId;
	}		
	
	public Datastore[] getDatastores() {
		Datastore[] datastores = null;
		try {
			// Returns whatever the vApp reports, possibly null; failures become session-specific
			// exceptions.
			datastores = vApp.getDatastore();
		}catch(Exception e) {
			throw session.createSpecificException(e);
		}
		return datastores;
	}	
	
	public VsphereDatastore[] getVsphereDatastores() {
		List<VsphereDatastore> vDSs = new ArrayList<VsphereDatastore>();
		
		Datastore[] dcs = getDatastores();			
        // A null datastore array yields an empty result rather than null.
        if(dcs != null) {
        	for(Datastore ds : dcs) {
        		VsphereDatastore vDs = VsphereDatastoreImpl.convertDatastoretoVsphereDatastore(session, ds, ctx.isExtendedInfo(), rbacId);
        		vDSs.add(vDs);
        	}
        }
		return vDSs.toArray(new VsphereDatastore[vDSs.size()]);
	}	
	
	public VirtualMachine[] getVMs() {		
		VirtualMachine[] vms = null;
		try {
			// The search is rooted at this vApp, so it may also reach VMs inside nested vApps;
			// getChildren filters those out.
			InventoryNavigator2 in = new InventoryNavigator2(vApp);
			
			ManagedEntity[] mes = in.searchManagedEntities(VIRTUALMACHINE);
			// Returns null when the search returns null, otherwise an array of the same length
			// with each entity cast to VirtualMachine.
			if(mes != null) {
				int i=0;
				vms = new VirtualMachine[mes.length];
				for(ManagedEntity me : mes) {
					vms[i++] = (VirtualMachine)me;
				}
			}
		}catch(Exception e) {
			throw session.createSpecificException(e);
		}
		return vms;
	}
	
	public VsphereVM[] getVsphereVMs() {
		VirtualMachine[] vms = getVMs();
		List<VsphereVM> vsphereVms = new  ArrayList<VsphereVM>();
		// A null VM array yields an empty result.
		if(vms != null) {
			for(VirtualMachine vm : vms) {
				VsphereVM v = VsphereVMImpl.convertVMtoVsphereVM(session, vm, ctx.isExtendedInfo(), true, rbacId);
				vsphereVms.add(v);
			}
		}
		return vsphereVms.toArray(new VsphereVM[vsphereVms.size()]);
	}	
	
	public Folder[] getFolders() {		
		Folder[] folders = null;
		try {
			InventoryNavigator2 in = new InventoryNavigator2(vApp);
			
			// Same pattern as getVMs: null when the search returns null, otherwise every found
			// entity cast to Folder.
			ManagedEntity[] mes = in.searchManagedEntities(FOLDER);
			if(mes != null) {
				int i=0;
				folders = new Folder[mes.length];
				for(ManagedEntity me : mes) {
					folders[i++] = (Folder)me;
				}				
			}
		}catch(Exception e) {
			throw session.createSpecificException(e);
		}
		return folders;
	}	
	
	public VsphereFolder[] getVsphereFolders() {
		Folder[] vFolders = getFolders();
		List<VsphereFolder> vsphereFolders = new  ArrayList<VsphereFolder>();
		if(vFolders != null) {
			for(Folder vFolder : vFolders) {
				vsphereFolders.add(VsphereFolderImpl.convertFoldertoVsphereFolder(session, vFolder, ctx.isExtendedInfo(), true, rbacId));
			}
		}		
		return vsphereFolders.toArray(new VsphereFolder[vsphereFolders.size()]);
	}
	
	public VirtualApp[] getVapps() {		
		VirtualApp[] vapps = null;
		try {
			InventoryNavigator2 in = new InventoryNavigator2(vApp);
			
			// Searched from this vApp, so the result can include vApps at any depth below it.
			ManagedEntity[] mes = in.searchManagedEntities(VIRTUALAPP);
			if(mes != null) {
				int i=0;
				vapps = new VirtualApp[mes.length];
				for(ManagedEntity me : mes) {
					vapps[i++] = (VirtualApp)me;
				}
			}
		}catch(Exception e) {
			throw session.createSpecificException(e);
		}
		return vapps;
	}	
	
	public VsphereVapp[] getVsphereVapps() {
		VirtualApp[] vapps = getVapps();
		List<VsphereVapp> vsphereVapps = new  ArrayList<VsphereVapp>();
		if(vapps != null) {
			for(VirtualApp vapp : vapps) {
				// Each child's RBAC id is recomputed inside convertVapptoVsphereApp, whatever
				// rbacId holds.
				VsphereVapp v = VsphereVappImpl.convertVapptoVsphereApp(session, vapp, ctx.isExtendedInfo(), true, rbacId);
				vsphereVapps.add(v);
			}
		}
		return vsphereVapps.toArray(new VsphereVapp[vsphereVapps.size()]);
	}	
	
	/**
	 * Direct child VMs and vApps of this vApp.
	 */
	public Object[] getChildren() {
		// Keeps only VMs and vApps whose parent vApp MOR equals this vApp's MOR, skipping entries
		// deeper down. Each child's path is this vApp's path plus its name: path /dc/vm and name
		// app1 give /dc/vm/app1.
		List<Object> children = new  ArrayList<Object>();
		VirtualMachine[] vms = getVMs();
		for (VirtualMachine vm : vms) {
			if (null != vm.getParentVApp() && null != vm.getParentVApp().getMOR()) {
				if (vm.getParentVApp().getMOR().getVal().equals(vApp.getMOR().getVal())) {
					// Path info is not computed here because it is set from this vApp's path right
					// after.
					VsphereVM v = VsphereVMImpl.convertVMtoVsphereVM(session, vm, ctx.isExtendedInfo(), false, rbacId);
					v.setPath(vspshereVapp.getPath() + "/" + vspshereVapp.getName());
					// For VMs the appended type is this vApp's MOR type; for child vApps below it
					// is the child's own MOR type.
					v.setPathType(vspshereVapp.getPathType() + "/" + vApp.getMOR().getType());
					children.add(v);
				}
			}
		}
		VirtualApp[] vapps = getVapps();
		for (VirtualApp vapp : vapps) {
			if (null != vapp.getParentVApp() && null != vapp.getParentVApp().getMOR()) {
				if (vapp.getParentVApp().getMOR().getVal().equals(vApp.getMOR().getVal())) {
					VsphereVapp v = convertVapptoVsphereApp(session, vapp, ctx.isExtendedInfo(), false, rbacId);
					v.setPath(vspshereVapp.getPath() + "/" + vspshereVapp.getName());
					v.setPathType(vspshereVapp.getPathType() + "/" + vapp.getMOR().getType());
					children.add(v);
				}
			}
		}		
		return children.toArray(new Object[children.size()]);
	}	
	
	public void destroy() {
		String status = null;
		TaskInfo ti    = null;		
		try {
			// Deletes the vApp; waitForTask blocks until the task finishes.
			Task task = vApp.destroy_Task();
			status = task.waitForTask();
			ti = task.getTaskInfo();				
		}catch(Exception e) {
			throw session.createSpecificException(e);
		}   
		if(status!=Task.SUCCESS) {
			throw new VsphereTaskException(ti.getError().getLocalizedMessage());
		}
		
	}	
	
	public void remove() {
		String status = null;
		TaskInfo ti    = null;		
		try {
			// Unregisters the vApp rather than deleting it.
			Task task = vApp.unregisterVApp_Task();
			status = task.waitForTask();
			ti = task.getTaskInfo();				
		}catch(Exception e) {
			throw session.createSpecificException(e);
		}
		if(status!=Task.SUCCESS) {
			throw new VsphereTaskException(ti.getError().getLocalizedMessage());
		}		
		
	}		
	
	public void powerOn() {
		
		// Already started means no task is run.
		if(vApp.getSummary().getVAppState() == VirtualAppVAppState.started) {
			return;
		}
		
		String status = null;
		TaskInfo ti    = null;		
		try {
			Task task = vApp.powerOnVApp_Task();
			status = task.waitForTask();
			ti = task.getTaskInfo();				
		}catch(Exception e) {
			throw session.createSpecificException(e);
		}
		if(status!=Task.SUCCESS) {
			throw new VsphereTaskException(ti.getError().getLocalizedMessage());
		}				
	}	
	
	/**
	 * 
	 * @param force
	 */
	public void powerOff(boolean force) {
		
		// Already stopped means no task is run; force is passed straight to the power-off task.
		if(vApp.getSummary().getVAppState() == VirtualAppVAppState.stopped) {
			return;
		}
		String status = null;
		TaskInfo ti    = null;		
		try {
			Task task = vApp.powerOffVApp_Task(force);
			status = task.waitForTask();
			ti = task.getTaskInfo();				
		}catch(Exception e) {
			throw session.createSpecificException(e);
		}
		if(status!=Task.SUCCESS) {
			throw new VsphereTaskException(ti.getError().getLocalizedMessage());
		}	
	}	
	
	/**
	 * Reconfigure virtual app
	 * @param name
	 * @param spec
	 * @return
	 */
	public VirtualApp reconfig(String name, VAppConfigSpec spec) {
		
		// The spec is applied directly with no task, then a rename runs as a task. With no name,
		// status stays null and the task check is skipped; with both arguments null nothing is
		// changed and vApp is returned as is.
		TaskInfo ti  = null;		
		String status = null;
		try {
			if (spec != null) {
				vApp.updateVAppConfig(spec);
			}
			if (name != null) {
				Task task = vApp.rename_Task(name);
				status = task.waitForTask();
				ti = task.getTaskInfo();					
			}
		}catch(Exception e) {
			throw session.createSpecificException(e);
		}
		if(status!=null) {
			if(status != Task.SUCCESS) {
				throw new VsphereTaskException(ti.getError().getLocalizedMessage());
			}				
		}
		return vApp;
	}	
}
