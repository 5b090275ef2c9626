/*
 * Wraps one vSphere datacenter for the provisioning layer. Each constructor first locates the
 * Datacenter, either by name and optional parent path, by managed-object reference value, or as
 * passed in. It then builds a VsphereDatacenter description whose path and RBAC id later calls
 * reuse. The list methods search the datacenter subtree through InventoryNavigator2 and convert
 * the results with the same session, extended-info flag and RBAC id. Server failures become
 * exceptions through VsphereSessionImpl.createSpecificException, and the remaining methods run
 * disk UUID, directory and file-move operations scoped to this datacenter.
 */
package com.melrotra.dp.xsb.serviceprovider.helper.vmware.vijava;

import com.melrotra.dp.xsb.commons.context.EnumMessageSource;
import com.melrotra.dp.xsb.serviceprovider.helper.vmware.exception.VsphereTaskException;
import com.melrotra.dp.xsb.serviceprovider.helper.vmware.type.VsphereDatacenter;
import com.melrotra.dp.xsb.serviceprovider.helper.vmware.type.VsphereDatastore;
import com.melrotra.dp.xsb.serviceprovider.helper.vmware.type.VsphereFolder;
import com.melrotra.dp.xsb.serviceprovider.helper.vmware.type.VsphereHost;
import com.melrotra.dp.xsb.serviceprovider.helper.vmware.type.VsphereProvCtx;
import com.melrotra.dp.xsb.serviceprovider.helper.vmware.type.VsphereVM;
import com.melrotra.dp.xsb.serviceprovider.helper.vmware.type.VsphereVapp;
import com.vmware.vim25.TaskInfo;
import com.vmware.vim25.mo.Datacenter;
import com.vmware.vim25.mo.Datastore;
import com.vmware.vim25.mo.FileManager;
import com.vmware.vim25.mo.Folder;
import com.vmware.vim25.mo.HostSystem;
import com.vmware.vim25.mo.ManagedEntity;
import com.vmware.vim25.mo.Task;
import com.vmware.vim25.mo.VirtualApp;
import com.vmware.vim25.mo.VirtualDiskManager;
import com.vmware.vim25.mo.VirtualMachine;

import java.nio.ByteBuffer;
import java.util.ArrayList;
import java.util.List;
import java.util.UUID;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class VsphereDatacenterImpl { 

	private final static Logger logger = LoggerFactory.getLogger(VsphereDatacenterImpl.class);

	private static final String DATACENTER = "Datacenter";
	private static final String VIRTUALAPP = "VirtualApp";
	private static final String VIRTUALMACHINE = "VirtualMachine";
	private static final String HOSTSYSTEM = "HostSystem";
	private static final String FOLDER = "Folder";

	private EnumMessageSource msgRes; 
	VsphereProvCtx ctx = null;
	private VsphereSessionImpl session = null;
	private Datacenter dataCenter;
	private String dataCenterName;
	private String dataCenterMOR;
	private String dataCenterPath;
	/**
	 * Cached description built at construction; its path and name are the prefix that the folder
	 * filters compare against.
	 */
	private VsphereDatacenter vShereDatacenter;
	/**
	 * RBAC id computed while converting the datacenter, passed to every child conversion so
	 * children share this datacenter's RBAC context.
	 */
	private Long rbacId;

	public VsphereDatacenterImpl(VsphereProvCtx ctx, String name, String path) {
		this.ctx = ctx;
		this.session = (VsphereSessionImpl) ctx.getSession();
		this.msgRes = ctx.getMessageSource();
		dataCenterName = name;
		dataCenterPath = path;
		// dataCenter is still null here, so getDataCenter searches by name and path; this must run
		// before the MOR value is read on the next line.
		dataCenter = getDataCenter();
		dataCenterMOR = dataCenter.getMOR().getVal();
		// rbacId is still null at this point; the conversion computes the RBAC id itself and the
		// line after reads it back.
		this.vShereDatacenter = getVsphereDatacenter();
		// When the caller gave no path, the path derived from the datacenter's parents is kept, so
		// isSystemFolder and isParentFolder always have one to use.
		if (dataCenterPath == null) {
			dataCenterPath = vShereDatacenter.getPath();
		}
		this.rbacId = vShereDatacenter.getRbacPathId();
	}

	public VsphereDatacenterImpl(VsphereProvCtx ctx, String mor) {
		this.ctx = ctx;
		this.session = (VsphereSessionImpl) ctx.getSession();
		this.msgRes = ctx.getMessageSource();
		dataCenterMOR = mor;
		// Relies on dataCenterMOR being set on the line above, since the lookup compares against
		// it.
		dataCenter = getDataCenterFromMOR();
		dataCenterName = dataCenter.getName();
		this.vShereDatacenter = getVsphereDatacenter();
		dataCenterPath = vShereDatacenter.getPath();
		this.rbacId = vShereDatacenter.getRbacPathId();
	}

	public VsphereDatacenterImpl(VsphereProvCtx ctx, Datacenter dataCenter) {
		this.ctx = ctx;
		this.session = (VsphereSessionImpl) ctx.getSession();
		this.msgRes = ctx.getMessageSource();
		this.dataCenter = dataCenter;
		dataCenterName = this.dataCenter.getName();
		// Only dataCenter needs to be set before conversion; the MOR and path are then read from
		// the object and its description.
		this.vShereDatacenter = getVsphereDatacenter();
		dataCenterMOR = this.dataCenter.getMOR().getVal();
		dataCenterPath = vShereDatacenter.getPath();
		this.rbacId = vShereDatacenter.getRbacPathId();
	}

	// Get VsphereDatacenterImpl VirtualApps
	public VirtualApp[] getVapps() {
		VirtualApp[] vapps = null;
		try {
			InventoryNavigator2 iNav = new InventoryNavigator2(dataCenter);
			ManagedEntity mes[] = iNav.searchManagedEntities(VIRTUALAPP);
			if (mes != null) {
				int i = 0;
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

	public VsphereVapp[] getVsphereVapps() {
		VirtualApp[] vapps = getVapps();
		List<VsphereVapp> vsphereVapps = new ArrayList<>();
		if (vapps != null) {
			for (VirtualApp vapp : vapps) {
				// The true argument and rbacId are passed the same way for each app, so all share
				// this datacenter's RBAC id.
				vsphereVapps.add(VsphereVappImpl.convertVapptoVsphereApp(session, vapp, ctx.isExtendedInfo(), true,
						rbacId));
			}
		}
		return vsphereVapps.toArray(new VsphereVapp[vsphereVapps.size()]);
	}

	// Get VsphereDatacenterImpl VMs
	public VirtualMachine[] getVMs() {
		VirtualMachine[] vms = null;
		try {
			InventoryNavigator2 iNav = new InventoryNavigator2(dataCenter);
			ManagedEntity mes[] = iNav.searchManagedEntities(VIRTUALMACHINE);
			if (mes != null) {
				int i = 0;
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

	public VirtualMachine getVM(String name) {
		VirtualMachine vm = null;
		try {
			InventoryNavigator2 iNav = new InventoryNavigator2(dataCenter);
			vm = (VirtualMachine) iNav.searchManagedEntity(VIRTUALMACHINE, name);
		} catch (Exception e) {
			throw VsphereSessionImpl.createSpecificException(e);
		}
		return vm;
	}

	public VsphereVM[] getVsphereVMs() {
		VirtualMachine[] vms = getVMs();
		List<VsphereVM> vsphereVms = new ArrayList<>();
		if (vms != null) {
			for (VirtualMachine vm : vms) {
				VsphereVM v = VsphereVMImpl.convertVMtoVsphereVM(session, vm, ctx.isExtendedInfo(), true, rbacId);
				// The datacenter name is stamped on each VM after conversion, so callers can tell
				// which datacenter listed it.
				v.setDatacenter(dataCenterName);
				vsphereVms.add(v);
			}
		}
		return vsphereVms.toArray(new VsphereVM[vsphereVms.size()]);
	}

	// Get VsphereDatacenterImpl Hosts
	public HostSystem[] getHosts() {
		HostSystem[] hosts = null;
		try {
			InventoryNavigator2 iNav = new InventoryNavigator2(dataCenter);
			ManagedEntity mes[] = iNav.searchManagedEntities(HOSTSYSTEM);
			if (mes != null) {
				int i = 0;
				hosts = new HostSystem[mes.length];
				for (ManagedEntity me : mes) {
					hosts[i++] = (HostSystem) me;
				}
			}
		} catch (Exception e) {
			throw VsphereSessionImpl.createSpecificException(e);
		}
		return hosts;
	}

	public VsphereHost[] getVsphereHosts() {
		HostSystem[] hosts = getHosts();
		List<VsphereHost> vsphereHosts = new ArrayList<>();
		if (hosts != null) {
			for (HostSystem vm : hosts) {
				VsphereHost vHost = VsphereHostImpl.convertHosttoVsphereHost(session, vm, ctx.isExtendedInfo(), false,
						rbacId);
				// Each host is tagged with the session's server host name, overwriting whatever
				// the conversion set.
				vHost.setHost(session.getHostName());
				vsphereHosts.add(vHost);
			}
		}
		return vsphereHosts.toArray(new VsphereHost[vsphereHosts.size()]);
	}

	public Datastore[] getDataStores() {
		return dataCenter.getDatastores();
	}

	public VsphereDatastore[] getVsphereDatastores() {
		List<VsphereDatastore> vDSs = new ArrayList<>();
		// Datastores come straight from the datacenter's property, not from a subtree search.
		Datastore[] dss = dataCenter.getDatastores();
		if (dss != null) {
			for (Datastore ds : dss) {
				VsphereDatastore vDs = VsphereDatastoreImpl.convertDatastoretoVsphereDatastore(session, ds,
						ctx.isExtendedInfo(), rbacId);
				vDs.setDatacenter(dataCenterName);
				vDSs.add(vDs);
			}
		}
		return vDSs.toArray(new VsphereDatastore[vDSs.size()]);
	}

	// Build the slash-separated names of the datacenter's ancestors
	private String getParentPath(Datacenter f) {
		String path = "";
		ManagedEntity parent = f.getParent();
		while (parent != null) {
			String name = parent.getName();
			if (path.equals(""))
				path = name;
			else
				path = name + "/" + path;
			parent = parent.getParent();
		}
		return path;
	}
	
	public Datacenter getDataCenter() {
		// Returns the cached object when present; otherwise it searches every datacenter under the
		// root folder.
		if (dataCenter == null) {
			Datacenter dCenter = null;
			try {
				Folder rootFolder = session.getServiceInstance().getRootFolder();
				InventoryNavigator2 iNav = new InventoryNavigator2(rootFolder);
				ManagedEntity mes[] = iNav.searchManagedEntities(DATACENTER);
				if (mes != null) {
					for (ManagedEntity me : mes) {
						// The name must match ignoring case; with no path the first such match
						// wins, otherwise its parent path must also match ignoring case.
						if (me.getName().equalsIgnoreCase(dataCenterName)) {
							if (dataCenterPath == null) {
								dCenter = (Datacenter) me;
								break;
							} else {
								String path = getParentPath((Datacenter) me);
								if (path.equalsIgnoreCase(dataCenterPath)) {
									dCenter = (Datacenter) me;
									break;
								}
							}
						}
					}
				}
			} catch (Exception e) {
				throw VsphereSessionImpl.createSpecificException(e);
			}
			// null when nothing matched.
			return dCenter;
		} else {
			return dataCenter;
		}
	}

	public Datacenter getDataCenterFromMOR() {
		if (dataCenter == null) {
			Datacenter dCenter = null;
			Folder rootFolder = session.getServiceInstance().getRootFolder();
			try {
				InventoryNavigator2 iNav = new InventoryNavigator2(rootFolder);
				ManagedEntity mes[] = iNav.searchManagedEntities(DATACENTER);
				if (mes != null) {
					for (ManagedEntity me : mes) {
						// Unlike the name lookup, the MOR value must match exactly, case included.
						if (me.getMOR().getVal().equals(dataCenterMOR)) {
							dCenter = (Datacenter) me;
							break;
						}
					}
				}
			} catch (Exception e) {
				throw VsphereSessionImpl.createSpecificException(e);
			}
			return dCenter;
		} else {
			return dataCenter;
		}
	}

	public VsphereDatacenter getVsphereDatacenter() {
		return convertDatacentertoVsphereDatacenter(session, dataCenter, ctx.isExtendedInfo(), true, rbacId);
	}

	static VsphereDatacenter convertDatacentertoVsphereDatacenter(VsphereSessionImpl session, Datacenter dc,
			boolean isExtendedInfo, boolean getPathInfo, Long rbacPathId) {
		VsphereDatacenter vsphereDc = new VsphereDatacenter();
		vsphereDc.setName(dc.getName());
		vsphereDc.setMor(dc.getMOR().getVal());
		vsphereDc.setRbacPathId(rbacPathId);
		// Each extended lookup except datastores is wrapped so a failure leaves that field unset
		// instead of failing the whole conversion.
		if (isExtendedInfo) {
			try {
				vsphereDc.setNetworks(VsphereUtils.getEntityNames(dc.getNetworks()));
			} catch (Exception e) {
			}
			vsphereDc.setDatastores(VsphereUtils.getEntityNames(dc.getDatastores()));
			try {
				vsphereDc.setVms(getVmNames(dc.getVmFolder()));
			} catch (Exception e) {
			}
			try {
				vsphereDc.setHostsAndCluster(getHostsAndCluster(dc.getHostFolder()));
			} catch (Exception e) {
			}
		}
		vsphereDc.setHost(session.getHostName());
		vsphereDc.setPrimaryKey(getPrimaryKey(session, dc));
		// The RBAC path starts at the datacenter, e.g. "Datacenter:h1.datacenter-2", and grows
		// leftward as parents are visited.
		String pathForRbac = "Datacenter:" + vsphereDc.getPrimaryKey();
		if (getPathInfo) {
			String path = "";
			String pathType = "";
			ManagedEntity parent = dc.getParent();
			// Example: parents West (Folder) under root Datacenters (Folder) give path
			// "Datacenters/West", pathType "Folder/Folder", and an RBAC path "Folder:<root
			// key>/Folder:<West key>/Datacenter:<dc key>".
			while (parent != null) {
				if (path.equals("")) {
					path = parent.getName();
					pathType = parent.getMOR().getType();
				} else {
					path = parent.getName() + "/" + path;
					pathType = parent.getMOR().getType() + "/" + pathType;
				}

				// Folders contribute their folder primary key; any other parent type contributes
				// its raw MOR value.
				if (parent.getMOR().getType().equals("Folder"))
					pathForRbac = parent.getMOR().getType() + ":"
							+ VsphereFolderImpl.getPrimaryKeyFromMorValue(session, parent.getMOR().getVal()) + "/"
							+ pathForRbac;
				else
					pathForRbac = parent.getMOR().getType() + ":" + parent.getMOR().getVal() + "/" + pathForRbac;

				parent = parent.getParent();
			}
			vsphereDc.setPath(path);
			vsphereDc.setPathType(pathType);
		}
		// The rbacPathId argument was only stored provisionally above; it is replaced by the id
		// translated from the full RBAC path.
		Long rbacId = VsphereObjectUtils.translateRBACPath(session, pathForRbac, vsphereDc.getPrimaryKey(), true);
		vsphereDc.setRbacPathId(rbacId);
		return vsphereDc;
	}

	private static String getPrimaryKey(VsphereSessionImpl session, Datacenter dc) {
		return getPrimaryKey(session, dc.getMOR().getVal());
	}

	public static String getPrimaryKey(VsphereSessionImpl session, String morValue) {
		// Scopes the MOR value by the connected server's id, e.g. host id "h1" and MOR
		// "datacenter-2" give "h1.datacenter-2".
		return session.getHostId() + "." + morValue;
	}

	private static String[] getHostsAndCluster(Folder hostFolder) {
		return VsphereUtils.getFolderEntries(hostFolder);
	}

	private static String[] getVmNames(Folder folder) {
		return VsphereUtils.getFolderEntries(folder);
	}

	// Get VsphereDatacenterImpl Folders
	public Folder[] getFolders() {
		Folder[] folders = null;
		try {
			InventoryNavigator2 iNav = new InventoryNavigator2(dataCenter);
			ManagedEntity mes[] = iNav.searchManagedEntities(FOLDER);
			if (mes != null) {
				int i = 0;
				folders = new Folder[mes.length];
				for (ManagedEntity me : mes) {
					folders[i++] = (Folder) me;
				}
			}
		} catch (Exception e) {
			throw VsphereSessionImpl.createSpecificException(e);
		}
		return folders;
	}

	private boolean isSystemFolder(VsphereFolder vFolder) {
		// With datacenter path "Datacenters" and name "DC1", the folders "Datacenters/DC1/vm",
		// "/network", "/host" and "/datastore" count as system folders.
		String dcpath = vShereDatacenter.getPath() + "/" + vShereDatacenter.getName() + "/";
		String folder = vFolder.getPath() + "/" + vFolder.getName();
		if (folder.equals(dcpath + "vm") || folder.equals(dcpath + "network") || folder.equals(dcpath + "host")
				|| folder.equals(dcpath + "datastore"))
			return true;
		return false;
	}

	// Need to remove folders that are above the datacenter. These could be root
	private boolean isParentFolder(VsphereFolder vFolder) {
		String path = vShereDatacenter.getPath() + "/" + vShereDatacenter.getName() + "/";
		// A folder whose path does not begin with "<dc path>/<dc name>/" lies outside this
		// datacenter, such as the root folder the subtree search can return.
		if (vFolder.getPath().startsWith(path)) {
			return false;
		}
		return true;
	}

	public VsphereFolder[] getVsphereFolders() {
		Folder[] vFolders = getFolders();
		List<VsphereFolder> vsphereFolders = new ArrayList<>();
		if (vFolders != null) {
			for (Folder vFolder : vFolders) {
				VsphereFolder vf = VsphereFolderImpl.convertFoldertoVsphereFolder(session, vFolder, ctx.isExtendedInfo(), true, rbacId);
				// Both filters need the converted path, so each folder is converted before it is
				// tested.
				if (!isSystemFolder(vf) && !isParentFolder(vf)) {
					vsphereFolders.add(vf);
				}
			}
		}
		return vsphereFolders.toArray(new VsphereFolder[vsphereFolders.size()]);
	}

	public VsphereVM getVsphereVM(String name) {
		VirtualMachine vm = this.getVM(name);
		return VsphereVMImpl.convertVMtoVsphereVM(session, vm, ctx.isExtendedInfo(), true, rbacId);
	}

	public VsphereFolder createVMFolder(String path) {
		try {
			// The folder is created relative to the datacenter's VM folder, not its root.
			Folder folder = VsphereUtils.createFolder(dataCenter.getVmFolder(), path);
			return new VsphereFolderImpl(ctx, folder).getVsphereFolder();
		} catch (Exception e) {
			throw VsphereSessionImpl.createSpecificException(e);
		}
	}
	
	public String setNewUuidForVmdk(String filename) {
		try {
			VirtualDiskManager vdm = session.getServiceInstance().getVirtualDiskManager();
			String oldUuidStr = vdm.queryVirtualDiskUuid(filename, dataCenter);
			
			// Keeps the old UUID up to and including its first '-'; if there is no '-', indexOf
			// gives -1, the prefix is empty and the whole UUID is replaced.
			String newUuidStr = oldUuidStr.substring(0, oldUuidStr.indexOf('-') + 1);
			
			// Eight random bytes, taken from the low 64 bits of a random UUID, form the new
			// suffix.
			byte[] newBytes = ByteBuffer.allocate(Long.BYTES).putLong(UUID.randomUUID().getLeastSignificantBits()).array();
			StringBuffer sb = new StringBuffer();
			for (int i=0; i<Long.BYTES; i++ ) {
				// Each byte becomes two uppercase hex digits and a space, so bytes 0x0A and -1
				// give "0A FF "; a negative byte prints in its unsigned form.
				sb.append(String.format("%02X ", newBytes[i]));
			}
			// Drops the trailing space left by the last byte.
			sb.deleteCharAt(sb.length() - 1);
			
			newUuidStr = newUuidStr + sb;
			
			vdm.setVirtualDiskUuid(filename, dataCenter, newUuidStr);
			return newUuidStr;
		} catch (Exception e) {
			throw VsphereSessionImpl.createSpecificException(e);
		}
	}
	
	/** Makes the directory of that datastore path ("[ds] dir"), with its parents. */
	public void makeDirectory(String dsPath) {
		try {
			// The true flag also creates any missing parent directories.
			session.getServiceInstance().getFileManager().makeDirectory(dsPath, dataCenter, true);
		} catch (Exception e) {
			throw VsphereSessionImpl.createSpecificException(e);
		}
	}

	public void moveFile(String sourcePath, String destPath, Boolean force) {
		String status = null;
		TaskInfo ti = null;
		try {
			FileManager fm = session.getServiceInstance().getFileManager();
			Task task = fm.moveDatastoreFile_Task(sourcePath, dataCenter, destPath, dataCenter, force);
			// Blocks until the server task ends; the task info is kept so its error can be
			// reported after the try block.
			status = task.waitForTask();
			ti = task.getTaskInfo();
		} catch (Exception e) {
			throw VsphereSessionImpl.createSpecificException(e);
		}
		if(status != "success") {
			throw new VsphereTaskException(ti.getError().getLocalizedMessage());
		}
	}
	
	public static Long getDatacenterRBACPath(VsphereProvCtx ctx, String datacenterMor) {
		// Builds a full wrapper, which searches for the datacenter by MOR, just to read its RBAC
		// id.
		VsphereDatacenterImpl dcImpl = new VsphereDatacenterImpl(ctx, datacenterMor);
		return dcImpl.getVsphereDatacenter().getRbacPathId();
	}
}
