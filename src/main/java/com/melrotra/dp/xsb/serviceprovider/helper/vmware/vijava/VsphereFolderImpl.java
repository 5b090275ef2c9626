/*
 * Wraps one vSphere inventory folder, resolving it once in a constructor and then offering
 * searches, child listing, VM creation or registration, and folder deletion against it. Each
 * constructor fills in the folder, name, path and MOR value from whichever of them it is given,
 * then builds the VsphereFolder snapshot that getChildren later uses as the prefix for its
 * children's paths. The search methods and getChildren read the live folder through the session,
 * while the static conversion helpers turn vSphere managed objects into the plain Vsphere* types.
 * Task methods block until the server task ends and report a failed task as VsphereTaskException;
 * other exceptions pass through VsphereSessionImpl.createSpecificException.
 */
package com.melrotra.dp.xsb.serviceprovider.helper.vmware.vijava;

import com.melrotra.dp.xsb.commons.context.EnumMessageSource;
import com.melrotra.dp.xsb.serviceprovider.helper.vmware.exception.VsphereTaskException;
import com.melrotra.dp.xsb.serviceprovider.helper.vmware.type.VsphereDatacenter;
import com.melrotra.dp.xsb.serviceprovider.helper.vmware.type.VsphereDatastore;
import com.melrotra.dp.xsb.serviceprovider.helper.vmware.type.VsphereFolder;
import com.melrotra.dp.xsb.serviceprovider.helper.vmware.type.VsphereProvCtx;
import com.melrotra.dp.xsb.serviceprovider.helper.vmware.type.VsphereVM;
import com.melrotra.dp.xsb.serviceprovider.helper.vmware.type.VsphereVMConfig;
import com.melrotra.dp.xsb.serviceprovider.helper.vmware.type.VsphereVapp;
import com.vmware.vim25.ManagedObjectReference;
import com.vmware.vim25.TaskInfo;
import com.vmware.vim25.VirtualMachineConfigSpec;
import com.vmware.vim25.VirtualMachineFileInfo;
import com.vmware.vim25.mo.ClusterComputeResource;
import com.vmware.vim25.mo.ComputeResource;
import com.vmware.vim25.mo.Datacenter;
import com.vmware.vim25.mo.Datastore;
import com.vmware.vim25.mo.Folder;
import com.vmware.vim25.mo.HostSystem;
import com.vmware.vim25.mo.ManagedEntity;
import com.vmware.vim25.mo.ResourcePool;
import com.vmware.vim25.mo.Task;
import com.vmware.vim25.mo.VirtualApp;
import com.vmware.vim25.mo.VirtualMachine;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class VsphereFolderImpl {
	private static final Logger logger = LoggerFactory.getLogger(VsphereFolderImpl.class.getSimpleName());
	private static final String FOLDER = "Folder";
	private static final String VIRTUALAPP = "VirtualApp";
	private static final String VIRTUALMACHINE = "VirtualMachine";
	private static final String DATASTORE = "Datastore";
	private static final String COMPUTERESOURCE = "ComputeResource";
	private static final String CLUSTERCOMPUTERESOURCE = "ClusterComputeResource";
	private EnumMessageSource msgRes;
	VsphereProvCtx ctx = null;
	private VsphereSessionImpl session = null;
    private String folderName;
	private String folderPath;
    private Folder folder;
	/**
	 * Holds only the getVal part of the folder's ManagedObjectReference; getFolder matches on it
	 * when no name is set.
	 */
	private String folderMOR;
    /**
     * Snapshot taken at construction; nothing in this class refreshes its path or path type
     * afterwards.
     */
    private VsphereFolder vSphereFold;	
    private Long rbacId;

    /**
     * folderMOR is still null when getFolder runs, so the lookup takes the name and path branch;
     * getFolder must find a match, because its result is dereferenced on the next line.
     */
    public VsphereFolderImpl(VsphereProvCtx ctx, String name, String path) {
		this.ctx = ctx;
		this.session = (VsphereSessionImpl) ctx.getSession();
		this.msgRes = ctx.getMessageSource();
		this.folderName = name;
		this.folderPath = path;
        this.folder = getFolder();
        this.folderMOR = folder.getMOR().getVal();
        this.vSphereFold = convertFoldertoVsphereFolder(session, folder, ctx.isExtendedInfo(), true, rbacId);
    }

	/**
	 * folderName is still null when getFolder runs, so the lookup matches on the MOR value only;
	 * the name and path are then read back from the folder that was found.
	 */
	public VsphereFolderImpl(VsphereProvCtx ctx, String mor) {
		this.ctx = ctx;
		this.session = (VsphereSessionImpl) ctx.getSession();
		this.msgRes = ctx.getMessageSource();
		this.folderMOR = mor;
        this.folder = getFolder();
        this.folderName = folder.getName();
		this.folderPath = getFolderPath(this.folder);
		this.vSphereFold = convertFoldertoVsphereFolder(session, folder, ctx.isExtendedInfo(), true, rbacId);
    }

	/**
	 * folder is set before getFolder could run, so no inventory search happens for this
	 * constructor.
	 */
	public VsphereFolderImpl(VsphereProvCtx ctx, Folder folder) {
		this.ctx = ctx;
		this.session = (VsphereSessionImpl) ctx.getSession();
		this.msgRes = ctx.getMessageSource();
		this.folder = folder;
		this.folderName = this.folder.getName();
		this.folderPath = getFolderPath(this.folder);
		this.folderMOR = this.folder.getMOR().getVal();
        this.vSphereFold = convertFoldertoVsphereFolder(session, this.folder, ctx.isExtendedInfo(), true, rbacId);
    }	
	
	/**
	 * Joins the names of the folder's ancestors with "/", root first, leaving out the folder's own
	 * name, and stops at a null parent or a parent without a MOR. For ancestors R (top), B and A
	 * (direct parent), the loop yields "A", then "B/A", then "R/B/A".
	 */
	private String getFolderPath(Folder f) {
		ManagedEntity parent = f.getParent();
		String path = "";
		while (parent != null && parent.getMOR() != null) {
			String name = parent.getName();
			if (path.equals("")) {
				path = name;
			} else {
				path = name + "/" + path;
			}
			parent = parent.getParent();
		}
		return path;
	}
	
	/**
	 * Returns the cached folder if one is set; otherwise scans every Folder found from the root
	 * folder. A non-null name wins over the MOR value, and the entry must match both the name and
	 * the ancestor path, since the same name can appear under different parents. Returns null when
	 * nothing matches.
	 */
	public Folder getFolder() {
        if (this.folder == null) {
    		Folder lFolder = null;
    		try {
    	    	Folder rootFolder = session.getServiceInstance().getRootFolder();
    			ManagedEntity[] mes = new InventoryNavigator2(rootFolder).searchManagedEntities(FOLDER);
                if (mes != null) {
                    for (ManagedEntity me : mes) {
            			if (folderName != null) {
            				if (me.getName().equals(folderName)) {
        						String path = getFolderPath((Folder)me);
        						if (path.equals(folderPath)) {
        							lFolder = (Folder)me;
        				    		break;
        						}
            				}
            			} else if (folderMOR != null) {
            				if (me.getMOR().getVal().equals(folderMOR)) {
            					lFolder = (Folder)me;
        			    		break;
            				}
            			}
                    }
                }
            } catch (Exception e) {
            	throw VsphereSessionImpl.createSpecificException(e);
            }
    		return lFolder;
        } else {
        	return folder;
        }
    }

    /**
     * Searches from this folder for VirtualApp entities and casts each one; the result is null,
     * not an empty array, when the search returns null.
     */
    public VirtualApp[] getVapps() {
    	VirtualApp[] vapps = null;
    	try {
	    	ManagedEntity[] mes = new InventoryNavigator2(folder).searchManagedEntities(VIRTUALAPP);
			if (mes != null) {
		    	int i=0;
		    	vapps = new VirtualApp[mes.length];
		    	for (ManagedEntity me : mes) {
		    		vapps[i++] = (VirtualApp) me;
		    	}
	    	}
    	} catch (Exception e) {
    		throw VsphereSessionImpl.createSpecificException(e);
    	}
	    return vapps;
    }

    /**
     * A null from getVapps gives an empty array; each vApp is converted with path info.
     */
    public VsphereVapp[] getVsphereVapps() {
    	VirtualApp[] vapps = getVapps();
    	List<VsphereVapp> vsphereVapps = new ArrayList<VsphereVapp>();
    	if (vapps != null) {
	    	for (VirtualApp vapp : vapps) {
	    		vsphereVapps.add(VsphereVappImpl.convertVapptoVsphereApp(session, vapp, ctx.isExtendedInfo(), true, rbacId));
	    	}
    	}
	    return vsphereVapps.toArray(new VsphereVapp[vsphereVapps.size()]);
    }

    /**
     * Same pattern as getVapps for VirtualMachine entities, including the null result.
     */
    public VirtualMachine[] getVMs() {
    	VirtualMachine[] vms = null;
    	try {
	    	ManagedEntity[] mes = new InventoryNavigator2(folder).searchManagedEntities(VIRTUALMACHINE);
			if (mes != null) {
		    	int i=0;
		    	vms = new VirtualMachine[mes.length];
		    	for (ManagedEntity me : mes) {
		    		vms[i++] = (VirtualMachine) me;
		    	}
	    	}
    	} catch (Exception e) {
    		throw VsphereSessionImpl.createSpecificException(e);
    	}
	    return vms;
    }
    
    /**
     * Walks the tree through getChildren and recurses into child folders and vApps, so every level
     * costs new lookups and conversions. Results are gathered in a HashSet, so the order of the
     * returned array is unspecified.
     */
    public VsphereVM[] getVsphereVMs() {
    	Set<VsphereVM> vms = new HashSet<VsphereVM>();
    	Object[] objs = getChildren();
    	for (Object obj : objs) {
    		if (obj instanceof VsphereVM) {
    			vms.add((VsphereVM) obj);
    		}
    		if (obj instanceof VsphereFolder) {
    			VsphereFolder f = (VsphereFolder) obj;
    			// Resolving the child by MOR runs a full folder scan from the root inside the new
    			// instance's constructor.
    			VsphereFolderImpl v = new VsphereFolderImpl(ctx, f.getMor());
    			vms.addAll(Arrays.asList(v.getVsphereVMs()));
    		}		
    		if (obj instanceof VsphereVapp) {
    			VsphereVapp f = (VsphereVapp) obj;
    			VsphereVappImpl v = new VsphereVappImpl(ctx, f.getMor());
    			vms.addAll(Arrays.asList(v.getVsphereVMs()));
    		}		
    	}    		
    	return vms.toArray(new VsphereVM[vms.size()]);		
    }
    
    /**
     * The rbacId stored first is replaced by the id that translateRBACPath returns for the
     * parent's RBAC path extended by a folder segment keyed on the primary key. Path and path type
     * come from the parent's path attributes and are copied only when getPathInfo is true;
     * getChildren passes false and sets them itself.
     */
    public static VsphereFolder convertFoldertoVsphereFolder(VsphereSessionImpl session, Folder vFolder, boolean extendedInfo, boolean getPathInfo, Long rbacId) {
    	VsphereFolder f = new VsphereFolder();
    	f.setHost(session.getHostName());
    	f.setName(vFolder.getName());
    	if (vFolder.getMOR() != null) {
    		f.setFolderType(vFolder.getMOR().getType());
    	}
    	f.setRbacPathId(rbacId);
    	f.setChildType(vFolder.getChildType());
    	f.setMor(vFolder.getMOR().getVal());
    	f.setPrimaryKey(getPrimaryKey(session, vFolder));
    	Map<VsphereObjectUtils.PATH_PROPERTIES,String> pathAttribs = VsphereObjectUtils.getPathAttributes(vFolder.getParent(), session);
    	String rbacPath = VsphereObjectUtils.appendToRBACPath(pathAttribs.get(VsphereObjectUtils.PATH_PROPERTIES.RBACPATH), VsphereObjectUtils.VMWARE_FOLDER, f.getPrimaryKey());
    	f.setRbacPathId(VsphereObjectUtils.translateRBACPath(session, rbacPath, f.getPrimaryKey(), true));
    	if (getPathInfo) {
    		f.setPathType(pathAttribs.get(VsphereObjectUtils.PATH_PROPERTIES.PATHTYPE));
    		f.setPath(pathAttribs.get(VsphereObjectUtils.PATH_PROPERTIES.PATH));
    	}
    	return f;
    }    

    /**
     * Produces the same key as getPrimaryKey for a folder with this MOR value: host id "h1" and
     * value "group-v3" give "h1.group-v3". This lets a key be built without loading the folder.
     */
    public static String getPrimaryKeyFromMorValue(VsphereSessionImpl session, String morValue) {
    	return session.getHostId() + "." + morValue;
    }
    
    private static String getPrimaryKey(VsphereSessionImpl session, Folder vFolder) {
    	return session.getHostId() + "." + vFolder.getMOR().getVal();
    }

    /**
     * Same pattern as getVapps for Datastore entities; returns null if the search returns null.
     */
    public Datastore[] getDatastores() {
    	Datastore[] datastores = null;
    	try {
	    	ManagedEntity[] mes = new InventoryNavigator2(folder).searchManagedEntities(DATASTORE);
			if (mes != null) {
		    	int i=0;
		    	datastores = new Datastore[mes.length];
		    	for (ManagedEntity me : mes) {
		    		datastores[i++] = (Datastore) me;
		    	}
	    	}
    	} catch (Exception e) {
    		throw VsphereSessionImpl.createSpecificException(e);
    	}
	    return datastores;
    }
    
    /**
     * A null from getDatastores gives an empty array; each datastore is converted with this
     * object's rbacId.
     */
    public VsphereDatastore[] getVsphereDatastores() {
    	List<VsphereDatastore> vDSs = new ArrayList<VsphereDatastore>();
    	Datastore[] dcs = getDatastores();
    	if (dcs != null) {
	    	for (Datastore dc : dcs) {
	    		vDSs.add(VsphereDatastoreImpl.convertDatastoretoVsphereDatastore(session, dc, ctx.isExtendedInfo(), rbacId));
	    	}
    	}
	    return vDSs.toArray(new VsphereDatastore[vDSs.size()]);
    }
    
    public VsphereFolder getVsphereFolder() {
        return vSphereFold;
    }

	/**
	 * Lists only the folder's direct children, converting folders, datacenters, VMs and vApps and
	 * skipping every other entity type. Each child's path is this folder's path plus its name:
	 * path "Datacenters/DC1" and name "vm" give "Datacenters/DC1/vm". Each child's path type is
	 * this folder's path type plus this folder's MOR type.
	 */
	public Object[] getChildren() {
		List<Object> children = new ArrayList<Object>();
    	ManagedEntity[] mes = null;
		try {
			// A failure here is only printed, so the method then returns an empty array.
			mes = folder.getChildEntity();
		} catch (Exception e) {
			e.printStackTrace();
		}
		if (mes != null) {
			logger.info("Total Children for folder: " + folderPath + "/" + folderName + "(" + mes.length + ")");
			for (ManagedEntity me : mes) {
				if (me instanceof Folder) {
					VsphereFolder f = convertFoldertoVsphereFolder(session, (Folder)me, ctx.isExtendedInfo(), false, rbacId);
					f.setPath(vSphereFold.getPath() + "/" + vSphereFold.getName());
					f.setPathType(vSphereFold.getPathType() + "/" + folder.getMOR().getType());
			    	children.add(f);
				} else if (me instanceof Datacenter) {
		    		VsphereDatacenter dc = VsphereDatacenterImpl.convertDatacentertoVsphereDatacenter(session, (Datacenter)me, ctx.isExtendedInfo(), false, rbacId);
					dc.setPath(vSphereFold.getPath() + "/" + vSphereFold.getName());
					dc.setPathType(vSphereFold.getPathType() + "/" + folder.getMOR().getType());
		    		children.add(dc);
				} else if (me instanceof VirtualMachine) {
		    		VsphereVM vm = VsphereVMImpl.convertVMtoVsphereVM(session, (VirtualMachine)me, ctx.isExtendedInfo(), false, rbacId);
					vm.setPath(vSphereFold.getPath() + "/" + vSphereFold.getName());
					vm.setPathType(vSphereFold.getPathType() + "/" + folder.getMOR().getType());
		    		children.add(vm);
				} else if (me instanceof VirtualApp) {
		    		VsphereVapp vapp = VsphereVappImpl.convertVapptoVsphereApp(session, (VirtualApp)me, ctx.isExtendedInfo(), false, rbacId);
					vapp.setPath(vSphereFold.getPath() + "/" + vSphereFold.getName());
					vapp.setPathType(vSphereFold.getPathType() + "/" + folder.getMOR().getType());
		    		children.add(vapp);
				}
			}
		}
		return children.toArray(new Object[children.size()]);		
	}

	/**
	 * Builds a config spec from the name, UUID and file location, asks this folder to create the
	 * VM, and blocks until the task ends. The file location is the datastore path from
	 * VsphereUtils followed directly by config.getVmxPath().
	 */
	public VsphereVM createVM(VsphereVMConfig config) {
		String status;
		TaskInfo ti;
		try {

	        VirtualMachineConfigSpec spec = new VirtualMachineConfigSpec();
	        spec.setName(config.getName());
	        spec.setUuid(config.getUuid());
	        
	        Datastore ds = new VsphereDatastoreImpl(ctx, null, config.getDatastoreMor()).getDatastore();
	        String datastorePath = VsphereUtils.getDatastorePath(ds);
	        
	        VirtualMachineFileInfo files = new VirtualMachineFileInfo();
	        files.setVmPathName(datastorePath + config.getVmxPath());
	        spec.setFiles(files);

	        // The host is optional, but the pool fallback below reads the host's ComputeResource
	        // ancestor, so that fallback needs a host.
	        HostSystem host = null;
	        if (config.getHostMor() != null) {
		        host = new VsphereHostImpl(ctx, null, config.getHostMor()).getHostSystem();
	        }
	        
	        ResourcePool pool = null;
	        if (config.getResourcePoolMor() != null) {
	        	pool = (ResourcePool) VsphereUtils.getManagedEntity2(session, config.getResourcePoolMor(), "ResourcePool");
	        } else {
	        	ComputeResource cr = (ComputeResource) VsphereUtils.getAncestor(host, COMPUTERESOURCE);
	        	pool = cr.getResourcePool();
	        }
	        
	        Task task = folder.createVM_Task(spec, 
	        		pool, 
	        		host);

	    	status = task.waitForTask();
	    	ti = task.getTaskInfo();
	    	
		} catch (Exception e) {
    		throw VsphereSessionImpl.createSpecificException(e);
    	} 
		// status and ti are always set when control reaches here, because the catch always throws;
		// a non-success status is reported with the task error's message.
		if(status!=Task.SUCCESS)
		{
			throw new VsphereTaskException(ti.getError().getLocalizedMessage());
		}
		// The task result is the new VM's MOR; the VM is loaded again by its value to return a
		// converted VsphereVM.
		ManagedObjectReference vmMor = (ManagedObjectReference) ti.getResult();
		return new VsphereVMImpl(ctx, vmMor.getVal()).getVsphereVM(false);
	}
	
	/**
	 * Registers an existing VMX file in this folder under the given name. A template gets no
	 * resource pool; otherwise the pool comes from the config, else from the host's
	 * ComputeResource ancestor, else from its ClusterComputeResource ancestor.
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
	        if (config.getHostMor() != null) {
		        host = new VsphereHostImpl(ctx, null, config.getHostMor()).getHostSystem();
	        }
	        
	        ResourcePool pool = null;
	        if (config.asTemplate()) {
	        	pool = null;
	        } else {
		        if (config.getResourcePoolMor() != null) {
		        	pool = (ResourcePool) VsphereUtils.getManagedEntity2(session, config.getResourcePoolMor(), "ResourcePool");
		        } else {
		        	ComputeResource cr = (ComputeResource) VsphereUtils.getAncestor(host, COMPUTERESOURCE);
		        	if (cr == null) {
		        		ClusterComputeResource ccr  = (ClusterComputeResource) VsphereUtils.getAncestor(host, CLUSTERCOMPUTERESOURCE);
		            	pool = ccr.getResourcePool();		        		
		        	} else {
		        		pool = cr.getResourcePool();
		        	}
		        }
	        }
	        
	        Task task = folder.registerVM_Task( 
	        		path, 
	        		name, 
	        		config.asTemplate(), 
	        		pool, 
	        		host );

	    	status = task.waitForTask();
	    	ti = task.getTaskInfo();
	    	
		} catch (Exception e) {
    		throw VsphereSessionImpl.createSpecificException(e);
    	} 
		if(status!=Task.SUCCESS)
		{
			throw new VsphereTaskException(ti.getError().getLocalizedMessage());
		}
		ManagedObjectReference vmMor = (ManagedObjectReference) ti.getResult();
		return new VsphereVMImpl(ctx, vmMor.getVal()).getVsphereVM(false);
	}

	/**
	 * Destroys the folder on the server and waits for the task; the cached folder and snapshot in
	 * this object are not cleared afterwards.
	 */
	public void destroy() {
		String status;
		TaskInfo ti;
		try {
			Task task = folder.destroy_Task();
	    	status = task.waitForTask();
	    	ti = task.getTaskInfo();
		} catch (Exception e) {
     		throw VsphereSessionImpl.createSpecificException(e);
    	}
		if(status!=Task.SUCCESS) {
			throw new VsphereTaskException(ti.getError().getLocalizedMessage());
		}
	}
	
	/**
	 * Same flow as destroy but runs the folder's unregisterAndDestroy task, with the same failure
	 * handling.
	 */
	public void unregisterAndDestroy() {
		String status;
		TaskInfo ti;
		try {
			Task task = folder.unregisterAndDestroy_Task();
	    	status = task.waitForTask();
	    	ti = task.getTaskInfo();
		} catch (Exception e) {
     		throw VsphereSessionImpl.createSpecificException(e);
    	}
		if(status!=Task.SUCCESS) {
			throw new VsphereTaskException(ti.getError().getLocalizedMessage());
		}
	}	

}
