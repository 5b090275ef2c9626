/*
 * Wraps one vSphere virtual machine, reached through the session held by a provisioning context.
 * Each constructor resolves the VM by UUID, by name, by managed object reference value, or from an
 * object already in hand. It then fills the identity fields and computes rbacId, which later
 * conversions reuse. The public methods fall into three groups: inventory reads (datastores,
 * disks, NICs with their networks, snapshots, event times), guest operations that use the
 * credentials stored by setNamePasswordAuthentication, and vSphere tasks (snapshots, power,
 * reconfigure, relocate, destroy). Most task methods wait for completion and turn a non-success
 * status into an exception. The shared state is the virtualMachine field, which every instance
 * method reads and which only the constructors and reconfig assign.
 */
package com.melrotra.dp.xsb.serviceprovider.helper.vmware.vijava;

import com.melrotra.dp.xsb.commons.LogUtil;
import com.melrotra.dp.xsb.commons.context.EnumMessageSource;
import com.melrotra.dp.xsb.commons.env.XSBEnv;
import com.melrotra.dp.xsb.commons.vmware.VmwareVMFindSnapshotFailed;
import com.melrotra.dp.xsb.commons.vmware.VmwareVMSnapshotCreationFailed;
import com.melrotra.dp.xsb.commons.vmware.VmwareVMSnapshotRevertFailed;
import com.melrotra.dp.xsb.serviceprovider.helper.vmware.VsphereSession;
import com.melrotra.dp.xsb.serviceprovider.helper.vmware.exception.VsphereCheckDestinationFiles;
import com.melrotra.dp.xsb.serviceprovider.helper.vmware.exception.VsphereTaskException;
import com.melrotra.dp.xsb.serviceprovider.helper.vmware.exception.VsphereVMNotFoundException;
import com.melrotra.dp.xsb.serviceprovider.helper.vmware.type.VsphereDatastore;
import com.melrotra.dp.xsb.serviceprovider.helper.vmware.type.VsphereNetwork;
import com.melrotra.dp.xsb.serviceprovider.helper.vmware.type.VsphereNodeInfo;
import com.melrotra.dp.xsb.serviceprovider.helper.vmware.type.VsphereProvCtx;
import com.melrotra.dp.xsb.serviceprovider.helper.vmware.type.VsphereTaskInfo;
import com.melrotra.dp.xsb.serviceprovider.helper.vmware.type.VsphereVDisk;
import com.melrotra.dp.xsb.serviceprovider.helper.vmware.type.VsphereVM;
import com.melrotra.dp.xsb.serviceprovider.helper.vmware.type.VsphereVNIC;
import com.melrotra.dp.xsb.serviceprovider.helper.vmware.type.VsphereVNicAndNetworkInfo;
import com.melrotra.dp.xsb.serviceprovider.helper.vmware.type.VsphereVsnapShot;
import com.melrotra.dp.xsb.serviceprovider.helper.vmware.type.VsphereVsnapshotAndVDisks;
import com.melrotra.dp.xsb.serviceprovider.helper.vmware.vijava.messages.LogMessages;
import com.vmware.vim25.DistributedVirtualSwitchPortConnection;
import com.vmware.vim25.DynamicProperty;
import com.vmware.vim25.Event;
import com.vmware.vim25.EventFilterSpec;
import com.vmware.vim25.EventFilterSpecByEntity;
import com.vmware.vim25.EventFilterSpecByTime;
import com.vmware.vim25.EventFilterSpecRecursionOption;
import com.vmware.vim25.FileTransferInformation;
import com.vmware.vim25.GuestFileAttributes;
import com.vmware.vim25.GuestInfo;
import com.vmware.vim25.GuestListFileInfo;
import com.vmware.vim25.GuestPosixFileAttributes;
import com.vmware.vim25.GuestProcessInfo;
import com.vmware.vim25.GuestProgramSpec;
import com.vmware.vim25.GuestWindowsFileAttributes;
import com.vmware.vim25.ManagedObjectReference;
import com.vmware.vim25.NamePasswordAuthentication;
import com.vmware.vim25.ObjectContent;
import com.vmware.vim25.ObjectSpec;
import com.vmware.vim25.PropertyFilterSpec;
import com.vmware.vim25.ServiceLocator;
import com.vmware.vim25.ServiceLocatorNamePassword;
import com.vmware.vim25.TaskInfo;
import com.vmware.vim25.VirtualController;
import com.vmware.vim25.VirtualDevice;
import com.vmware.vim25.VirtualDeviceBackingInfo;
import com.vmware.vim25.VirtualDeviceFileBackingInfo;
import com.vmware.vim25.VirtualDisk;
import com.vmware.vim25.VirtualDiskFlatVer2BackingInfo;
import com.vmware.vim25.VirtualE1000;
import com.vmware.vim25.VirtualE1000e;
import com.vmware.vim25.VirtualEthernetCard;
import com.vmware.vim25.VirtualEthernetCardDistributedVirtualPortBackingInfo;
import com.vmware.vim25.VirtualEthernetCardNetworkBackingInfo;
import com.vmware.vim25.VirtualMachineConfigInfo;
import com.vmware.vim25.VirtualMachineConfigSpec;
import com.vmware.vim25.VirtualMachineFileLayoutEx;
import com.vmware.vim25.VirtualMachineFileLayoutExFileInfo;
import com.vmware.vim25.VirtualMachinePowerState;
import com.vmware.vim25.VirtualMachineRelocateSpec;
import com.vmware.vim25.VirtualMachineRelocateSpecDiskLocator;
import com.vmware.vim25.VirtualMachineSnapshotInfo;
import com.vmware.vim25.VirtualMachineSnapshotTree;
import com.vmware.vim25.VirtualPCNet32;
import com.vmware.vim25.VirtualVmxnet;
import com.vmware.vim25.mo.ClusterComputeResource;
import com.vmware.vim25.mo.ComputeResource;
import com.vmware.vim25.mo.Datastore;
import com.vmware.vim25.mo.DistributedVirtualPortgroup;
import com.vmware.vim25.mo.EnvironmentBrowser;
import com.vmware.vim25.mo.EventHistoryCollector;
import com.vmware.vim25.mo.EventManager;
import com.vmware.vim25.mo.Folder;
import com.vmware.vim25.mo.GuestOperationsManager;
import com.vmware.vim25.mo.HostSystem;
import com.vmware.vim25.mo.ManagedEntity;
import com.vmware.vim25.mo.Network;
import com.vmware.vim25.mo.ResourcePool;
import com.vmware.vim25.mo.Task;
import com.vmware.vim25.mo.VirtualMachine;
import com.vmware.vim25.mo.VirtualMachineSnapshot;
import com.vmware.vim25.mo.util.MorUtil;
import com.vmware.vim25.mo.util.PropertyCollectorUtil;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.URL;
import java.rmi.RemoteException;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class VsphereVMImpl {
	
	private static final Logger logger = LoggerFactory.getLogger(VsphereVMImpl.class);
	/**
	 * Taken from the context and used to build localized text for job-log warnings and for
	 * snapshot failure exceptions.
	 */
	private EnumMessageSource msgRes;
	/**
	 * Event type names used as the single type filter in getLastTimeEvent, so each lookup returns
	 * the newest power-off, power-on or suspend event of the VM.
	 */
	private static final String LASTPOWEROFFTIME = "VmPoweredOffEvent";
	private static final String LASTPOWERONTIME = "VmPoweredOnEvent";
	private static final String LASTSUSPENDEDTIME = "VmSuspendedEvent";
	/**
	 * Managed object type names passed to inventory searches and entity lookups by MOR value.
	 */
	private static final String VIRTUALMACHINE = "VirtualMachine";
	private static final String HOSTSYSTEM = "HostSystem";
	/**
	 * Splits a datastore file path such as "[ds-a] vm1/vm1.vmx" into group 1 "ds-a" and group 2 "
	 * vm1/vm1.vmx". The caller trims group 2 to "vm1/vm1.vmx". A path without the bracketed prefix
	 * does not match.
	 */
	private static final String VM_NON_SWAP_FILENAME_PATTERN = "\\[([^\\]]+)\\](.+)";

	private VsphereProvCtx ctx = null;
	private VsphereSessionImpl session = null;
	private String virtualMachineName;
	/**
	 * The managed VM that every instance method acts on. The constructors set it, and only
	 * reconfig replaces it afterwards.
	 */
	private VirtualMachine virtualMachine;	
	/**
	 * Guest credentials. They stay null until setNamePasswordAuthentication is called and are
	 * passed unchanged to every guest process and file call.
	 */
	private NamePasswordAuthentication npa;
	/**
	 * Config UUID of the VM. getVMfromUUID compares it case-insensitively, and it also forms the
	 * prefix of NIC primary keys.
	 */
	private String virtualMachineUuid;
	private String virtualMachineInstanceUuid;
	/**
	 * The value part of the VM's managed object reference. For the MOR constructor it is the
	 * lookup input, otherwise it is read from the resolved VM.
	 */
	private String virtualMachineMor;
	private String guestId;
	/**
	 * Computed once by initRBACPath and handed to every converted datastore, disk and snapshot
	 * built from this instance.
	 */
	private Long rbacId;

	/**
	 * A non-null uuid takes priority and name is ignored. Otherwise the VM is looked up by name.
	 * Either way a missing VM raises VsphereVMNotFoundException, and initRBACPath runs last
	 * because it needs the resolved VM.
	 */
	public VsphereVMImpl(VsphereProvCtx ctx, String name, String uuid, String instanceUuid) {
		
		this.ctx = ctx;
    	this.session = (VsphereSessionImpl) ctx.getSession();
    	this.msgRes = ctx.getMessageSource();

		// The UUID fields must be set before getVMfromUUID runs, because it reads them. It only
		// searches because virtualMachine is still null at this point. On this path guestId is
		// read from the found VM's summary.
		if(uuid != null) {
			virtualMachineUuid = uuid;
			virtualMachineInstanceUuid = instanceUuid;
			virtualMachine = getVMfromUUID();

			if(virtualMachine == null)
				throw new VsphereVMNotFoundException("");
			virtualMachineName = virtualMachine.getName();
			guestId = virtualMachine.getSummary().getConfig().getGuestId();
		}
		else {
			// Must be assigned before getVMfromName, which searches the inventory for this name
			// because virtualMachine is still null.
			virtualMachineName = name;
			virtualMachine = getVMfromName();
			if(virtualMachine == null)
				throw new VsphereVMNotFoundException("");
			virtualMachineUuid = virtualMachine.getSummary().getConfig().getUuid();
			virtualMachineInstanceUuid = virtualMachine.getSummary().getConfig().getInstanceUuid();
			guestId = virtualMachine.getSummary().getConfig().getGuestId();
		}
		// Read from the resolved VM on both branches, so it is set regardless of how the VM was
		// found.
		virtualMachineMor = virtualMachine.getMOR().getVal();
		initRBACPath();
	}
	
	/**
	 * Resolves the VM from a MOR value. Name, both UUIDs and guest id all come from the VM
	 * summary, and a failed lookup raises VsphereVMNotFoundException.
	 */
	public VsphereVMImpl(VsphereProvCtx ctx, String mor) {
		
		this.ctx = ctx;
    	this.session = (VsphereSessionImpl) ctx.getSession();
    	this.msgRes = ctx.getMessageSource();

		virtualMachineMor = mor;
		virtualMachine = getVMfromMOR();
		if(virtualMachine == null)
			throw new VsphereVMNotFoundException("");
		virtualMachineName = virtualMachine.getName();
		virtualMachineUuid = virtualMachine.getSummary().getConfig().getUuid();
		virtualMachineInstanceUuid = virtualMachine.getSummary().getConfig().getInstanceUuid();
		guestId = virtualMachine.getSummary().getConfig().getGuestId();
		initRBACPath();
	}

	/**
	 * Wraps a VM the caller has already resolved, so no lookup or not-found check happens. Unlike
	 * the other two constructors it does not fill virtualMachineInstanceUuid.
	 */
	public VsphereVMImpl(VsphereProvCtx ctx, VirtualMachine vm) {
		this.ctx = ctx;
		this.session = (VsphereSessionImpl) ctx.getSession();
		this.msgRes = ctx.getMessageSource();
		
		virtualMachineName = vm.getName();
		virtualMachine = vm;
		virtualMachineUuid = virtualMachine.getSummary().getConfig().getUuid();
		virtualMachineMor = virtualMachine.getMOR().getVal();
		guestId = virtualMachine.getSummary().getConfig().getGuestId();
		initRBACPath();
	}
	
	/**
	 * Builds a path from the VM's vApp or folder parent, then appends the VM type marker and the
	 * config UUID. translateRBACPath turns that path into the numeric id stored in rbacId.
	 */
	private void initRBACPath() {
		// when it is created, we will translate the object path to RBAC path and only store it here
		String pk = getPrimaryKey(virtualMachine);
		String rbacPath = VsphereObjectUtils.appendToRBACPath( 
				VsphereObjectUtils.getPathAttributes(getVMParent(virtualMachine), session), 
				VsphereObjectUtils.VMWARE_VM, pk);
		rbacId = VsphereObjectUtils.translateRBACPath(session, rbacPath, pk, true);
		logger.info("initRBACPath VM: " + virtualMachineName  + "-id-" + rbacId + " :: ==>" + rbacPath);
	}
	
	/*
	 * 
	 * first try to get parent vApp, if it is null then get from getParent
	 */
	private static ManagedEntity getVMParent(VirtualMachine vm)
	{
		ManagedEntity parentPath = null;
		
		// Any exception from getParentVApp is swallowed, so a VM outside a vApp falls through to
		// its ordinary parent.
		try {
			parentPath = vm.getParentVApp();
		} catch (Exception ex) {
		}
		
		// A vApp entity without a MOR counts the same as no vApp.
		if (parentPath == null || parentPath.getMOR() == null)
			parentPath = vm.getParent();
		
		return parentPath;
	}
	
	/**
	 * Returns the first entity of the given MOR type above the VM, starting from its vApp or
	 * folder parent. When that parent already matches it is returned directly; otherwise
	 * VsphereUtils.getAncestor continues the walk. A VM with no parent yields null.
	 */
	private ManagedEntity getVMAncestor(VirtualMachine vm, String type) {
		ManagedEntity parent = null;
		try {
			parent = vm.getParentVApp();
		}
		catch (Exception ex) {
		}
		
		if (parent == null || parent.getMOR() == null)
			parent = vm.getParent();
		
		if (parent == null)
			return null;
		
		// Type names are compared exactly, for example "ClusterComputeResource" does not match
		// "ComputeResource".
		if (parent.getMOR().getType().equals(type)) {
			return parent;
		}
		else {
			return VsphereUtils.getAncestor(parent, type);
		}
	}

	/**
	 * Returns the cached VM when one is set. Otherwise it searches the whole inventory from the
	 * root folder for a VirtualMachine named virtualMachineName. The result is returned unchecked,
	 * which is why the constructor tests it for null. Search failures are converted by
	 * createSpecificException.
	 */
	public VirtualMachine getVMfromName() {
		
		if (this.virtualMachine == null) {
			VirtualMachine vm = null;
			Folder rootFolder = this.session.getServiceInstance().getRootFolder();

			try {
				vm = (VirtualMachine) new InventoryNavigator2(rootFolder).searchManagedEntity(VIRTUALMACHINE, virtualMachineName);
			}
			catch(Exception e) {
				throw VsphereSessionImpl.createSpecificException(e);
			}
			
			return vm;
		}
		else {
			return this.virtualMachine;
		}
	}
	
	/**
	 * Cached VM when present. With an instance UUID known, one property-collector call fetches
	 * both UUIDs of every VM and the first VM whose values equal both fields (ignoring case) is
	 * returned. Without one, the search index is asked by config UUID and a full inventory scan is
	 * the fallback. Exceptions are converted by createSpecificException.
	 */
	public VirtualMachine getVMfromUUID() {
		if (this.virtualMachine == null) {

			VirtualMachine vm = null;
			try{
				// Both UUIDs must match on this branch, which separates VMs that share a config
				// UUID but have different instance UUIDs.
				if(this.virtualMachineInstanceUuid != null) {
					Folder rootFolder = this.session.getServiceInstance().getRootFolder();
					ObjectSpec os = new ObjectSpec();
					os.setObj(rootFolder.getMOR());
					os.setSkip(Boolean.FALSE);
					// A full traversal from the root folder lets the collector reach VMs in every
					// datacenter, folder and resource pool.
					os.setSelectSet(PropertyCollectorUtil.buildFullTraversal());

					PropertyFilterSpec pfs = new PropertyFilterSpec();
					pfs.setObjectSet(new ObjectSpec[] { os });
					// A single property spec row: the object type first, then the two property
					// paths to fetch for each object of that type.
					String[][] type = new String[1][3];
					type[0][0] = "VirtualMachine";
					type[0][1] = "config.uuid";
					type[0][2] = "config.instanceUuid";
					
					pfs.setPropSet(PropertyCollectorUtil.buildPropertySpecArray( type));
					ObjectContent[] oc = this.session.getServiceInstance().getPropertyCollector().retrieveProperties(new PropertyFilterSpec[] { pfs });
					for(ObjectContent obj : oc) {
						if(obj != null && obj.getPropSet() != null) {
							// A VM starts as a match and is rejected as soon as any returned
							// property is null or differs from the stored UUID.
							boolean isMatch = true;
							for(DynamicProperty prop : obj.getPropSet()) {
								if(prop.getVal() == null) {
									isMatch = false;
									break;
								}
								if(prop.getName().equalsIgnoreCase("config.uuid")) {
									String val = (String) prop.getVal();
									if(!val.equalsIgnoreCase(this.virtualMachineUuid)) {	
										isMatch = false;
										break;
									}									
								}
								else if(prop.getName().equalsIgnoreCase("config.instanceUuid")) {
									String val = (String) prop.getVal();
									if(!val.equalsIgnoreCase(this.virtualMachineInstanceUuid)) {	
										isMatch = false;
										break;
									}									
								}
							}
							// The first matching object wins, and the entity is rebuilt from its
							// MOR value and type.
							if(isMatch) {
								vm = (VirtualMachine) VsphereUtils.getManagedEntity2(this.session,obj.getObj().getVal(),obj.getObj().getType());
								break;
							}
						}
					}
				}
				else {
					// A null datacenter searches every datacenter, and the final true restricts
					// the search to virtual machines.
					vm = ( VirtualMachine )
							this.session.getServiceInstance().getSearchIndex().findByUuid(null, virtualMachineUuid, true);

					if (vm == null)
						vm = findVmBySearching(this.virtualMachineUuid);
				}
			}
			catch( Exception e )
			{
				throw VsphereSessionImpl.createSpecificException(e);
			}
			return( vm );
		} else {
			return( this.virtualMachine );
		}
	}


	/**
	 * Linear scan over every VM in the inventory, comparing config UUIDs case-insensitively. VMs
	 * whose config or UUID is null are skipped. Returns the first match, or null when none
	 * matches.
	 */
	private VirtualMachine findVmBySearching(String vmGuid) {

		Folder rootFolder = this.session.getServiceInstance().getRootFolder();
		ManagedEntity[] mes	= (ManagedEntity[]) findEntities( rootFolder, VirtualMachine.class );
		
		if (mes != null) {
			for (ManagedEntity me : mes) {
				VirtualMachine vm = (VirtualMachine) me;
				VirtualMachineConfigInfo vmConfigInfo = vm.getConfig();
				// Templates and inaccessible VMs may report no config, so each part is tested
				// before comparing.
				if (vmConfigInfo != null 
					&& vmConfigInfo.getUuid() != null 
					&& vmConfigInfo.getUuid().equalsIgnoreCase(vmGuid)) {
					return vm;
				}
			}
		}

		return null;
	}
	
	/**
	 * Searches the inventory under folder for entities whose type name is the class's simple name,
	 * so VirtualMachine.class searches for "VirtualMachine". Through erasure the cast to T[] is
	 * unchecked and the array keeps the runtime type the search produced. That is why
	 * findVmBySearching holds it as ManagedEntity[] and casts each element.
	 */
	public static <T> T[] findEntities( Folder folder, Class<T> clazz ) {

		ManagedEntity[] entities = null;
		try
		{
			entities = new InventoryNavigator2(folder).searchManagedEntities(clazz.getSimpleName());
		}
		catch( Exception e )
		{
			throw VsphereSessionImpl.createSpecificException(e);
		}
		return( (T[]) entities );
	}
	
/**
 * Resolves the VM from virtualMachineMor with the same caching rule as the name and UUID lookups.
 * Conversion errors go through createSpecificException.
 */
private VirtualMachine getVMfromMOR() {
		
		if (this.virtualMachine == null) {
			
			VirtualMachine vm = null;
			try {
				vm = (VirtualMachine) VsphereUtils.getManagedEntity2(this.session, virtualMachineMor, VIRTUALMACHINE);
			}
			catch(Exception e) {
				throw VsphereSessionImpl.createSpecificException(e);
			}
			return vm;
		}
		else {
			return this.virtualMachine;
		}
	}
	
	 private GuestOperationsManager getGuestOperationsManager() {
		 
		 return this.session.getServiceInstance().getGuestOperationsManager();
	 }
	 
	 /**
	  * Stores the guest login used by every later guest process and file call. It must be called
	  * before those calls, because they pass the stored value as-is.
	  */
	 public void setNamePasswordAuthentication(String username, String password) {
		 
		 this.npa = new NamePasswordAuthentication();
		 this.npa.username = username;
		 this.npa.password = password;
		 
	 }
	 
	 private NamePasswordAuthentication getNamePasswordAuthentication() {
		  return this.npa;
	  }
	 
	 /**
	  * Starts programPath with arguments inside the guest and returns the guest process id. The
	  * initial -1 is never returned on failure, because every exception is rethrown.
	  */
	 public long startProgramInGuest(String programPath, String arguments) throws Exception {
	        GuestProgramSpec spec = new GuestProgramSpec();
	        spec.programPath = programPath;
	        spec.arguments = arguments;
	        
	        long lRet = -1;
	        try {
	        	lRet = getGuestOperationsManager().getProcessManager(this.virtualMachine).startProgramInGuest(
	        		 getNamePasswordAuthentication(), spec);
	        }
	        catch(Exception e) {
	        	throw e;
	        }
	        
	        return lRet;

	 }
	 
	 /**
	  * Checks the stored credentials by reading a guest environment variable and ignoring the
	  * value. The method either returns true or throws, so it never returns false.
	  */
	 public boolean validateGuestLogin() throws Exception {
	        
		 try {
		        String[] names = new String[1];
		        names[0] = "";

		        //has a side effect in that we fail to login if we don't get past this method call succesfully
		        getGuestOperationsManager().getProcessManager(this.virtualMachine).readEnvironmentVariableInGuest(
	        		 getNamePasswordAuthentication(), names);
		 }
		 catch(Exception e) {
			 throw e;
		 }
		 
		 return true;
	 }

	 /**
	  * Returns the process manager's listing for the stored credentials. Any failure propagates
	  * unchanged.
	  */
	 public GuestProcessInfo[] getGuestprocesses() throws Exception {
	        // null requests every process in the guest
	        long[] pids = null;
	        GuestProcessInfo[] processes;
	        
	        try {
	        processes = getGuestOperationsManager().getProcessManager(this.virtualMachine).listProcessesInGuest(
	        		 getNamePasswordAuthentication(), pids);
	        }
	        catch(Exception e) {
	        	throw e;
	        }
	        
	        return processes;

	 }
	 
	 /**
	  * Lists guest files under path, passing Index as the start offset, MaxRecord as the maximum
	  * number of entries and filter as the match pattern. The npa field is used directly, so these
	  * are the same credentials the other guest calls use.
	  */
	 public GuestListFileInfo getGuestListFileInfo(String path, int Index, int MaxRecord, String filter) throws Exception {
		 
		 GuestListFileInfo guestfileinfo;
		 try {
		        guestfileinfo = getGuestOperationsManager().getFileManager(this.virtualMachine).listFilesInGuest(
		        		this.npa, path, Index, MaxRecord, filter);

		 }
		 catch(Exception e) {
			 throw e;
		 }
		 
	        return guestfileinfo;

	 }	

	 /**
	  * True only when the guest's tools running status equals "guestToolsRunning". Any other
	  * status, including null, yields false.
	  */
	 public Boolean hasGuestToolsInstalled() {
		 if("guestToolsRunning".equals(this.virtualMachine.getGuest().toolsRunningStatus))
			 return true;
		 else
			 return false;
	 }
 
	 /**
	  * Creates directoryPath in the guest together with any missing parents, because the final
	  * argument is true. An existing directory is treated as success.
	  */
	 public void makeDirectoryInGuest(String directoryPath) throws Exception {
		 try
		 {
			 getGuestOperationsManager().getFileManager(this.virtualMachine).makeDirectoryInGuest(
					 getNamePasswordAuthentication(), directoryPath, true);
		 }
		 catch (RemoteException e)
		 {
			 // The existence case is recognized only by this message prefix on a RemoteException.
			 // Any RemoteException with another message, and every other exception type, is
			 // rethrown.
			 String[] messages = new String[] {
					 "VI SDK invoke exception:com.vmware.vim25.FileAlreadyExists"
			 };
			 boolean matched = false;
			 for (String s : messages)
			 {
				 if (e.getMessage().startsWith(s))
				 {
					 matched = true;
					 System.out.println("Directory already exists");
					 break;
				 }
			 }
			 // Reached after the prefix loop. Only an unmatched message is rethrown, so an
			 // existing directory returns normally after the console note.
			 if (!matched)
			 {
				 throw e;
			 }
		 }
		 catch (Exception e)
		 {
			 throw e;
		 }
	 }
 
	 /**
	  * Works in two steps. First the guest file manager is asked for an upload URL for
	  * GuestFilePath, sized to the local file and honoring bOverWrite. Then uploadData sends the
	  * local bytes to that URL with an HTTP PUT.
	  */
	 public void initiateFileTransferToGuest(String localFilePath, String GuestFilePath, Boolean bOverWrite) throws Exception {
		 
		 String fileUploadUrl = "";
		 GuestFileAttributes guestFileAttributes = null;
		 // file attributes depend on the guest OS
		 if (this.getGuestId().toLowerCase().contains("windows")) {
			 guestFileAttributes = new GuestWindowsFileAttributes();
		 }
		 else {
			 // Octal 0755 gives the owner read, write and execute, and group and others read and
			 // execute.
			 GuestPosixFileAttributes guestPosixFileAttributes = new GuestPosixFileAttributes();
			 guestPosixFileAttributes.setPermissions(0755L); //set posix file permissions
			 guestFileAttributes = guestPosixFileAttributes;
		 }
		 
		 // File.length returns 0 for a missing local file, so the transfer is then requested with
		 // size 0 and the failure surfaces when uploadData opens the file.
		 File file = new File(localFilePath);
		 long filesize = file.length();
		 
		 try {
		 fileUploadUrl = getGuestOperationsManager().getFileManager(this.virtualMachine).initiateFileTransferToGuest(
        	 getNamePasswordAuthentication(), GuestFilePath, guestFileAttributes, filesize, bOverWrite);
		 }
		 catch(Exception e) {
			 throw e;
		 }
		 
		URL tempURLObject = null;
		 try {
			   tempURLObject = new URL(fileUploadUrl);
		 }catch(MalformedURLException e) {}

		 // The server may put "*" in the URL's host position. Every "*" is replaced with the host
		 // of the session's own server connection, so the PUT goes to the server this session
		 // talks to.
		 fileUploadUrl=fileUploadUrl.replaceAll("\\*", this.session.getServiceInstance().getServerConnection().getUrl().getHost());

		 try{
			 uploadData(fileUploadUrl, localFilePath , file.length());
		 }
		 catch(Exception e) {
			 throw e;
		 }
	 }

	public String getGuestId() {
		return guestId;
	}

	/**
	 * Asks the guest file manager for a download URL and size for GuestFilePath. The URL host is
	 * rewritten as in the upload path, and downLoadData then streams the file to localFilePath,
	 * creating or truncating it.
	 */
	public void initiateFileTransferFromGuest(String localFilePath, String GuestFilePath, Boolean bOverWrite) throws Exception {
		FileTransferInformation fileDownload = null;
		try {
			fileDownload = getGuestOperationsManager().getFileManager(this.virtualMachine).initiateFileTransferFromGuest(
        	 getNamePasswordAuthentication(), GuestFilePath);
		}
		 catch(Exception e) {
			 throw e;
		 }

		String downloadUrl = fileDownload.getUrl();
		// The host name can be "*" which means the above url gives the
		// listening port, but you should use the host name or IP address to
		// which you connected to vCenter/ESX to do the file downloading.
		URL tempdownloadUrlObject = null;
		try {
			tempdownloadUrlObject = new URL(fileDownload.getUrl());
		} catch (MalformedURLException e) {}
		downloadUrl = downloadUrl.replaceAll("\\*", this.session.getServiceInstance().getServerConnection().getUrl().getHost());

		try {
			// The size reported by the server is passed along, but the copy itself runs until the
			// end of the HTTP stream.
			downLoadData(downloadUrl, localFilePath , fileDownload.getSize());
		} catch (Exception e) {
			throw e;
		}
	}

	/**
	 * Sends the whole file as one HTTP PUT with an explicit Content-Length, copying it in 100 KiB
	 * chunks. Only status 200 counts as success, so for example a 201 or 204 reply still throws.
	 */
	private static void uploadData(String urlString,String fileName,long fileSize) throws Exception {

		HttpURLConnection conn = null;
		URL urlSt = new URL(urlString);
		conn = (HttpURLConnection) urlSt.openConnection();

		conn.setDoInput(true);
		conn.setDoOutput(true);
		conn.setRequestProperty("Content-Type", "application/octet-stream");
		conn.setRequestMethod("PUT");
		// The declared length comes from the caller, so it must equal the number of bytes the loop
		// below writes.
		conn.setRequestProperty("Content-Length", Long.toString(fileSize));
		OutputStream out = conn.getOutputStream();
		InputStream in = new FileInputStream(fileName);

		byte[] buf = new byte[102400];
		int len = 0;
		// Copy files
		while ((len = in.read(buf)) > 0) {
			out.write(buf, 0, len);
		}
		in.close();
		// Closing the output stream completes the request body; the response code can only be read
		// afterwards.
		out.close();
		int returnErrorCode =  conn.getResponseCode();
		conn.disconnect();
		if (HttpURLConnection.HTTP_OK != returnErrorCode){
			throw new Exception("File Upload is unsuccessful. Error "+returnErrorCode);
		}
	}

	/**
	 * Fetches urlString with HTTP GET and writes the body to fileName, copying in 100 KiB chunks
	 * until read returns -1.
	 */
	private static void downLoadData(String urlString, String fileName, long fileSize) throws Exception {

		HttpURLConnection conn = null;
		URL urlSt = new URL(urlString);
		conn = (HttpURLConnection) urlSt.openConnection();
		conn.setDoInput(true);
		conn.setDoOutput(true);
		conn.setRequestProperty("Content-Type", "application/octet-stream");
		conn.setRequestMethod("GET");
		// HttpURLConnection.getInputStream throws for error statuses of 400 and above, so those
		// fail here before the local file is opened.
		InputStream in = conn.getInputStream();
		OutputStream out = new FileOutputStream(fileName);

		byte[] buf = new byte[102400];
		int len = 0;
		while ((len = in.read(buf)) > 0) {
			out.write(buf, 0, len);
		}
		in.close();
		out.close();
		// Catches non-200 statuses below 400. By the time this check runs, the local file has
		// already been written.
		int returnErrorCode =  conn.getResponseCode();
		conn.disconnect();
		if (HttpURLConnection.HTTP_OK != returnErrorCode){
			throw new Exception("File Download is unsuccessful. Error "+returnErrorCode);
		}
	}
	
	
	/**
	 * Full conversion including the inventory path, using the context's extended-info flag.
	 */
	public VsphereVM getVsphereVM() {
		
		return convertVMtoVsphereVM( session, virtualMachine, this.ctx.isExtendedInfo(), true, this.rbacId);
	}

	/**
	 * MOR value of the host the VM currently runs on, read from its runtime info.
	 */
	public String getHostMor() {
		return this.virtualMachine.getRuntime().getHost().get_value();
	}

	/**
	 * MOR value of the VM's resource pool. Returns null when getResourcePool returns null, and any
	 * exception is converted by createSpecificException.
	 */
	public String getResourcePoolMor() {
		String resourcePoolMor = null;
		try {
			ResourcePool resourcePool = this.virtualMachine.getResourcePool();
			if (resourcePool != null) {
				resourcePoolMor = resourcePool.getMOR().get_value();
			}
		}
		catch (Exception ex) {
			throw VsphereSessionImpl.createSpecificException(ex);
		}
		return resourcePoolMor;
	}

	/**
	 * MOR value of the VM's direct inventory parent, which is not the vApp; null when the VM has
	 * no parent.
	 */
	public String getParentFolderMor() {
		String parentFolderMor = null;
		ManagedEntity me = this.virtualMachine.getParent();
		if (me != null) {
			parentFolderMor = me.getMOR().get_value();
		}
		return parentFolderMor;
	}

	/**
	 * With includePath false the rbacId computed at construction stays on the result and no path
	 * lookup is made.
	 */
	public VsphereVM getVsphereVM(boolean includePath) {
		
		return convertVMtoVsphereVM( session, virtualMachine, this.ctx.isExtendedInfo(), includePath, this.rbacId);
	}

	/*
	 * get datastores
	 */
	public Datastore[] getDatastores() {
		Datastore[] datastores = null;
		try {
			// Every datastore the server lists for the VM. Callers check for a null array before
			// looping.
			datastores = virtualMachine.getDatastores();
		} catch (Exception e) {
			throw VsphereSessionImpl.createSpecificException(e);
		}
		return datastores;
	}

	/**
	 * Pair of a datastore name and a file path within it, produced by getDatastoreAndFileNames.
	 */
	public static class DatastoreAndFileName{
		private String datastoreName;
		private String fileNameName;

		public DatastoreAndFileName(String datastoreName, String fileNameName){
			this.datastoreName = datastoreName;
			this.fileNameName = fileNameName;
		}
		public String getDatastoreName() {
			return datastoreName;
		}
		public void setDatastoreName(String datastoreName) {
			this.datastoreName = datastoreName;
		}
		public String getFileNameName() {
			return fileNameName;
		}
		public void setFileNameName(String fileNameName) {
			this.fileNameName = fileNameName;
		}
		
	}

	/**
	 * Parses "[datastore] path" into its two parts and returns null, after logging an error, when
	 * the text does not fit that form.
	 */
	private DatastoreAndFileName getDatastoreAndFileNames(String fullPath){
		// The pattern is compiled again on every call.
		Pattern pattern = Pattern.compile(VM_NON_SWAP_FILENAME_PATTERN);
		Matcher matcher = pattern.matcher(fullPath);

		if (!matcher.matches()) {
			logger.error("Failed to parse virtual machine's file names");
			return null;
		}

		// The pattern has exactly two capture groups, so this check only fires if
		// VM_NON_SWAP_FILENAME_PATTERN itself is changed.
		int groupCount = matcher.groupCount();
		if (groupCount != 2){
			logger.error("Failed to parse virtual machine's file names");
			return null;
		}

		String datastoreName = matcher.group(1);
		// Only the file part is trimmed. The datastore name is taken exactly as written between
		// the brackets.
		String fileName = matcher.group(2).trim();
		return new DatastoreAndFileName(datastoreName, fileName);
	}

	/**
	 * Returns the names of datastores that hold at least one VM file whose layout type is neither
	 * "swap" nor "uwswap". For example, files "[ds1] vm/vm.vmx" of type config and "[ds2]
	 * vm/vm.vswp" of type swap give {ds1}. A datastore holding both kinds is kept. The result is
	 * an empty set when the layout or its file list is null.
	 */
	private Set<String> getNonSwapDatastores() {
		Set<String> nonSwapDatastores = new HashSet<String>();
		VirtualMachineFileLayoutEx layoutEx = this.virtualMachine.getLayoutEx();
		if (layoutEx == null){
			return nonSwapDatastores;
		}

		VirtualMachineFileLayoutExFileInfo[] fileInfos = layoutEx.getFile();

		if (fileInfos == null) {
			return nonSwapDatastores;
		}

		// Each file is logged with its name and type before filtering, so skipped files still
		// appear in the log.
		for (VirtualMachineFileLayoutExFileInfo fileInfo : fileInfos) {
			String datastoreFile = fileInfo.getName();
			String fileType = fileInfo.getType();
			logger.info("VM fileInfo for " + this.virtualMachine.getName() + ":" + datastoreFile + ":" + fileType);

			DatastoreAndFileName datastoreAndFileName = getDatastoreAndFileNames(datastoreFile);
			if (datastoreAndFileName == null) {
				continue;
			}

			String datastoreName = datastoreAndFileName.getDatastoreName();
			if (fileType == null && datastoreName == null) {
				continue;
			}

			// A swap file never adds its datastore, but it does not remove a datastore that
			// another file already added.
			if (fileType.equals("swap") || fileType.equals("uwswap")) {
				continue;
			}

			// Duplicates collapse in the set, so a datastore with ten VM files appears once.
			nonSwapDatastores.add(datastoreName);
		}

		return nonSwapDatastores;
	}



	/**
	 * Returns the datastores of the virtual machine, skipping those that only hold swap files.
	 */

	public VsphereDatastore[] getStorgaeDatastoresForVM() {

		// Each datastore is matched to the non-swap set by name. Non-matching datastores are
		// reported through the job log as swap-only and then skipped.
		logger.info("Getting virtual machine storage");

		List<VsphereDatastore> vDSs = new ArrayList<VsphereDatastore>();

		logger.info("Getting all datastores");

		Datastore[] dss = getDatastores();

		logger.info("Getting non swap data stores");

		Set<String> nonSwapDatastores = getNonSwapDatastores();

		if(dss != null) {
			for(Datastore ds : dss) {
				// The name parsed from the file layout must equal Datastore.getName exactly for
				// the datastore to be kept.
				if (nonSwapDatastores.contains(ds.getName())) {
					logger.info("Converting  data store");

					VsphereDatastore vDs = VsphereDatastoreImpl.convertDatastoretoVsphereDatastore(session, ds, this.ctx.isExtendedInfo(), rbacId);

					vDSs.add(vDs);
				} else {
					String message = msgRes.getMessage(XSBEnv.getLogLocale(), LogMessages.WARN_SKIPPING_SWAP_DATASTORE,
							new Object[] {ds.getName(), this.virtualMachine.getName() });
					LogUtil.jobLogWarn(logger, message);
				}
			}
		}

		return vDSs.toArray(new VsphereDatastore[vDSs.size()]);
	}

	/**
	 * Same name-based swap filtering as getStorgaeDatastoresForVM, but returns MOR values. A VM
	 * with no datastores yields an empty set.
	 */
	public Set<String> getDatastoreMors() {

		logger.info("Getting non swap data stores");

		Set<String> nonSwapDatastores = getNonSwapDatastores();
		Set<String> nonSwapDsMors = new HashSet<String>();

		Datastore[] dss = getDatastores();

		if(dss != null) {
			for(Datastore ds : dss) {
				if (nonSwapDatastores.contains(ds.getName()))
					nonSwapDsMors.add(ds.getMOR().getVal());
				else {
					String message = msgRes.getMessage(XSBEnv.getLogLocale(), LogMessages.WARN_SKIPPING_SWAP_DATASTORE,
							new Object[] {ds.getName(), this.virtualMachine.getName() });
					LogUtil.jobLogWarn(logger, message);
				}

			}
		}

		return nonSwapDsMors;
	}

	/**
	 * Returns all the datastores attached to the virtual machine.
	 */

	public VsphereDatastore[] getVsphereDatastores() {

		List<VsphereDatastore> vDSs = new ArrayList<VsphereDatastore>();

		// No swap filtering here: every datastore the VM lists is converted.
		Datastore[] dcs = getDatastores();

		if(dcs != null) {
			for(Datastore ds : dcs) {

				VsphereDatastore vDs = VsphereDatastoreImpl.convertDatastoretoVsphereDatastore(session, ds, this.ctx.isExtendedInfo(), this.rbacId);

				vDSs.add(vDs);
			}
		}

		return vDSs.toArray(new VsphereDatastore[vDSs.size()]);


	}
	
	/**
	 * Creates an event history collector for the filter, reads only its latest page and destroys
	 * it. Returns the newest event creation time in epoch milliseconds. The result is 0 when there
	 * are no events or when any call fails, since exceptions are swallowed.
	 */
	private static long getLastTimeEventUsingCollector(EventManager evtMgr, EventFilterSpec efs) {
		long lastTimeEvent = 0;
		try {
			EventHistoryCollector ehc = evtMgr.createCollectorForEvents(efs);
			Event[] events = ehc.getLatestPage();
			// The collector is destroyed before the events are scanned, because the page is
			// already held locally.
			ehc.destroyCollector();
			if (events != null) {
				for (Event evt : events) {
					if (lastTimeEvent < evt.getCreatedTime().getTimeInMillis())
						lastTimeEvent = evt.getCreatedTime().getTimeInMillis();
				}
			}
		}
		catch (Exception ex) {
		}
		return lastTimeEvent;
	}
	
	/**
	 * Fallback that queries the matching events in one call. It applies the same newest-time rule
	 * and also returns 0 on failure.
	 */
	private static long getLastTimeEventUsingQuery(EventManager evtMgr, EventFilterSpec efs) {

		long lastTimeEvent = 0;
		try {
			Event[] events = evtMgr.queryEvents(efs);
			if (events != null) {
				for (Event evt : events) {
					if (lastTimeEvent < evt.getCreatedTime().getTimeInMillis())
						lastTimeEvent = evt.getCreatedTime().getTimeInMillis();
				}
			}
		}	
		catch (Exception ex) {
		}
		return lastTimeEvent;
	}

	/**
	 * Looks only at events on objectMor itself, not its children. The event type must be in
	 * eventType and the event time between lastPolicyRunTime and now. The collector is tried first
	 * and the direct query only when the collector gives 0, so 0 means nothing was found or both
	 * attempts failed.
	 */
	private static long getLastTimeEventInRange(List<String> eventType, ManagedObjectReference objectMor, Calendar lastPolicyRunTime, EventManager evtManager) {
		
		long lastTimeEvent = 0;	
		try {
			EventFilterSpecByEntity eFilter = new EventFilterSpecByEntity();
			eFilter.setEntity(objectMor);
			eFilter.setRecursion(EventFilterSpecRecursionOption.self);		
			EventFilterSpec efs = new EventFilterSpec();

			// create a event time filter
			EventFilterSpecByTime time = new EventFilterSpecByTime();
			// The window runs from the caller's time up to the moment the filter is built.
			time.setBeginTime(lastPolicyRunTime);
			Calendar now = Calendar.getInstance();
			time.setEndTime(now);										  		

			efs.setTime(time);
			efs.setType(eventType.toArray(new String[eventType.size()]));
			efs.setEntity(eFilter);

			EventManager evtMgr = evtManager;
			
			lastTimeEvent = getLastTimeEventUsingCollector(evtMgr, efs);
			
			// A zero result, whether from no events or from a failure, triggers the second way of
			// reading events.
			if (lastTimeEvent == 0)
				lastTimeEvent = getLastTimeEventUsingQuery(evtMgr, efs);

		}
		catch(Exception ex) {
		}
		
		return lastTimeEvent;
	}
	
	
	/**
	 * Same collector-then-query lookup for one event type with no time window. Templates, VMs
	 * without an environment browser, and any failure (for example a null config) yield 0.
	 */
	private static Long getLastTimeEvent(String eventType, VirtualMachine vm) {
		
		EnvironmentBrowser eBrowser = null;	
		long lastTimeEvent = 0;		
		try {
			
			if (vm.getConfig().isTemplate())
				return lastTimeEvent;

			eBrowser = vm.getEnvironmentBrowser();	

			if (eBrowser == null)
				return lastTimeEvent;
					
			EventFilterSpecByEntity eFilter = new EventFilterSpecByEntity();
			eFilter.setEntity(vm.getMOR());
			eFilter.setRecursion(EventFilterSpecRecursionOption.self);		
			EventFilterSpec efs = new EventFilterSpec();
	
			efs.setType(new String[] {eventType});
			efs.setEntity(eFilter);
	
			// The event manager is reached through the environment browser's server connection,
			// which lets this static method work without a session argument.
			EventManager evtMgr = eBrowser.getServerConnection().getServiceInstance().getEventManager();
			
			lastTimeEvent = getLastTimeEventUsingCollector(evtMgr, efs);
			
			if (lastTimeEvent == 0) {
				lastTimeEvent = getLastTimeEventUsingQuery(evtMgr, efs);
			}
			
		}
		catch(Exception ex) {
		}
		
		return new Long(lastTimeEvent);
	}
	
	/**
	 * Uses the session of the ctx argument, not the instance's session, to reach the event
	 * manager. Returns the newest time in epoch milliseconds of any listed event type on this VM
	 * since time, or 0.
	 */
	public long getLastVmUpdatedTime(VsphereProvCtx ctx, List<String> eventType, Calendar time) {
		
		VsphereSessionImpl vSpehereSession = (VsphereSessionImpl) ctx.getSession();
		
		EventManager evtManager = vSpehereSession.getServiceInstance().getEventManager();
		
		return getLastTimeEventInRange(eventType, this.virtualMachine.getMOR(), time, evtManager);
	}
	
	/**
	 * Epoch milliseconds of the newest power-off event, or 0 when none is found; the power-on and
	 * suspend helpers below follow the same rule.
	 */
	private static Long getLastPowerOffTime(VirtualMachine vm) {

		return getLastTimeEvent(LASTPOWEROFFTIME, vm);
	}

	private static Long getLastPowerOnTime(VirtualMachine vm) {
		
		return getLastTimeEvent(LASTPOWERONTIME, vm);
	}
	
	private static Long getLastSuspendedTime(VirtualMachine vm) {
		
		return getLastTimeEvent(LASTSUSPENDEDTIME, vm);
	}
		
	/**
	 * Per-file layout of this VM as reported by the server; null when no extended layout is
	 * available.
	 */
	public VirtualMachineFileLayoutExFileInfo[] getVMFiles() {
			
		return getVMFiles(this.virtualMachine);
	}
	
	/**
	 * Returns null, not an empty array, when the VM reports no extended layout.
	 */
	public static VirtualMachineFileLayoutExFileInfo[] getVMFiles(VirtualMachine vm) {
		
		VirtualMachineFileLayoutEx layouts = null;		

		layouts = vm.getLayoutEx();	
		if (layouts != null) {
		
			return layouts.getFile();
		}
		else 
			return null;
	}
	
	/**
	 * Builds a VsphereVM from the VM's summary, runtime, capability, storage and guest data.
	 * Failures in the ESX host name, network, datastore and resource-pool lookups are logged or
	 * ignored, so the conversion still returns. Extended info adds three power-event lookups, the
	 * file layout and network names. includePath recomputes the path fields and the rbac id.
	 */
	static VsphereVM convertVMtoVsphereVM(VsphereSessionImpl  session, com.vmware.vim25.mo.VirtualMachine vm, boolean extendedInfo, boolean includePath, Long rbacId) {
		
		VsphereVM vsphereVm = new VsphereVM();
		
		vsphereVm.setConfig(vm.getSummary().getConfig());
		vsphereVm.setStats(vm.getSummary().getQuickStats());
		vsphereVm.setRunTimeInfo(vm.getRuntime());
		vsphereVm.setGuestInfo(vm.getSummary().getGuest());
		vsphereVm.setCapability(vm.getCapability());
		vsphereVm.setName(vm.getName());		
		// With includePath true, this id is replaced further down by one recomputed from the VM's
		// current parent path. Otherwise the caller's rbacId stays.
		vsphereVm.setRbacPathId(rbacId);
		
		try {
			// The host name comes from the host entity referenced in the VM's runtime info. A
			// failed lookup only logs a warning and leaves the name unset.
			vsphereVm.setEsxHostName( ((HostSystem)VsphereUtils.getManagedEntity3(session, vm.getRuntime().getHost().getVal() , HOSTSYSTEM)).getName()  );
		}
		catch (Exception e) {
			logger.warn( "Failed to get the ESX hostname for VM (" +  vsphereVm.getName() + ") " +  "Error("+e.getMessage()+")");
		}		
		
		vsphereVm.setOverallStatus(vm.getOverallStatus().name());		
		vsphereVm.setHost(session.getHostName());
		vsphereVm.setMor(vm.getMOR().getVal());

		if(vm.getConfig() != null) {
			vsphereVm.setConfigVersion(vm.getConfig().getVersion());
		}
		// Each power time is a separate server-side event search, so extended info costs several
		// round trips per VM.
		if(extendedInfo) {		
			vsphereVm.setLastPowerOffTime(getLastPowerOffTime(vm));	
			vsphereVm.setLastPowerOnTime(getLastPowerOnTime(vm));	
			vsphereVm.setLastSuspendedTime(getLastSuspendedTime(vm));			
			vsphereVm.setFiles(getVMFiles(vm));
			try {
				vsphereVm.setNetworks(VsphereUtils.getEntityNames((ManagedEntity[])vm.getNetworks()));
			}
			catch(Exception e) {
				logger.info("Setting networks failed:"+e.getLocalizedMessage());
			}
		}
		try {	
			// If reading the primary keys fails after the names were set, the result keeps the
			// names without the keys.
			Datastore[] dss = vm.getDatastores();	
			vsphereVm.setDataStores(VsphereUtils.getEntityNames(dss));
			vsphereVm.setDataStorePks(getDatastorePks(session, dss));
			
		}
		catch(Exception e) {
			logger.info("Setting datastores failed:"+e.getLocalizedMessage());
		}

		// Device, host and boot time are cleared on the runtime info object held by the result;
		// the ESX host name field above already carries the host.
		vsphereVm.getRunTimeInfo().setDevice(null);
		vsphereVm.getRunTimeInfo().setHost(null);
		vsphereVm.getRunTimeInfo().setBootTime(null);

		vsphereVm.setStorageInfo(vm.getStorage());
		vsphereVm.setStorageSummary(vm.getSummary().getStorage());

		try {
			// Failures reading the resource pool are ignored and leave the pool name unset.
			if(vm.getResourcePool()!=null)
				vsphereVm.setResourcePool(vm.getResourcePool().getName());
		}
		catch (Exception e) {}

		if(vsphereVm.getStorageSummary() != null) {
			vsphereVm.getStorageSummary().setTimestamp(null);
		}

		if(vsphereVm.getStorageInfo() != null) {
			vsphereVm.getStorageInfo().setTimestamp(null);
		}

		// The primary key is the config UUID, or an empty string when config is unavailable.
		vsphereVm.setPrimaryKey(getPrimaryKey(vm));
		
		// The path, path type and location come from the VM's vApp or folder parent. They are
		// looked up again on every call that includes the path.
		if(includePath)
		{
			Map<VsphereObjectUtils.PATH_PROPERTIES, String> props = VsphereObjectUtils.getPathAttributes(getVMParent(vm), session);
			
			vsphereVm.setPath( props.get(VsphereObjectUtils.PATH_PROPERTIES.PATH) );
			vsphereVm.setPathType( props.get(VsphereObjectUtils.PATH_PROPERTIES.PATHTYPE) );
			vsphereVm.setLocation( props.get(VsphereObjectUtils.PATH_PROPERTIES.LOCATION) );
			
			String rbacPath = VsphereObjectUtils.appendToRBACPath(
					props.get(VsphereObjectUtils.PATH_PROPERTIES.RBACPATH), 
					VsphereObjectUtils.VMWARE_VM, vsphereVm.getPrimaryKey());
			vsphereVm.setRbacPathId(VsphereObjectUtils.translateRBACPath(session, rbacPath, vsphereVm.getPrimaryKey(), true)); 
		}
		
		// Guest NIC and IP stack data are copied only when the VM reports guest info.
		GuestInfo guestInfo = vm.getGuest();
		if (guestInfo != null) {
			vsphereVm.setGuestNicInfo(guestInfo.getNet());
			vsphereVm.setGuestStackInfo(guestInfo.getIpStack());
		}
		return vsphereVm;
	}

	/**
	 * The config UUID, which also prefixes NIC primary keys and feeds the rbac path.
	 */
	private static String getPrimaryKey(VirtualMachine vm) {
		String pk;
		VirtualMachineConfigInfo vmConfigInfo = vm.getConfig();
		pk = vmConfigInfo != null ? vmConfigInfo.getUuid() : "";
		
		return pk;
	}

	/**
	 * One key per datastore, in the order of dss.
	 */
	private static String[] getDatastorePks(VsphereSessionImpl session, Datastore[] dss) {
		List<String> dsPks = new ArrayList<String>();
		for (Datastore ds : dss) {
			String dsPk = VsphereDatastoreImpl.getPrimaryKey(session, ds);
			dsPks.add(dsPk);
		}
		return dsPks.toArray(new String[0]);
	}

	/**
	 * Flattens the snapshot forest depth-first, with each parent before its children. For roots A
	 * and E, where A has children B and C and B has child D, the order is A, B, D, C, E. The
	 * result is an empty array when the VM has no snapshots.
	 */
	public VsphereVsnapShot[] getVsphereVMSnapshots() {
		VirtualMachineSnapshotInfo snapInfo = this.virtualMachine.getSnapshot();
		ArrayList<VsphereVsnapShot> snapshots = new ArrayList<VsphereVsnapShot>();
		if (snapInfo != null) {
			VirtualMachineSnapshotTree[] snapTree = snapInfo.getRootSnapshotList();
			if (snapTree != null) {
				walkSnapshotTree( snapTree , snapshots, null);
			}
		}
		return snapshots.toArray(new VsphereVsnapShot[snapshots.size()]);
	}

	/**
	 * Roots get a null parent id; every child gets its parent's snapshot id. Each entry is tagged
	 * with this VM's name.
	 */
	private void walkSnapshotTree(VirtualMachineSnapshotTree[] tree, List<VsphereVsnapShot> snapshotList, Integer parentId) {

		for(VirtualMachineSnapshotTree snap : tree) {
			VsphereVsnapShot vSnap = VsphereVsnapShotImpl.convertVirtualMachineSnapshotTreetoVsphereVsphereVsnapShot(session, snap, parentId, virtualMachineUuid, rbacId);
			vSnap.setVm(this.virtualMachineName);
			snapshotList.add(vSnap);
			if(snap.getChildSnapshotList() != null) {
				walkSnapshotTree(snap.getChildSnapshotList(), snapshotList, snap.getId());
			}
		}
	}

	public VsphereVDisk[] getVsphereVDisks() {
		VirtualMachineConfigInfo configInfo = this.virtualMachine.getConfig();

		List<VsphereVDisk> vdisks = getVDisksFromVMConfigInfo(configInfo);
		return vdisks.toArray(new VsphereVDisk[vdisks.size()]);
	}
	
	/**
	 * Makes two passes over the devices. The first maps controller values to bus numbers, and the
	 * second converts each VirtualDisk and attaches a bus number and backing UUID. createSnapshot
	 * reuses this with a snapshot's config, so it must not depend on the current VM state.
	 */
	private List<VsphereVDisk> getVDisksFromVMConfigInfo(VirtualMachineConfigInfo configInfo) {
		
		ArrayList<VsphereVDisk> vdisks = new ArrayList<VsphereVDisk>();
		
		VirtualDevice[] devices = configInfo.getHardware().getDevice();
		if(devices != null) {
			
			// Keyed by each controller's getControllerKey value; when two controllers share that
			// value, the later one in device order wins.
			Map<Integer, Integer> deviceToBusMap = new HashMap<Integer, Integer>();
			
			for(VirtualDevice device : devices) {
				if(device instanceof VirtualController) {
					VirtualController vc = (VirtualController) device;
					// The disk loop looks up this map with the disk's own controllerKey; a disk
					// without an entry keeps the bus number set by the conversion.
					deviceToBusMap.put(vc.getControllerKey(), vc.getBusNumber());
				}
			}
			
			for(VirtualDevice device : devices) {
				if(device instanceof VirtualDisk) {
					VirtualDisk vd = (VirtualDisk) device;
					VsphereVDisk vDisk = VsphereVDiskImpl.convertVirtualDisktoVsphereVsphereVDisk(this.session, vd, virtualMachineUuid, rbacId);
					vDisk.setVm(this.virtualMachineName);
					Integer controllerKey = vDisk.getInfo().getControllerKey();
					if (controllerKey != null) {
						Integer busNumber = deviceToBusMap.get(controllerKey);
						if (busNumber!=null) {
							vDisk.setBusNumber(busNumber);
						}
					}

					VirtualDeviceBackingInfo backingInfo = vDisk.getInfo().getBacking();
					
					// Only flat version 2 backings carry the UUID copied here; other backing types
					// leave BackingUuid unset.
					if (backingInfo != null && backingInfo instanceof VirtualDiskFlatVer2BackingInfo) {
						VirtualDiskFlatVer2BackingInfo flatVer2BackingInfo  = (VirtualDiskFlatVer2BackingInfo) backingInfo;
						vDisk.setBackingUuid(flatVer2BackingInfo.getUuid());
					}

					vdisks.add(vDisk);
				}
			}
		}
		
		return vdisks;
	}

	/**
	 * One entry per ethernet card, in device order. Cards that are not one of the mapped adapter
	 * classes get a null adapter type.
	 */
	public VsphereVNIC[] getVsphereVNICs() {
		List<VsphereVNIC> vsphereNICs = new ArrayList<VsphereVNIC>();
		VirtualDevice[] devices = virtualMachine.getConfig().getHardware().getDevice();

		if(devices != null) {
			for(VirtualDevice device : devices) {
				if(device instanceof VirtualEthernetCard) {					
					VirtualEthernetCard ethernetCard = (VirtualEthernetCard)device;
					VsphereVNIC vsphereNIC = new VsphereVNIC();
					// handle different types (VMXNET3, e1000, etc.)
					vsphereNIC.setAdapterType(getVNICAdapterType(ethernetCard));

					vsphereNIC.setAddressType(ethernetCard.getAddressType());
					vsphereNIC.setMacAddress(ethernetCard.getMacAddress());
					vsphereNIC.setStartConnected(ethernetCard.getConnectable().isStartConnected());
					vsphereNIC.setConnected(ethernetCard.getConnectable().isConnected());
					vsphereNIC.setKey(ethernetCard.getKey());
					vsphereNIC.setWakeOnLanEnabled(ethernetCard.getWakeOnLanEnabled());
					// For example, config UUID "abc" and device key 4000 give "abc.4000", so the
					// key is unique per VM and NIC.
					vsphereNIC.setPrimaryKey( VsphereVMImpl.getPrimaryKey(virtualMachine) + "." +  Integer.toString(ethernetCard.getKey()));
					vsphereNICs.add(vsphereNIC);
				}
			}
		}

		return vsphereNICs.toArray(new VsphereVNIC[vsphereNICs.size()]);
	}
	
	/**
	 * Same NIC fields as getVsphereVNICs plus the device label and the backing network. A standard
	 * backing gives type Standard, key hostId.networkMor and the Network's name. A distributed
	 * port backing gives type Distributed, key hostId.portgroupKey, the port details and the port
	 * group name. Other backings leave the network fields unset.
	 */
	public VsphereVNicAndNetworkInfo[] getVsphereVNicAndNetworks() {
		
		List<VsphereVNicAndNetworkInfo> vsphereNICAndNetworks = new ArrayList<VsphereVNicAndNetworkInfo>();
		VirtualDevice[] devices = virtualMachine.getConfig().getHardware().getDevice();

		if(devices != null) {
			for(VirtualDevice device : devices) {
				if(device instanceof VirtualEthernetCard) {					
					VirtualEthernetCard ethernetCard = (VirtualEthernetCard)device;
					
					VsphereVNicAndNetworkInfo nicAndNetworkInfo = new VsphereVNicAndNetworkInfo();
					VsphereNetwork vsphereNetwork = new VsphereNetwork();
					
					VsphereVNIC vsphereNIC = new VsphereVNIC();
					
					vsphereNIC.setName(ethernetCard.getDeviceInfo().getLabel());
					vsphereNIC.setAdapterType(getVNICAdapterType(ethernetCard));
					vsphereNIC.setAddressType(ethernetCard.getAddressType());
					vsphereNIC.setMacAddress(ethernetCard.getMacAddress());
					vsphereNIC.setStartConnected(ethernetCard.getConnectable().isStartConnected());
					vsphereNIC.setConnected(ethernetCard.getConnectable().isConnected());
					vsphereNIC.setKey(ethernetCard.getKey());
					vsphereNIC.setWakeOnLanEnabled(ethernetCard.getWakeOnLanEnabled());
					vsphereNIC.setPrimaryKey( VsphereVMImpl.getPrimaryKey(virtualMachine) + "." +  Integer.toString(ethernetCard.getKey()));				
					
					VirtualDeviceBackingInfo backingInfo =  ethernetCard.getBacking();
					
					// The instanceof tests also reject a null backing, leaving the network empty
					// in that case.
					if (backingInfo instanceof VirtualEthernetCardNetworkBackingInfo) {
						
						VirtualEthernetCardNetworkBackingInfo  ecNetworkBackingInfo = (VirtualEthernetCardNetworkBackingInfo) backingInfo;
						vsphereNetwork.setNetworkType(VsphereNetwork.NetworkType.Standard.toString());
						
						ManagedObjectReference morNetwork = ecNetworkBackingInfo.getNetwork();
						vsphereNetwork.setPrimaryKey(session.getHostId()  + "." + morNetwork.get_value());
						Network network = (Network) MorUtil.createExactManagedEntity(session.getServiceInstance().getServerConnection(), morNetwork);
						if (network != null)
							vsphereNetwork.setName(network.getName());
					}
					else if (backingInfo instanceof VirtualEthernetCardDistributedVirtualPortBackingInfo) {
						vsphereNetwork.setNetworkType(VsphereNetwork.NetworkType.Distributed.toString());
						VirtualEthernetCardDistributedVirtualPortBackingInfo  ecNetworkBackingInfo = (VirtualEthernetCardDistributedVirtualPortBackingInfo) backingInfo;
						DistributedVirtualSwitchPortConnection portConnection = ecNetworkBackingInfo.getPort();	
						
						// Without a port connection only the Distributed type is set; the key, the
						// name and the distributed details stay unset.
						if (portConnection != null) {

							VsphereNetwork.DistributedNetworkInfo distNetworkInfo = new VsphereNetwork.DistributedNetworkInfo();
							distNetworkInfo.setPortgroupKey(portConnection.getPortgroupKey());
							distNetworkInfo.setPortKey(portConnection.getPortKey());
							distNetworkInfo.setSwitchUuid(portConnection.getSwitchUuid());
							
							ManagedObjectReference morPortgroup = new ManagedObjectReference();
							
							vsphereNetwork.setPrimaryKey(session.getHostId()  + "." + portConnection.getPortgroupKey());	
							
							// The port group key is used as the MOR value of a
							// DistributedVirtualPortgroup, so the entity can be created directly
							// without an inventory search.
							morPortgroup.setType(DistributedVirtualPortgroup.class.getSimpleName());
							morPortgroup.setVal(portConnection.getPortgroupKey());
							ManagedEntity mEntity = MorUtil.createExactManagedEntity(session.getServiceInstance().getServerConnection(), morPortgroup) ;
							if (mEntity != null && mEntity instanceof DistributedVirtualPortgroup) {
								DistributedVirtualPortgroup distGroup = (DistributedVirtualPortgroup) mEntity;
								distNetworkInfo.setPortgroupName(distGroup.getName());
							}
							// The port group name stays unset when the created entity is not a
							// DistributedVirtualPortgroup, so the network name is then unset as
							// well.
							vsphereNetwork.setName(distNetworkInfo.getPortgroupName());
							vsphereNetwork.setDistributedNetworkInfo(distNetworkInfo);
						}
					}
					
					// Links the NIC to its network by the network key computed above; it is unset
					// when the backing gave none.
					vsphereNIC.setNetworkPk(vsphereNetwork.getPrimaryKey());
					nicAndNetworkInfo.setVNic(vsphereNIC);
					nicAndNetworkInfo.setNetwork(vsphereNetwork);
					vsphereNICAndNetworks.add(nicAndNetworkInfo);
				}}
		}

		return vsphereNICAndNetworks.toArray(new VsphereVNicAndNetworkInfo[vsphereNICAndNetworks.size()]);
	}	

	/**
	 * The classes are checked in the order written, and instanceof also matches subclasses, so a
	 * card derived from one of these classes maps to that class's value. Any other card yields
	 * null.
	 */
	private String getVNICAdapterType(VirtualEthernetCard ethernetCard) {

		if(ethernetCard instanceof VirtualE1000) {
			return VsphereVNIC.AdapterType.E1000.toString();
		}
		else if(ethernetCard instanceof VirtualE1000e) {
			return VsphereVNIC.AdapterType.E1000e.toString();
		}
		else if(ethernetCard instanceof VirtualPCNet32) {
			return VsphereVNIC.AdapterType.PCNet32.toString();
		}
		else if(ethernetCard instanceof VirtualVmxnet) {
			return VsphereVNIC.AdapterType.Vmxnet.toString();
		}
		return null;
		
	}

	/*
	 * Method APIs
	 */
	public VsphereTaskInfo createSnapshot_nb(String name, String description, boolean memory, boolean quiesce) {
		// Starts the snapshot task and returns at once; callers wait on taskInfo.getTask()
		// themselves. memory and quiesce are passed straight to the server.
		VsphereTaskInfo taskInfo = new VsphereTaskInfo();
		Task task = null;
		try {
			task = this.virtualMachine.createSnapshot_Task(name, description, memory, quiesce);

			taskInfo.setName("Create VM Snapshot");
			taskInfo.setTask(task);

		} catch (Exception e) {
			throw VsphereSessionImpl.createSpecificException(e);
		}
		return taskInfo;
	}

	/**
	 * Waits for createSnapshot_nb's task. On success the task result is the new snapshot's MOR,
	 * which is used twice: to find its entry in the snapshot tree, and to read the disks from the
	 * snapshot's own config, so the disks describe the snapshot point.
	 */
	public VsphereVsnapshotAndVDisks createSnapshot(String name, String description, boolean memory, boolean quiesce) {
		VsphereTaskInfo taskInfo = createSnapshot_nb(name, description, memory, quiesce);

		String status;
		String errmsg = "";
		try {
			// The wait blocks the calling thread until the server reports the task finished.
			status = taskInfo.getTask().waitForTask();
			if (status != Task.SUCCESS) {
				errmsg = taskInfo.getErrorMsg();

				String msg = msgRes.getMessage(XSBEnv.getLogLocale(),
						LogMessages.ERROR_CREATE_SNAPSHOT, new Object[] { name, this.virtualMachine.getName(), errmsg });

				// Thrown inside the try, so this exception also leaves the method through
				// createSpecificException.
				throw new VmwareVMSnapshotCreationFailed(msg);
			}

			// For a successful create-snapshot task, the task result holds the MOR of the snapshot
			// it made.
			ManagedObjectReference snapshotMor = (ManagedObjectReference) taskInfo.getTask().getTaskInfo().getResult();

			VsphereVsnapShot vSnapshot = getVMSnapshot(snapshotMor.getVal());

			VirtualMachineSnapshot vmSnapshot = (VirtualMachineSnapshot) MorUtil.createExactManagedObject(
					session.getServiceInstance().getServerConnection(), snapshotMor);

			VirtualMachineConfigInfo vmConfigInfo = vmSnapshot.getConfig();

			// The snapshot's config, not the VM's current config, so disk files are those recorded
			// at snapshot time.
			List<VsphereVDisk> vDisks = getVDisksFromVMConfigInfo(vmConfigInfo);
			VsphereVsnapshotAndVDisks vsphereVsnapshotAndVDisks = new VsphereVsnapshotAndVDisks();
			vsphereVsnapshotAndVDisks.setVsphereVsnapshot(vSnapshot);
			vsphereVsnapshotAndVDisks.setvDisksInSnapshot(vDisks);
			return vsphereVsnapshotAndVDisks;
		} catch (Exception e) {
			throw VsphereSessionImpl.createSpecificException(e);
		}

	}

	/**
	 * findSnapshot runs outside the try, so a missing snapshot escapes as
	 * VmwareVMFindSnapshotFailed without conversion. The revert task is then started and returned
	 * without waiting.
	 */
	public VsphereTaskInfo revertToSnapshot_nb(String name, long snapCreationTimeinMilliSec) {
		VirtualMachineSnapshot snapshot = findSnapshot(name,snapCreationTimeinMilliSec);
		Task task = null;

		VsphereTaskInfo taskInfo = new VsphereTaskInfo();
		try {
			// No target host is passed.
			task = snapshot.revertToSnapshot_Task(null);

			taskInfo.setName("Revert to VM Snapshot");
			taskInfo.setTask(task);

		} catch (Exception e) {
			throw VsphereSessionImpl.createSpecificException(e);
		}
		return taskInfo;
	}

	/**
	 * Waits for the revert task. A non-success status throws VmwareVMSnapshotRevertFailed with the
	 * VM name, the server error, and the requested name and time.
	 */
	public void revertToSnapshot(String name, long snapCreationTimeinMilliSec) {

		VsphereTaskInfo taskInfo = revertToSnapshot_nb(name,snapCreationTimeinMilliSec);
		String status;
		String errmsg = "";
		try {
			status = taskInfo.getTask().waitForTask();
			if (status != Task.SUCCESS) {
				errmsg = taskInfo.getErrorMsg();
			}
		} catch (Exception e) {
			throw VsphereSessionImpl.createSpecificException(e);
		}

		// Checked after the try so that the server's error text, collected inside it, can go into
		// the message.
		if (status != Task.SUCCESS) {
			String msg = msgRes.getMessage(XSBEnv.getLogLocale(),
				LogMessages.ERROR_REVERT_SNAPSHOT, new Object[] { this.virtualMachine.getName(), errmsg, name, snapCreationTimeinMilliSec });

			throw new VmwareVMSnapshotRevertFailed(msg);
		}
	}

	/**
	 * Flattens the snapshot trees into raw nodes depth-first, each parent before its children;
	 * used for lookups by MOR value or by name and time.
	 */
	private void walkSnapshotTree(VirtualMachineSnapshotTree[] tree, List<VirtualMachineSnapshotTree> snapList) {
		for (VirtualMachineSnapshotTree snap: tree) {
			snapList.add(snap);
			if (snap.getChildSnapshotList() != null) {
				walkSnapshotTree (snap.getChildSnapshotList(), snapList);
			}
		}
	}

	/**
	 * Finds the snapshot, then starts the remove task without waiting; remChildren also removes
	 * every snapshot below it.
	 */
	public VsphereTaskInfo deleteSnapshot_nb(String name, long snapCreationTimeinMilliSec, boolean remChildren) {
		VirtualMachineSnapshot snapshot = findSnapshot(name,snapCreationTimeinMilliSec);
		Task task = null;

		VsphereTaskInfo taskInfo = new VsphereTaskInfo();
		try {
			task = snapshot.removeSnapshot_Task(remChildren);

			taskInfo.setName("Remove VM Snapshot");
			taskInfo.setTask(task);

		} catch (Exception e) {
			throw VsphereSessionImpl.createSpecificException(e);
		}

		return taskInfo;
	}

	/**
	 * Waits for the remove task. A non-success status is reported as
	 * VmwareVMSnapshotCreationFailed carrying the delete-snapshot message, so callers must catch
	 * that type.
	 */
	public void deleteSnapshot(String name, long snapCreationTimeinMilliSec, boolean remChildren) {

		VsphereTaskInfo taskInfo = deleteSnapshot_nb(name, snapCreationTimeinMilliSec, remChildren);
		String status;
		String errmsg = "";
		try {
			status = taskInfo.getTask().waitForTask();
			if (status != Task.SUCCESS) {
				errmsg = taskInfo.getErrorMsg();
			}
		} catch (Exception e) {
			throw VsphereSessionImpl.createSpecificException(e);
		}

		if (status != Task.SUCCESS) {
			String msg = msgRes.getMessage(XSBEnv.getLogLocale(),
					LogMessages.ERROR_DELETE_SNAPSHOT, new Object[] {name, snapCreationTimeinMilliSec, this.virtualMachine.getName(), errmsg });

			throw new VmwareVMSnapshotCreationFailed(msg);
		}

	}

	/**
	 * Wraps the found tree node's snapshot MOR in a managed object on the VM's own server
	 * connection.
	 */
	private VirtualMachineSnapshot findSnapshot(String name, long snapCreationTimeinMilliSec) {
		VirtualMachineSnapshotTree snapTree = findSnapshotInTree(name, snapCreationTimeinMilliSec);
		return new VirtualMachineSnapshot( virtualMachine.getServerConnection(),  snapTree.getSnapshot());
	}

	/**
	 * Returns the snapshot whose MOR value equals mor, converted with parent id 0 and tagged with
	 * this VM's name; throws VmwareVMFindSnapshotFailed when none matches.
	 */
	private VsphereVsnapShot getVMSnapshot(String mor) {
		VirtualMachineSnapshotInfo snapInfo = this.virtualMachine.getSnapshot();
		List<VirtualMachineSnapshotTree> snapList = new ArrayList<VirtualMachineSnapshotTree>();
		if (snapInfo != null) {
			VirtualMachineSnapshotTree[] snapTree = snapInfo.getRootSnapshotList();
			if (snapTree != null) {
				walkSnapshotTree( snapTree , snapList);
			}
		}

		// The first node in depth-first order with this MOR value is returned.
		for(VirtualMachineSnapshotTree snap : snapList) {		
			if (snap.getSnapshot().getVal().equals(mor)) {
				VsphereVsnapShot vSnap = VsphereVsnapShotImpl.convertVirtualMachineSnapshotTreetoVsphereVsphereVsnapShot(
						session, snap, 0, virtualMachineUuid, rbacId);
				vSnap.setVm(this.virtualMachineName);
				return vSnap;
		
			}
		}
		
		// The message's time slot is filled with 0 because this lookup is by MOR, not by creation
		// time.
		String msg = msgRes.getMessage(XSBEnv.getLogLocale(),
				LogMessages.ERROR_FIND_SNAPSHOT, new Object[] { this.virtualMachine.getName(), mor, 0});

		throw new VmwareVMFindSnapshotFailed(msg);
	}

	/**
	 * Matching rules depend on the arguments. A time of 0 matches by name only. A time with a name
	 * needs both to match. A time with a null name matches by time only. The first match in
	 * depth-first order wins, so with two snapshots named "daily", time 0 picks the one nearer the
	 * root or earlier among siblings. A null name with time 0 matches nothing and throws.
	 */
	private VirtualMachineSnapshotTree findSnapshotInTree(String name, long snapCreationTimeinMilliSec) {
		VirtualMachineSnapshotInfo snapInfo = this.virtualMachine.getSnapshot();
		List<VirtualMachineSnapshotTree> snapList = new ArrayList<VirtualMachineSnapshotTree>();
		if (snapInfo != null) {
			VirtualMachineSnapshotTree[] snapTree = snapInfo.getRootSnapshotList();
			if (snapTree != null) {
				walkSnapshotTree( snapTree , snapList);
			}
		}

		VirtualMachineSnapshotTree snapshotTree = null;
		for (VirtualMachineSnapshotTree snap: snapList) {
			// Creation times are compared to the millisecond, so the caller's value must be the
			// exact server timestamp.
			if (snapCreationTimeinMilliSec == 0) {
				if (snap.getName().equals(name)) {
					snapshotTree = snap;
					break;
				}
			}
			else if (name != null){
				if (snap.getName().equals(name) && snap.getCreateTime().getTimeInMillis() == snapCreationTimeinMilliSec) {
					snapshotTree = snap;
					break;
				}
			}
			else {
				if (snap.getCreateTime().getTimeInMillis() == snapCreationTimeinMilliSec) {
					snapshotTree = snap;
					break;
				}
			}

		}

		// No match raises VmwareVMFindSnapshotFailed naming the VM, the name and the time.
		if (snapshotTree == null) {
			String msg = msgRes.getMessage(XSBEnv.getLogLocale(),
					LogMessages.ERROR_FIND_SNAPSHOT, new Object[] { this.virtualMachine.getName(), name, snapCreationTimeinMilliSec});
			
			throw new VmwareVMFindSnapshotFailed(msg);
		}

		return snapshotTree;
	}

	/**
	 * Runs the destroy task and waits. A non-success status throws VsphereTaskException with the
	 * server's localized error.
	 */
	public void destroy() {
		String status;
		TaskInfo ti;
		try {
			Task task = this.virtualMachine.destroy_Task();
			status = task.waitForTask();
			ti = task.getTaskInfo();
		}
		catch(Exception e) {
			throw VsphereSessionImpl.createSpecificException(e);
		}

		if (status != Task.SUCCESS) {
			throw new VsphereTaskException(ti.getError().getLocalizedMessage());
		}
	}

	/**
	 * Unregisters the VM from the inventory without starting a task and without deleting its
	 * files.
	 */
	public void remove() {
		try {
			this.virtualMachine.unregisterVM();
		}
		catch(Exception e) {
			throw VsphereSessionImpl.createSpecificException(e);
		}
	}

	/**
	 * Returns at once when the VM is already powered on. Any other state, including suspended,
	 * starts the power-on task with no host given and waits for it.
	 */
	public void powerOn() {
		if (this.virtualMachine.getRuntime().getPowerState() == VirtualMachinePowerState.poweredOn) {
			return;
		}
		String status;
		TaskInfo ti;
		try {
			Task task = this.virtualMachine.powerOnVM_Task(null);
			status = task.waitForTask();
			ti = task.getTaskInfo();
		}
		catch(Exception e) {
			throw VsphereSessionImpl.createSpecificException(e);
		}

		if (status != Task.SUCCESS) {
			throw new VsphereTaskException(ti.getError().getLocalizedMessage());
		}
	}

	/**
	 * Returns at once when the VM is already powered off. Otherwise runs the power-off task,
	 * waits, and throws VsphereTaskException on a non-success status.
	 */
	public void powerOff() {
		if (this.virtualMachine.getRuntime().getPowerState() == VirtualMachinePowerState.poweredOff) {
			return;
		}
		String status;
		TaskInfo ti;
		try {
			Task task = this.virtualMachine.powerOffVM_Task();
			status = task.waitForTask();
			ti = task.getTaskInfo();
		}
		catch(Exception e) {
			throw VsphereSessionImpl.createSpecificException(e);
		}

		if (status != Task.SUCCESS) {
			throw new VsphereTaskException(ti.getError().getLocalizedMessage());
		}
	}

	public VirtualDevice[] getDevices() {
		return this.virtualMachine.getConfig().getHardware().getDevice();
	}

	/**
	 * Applies spec and waits. On success the managed entity is created again from its MOR and the
	 * result is converted without the path, keeping the rbac id from construction.
	 */
	public VsphereVM reconfig(VirtualMachineConfigSpec spec) {
		String status;
		TaskInfo ti;
		try {
			Task task = this.virtualMachine.reconfigVM_Task(spec);
			status = task.waitForTask();
			ti = task.getTaskInfo();
		}
		catch(Exception e) {
			throw VsphereSessionImpl.createSpecificException(e);
		}

		if (status != Task.SUCCESS) {
			throw new VsphereTaskException(ti.getError().getLocalizedMessage());
		}

		// The VM object is rebuilt from its MOR; every later method on this instance reads the
		// rebuilt object.
		this.virtualMachine = (VirtualMachine) MorUtil.createExactManagedEntity(session.getServiceInstance().getServerConnection(), virtualMachine.getMOR());
		return getVsphereVM(false);
	}

	/**
	 * Maps the datastore that holds the VM's .vmx file through datastoreMors (old MOR value to new
	 * value). For example, {"ds-1":"ds-7"} with the .vmx on ds-1 gives a MOR of the same type with
	 * value "ds-7". Returns null when there is no mapping.
	 */
	ManagedObjectReference getRelocateDatastore(Map<String, String> datastoreMors) {

		// Found from the config file path, so the VM's config must be readable here.
		Datastore oldDatastore = VsphereUtils.getDatastoreByPath(session, this.virtualMachine.getConfig().getFiles().getVmPathName());

		ManagedObjectReference oldMor = oldDatastore.getMOR();

		ManagedObjectReference newMor = null;

		String newMorVal = datastoreMors.get(oldMor.getVal());
		if (newMorVal != null) {
			newMor = new ManagedObjectReference();
			newMor.setType(oldMor.getType());
			newMor.setVal(newMorVal);
		}

		return newMor;

	}

	/**
	 * Builds one disk locator per file-backed disk whose datastore MOR value is a key in
	 * datastoreMors, keeping that disk's device key. Disks on unmapped datastores get no locator.
	 */
	VirtualMachineRelocateSpecDiskLocator[] getRelocateDiskSpecs(Map<String, String> datastoreMors) {

		List<VirtualMachineRelocateSpecDiskLocator> specs = new ArrayList<VirtualMachineRelocateSpecDiskLocator>();

		for (VirtualDevice device : getDevices()) {
			if (device instanceof VirtualDisk) {

				VirtualDisk disk = (VirtualDisk) device;

				VirtualDeviceBackingInfo backing = disk.getBacking();

				if (backing instanceof VirtualDeviceFileBackingInfo) {
					VirtualDeviceFileBackingInfo fileBacking = (VirtualDeviceFileBackingInfo) backing;

					ManagedObjectReference oldMor = fileBacking.getDatastore();

					String newMorVal = datastoreMors.get(oldMor.getVal());
					if (newMorVal != null) {

						VirtualMachineRelocateSpecDiskLocator spec = new VirtualMachineRelocateSpecDiskLocator();

						ManagedObjectReference newMor = new ManagedObjectReference();
						newMor.setType(oldMor.getType());
						newMor.setVal(newMorVal);

						spec.setDatastore(newMor);
						spec.setDiskId(disk.getKey());
						specs.add(spec);
					}
				}
			}
		}
		// An empty result becomes null rather than an empty array, so the spec then carries no
		// disk list.
		if (specs.isEmpty()) {
			return null;
		}
		else {
			return specs.toArray(new VirtualMachineRelocateSpecDiskLocator[specs.size()]);
		}
	}

	/*
	 * ServiceLocator to a destination host to vMotion to
	 */
	private ServiceLocator getServiceLocator(VsphereProvCtx ctx) {

		// Describes the remote server for a cross-server relocate: its instance UUID from that
		// context's node info, the remote session URL and credentials, and its SSL thumbprint. The
		// local session variable refers to the remote context's session, not the field.
		ServiceLocator service = new ServiceLocator();
		
		VsphereNodeImpl node = new VsphereNodeImpl(ctx);
		VsphereNodeInfo nodeInfo = node.getNodeInfo();
		service.setInstanceUuid(nodeInfo.getInfo().getInstanceUuid());
		
		VsphereSession session = ctx.getSession();
		service.setUrl(session.getUrl());

		ServiceLocatorNamePassword credential = new ServiceLocatorNamePassword();
		credential.setUsername(session.getUsername());
		credential.setPassword(session.getPassword());
		service.setCredential(credential);

		String sslThumbprint = VsphereUtils.getServerThumbprint(session);
		service.setSslThumbprint(sslThumbprint);

		return service;
	}
	
	/**
	 * Looks up the host through the remote session, then returns the resource pool of its
	 * ComputeResource ancestor, or of its ClusterComputeResource ancestor when no ComputeResource
	 * is found.
	 */
	private ResourcePool getDefaultResourcePool(VsphereProvCtx remoteCtx, String hostMor) {
	
		ManagedEntity host = VsphereUtils.getManagedEntity2((VsphereSessionImpl)remoteCtx.getSession(), hostMor, HOSTSYSTEM);
		ComputeResource cr = (ComputeResource) VsphereUtils.getAncestor(host, "ComputeResource");
		ResourcePool pool;
		// Reached only when no ComputeResource ancestor exists; the cluster lookup result is used
		// without a null check.
		if (cr == null) {
			ClusterComputeResource ccr = (ClusterComputeResource) VsphereUtils.getAncestor(host, "ClusterComputeResource");
			pool = ccr.getResourcePool();
		}
		else {
			pool = cr.getResourcePool();
		} 
		
		return pool;
	}

	/*
	 * Relocates the VM, optionally to another vCenter through remoteCtx
	 */
	public String vmotion(VsphereProvCtx remoteCtx, String hostMor, String poolMor, String folderMor, Map<String, String> datastoreMors, boolean wait) {
		// Builds a relocate spec from the optional host, pool and folder MOR values and the
		// datastore mapping. A non-null remoteCtx adds a service locator for a cross-server move.
		// With wait false it returns the task MOR value; with wait true it returns null after a
		// successful finish, or throws.
		String taskMor = null;
		TaskInfo ti = null;
		String status = null;

		try {

			VirtualMachineRelocateSpec spec = new VirtualMachineRelocateSpec();

			if (hostMor != null) {
				spec.setHost(VsphereUtils.newManagedObjectReference("HostSystem", hostMor));
			}

			if (poolMor != null) {
				spec.setPool(VsphereUtils.newManagedObjectReference("ResourcePool", poolMor));
			}
			else if (hostMor != null && remoteCtx != null) {
				// The default pool is looked up only when no pool was given and both a target host
				// and remote context are present; in the other cases the pool is left unset.
				ResourcePool pool = getDefaultResourcePool(remoteCtx, hostMor);
				spec.setPool(pool.getMOR());
			}

			if (folderMor != null) {
				spec.setFolder(VsphereUtils.newManagedObjectReference("Folder", folderMor));
			}

			// Only a remote context adds the service locator; without one the relocate stays on
			// the current server.
			if (remoteCtx != null) {
				spec.setService(getServiceLocator(remoteCtx));
			}

			/*
			 * Datastore of the VM configuration files, if a mapping exists for it.
			 */
			spec.setDatastore(getRelocateDatastore(datastoreMors));

			/*
			 *  If there is no mapping for a virtual disk, it will remain as it is
			 */
			spec.setDisk(getRelocateDiskSpecs(datastoreMors));      		
			
			Task task = this.virtualMachine.relocateVM_Task(spec);

			// Without waiting, the failure checks below are skipped and the caller must follow the
			// task by its MOR value.
			if (wait) {
				status = task.waitForTask();
				ti = task.getTaskInfo();
			}
			else {
				taskMor = task.getMOR().getVal();
			}
		}
		catch (Exception e) {
			throw VsphereSessionImpl.createSpecificException(e);
		}

		// A failure whose task description key is the destination-files check is thrown as
		// VsphereCheckDestinationFiles so callers can handle it apart from other task errors.
		if ( wait && status != Task.SUCCESS) {
			String key = ti.getDescription().getKey();
			if ("com.vmware.vim.vpxd.vpx.vmprov.CheckDestinationFiles".equals(key)) {
				throw new VsphereCheckDestinationFiles(ti.getError().getLocalizedMessage());
			}
			else {
				throw new VsphereTaskException(ti.getError().getLocalizedMessage());
			}
		}
		
		return taskMor;

	}

	/*
	 * RemoveAllSnapshots_task method
	 */
	public void consolidateDisks() {
		// Runs disk consolidation and waits. A non-success status throws VsphereTaskException with
		// the server's localized error.
		TaskInfo ti = null;
		String status = null;
		try {
			Task task = this.virtualMachine.consolidateVMDisks_Task();
			status = task.waitForTask();
			ti = task.getTaskInfo();
		}
		catch(Exception e) {
			throw VsphereSessionImpl.createSpecificException(e);
		}
		if (status != Task.SUCCESS) {
			throw new VsphereTaskException(ti.getError().getLocalizedMessage());
		}
	}

	/**
	 * Runs the remove-all-snapshots task and waits; a non-success status throws
	 * VsphereTaskException with the server's error.
	 */
	public void removeAllSnapshots() {

		TaskInfo ti = null;
		String status = null;
		
		try {
			Task task = this.virtualMachine.removeAllSnapshots_Task();

			status = task.waitForTask();
			ti = task.getTaskInfo();
		}
		catch(Exception e) {
			throw VsphereSessionImpl.createSpecificException(e);
		}

		if (status != Task.SUCCESS) {
			throw new VsphereTaskException(ti.getError().getLocalizedMessage());
		}
		
	}

	/*
	 * MarkAsVirtualMachine method
	 */
	public void markAsVirtualMachine(String hostMor, String poolMor) {
		
		// Turns a template back into a VM. Without hostMor the VM's current runtime host is used,
		// and without poolMor that host's default resource pool is used. Any failure is converted
		// by createSpecificException.
		try {
			
			HostSystem host = null;
			// The host MOR comes from runtime info, so it is only available when the server
			// reports a host for the template.
			if (hostMor == null)
				hostMor = this.getHostMor();
			if (hostMor != null)
				host = (HostSystem) VsphereUtils.getManagedEntity2(session, hostMor, HOSTSYSTEM);
			
			ResourcePool pool = null;
			// An explicit pool always wins over the host's default pool.
			if (poolMor != null)
				pool = (ResourcePool) VsphereUtils.getManagedEntity2(session, poolMor, "ResourcePool");			
			else if (host != null) {
				// get resource pool of host
				VsphereHostImpl vsphereHostImpl = new VsphereHostImpl(this.ctx, host);
				pool = vsphereHostImpl.getDefaultResourcePool();
			}
			
			this.virtualMachine.markAsVirtualMachine(pool, host);
		}
		catch(Exception e) {
			throw VsphereSessionImpl.createSpecificException(e);
		}
		
	}
	
	/**
	 * Marks the VM as a template; server errors are converted by createSpecificException.
	 */
	public void markAsTemplate() {
		
		try {		
			this.virtualMachine.markAsTemplate();
		}
		catch(Exception e) {
			throw VsphereSessionImpl.createSpecificException(e);
		}	
	}
	
}
