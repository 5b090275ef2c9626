/*
 * Turns the vSphere inventory tree into provider objects: metadata for one folder, the direct
 * children of a folder, vApp, resource pool, cluster or VM, and flattened VM, datacenter and
 * datastore lists under a folder. Each entry point resolves an ID to a managed entity and gets its
 * parent path, RBAC path and datacenter through VsphereProviderUtils. It then passes the children
 * to buildFolderContents, which groups them by kind, fetches properties in one batch per group and
 * builds each entry through generateFolderContentId and buildFolderContent. Folder IDs are
 * systemId + "." + managed object value, and getMorValFromFolderId splits them back at the first
 * dot. Type-specific ID formats and lookups come from the injected providers.
 */
package com.melrotra.dp.xsb.vsphereprovider.vijava;

import com.melrotra.dp.xsb.commons.LogUtil;
import com.melrotra.dp.xsb.commons.XSBException;
import com.melrotra.dp.xsb.commons.context.EnumMessageSource;
import com.melrotra.dp.xsb.vsphereprovider.type.VsphereClient;
import com.melrotra.dp.xsb.vsphereprovider.type.VsphereContent;
import com.melrotra.dp.xsb.vsphereprovider.type.VsphereDatacenter;
import com.melrotra.dp.xsb.vsphereprovider.type.VsphereDatastore;
import com.melrotra.dp.xsb.vsphereprovider.type.VsphereFolder;
import com.melrotra.dp.xsb.vsphereprovider.type.VsphereObject;
import com.melrotra.dp.xsb.vsphereprovider.type.VsphereParentPath;
import com.melrotra.dp.xsb.vsphereprovider.type.VsphereVdisk;
import com.melrotra.dp.xsb.vsphereprovider.type.VsphereVm;
import com.melrotra.dp.xsb.vsphereprovider.vijava.messages.LogMessages;
import com.vmware.vim25.ManagedObjectReference;
import com.vmware.vim25.VAppConfigInfo;
import com.vmware.vim25.VAppEntityConfigInfo;
import com.vmware.vim25.VirtualMachineConfigInfo;
import com.vmware.vim25.mo.ClusterComputeResource;
import com.vmware.vim25.mo.ComputeResource;
import com.vmware.vim25.mo.Datacenter;
import com.vmware.vim25.mo.Datastore;
import com.vmware.vim25.mo.Folder;
import com.vmware.vim25.mo.HostSystem;
import com.vmware.vim25.mo.ManagedEntity;
import com.vmware.vim25.mo.ResourcePool;
import com.vmware.vim25.mo.VirtualApp;
import com.vmware.vim25.mo.VirtualMachine;
import com.vmware.vim25.mo.util.MorUtil;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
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
 * Spring-wired bean; methods that use the injected providers would meet null fields if an instance
 * were created with new instead of being taken from the container.
 */
public class VsphereProviderFolder {

	@Autowired
	private EnumMessageSource messageSource;
	
	private static final Logger logger = LoggerFactory.getLogger(VsphereProviderFolder.class);
	/**
	 * Managed object value that getFolderById and getFolderContentsById treat as the root folder;
	 * a match is answered by getRootFolder instead of a search over all folders.
	 */
	private static final String GROUPD1 = "group-d1";
	/**
	 * Type names compared against getMOR().getType(); some are also passed as the type argument of
	 * the batched property retrieval in buildFolderContents.
	 */
	private static final String FOLDER = "Folder";
	private static final String DATACENTER = "Datacenter";
	private static final String VIRTUALMACHINE = "VirtualMachine";
	private static final String VIRTUALAPP = "VirtualApp";
	private static final String VIRTUALDISK = "VirtualDisk";
	private static final String DATASTORE = "Datastore";
	private static final String COMPUTERESOURCE = "ComputeResource";
	private static final String CLUSTERCOMPUTERESOURCE = "ClusterComputeResource";
	private static final String RESOURCEPOOL = "ResourcePool";
	private static final String HOSTSYSTEM = "HostSystem";
	private static final String STORAGEPOD = "StoragePod";
	
	@Autowired
	private VsphereProviderDatastore vsphereProviderDatastore;
	
	@Autowired
	private VsphereProviderVm vsphereProviderVm;
	
	@Autowired
	private VsphereProviderHost vsphereProviderHost;
	@Autowired
	private VsphereProviderDatacenter vsphereProviderDatacenter;
	
	/**
	 * Scans every folder entity of the client in order and compares the composite ID built from
	 * each one, so the argument must be in full systemId.morVal form. The first match wins. When
	 * nothing matches it throws XSBException, so callers never receive null.
	 */
	private Folder getFolderEntityById(VsphereClient vClient, String folderId) {
		Folder folder = null;
		ManagedEntity[] folders = VsphereProviderUtils.findFolderEntities(vClient);
		String systemId = vClient.getSystemId();
		for (ManagedEntity me : folders) {
			if (folderId.equals(generateFolderId(me, systemId))) {
				folder = (Folder) me;
				break;
			}
		}

		if (folder == null) {
			throw new XSBException("Folder not found for ID "+folderId);
		}
		return folder;
	}

	/**
	 * A null name falls back to the folder's own name. The child count is read from the server; a
	 * remote failure is translated by VsphereProviderExceptionHandler, and a null child array
	 * counts as 0.
	 */
	private VsphereFolder buildFolder(Folder folder, String parentPath, String parentFolderId, String id, String name, boolean isHidden, String rbacParentPath) {
		VsphereFolder vsphereFolder = new VsphereFolder();
		vsphereFolder.setId(id);
		if (name != null) {
			vsphereFolder.setName(name);
		} else {
			vsphereFolder.setName(folder.getName());
		}
		vsphereFolder.setType(folder.getMOR().getType());
		vsphereFolder.setParentFolderId(parentFolderId);

		vsphereFolder.setPathToRoot(parentPath);
		vsphereFolder.setRbacPathToRoot(rbacParentPath);
		vsphereFolder.setChildTypes(new ArrayList<String>(Arrays.asList(folder.getChildType())));

		ManagedEntity[] childEntities = null;
		try {
			childEntities = folder.getChildEntity();
		} catch (Exception e) {
			throw VsphereProviderExceptionHandler.createSpecificException(e);
		}
		int childEntityTotal = 0;
		if (childEntities != null) {
			childEntityTotal = childEntities.length;
		}
		vsphereFolder.setChildEntityTotal(String.valueOf(childEntityTotal));

		// Takes the segment starting at the first "datacenter:". For example
		// "datacenter:dc1/folder:f2/" yields "dc1" (text between the first ':' and the first '/'),
		// and "datacenter:dc1" with no slash also yields "dc1".
		if (parentPath != null && parentPath.contains("datacenter:")) {
			String datacenterId = parentPath.substring(parentPath.indexOf("datacenter:"));
			if (datacenterId.contains("/")) {
				datacenterId = datacenterId.substring(datacenterId.indexOf(":") + 1, datacenterId.indexOf("/"));
			}
			else {
				datacenterId = datacenterId.substring(datacenterId.indexOf(":") + 1);
			}
			vsphereFolder.setDatacenterId(datacenterId);
		}
		
		vsphereFolder.setHidden(isHidden);
		return vsphereFolder;
	}

	/**
	 * VsphereFolder has only top level child entities
	 */
	public VsphereFolder getFolderById(VsphereClient vClient, String folderId) {
		// Works with either a composite or a bare ID, because getMorValFromFolderId strips
		// everything up to the first dot and the ID is rebuilt from systemId before the lookup.
		String systemId = vClient.getSystemId();
		Folder folder = null;
		String fMorVal = getMorValFromFolderId(folderId); 
		// For the root shortcut, fMorVal is replaced by the root's real value, so the returned ID
		// reflects the actual root reference and not the constant.
		if (fMorVal.equals(GROUPD1)) {
			folder = VsphereProviderUtils.getRootFolder(vClient);
			fMorVal = folder.getMOR().getVal();
		} else {
			folder = getFolderEntityById(vClient, generateFolderId(fMorVal, systemId));
		}

		ManagedEntity parent = folder.getParent();
		String parentId = null;
		String parentPath = null;
		String rbacParentPath = null;
		boolean hiddenFolder = false;
		// A folder with no parent keeps a null parent ID and null paths and is never marked
		// hidden.
		if (parent != null) {
			parentId = generateFolderId(parent, systemId);
			VsphereParentPath vsphereParentPath = VsphereProviderUtils.getParentPaths(vClient, parent);
			parentPath = vsphereParentPath.getParentPath();
			rbacParentPath = vsphereParentPath.getRbacParentPath();
			// Folders whose parent is a datacenter are flagged hidden.
			if (parent instanceof Datacenter) {
				hiddenFolder = true;
			}
		}
		return buildFolder(folder, parentPath, parentId, generateFolderId(fMorVal, systemId), null, hiddenFolder, rbacParentPath);
	}

	/**
	 * Builds the content entry of a single child entity.
	 *
	 * @param childTypes
	 *            If childTypes is null, self-detect it
	 */
	private VsphereContent buildFolderContent(ManagedEntity me, String parentPath, String parentFolderId, String contentId, String name, String[] childTypes,
			String datacenterId, ManagedObjectReference[] childEntityMors, String systemId, String rbacParentPath) {
		// Fills the fields common to every child kind; the type comes from the managed object
		// reference, not from the Java class of me.
		VsphereContent vsphereContent = new VsphereContent();
		vsphereContent.setId(contentId);
		vsphereContent.setName(name);
		vsphereContent.setType(me.getMOR().getType());
		vsphereContent.setParentFolderId(parentFolderId);

		vsphereContent.setPathToRoot(parentPath);
		vsphereContent.setRbacPathToRoot(rbacParentPath);

		String contentType = vsphereContent.getType();
		// Folders and storage pods carry child types and a child count. Values batched by the
		// caller are used when given, and only a null argument makes it read them from the entity
		// itself.
		if (contentType.equals(FOLDER) || contentType.equals(STORAGEPOD)) {
			// A reference typed as a folder but not held as a Folder object is logged and returned
			// with only the basic fields set.
			if (!(me instanceof Folder)) {
				logger.error(LogUtil.getMessage(null, LogMessages.UNKNOWN_SITUATION_ENTITY, new Object[] { me.getName() }));
				return vsphereContent;
			}

			List<String> childTypeList = null;
			if (childTypes != null) {
				childTypeList = new ArrayList<String>(Arrays.asList(childTypes));
			} else {
				childTypeList = new ArrayList<String>(Arrays.asList(((Folder) me).getChildType()));
			}
			vsphereContent.setChildTypes(childTypeList);

			int childEntityTotal = 0;
			// Counting from the batched references avoids one server call per folder; for example
			// three references give a total of "3".
			if (childEntityMors != null) {
				childEntityTotal = childEntityMors.length;
			} else {
				try {
					ManagedEntity[] childEntities = ((Folder) me).getChildEntity();
					if (childEntities != null) {
						childEntityTotal = childEntities.length;
					}
				} catch (Exception e) {
					throw VsphereProviderExceptionHandler.createSpecificException(e);
				}
			}
			vsphereContent.setChildEntityTotal(String.valueOf(childEntityTotal));

			vsphereContent.setDatacenterId(datacenterId);

		} else if (contentType.equals(DATACENTER)) {
			if (!(me instanceof Datacenter)) {
				logger.error(LogUtil.getMessage(null, LogMessages.UNKNOWN_SITUATION_ENTITY, new Object[] { me.getName() }));
				return vsphereContent;
			}
			Properties dcFolderIds = getDatacenterFolderIds((Datacenter) me, systemId);
			vsphereContent.setDatacenterFolderIds(dcFolderIds);

		} else {
			vsphereContent.setDatacenterId(datacenterId);
		}

		return vsphereContent;
	}

	/**
	 * Generate a datacenter's children entities(folder) IDs(vm, datastore,
	 * network and host). The id is the folder id for all types.
	 */
	private Properties getDatacenterFolderIds(Datacenter datacenter, String systemId) {
		// Keys are "vm", "host", "datastore" and "network", and each value is a composite folder
		// ID, e.g. systemId "s1" and value "f7" give "s1.f7". A missing folder leaves its key
		// absent, and any remote failure is translated and rethrown.
		Properties dcFolders = new Properties();
		try {
			ManagedEntity vmFolder = datacenter.getVmFolder();
			if (vmFolder != null) {
				dcFolders.put("vm", generateFolderId(vmFolder.getMOR().getVal(), systemId));
			}
			ManagedEntity hostFolder = datacenter.getHostFolder();
			if (hostFolder != null) {
				dcFolders.put("host", generateFolderId(hostFolder.getMOR().getVal(), systemId));
			}
			ManagedEntity datastoreFolder = datacenter.getDatastoreFolder();
			if (datastoreFolder != null) {
				dcFolders.put("datastore", generateFolderId(datastoreFolder.getMOR().getVal(), systemId));
			}
			ManagedEntity networkFolder = datacenter.getNetworkFolder();
			if (networkFolder != null) {
				dcFolders.put("network", generateFolderId(networkFolder.getMOR().getVal(), systemId));
			}
		} catch (Exception e) {
			throw VsphereProviderExceptionHandler.createSpecificException(e);
		}
		return dcFolders;
	}

	/**
	 * It needn't contain the information of its children's children (granddaughter)
	 */
	public List<VsphereContent> getFolderContentsById(VsphereClient vClient, String folderId) {
		// Unlike getFolderById, the ID goes to getFolderEntityById unchanged, so it must already
		// be in composite form unless it is the literal root constant.
		Folder folder = null;
		String fId = folderId;
		if (fId.equals(GROUPD1)) {
			folder = VsphereProviderUtils.getRootFolder(vClient);
			fId = folder.getMOR().getVal();
		} else {
			folder = getFolderEntityById(vClient, fId);
		}

		ManagedEntity[] childEntities = null;
		try {
			// Remote failures reading the children are translated by
			// VsphereProviderExceptionHandler before any entry is built.
			childEntities = folder.getChildEntity();
		} catch (Exception e) {
			throw VsphereProviderExceptionHandler.createSpecificException(e);
		}
		
		// Children report the ID exactly as passed in; for the root shortcut this is the root's
		// bare managed object value, not a composite ID.
		String parentFolderId = fId; 
		VsphereParentPath vsphereParentPath = VsphereProviderUtils.getParentPaths(vClient, folder);
		String parentPath = vsphereParentPath.getParentPath();
		String rbacParentPath = vsphereParentPath.getRbacParentPath();
		// The enclosing datacenter, when there is one, supplies the datacenter ID that datastore
		// IDs and content entries need.
		Datacenter datacenter = VsphereProviderUtils.getDatacenter(folder);
		return buildFolderContents(childEntities, parentPath, parentFolderId, datacenter, vClient.getSystemId(), rbacParentPath);
	}

	/**
	 * Same result as getVappEntitiesById; both names resolve the vApp and list its entity-config
	 * children.
	 */
	public List<VsphereContent> getVappContentsById(VsphereClient vClient, String vappId) {
		return getVappEntitiesById(vClient, vappId);
	}
	
	public List<VsphereContent> getVappEntitiesById(VsphereClient vClient, String vappId) {
		VirtualApp vapp = VsphereProviderVapp.getVappEntityById(vClient, vappId);
		return buildVappEntities(vClient, vapp, vappId);
	}

	/**
	 * Child entities are taken from the vApp's entity config.
	 */
	private List<VsphereContent> buildVappEntities(VsphereClient vClient, VirtualApp vapp, String vappId) {
		// A vApp with no config or no entity config yields an immutable empty list, so callers
		// must not add to it.
		VAppConfigInfo vappConfigInfo = vapp.getVAppConfig();
		if (vappConfigInfo == null) {
			return Collections.emptyList();
		}

		VAppEntityConfigInfo[] vappEntityConfigInfos = vappConfigInfo.getEntityConfig();
		if (vappEntityConfigInfos == null) {
			return Collections.emptyList();
		}

		// Each entity config key is a managed object reference to a child; one reference per
		// config entry, in config order.
		ManagedObjectReference[] childEntityMors = new ManagedObjectReference[vappEntityConfigInfos.length];
		for (int i = 0; i < vappEntityConfigInfos.length; i++) {
			childEntityMors[i] = vappEntityConfigInfos[i].getKey();
		}

		// MorUtil turns the references into managed entity objects bound to the client's server
		// connection, so buildFolderContents can group them by class.
		ManagedEntity[] childEntities = MorUtil.createManagedEntities(VsphereProviderUtils.getServerConnection(vClient), childEntityMors);
		
		VsphereParentPath vsphereParentPath = VsphereProviderUtils.getParentPaths(vClient, vapp);
		String parentPath = vsphereParentPath.getParentPath();
		String rbacParentPath = vsphereParentPath.getRbacParentPath();
		// Walks the path segments from the last one backwards to the nearest "folder:" segment, or
		// stops at a "datacenter:" segment and uses the vApp's own info string instead. For
		// example "datacenter:dc1/folder:f2/rp:r3" stops at "folder:f2", giving the parent ID "f2"
		// below.
		String[] folders = parentPath.split("[/]");
		String parentFolder = "";
		for (int i = 0; i < folders.length; i++) {
			parentFolder = folders[folders.length - i - 1];
			if (parentFolder.startsWith("folder:")) {
				break;
			} else if (parentFolder.startsWith("datacenter:")) {
				parentFolder = VsphereProviderUtils.buildMeInfoString(vClient, vapp);
				break;
			} 
		}
		
		// remove type indicator (e.g. "type:")
		String parentId = parentFolder.substring(parentFolder.indexOf(":") + 1);
		
		Datacenter datacenter = VsphereProviderUtils.getDatacenter(vapp);

		return buildFolderContents(childEntities, parentPath, parentId, datacenter, vClient.getSystemId(), rbacParentPath);
	}

	/**
	 * The resource pool ID is reduced to its managed object value and searched for under the root
	 * folder.
	 */
	public List<VsphereContent> getResourcepoolContentsById(VsphereClient vClient, String respoolId) {
		String morVal = VsphereProviderRespool.getMorValFromId(respoolId);
		ResourcePool respool = VsphereProviderUtils.findEntityByMorVal(VsphereProviderUtils.getRootFolder(vClient), morVal, ResourcePool.class);
		return buildResourcepoolContents(vClient, respool, respoolId);
	}

	private List<VsphereContent> buildResourcepoolContents(VsphereClient vClient, ResourcePool me, String respoolId) {
		ResourcePool[] resourcePools = null;
		VirtualMachine[] vms = null;
		// Both lists come from the server, and failures are translated by
		// VsphereProviderExceptionHandler.
		try {
			resourcePools = me.getResourcePools();
			vms = me.getVMs();
		} catch (Exception e) {
			throw VsphereProviderExceptionHandler.createSpecificException(e);
		}
		// Sub-pools fill the front of the array and VMs follow; two pools and three VMs occupy
		// indices 0–1 and 2–4. buildFolderContents regroups them by kind anyway.
		ManagedEntity[] childEntities = new ManagedEntity[resourcePools.length + vms.length];
		System.arraycopy(resourcePools, 0, childEntities, 0, resourcePools.length);
		System.arraycopy(vms, 0, childEntities, resourcePools.length, vms.length);
		String parentId = respoolId;
		VsphereParentPath vsphereParentPath = VsphereProviderUtils.getParentPaths(vClient, me);
		String parentPath = vsphereParentPath.getParentPath();
		String rbacParentPath = vsphereParentPath.getRbacParentPath();
		Datacenter datacenter = VsphereProviderUtils.getDatacenter(me);
		return buildFolderContents(childEntities, parentPath, parentId, datacenter, vClient.getSystemId(), rbacParentPath);
	}

	/**
	 * Lists the virtual disks of a VM as its contents.
	 * @param vClient
	 * @param vmId
	 * @return
	 */
	public List<VsphereContent> getVmContentsById(VsphereClient vClient, String vmId) {
		// Resolves the VM through the VM provider, then lists its virtual disks as leaf entries.
		VirtualMachine vm = vsphereProviderVm.findVmById(vClient, vmId);
		return buildVmContents(vClient, vm, vmId);
	}

	private List<VsphereContent> buildVmContents(VsphereClient vClient, VirtualMachine me, String vmId) {
		// Disks are looked up again by vmId through the VM provider, not read from the resolved
		// entity.
		List<VsphereVdisk> vmdisks = vsphereProviderVm.getVirtualDisks(vClient, vmId);

		ManagedEntity vmParent = me.getParent();

		VsphereParentPath vsphereParentPath = VsphereProviderUtils.getParentPaths(vClient, vmParent);
		String parentPath = vsphereParentPath.getParentPath();
		// Inserts the VM into its parent's path. For example "datacenter:dc1/folder:f2/" becomes
		// "datacenter:dc1/folder:f2/vm:ID/". A path without a trailing slash stays unchanged, and
		// no RBAC path is set on disk entries.
		parentPath = parentPath.replaceFirst("/$", "/vm:"+vmId+"/");
		return buildLeafContents(vmdisks, parentPath, vmId, VIRTUALDISK);
	}
	
	/**
	 * Used for VM, vdisk; care for nothing
	 * @param parentFolderId
	 */
	private List<VsphereContent> buildLeafContents(List<? extends VsphereObject> vsphereObjects, String parentPath, String parentFolderId, String type) {
		List<VsphereContent> folderContents = new ArrayList<VsphereContent>();
		for (VsphereObject vsphereObject : vsphereObjects) {
			VsphereContent vsphereContent = new VsphereContent();
			vsphereContent.setId(vsphereObject.getId());
			vsphereContent.setName(vsphereObject.getName());
			vsphereContent.setType(type);
			vsphereContent.setParentFolderId(parentFolderId);
			vsphereContent.setPathToRoot(parentPath);

			if (vsphereContent != null) {
				folderContents.add(vsphereContent);
			}
		}
		return folderContents;
	}

	/**
	 * Returns hosts first, then the pools directly under the cluster's root resource pool; the
	 * root pool itself is not included.
	 */
	private ManagedEntity[] getClusterChildEntities(ClusterComputeResource cluster) {
		List<ManagedEntity> mes = new ArrayList<ManagedEntity>();
		HostSystem[] hosts = cluster.getHosts();
		if (hosts != null)
			for (HostSystem host : hosts) {
				mes.add(host);
			}
		ResourcePool rootRespool = cluster.getResourcePool();
		ResourcePool[] respools = null;
		if (rootRespool != null) {				
			// A failure listing the sub-pools is logged at info and not rethrown, so the hosts
			// already collected are still returned.
			try {
				respools = rootRespool.getResourcePools();
				if (respools != null) {
					for (ResourcePool respool : respools) {
						mes.add(respool);
					}
				}
			}  catch (Exception e) {
				logger.info(LogUtil.getMessage(null, LogMessages.EXCEPTION_ENCOUNTED_RETRIEVING_SUB_RESOURCE_POOLS_RESOURCE_POOL, new Object[] { rootRespool.getName() }));
			}
		}
		return mes.toArray(new ManagedEntity[mes.size()]);
	}

	/**
	 * Children are reported with the cluster ID as passed in as their parent ID.
	 */
	public List<VsphereContent> getClusterContentsById(VsphereClient vClient, String clusterId) {
		ClusterComputeResource cluster = vsphereProviderHost.findClusterById(vClient, clusterId);
		ManagedEntity[] childEntities = getClusterChildEntities(cluster);
		VsphereParentPath vsphereParentPath = VsphereProviderUtils.getParentPaths(vClient, cluster);
		String parentPath = vsphereParentPath.getParentPath();
		String rbacParentPath = vsphereParentPath.getRbacParentPath();
		String parentFolderId = clusterId;

		Datacenter datacenter = VsphereProviderUtils.getDatacenter(cluster);

		return buildFolderContents(childEntities, parentPath, parentFolderId, datacenter, vClient.getSystemId(), rbacParentPath);
	}

	/**
	 * Sorts the child entities into VMs, vApps, datastores, compute resources,
	 * folders and others, fetches their properties per group and builds a
	 * content entry for each (with rbacPathToRoot).
	 *
	 * @param mes
	 * @param parentPath
	 * @param parentFolderId
	 * @return
	 */
	private List<VsphereContent> buildFolderContents(ManagedEntity[] mes, String parentPath, String parentFolderId, Datacenter datacenter, String systemId,
			String rbacParentPath) {
		String datacenterId = null;
		// Without a datacenter, every child gets a null datacenter ID, which datastore IDs are
		// built from.
		if (datacenter != null) {
			datacenterId = VsphereProviderDatacenter.generateId(datacenter.getMOR().getVal(), systemId);
		}

		List<ManagedEntity> vmList = new ArrayList<ManagedEntity>();
		List<ManagedEntity> dsList = new ArrayList<ManagedEntity>();
		List<ManagedEntity> crList = new ArrayList<ManagedEntity>();
		List<ManagedEntity> folderList = new ArrayList<ManagedEntity>();
		List<ManagedEntity> vappList = new ArrayList<ManagedEntity>();
		List<ManagedEntity> otherEntityList = new ArrayList<ManagedEntity>();
		// Converting ManagedEntity[] to different entities
		for (ManagedEntity me : mes) {
			if (me != null) {
				if (me instanceof VirtualMachine) {
					vmList.add(me);
				} else if (me instanceof Datastore) {
					dsList.add(me);
				} else if (me instanceof ComputeResource) {
					if (me instanceof ClusterComputeResource) {
						otherEntityList.add(me);
					} else {
						crList.add(me);						
					}
				} else if (me instanceof Folder) {
					folderList.add(me);
				} else if ((me instanceof VirtualApp) || me.getMOR().getType().equals(VIRTUALAPP)) {
					vappList.add(me);
				} else {
					otherEntityList.add(me);
				}
			}
		}

		// The loops below pair each property result at index i with the entity at index i of the
		// same array, so they rely on the results following the input order.
		ManagedEntity[] vms = new ManagedEntity[vmList.size()];
		vms = vmList.toArray(vms);
		ManagedEntity[] dss = new ManagedEntity[dsList.size()];
		dss = dsList.toArray(dss);
		ManagedEntity[] crs = new ManagedEntity[crList.size()];
		crs = crList.toArray(crs);
		ManagedEntity[] folders = new ManagedEntity[folderList.size()];
		folders = folderList.toArray(folders);
		ManagedEntity[] vapps = new ManagedEntity[vappList.size()];
		vapps = vappList.toArray(vapps);
		ManagedEntity[] otherEntities = new ManagedEntity[otherEntityList.size()];
		otherEntities = otherEntityList.toArray(otherEntities);

		// One batched property request per group; each requested property name is the key read
		// back from the tables below. The result lists VMs, then vApps, datastores, compute
		// resources, folders and others, not the input order.
		Hashtable<String, Object>[] vmProperties = VsphereProviderUtils.retrieveProperties(vms, VIRTUALMACHINE,
				new String[] { "name", "config.uuid", "config.template" });
		Hashtable<String, Object>[] dsProperties = VsphereProviderUtils.retrieveProperties(dss, DATASTORE,
				new String[] { "name", "summary.url" });
		Hashtable<String, Object>[] crProperties = VsphereProviderUtils.retrieveProperties(crs, COMPUTERESOURCE,
				new String[] { "name", "host" });
		Hashtable<String, Object>[] folderProperties = VsphereProviderUtils.retrieveProperties(folders, FOLDER,
				new String[] { "name", "childType", "childEntity" });
		Hashtable<String, Object>[] vappProperties = VsphereProviderUtils.retrieveProperties(vapps, VIRTUALAPP,
				new String[] { "name", "vAppConfig.instanceUuid" });
		Object[] otherNames = VsphereProviderUtils.retrieveProperty(otherEntities, "name");

		List<VsphereContent> folderContents = new ArrayList<VsphereContent>();

		if (vmProperties != null) {
			for (int i = 0; i < vms.length; i++) {
				// leaf VM also has child entity-virtual disk

				if (vmProperties[i] != null) {
					String name = (String) vmProperties[i].get("name");
					String uuid = (String) vmProperties[i].get("config.uuid");
					Boolean template = (Boolean) vmProperties[i].get("config.template");
					// A VM needs both a non-empty UUID and a template flag for its ID; a VM
					// missing either is logged at info and left out.
					if (uuid == null || template == null || uuid.length() == 0) {
						logger.info(LogUtil.getMessage(null, LogMessages.SKIPPED_VM, new Object[] { name }));
						continue;
					}
					String id = generateFolderContentId(vms[i], datacenterId, uuid, template, null, null, systemId);
					VsphereContent content = buildFolderContent(vms[i], parentPath, parentFolderId, id, name, null, datacenterId, null, systemId, rbacParentPath);
					if (content != null) {									
						// The template flag fetched in the batch is copied onto the entry so
						// templates can be told apart from ordinary VMs.
						content.setTemplate(template);
						folderContents.add(content);
					}
				}
			}
		}
		if (vappProperties != null) {
			for (int i = 0; i < vapps.length; i++) {
				if (vappProperties[i] != null) {
					String name = (String) vappProperties[i].get("name");
					// The instance UUID may be null, in which case generateFolderContentId falls
					// back to the vApp's managed object value.
					String instanceUuid = (String) vappProperties[i].get("vAppConfig.instanceUuid");
					String id = generateFolderContentId(vapps[i], datacenterId, instanceUuid, null, null, null, systemId);
					VsphereContent content = buildFolderContent(vapps[i], parentPath, parentFolderId, id, name, null, datacenterId, null, systemId, rbacParentPath);
					if (content != null) {
						folderContents.add(content);
					}
				}
			}
		}
		if (dsProperties != null) {
			for (int i = 0; i < dss.length; i++) {
				if (dsProperties[i] != null) {
					String name = (String) dsProperties[i].get("name");
					String url = (String) dsProperties[i].get("summary.url");
					// A datastore ID is made from the datacenter ID and the URL, so a datastore
					// without a URL is logged and skipped.
					if (url == null) {
						logger.info(LogUtil.getMessage(null, LogMessages.SKIPPED_DATASTORE, new Object[] { name }));
						continue;
					}
					String id = generateFolderContentId(dss[i], datacenterId, null, null, url, null, systemId);
					VsphereContent content = buildFolderContent(dss[i], parentPath, parentFolderId, id, name, null, datacenterId, null, systemId, rbacParentPath);
					if (content != null) {					
						folderContents.add(content);
					}
				}
			}
		}
		if (crProperties != null) {
			for (int i = 0; i < crs.length; i++) {
				if (crProperties[i] != null) {
					String name = (String) crProperties[i].get("name");
					// Hosts are read from the entity itself. A null array is logged at warn and an
					// empty one is skipped silently. The first host decides the ID, so a resource
					// with hosts h1 and h2 gets the ID of h1.
					HostSystem[] hostSystems = ((ComputeResource) crs[i]).getHosts();
					if (hostSystems == null) {
						logger.warn(LogUtil.getMessage(null, LogMessages.HOST_INFO_COMPUTERESOURCE, new Object[] { name }));
						continue;
					} else if (hostSystems.length == 0) {
						// compute resources without hosts are skipped
						continue;
					}
					String id = generateFolderContentId(crs[i], datacenterId, null, null, null, hostSystems[0], systemId);
					VsphereContent content = buildFolderContent(crs[i], parentPath, parentFolderId, id, name, null, datacenterId, null, systemId, rbacParentPath);
					if (content != null) {						
						folderContents.add(content);
					}
				}
			}
		}
		if (folderProperties != null) {
			for (int i = 0; i < folders.length; i++) {
				if (folderProperties[i] != null) {
					String name = (String) folderProperties[i].get("name");
					String[] childTypes = (String[]) folderProperties[i].get("childType");
					Object childEntityObj = folderProperties[i].get("childEntity");
					ManagedObjectReference[] childEntityMors = null;
					// The batched child list is used only when it is an array of references;
					// otherwise null makes buildFolderContent count the children from the folder
					// itself.
					if (childEntityObj instanceof ManagedObjectReference[]) {
						childEntityMors = (ManagedObjectReference[]) childEntityObj;
					}
					String id = generateFolderContentId(folders[i], datacenterId, null, null, null, null, systemId);
					VsphereContent content = buildFolderContent(folders[i], parentPath, parentFolderId, id, name, childTypes, datacenterId, childEntityMors, systemId, rbacParentPath);
					if (content != null) {
						folderContents.add(content);
					}
				}
			}
		}
		// Others include clusters, hosts and resource pools; only their names are batched, and an
		// unhandled type gets a null ID after an error log.
		if (otherNames != null) {
			for (int i = 0; i < otherEntities.length; i++) {
				String name = (String) otherNames[i];
				String id = generateFolderContentId(otherEntities[i], datacenterId, null, null, null, null, systemId);
				VsphereContent content = buildFolderContent(otherEntities[i], parentPath, parentFolderId, id, name, null, datacenterId, null, systemId, rbacParentPath);
				if (content != null) {					
					folderContents.add(content);
				}
			}
		}
		return folderContents;
	}
	
	/**
	 * @see #getFolderVmsById
	 */
	public VirtualMachine[] getFolderVmEntities(VsphereClient vClient, Folder folder){
		// Collects the VMs found under the folder.
		List<VirtualMachine> vmList = new ArrayList<VirtualMachine>();
		VirtualMachine[] vms = VsphereProviderUtils.findObjEntities(folder, VirtualMachine.class);
		vmList.addAll(Arrays.asList(vms));

		// When any child type mentions VirtualMachine, the VMs of every resource pool under the
		// folder are added as well, once, before duplicates are removed by
		// convertToUniqueEntityList.
		if (folder.getChildType() != null) {
			for (String childType : folder.getChildType()) {
				if (childType.contains(VIRTUALMACHINE)) {
					ManagedEntity[] respools = VsphereProviderUtils.findEntities(folder, ResourcePool.class);
					for (ManagedEntity respool : respools) {
						VirtualMachine[] respoolVms = VsphereProviderUtils.findObjEntities(respool, VirtualMachine.class);
						vmList.addAll(Arrays.asList(respoolVms));
					}
					break;
				}
			}
		}
		Collection<VirtualMachine> vmCollection = VsphereProviderUtils.convertToUniqueEntityList(vmList.toArray(new VirtualMachine[vmList.size()]));
		return vmCollection.toArray(new VirtualMachine[vmCollection.size()]);		
	}
	
	/**
	 * @see #getFolderDatacentersById
	 */
	public Datacenter[] getFolderDatacenterEntities(VsphereClient vClient, Folder folder){
		// Collects the datacenters found under the folder and drops duplicates through
		// convertToUniqueEntityList.
		List<Datacenter> datacenterList = new ArrayList<Datacenter>();
		Datacenter[] vms = VsphereProviderUtils.findObjEntities(folder, Datacenter.class);
		datacenterList.addAll(Arrays.asList(vms));

		Collection<Datacenter> dcCollection = VsphereProviderUtils.convertToUniqueEntityList(datacenterList.toArray(new Datacenter[datacenterList.size()]));
		return dcCollection.toArray(new Datacenter[dcCollection.size()]);		
	}

	/**
	 * The first matching child type of the folder decides how the datastores
	 * are found.
	 */
	public List<VsphereDatastore> getFolderDatastoresById(VsphereClient vClient, String folderId) {
		Datastore[] datastores = null;
		// The folder is located by its managed object value under the root folder.
		String folderMorVal = getMorValFromFolderId(folderId); 
		Folder folder = VsphereProviderUtils.findEntityByMorVal(VsphereProviderUtils.getRootFolder(vClient), folderMorVal, Folder.class);
		if (folder.getChildType() != null) {
			for (String childType : folder.getChildType()) {
				// A datacenter-level folder yields every datastore reachable from the root, not
				// only those under this folder.
				if (childType.contains(DATACENTER)) {
					datastores = VsphereProviderUtils.findDatastoreEntities(VsphereProviderUtils.getRootFolder(vClient));
					break;
				} else if (childType.contains(VIRTUALMACHINE)) {
					VirtualMachine[] vms = getFolderVmEntities(vClient, folder);
					// Keyed by managed object value, so a datastore shared by several VMs is
					// listed once; a remote failure on any VM aborts the whole call.
					Map<String, Datastore> dsList = new HashMap<String, Datastore>();
					for(VirtualMachine vm: vms){
						try {
							for(Datastore ds:vm.getDatastores()){
								dsList.put(ds.getMOR().getVal(), ds);
							}
						} catch (Exception e) {
							throw VsphereProviderExceptionHandler.createSpecificException(e);
						}
					}
					datastores = dsList.values().toArray(new Datastore[dsList.size()]);
					break;
				} else if (childType.contains(DATASTORE)) {
					datastores = VsphereProviderUtils.findDatastoreEntities(folder);
					break;
				}
			}
		}

		// With no child types, or none that match, datastores stays null when handed to
		// getDatastoresWithPC.
		return vsphereProviderDatastore.getDatastoresWithPC(datastores, null, vClient.getSystemId(), vClient);
	}
	
	/**
	 * Resolves the folder by its managed object value, gathers its VMs through getFolderVmEntities
	 * and has the VM provider build them, with guest info on request.
	 */
	public List<VsphereVm> getFolderVmsById(VsphereClient vClient, String folderId, boolean includeGuestInfo) {
		String folderMorVal = getMorValFromFolderId(folderId); 
		Folder folder = VsphereProviderUtils.findEntityByMorVal(VsphereProviderUtils.getRootFolder(vClient), folderMorVal, Folder.class);
		ManagedEntity[] vms = getFolderVmEntities(vClient, folder);
		return vsphereProviderVm.getVms(vClient, vms, includeGuestInfo);
	}
	
	/**
	 * Resolves the folder the same way and has the datacenter provider build the datacenters found
	 * under it.
	 */
	public List<VsphereDatacenter> getFolderDatacentersById(VsphereClient vClient, String folderId) {
		String folderMorVal = getMorValFromFolderId(folderId); 
		Folder folder = VsphereProviderUtils.findEntityByMorVal(VsphereProviderUtils.getRootFolder(vClient), folderMorVal, Folder.class);
		ManagedEntity[] datacenters = getFolderDatacenterEntities(vClient, folder);
		return vsphereProviderDatacenter.getDatacenters(vClient, datacenters);
	}
	
	/**
	 * Static form of the composite folder ID; systemId "s1" and value "f7" give "s1.f7", the same
	 * as the instance overloads.
	 */
	public static String genFolderId(ManagedEntity folder, String systemId) {

		return systemId + "." + folder.getMOR().getVal();
	}

	public String generateFolderId(ManagedEntity folder, String systemId) {
		return generateFolderId(folder.getMOR().getVal(), systemId);
	}

	private String generateFolderId(String folderMorVal, String systemId) {
		return systemId + "." + folderMorVal;
	}

	/**
	 * Splits at the first dot, so "s1.f7" gives "f7". With no dot, indexOf returns -1 and the
	 * whole string is kept, which lets bare values pass through; a systemId that contains a dot
	 * would leave part of it in the result.
	 */
	private String getMorValFromFolderId(String folderId) {
		int delimiterIndex = folderId.indexOf('.');
		return folderId.substring(delimiterIndex +1);
	}

	/**
	 * Generates the ID of a folder child entity; the form of the ID depends on
	 * the entity type (folder, datacenter, VM or template, vApp, resource pool,
	 * datastore, host, cluster).
	 *
	 * @return
	 */
	public String generateFolderContentId(ManagedEntity folderChildEntity, String systemId) {
		return generateFolderContentId(folderChildEntity, null, null, null, null, null, systemId);
	}

	private String generateFolderContentId(ManagedEntity folderChildEntity, String datacenterId, String uuid, Boolean template, String url, HostSystem hostSystem,
			String systemId) {
		// Chooses the ID scheme by the reference's type string, and only casts to a Java class
		// where a branch needs it.
		String id = null;
		String type = folderChildEntity.getMOR().getType();
		String morVal = folderChildEntity.getMOR().getVal();
		if (type.equals(FOLDER) || type.equals(STORAGEPOD)) {
			id = generateFolderId(morVal, systemId);
		} else if (type.equals(DATACENTER)) {
			id = VsphereProviderDatacenter.generateId(morVal, systemId);
		} else if (type.equals(VIRTUALMACHINE)) {
			if (!(folderChildEntity instanceof VirtualMachine)) {
				logger.error(LogUtil.getMessage(null, LogMessages.UNKNOWN_SITUATION_ENTITY, new Object[] { folderChildEntity.getName() }));
				return id;
			}
			VirtualMachineConfigInfo config = new VirtualMachineConfigInfo();
			config.setUuid(uuid);
			config.template = template;
			id = vsphereProviderVm.generateId(config);
			
		} else if ((folderChildEntity instanceof VirtualMachine) || type.equals(VIRTUALAPP)) {
			if (uuid != null) {
				id = VsphereProviderVapp.generateId(uuid, systemId);
			}
			else {				
				id = VsphereProviderVapp.generateId(morVal, systemId);
			}
		} else if (type.equals(RESOURCEPOOL)) {
			id = VsphereProviderRespool.generateId(morVal,systemId);
						
		} else if (type.equals(DATASTORE)) {
			// Depends on the caller's datacenter ID and URL; both are null when called through the
			// public overload.
			id = VsphereProviderDatastore.generateId(datacenterId,url);
		} else if (type.equals(COMPUTERESOURCE)) {
			// A standalone compute resource takes the ID of the host passed in, which
			// buildFolderContents sets to its first host.
			id = VsphereProviderHost.generateId(hostSystem);
		} else if (type.equals(HOSTSYSTEM)) {
			id = VsphereProviderHost.generateId((HostSystem) folderChildEntity);
		} else if (type.equals(CLUSTERCOMPUTERESOURCE)) {
			id = VsphereProviderHost.generateClusterComputeResourceId(morVal,systemId);
		} else {
			logger.error(LogUtil.getMessage(null, LogMessages.NEED_IMPLEMENT_GENERATEFOLDERCONTENTID, new Object[] { type }));
		} 

		return id;
	}

}
