package com.melrotra.dp.xsb.serviceprovider.recovery.vmwarenetapp;

import com.melrotra.dp.xsb.serviceprovider.recovery.common.Catalog;
import com.melrotra.dp.xsb.serviceprovider.recovery.common.VMwareContext;
import com.melrotra.dp.xsb.job.JobsessionContext;
import com.melrotra.dp.xsb.serviceprovider.common.vmware.VMwareDatacenter;
import com.melrotra.dp.xsb.serviceprovider.common.vmware.VMwareVApp;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

/**
 * Virtual machine group (VApp) dependency graph node.
 * The nested classes {@link VApp.Target} and {@link VApp.Mounted} hold the target and mounted states of a VApp.
 */
public class VApp implements VMwareNetAppJobContext.Source, VMwareNetAppJobContext.Dependent {

	/** URI uniquely identifying this {@code VApp} */
	private final String uri;

	/** The URI of the catalog referenced by this VApp. */
	private String sourceUri;

	/** Sequence number to use when defining nested VApps. */
	private Integer order;

	/** Vapp name */
	private String name;

	/** The vAppVM instance UUID */
	private String instanceUuid;

	/** The vAppVM MoRef ID */
	private String mor;

	/**
	 * The startActions, startDelay, startOrder, stopAction, stopDelay, waitingForGuest of a vApp.
	 */
	private List<EntityConfig> entityConfig;

	/** The parent vApp URI */
	private String parentVAppUri;

	/** The URI of the source vCenter to which this VApp belongs. */
	private String vCenterUri;

	/**
	 * The path of the VApp usually of "vm" or "host" pathType:<br>
	 * vm: /Datacenter/vm<br>
	 * host: /Datacenter1/host/Cluster3/Resources/VApp_Test<br>
	 */
	private String path;

	/**
	 * The VApp pathType: "vm" or "host".
	 */
	private String pathType;

	/** The {@link RecoveryPoint} from which this {@link VApp} is protected. */
	private String recoveryPointUri;

	/** Has this VApp been overwritten by the recovery point? */
	private boolean isOverwritten;

	/** The target options that specify where and how to recover if the vApp has to be recovered to a new location. */
	private Target target;

	/** Stores information about the mounted location of this vApp. */
	private Mounted vmwareInfo;

	/**
	 * Initialize the source information.
	 * 
	 * @param recoveryPointId
	 *            The source URI of the {@link VApp}.
	 * @param catalogVApp
	 *            The user selected {@link VApp} from the catalog.
	 * @param vAppHref
	 *            The parent VApp link href.
	 */
	public VApp(String recoveryPointId, Catalog.VApp catalogVApp, String vAppHref) {
		// The catalog vApp must carry links, properties, config info and an entity config list;
		// each is dereferenced without a null check.
		Catalog.VApp.Links links = catalogVApp.getLinks();
		Catalog.VApp.Properties prop = catalogVApp.getProperties();
		Catalog.VApp.Properties.VAppConfigInfo config = prop.getVAppConfigInfo();
		// The URI is final and is the dependency key, so it must never change after construction.
		this.uri = links.getSelf();
		setSourceUri(recoveryPointId);
		setRecoveryPointUri(links.getRecoveryPoint());
		setVCenterUri(links.getVCenter());
		setParentVAppUri(vAppHref);
		setName(prop.getName());
		setInstanceUuid(config.getInstanceUuid());
		setMor(prop.getMor());
		setPath(prop.getPath());
		setPathType(prop.getPathType());

		List<EntityConfig> entityConfig = new ArrayList<EntityConfig>();
		for (Catalog.VApp.Properties.VAppConfigInfo.EntityConfig catalogEnityConfig : config.getEntityConfig()) {
			entityConfig.add(new EntityConfig(catalogEnityConfig));
		}
		setEntityConfig(entityConfig);
	}

	/** Initialize the producer/consumer lookup information. */
	public VApp(String uri) {
		this.uri = uri;
	}

	/** The URI uniquely identifying this {@code VApp} */
	@Override
	public String getUri() {
		return uri;
	}

	/** The user selected {@link RecoveryPoint} that contains this {@link VApp}. */
	public String getSourceUri() {
		return sourceUri;
	}

	/** The user selected {@link RecoveryPoint} that contains this {@link VApp}. */
	public void setSourceUri(String sourceUri) {
		this.sourceUri = sourceUri;
	}

	/**
	 * The sequence number to use when defining nested VApps.
	 * 
	 * @return the sequence number to use when defining nested VApps
	 */
	public Integer getOrder() {
		return order;
	}

	@Override
	public void setOrder(Integer order) {
		this.order = order;
	}

	/** The VApp name. */
	@Override
	public String getName() {
		return name;
	}

	/** The VApp name. */
	public void setName(String name) {
		this.name = name;
	}

	/** The VApp instance UUID. */
	public String getInstanceUuid() {
		return instanceUuid;
	}

	public void setInstanceUuid(String instanceUuid) {
		this.instanceUuid = instanceUuid;
	}

	public String getMor() {
		return mor;
	}

	public void setMor(String mor) {
		this.mor = mor;
	}

	/** The startActions, startDelay, startOrder, stopAction, stopDelay, waitingForGuest of a vApp. */
	public List<EntityConfig> getEntityConfig() {
		return entityConfig;
	}

	public void setEntityConfig(List<EntityConfig> entityConfig) {
		this.entityConfig = entityConfig;
	}

	/** The parent vApp URI. */
	public String getParentVAppUri() {
		return parentVAppUri;
	}

	public void setParentVAppUri(String parentVAppUri) {
		this.parentVAppUri = parentVAppUri;
	}

	/** The {@link VCenter} URI. */
	@Override
	public String getVCenterUri() {
		return vCenterUri;
	}

	/** The {@link VCenter} URI. */
	public void setVCenterUri(String vCenterUri) {
		this.vCenterUri = vCenterUri;
	}

	/**
	 * The path of the VApp usually of "vm" or "host" pathType:<br>
	 * vm: /Datacenter/vm<br>
	 * host: /Datacenter1/host/Cluster3/Resources/VApp_Test<br>
	 * 
	 * @return VAppPath
	 */
	public String getPath() {
		return path;
	}

	/**
	 * The path of the VApp usually of "vm" or "host" pathType:<br>
	 * vm: /Datacenter/vm<br>
	 * host: /Datacenter1/host/Cluster3/Resources/VApp_Test<br>
	 */
	public void setPath(String path) {
		this.path = path;
	}

	/**
	 * The VApp pathType: "vm" or "host".
	 * 
	 * @return VAppPathType
	 */
	public String getPathType() {
		return pathType;
	}

	/**
	 * The VApp pathType: "vm" or "host".
	 */
	public void setPathType(String pathType) {
		this.pathType = pathType;
	}

	/**
	 * The folder path of the VApp, derived from its path and path type by {@link VMPath}.
	 * 
	 * @return String of vmFolderPath
	 */
	public String getVMFolderPath() {
		// Rebuilt from path and pathType on every call, so it follows later setPath or setPathType
		// calls.
		VMPath vmPath = new VMPath(path, pathType);
		return vmPath.getVMFolderPath();
	}

	/** The {@link RecoveryPoint} URI from which this {@link VApp} is protected. */
	@Override
	public String getRecoveryPointUri() {
		return recoveryPointUri;
	}

	/** The {@link RecoveryPoint} URI from which this {@link VApp} is protected. */
	public void setRecoveryPointUri(String recoveryPointUri) {
		this.recoveryPointUri = recoveryPointUri;
	}

	/** Does this {@link VApp} use temporary {@link Volume}s to extract itself from a {@link RecoveryPoint}? */
	@Override
	public boolean isTemporaryRecoveryPoint() {
		return false;
	}

	/** @return an empty list; a {@link VApp} uses no temporary volumes. */
	@Override
	public List<Volume> getTemporaryVolumes(VMwareNetAppJobContext vnajc) {
		return new ArrayList<Volume>();
	}

	/** Has this {@link VApp} been overwritten by the recovery point? */
	public boolean isOverwritten() {
		return isOverwritten;
	}

	/** Has this {@link VApp} been overwritten by the recovery point? */
	public void setOverwritten(boolean isOverwritten) {
		this.isOverwritten = isOverwritten;
	}

	@Override
	public String getCopiesUri() {
		// Returns null, not an empty list, so callers must check for null.
		return null; // not supported at this time
	}

	@Override
	public List<String> getCopyUris() {
		return null; // not supported at this time
	}

	@Override
	public void setCopyUris(List<String> copyUris) {
		// not supported at this time
	}

	/**
	 * A new empty list on every call; the matching setter ignores its argument, so values set are
	 * never returned.
	 */
	@Override
	public List<String> getTargetVmUris() {
		return new ArrayList<String>();
	}

	@Override
	public void setTargetVmUris(List<String> vmUris) {
		// Don't do anything
	}

	@Override
	public List<String> getSourceVmUris() {
		return new ArrayList<String>();
	}

	@Override
	public void setSourceVmUris(List<String> vmUris) {
		// Don't do anything
	}

	@Override
	public void setTargetProxyVmUris(List<String> proxyVmUris) {
		// Don't do anything
	}

	@Override
	public List<CatalogObjectInfo> getDatastoreUris() {
		return new ArrayList<CatalogObjectInfo>();
	}

	@Override
	public List<CatalogObjectInfo> getVDiskUris() {
		return new ArrayList<CatalogObjectInfo>();
	}

	/** The {@link Network} URIs of a {@link VApp}. */
	@Override
	public List<String> getNetworkUris() {
		return new ArrayList<String>();
	}

	/** Update the {@link Network} URIs of the {@link VApp}s. */
	@Override
	public void updateNetworkUri(String oldNetworkUri, String newNetworkUri) {
		// nothing to do
	}

	@Override
	public VMwareNetAppJobContext.Source.ProtectionMethod getProtectionMethod() {
		// Returns null, so callers must check for null before using the protection method.
		return null; // not supported at this time
	}

	/** Does the mounted vApp exist and carry this vApp's instance UUID? */
	public boolean isRelocated(VMwareContext vc) {
		// False when there is no mounted info, when the mounted vApp is not found, or when its
		// instance UUID differs from this source vApp's.
		if (vmwareInfo != null) {
			VMwareVApp vmwarevapp = vmwareInfo.getVMwareVApp(vc);
			if ((vmwarevapp != null) && (vmwarevapp.getInstanceUuid().equals(this.instanceUuid))) {
				return true;
			}
		}
		return false;
	}

	/** Get the {@link VMwareVApp} with this vApp's instance UUID. */
	public VMwareVApp getVMwareVApp(VMwareContext vc) {
		// Looks up the source instance UUID, whereas Mounted.getVMwareVApp looks up the mounted
		// one.
		return vc.getVMwareVApp(getInstanceUuid());
	}

	/** Get the list of child virtual machines. */
	public List<VM> getChildVMs(VMwareNetAppJobContext vnajc) {
		// Collects direct and nested children. A VM in vApp C, whose parent is B, whose parent is
		// this vApp A, is returned by A's call.
		List<VM> vms = new ArrayList<VM>();
		for (VM vm : vnajc.getVMs()) {
			String parentVApp = vm.getVAppUri();
			if (parentVApp != null) {
				if (getUri().equals(parentVApp)) {
					vms.add(vm);
				} else {
					// The walk ends at the first ancestor URI for which the context returns no
					// VApp, or as soon as this vApp is found.
					for (VApp vapp = vnajc.getVApp(parentVApp); vapp != null; vapp = vnajc.getVApp(parentVApp)) {
						parentVApp = vapp.getParentVAppUri();
						if (parentVApp != null && getUri().equals(parentVApp)) {
							vms.add(vm);
							break;
						}
					}
				}
			}
		}
		return vms;
	}

	/**
	 * Get the target options that specify where and how to recover if the {@link VApp} has to be recovered to a new
	 * location.
	 * 
	 * @return the {@link Target}
	 */
	public Target getTarget() {
		return target;
	}

	/**
	 * Set the target options that specify where and how to recover if the {@link VApp} has to be recovered to a new
	 * location.
	 */
	public void setTarget(Target target) {
		this.target = target;
	}

	/**
	 * Get the mounted location of this {@link VApp}.
	 * 
	 * @return the {@link Mounted}
	 */
	public Mounted getMounted() {
		return vmwareInfo;
	}

	/**
	 * Set the mounted location of this {@link VApp}.
	 */
	public void setMounted(Mounted vmwareInfo) {
		this.vmwareInfo = vmwareInfo;
	}

	/**
	 * @return an empty list; a {@link VApp} has no secondary sources.
	 */
	@Override
	public List<VMwareNetAppJobContext.Source> getSecondarySources(VMwareNetAppJobContext vnajc) {
		return new ArrayList<VMwareNetAppJobContext.Source>();
	}

	/**
	 * Register this dependent, depending on its parent {@link VApp} if it has one. A dependent without dependencies
	 * is registered with the inverse of the continue-on-error option.
	 * 
	 * @param vjc
	 *            The {@link VMwareNetAppJobContext} tracking dependent resources.
	 */
	@Override
	public void addDependency(VMwareNetAppJobContext vjc) {
		Set<String> dependencies = new HashSet<String>();
		// The parent vApp is the only dependency, so a nested vApp is ordered after its parent.
		if (parentVAppUri != null) // if this is a nested vapp
			dependencies.add(parentVAppUri); // this dependent depends on the parent vapp

		// A top-level vApp passes the inverse of continue-on-error; a nested vApp passes null.
		vjc.addDependency(getDependencyKey(), dependencies, dependencies.isEmpty() ? !vjc.isContinueOnError() : null);
	}

	/** @return the dependency key of this dependent, which is its URI. */
	public String getDependencyKey() {
		return getUri();
	}

	/** Remove this consumer of dependent resources from the repository. */
	@Override
	public void remove(JobsessionContext jc, VMwareNetAppJobContext vnajc) {
		vnajc.removeVApp(this);
	}

	/**
	 * The startActions, startDelay, startOrder, stopAction, stopDelay, waitingForGuest of a vApp.
	 */
	public static class EntityConfig {
		String mor;

		String type; // "VirtualMachine" or "VirtualApp"

		String startAction; // Enumeration Action :"none", "powerOn",

		Integer startDelay; // The startDelay specifies the delay before this
		// entity is started

		Integer startOrder; // The startOrder specifies the order in which this
		// entity is started

		String stopAction; // Enumeration Action :"none", "powerOff, "suspend",
		// "guestShutdown" and "guestStandby"

		Integer stopDelay; // The stopDelay specifies the delay before this
		// entity is stopped

		Boolean waitingForGuest; // If true, all entities that come after this
		// entity in the startorder must wait until
		// this entity is ready before they can
		// start.

		/**
		 * No-arg constructor
		 */
		public EntityConfig() {
		}

		public EntityConfig(Catalog.VApp.Properties.VAppConfigInfo.EntityConfig catalogEnityConfig) {
			// The entity key supplies both the MoRef and the type that isVM and isVApp test.
			setMor(catalogEnityConfig.getKey().getVal());
			setType(catalogEnityConfig.getKey().getType());
			setStartAction(catalogEnityConfig.getStartAction());
			setStartDelay(catalogEnityConfig.getStartDelay());
			setStartOrder(catalogEnityConfig.getStartOrder());
			setStopAction(catalogEnityConfig.getStopAction());
			setStopDelay(catalogEnityConfig.getStopDelay());
			setWaitingForGuest(catalogEnityConfig.getWaitingForGuest());
		}

		public String getMor() {
			return mor;
		}

		public void setMor(String mor) {
			this.mor = mor;
		}

		public String getType() {
			return type;
		}

		public void setType(String type) {
			this.type = type;
		}

		public String getStartAction() {
			return startAction;
		}

		public void setStartAction(String startAction) {
			this.startAction = startAction;
		}

		public Integer getStartDelay() {
			return startDelay;
		}

		public void setStartDelay(Integer startDelay) {
			this.startDelay = startDelay;
		}

		public Integer getStartOrder() {
			return startOrder;
		}

		public void setStartOrder(Integer startOrder) {
			this.startOrder = startOrder;
		}

		public String getStopAction() {
			return stopAction;
		}

		public void setStopAction(String stopAction) {
			this.stopAction = stopAction;
		}

		public Integer getStopDelay() {
			return stopDelay;
		}

		public void setStopDelay(Integer stopDelay) {
			this.stopDelay = stopDelay;
		}

		public Boolean getWaitingForGuest() {
			return waitingForGuest;
		}

		public void setWaitingForGuest(Boolean waitingForGuest) {
			this.waitingForGuest = waitingForGuest;
		}

		/**
		 * Requires type to be set; the no-arg constructor leaves it null. The comparison ignores
		 * case.
		 */
		public boolean isVM() {
			return type.equalsIgnoreCase("VirtualMachine");
		}

		public boolean isVApp() {
			return type.equalsIgnoreCase("VirtualApp");
		}
	}

	/**
	 * Local representation of target where to recover if the VApp has to be recovered to a new location.
	 */
	public static class Target {
		/** The target VApp name. */
		private String name;

		/** The folders in which the {@link VApp} is expected to be found. */
		private String vmFolderPath;

		/** The parent vApp URI */
		private String parentVAppUri;

		/** The target ESX server URI on which this {@link VApp} is mounted. */
		private String esxHostUri;

		/**
		 * No-arg constructor
		 */
		public Target() {
		}

		/**
		 * The folder path is copied only for a top-level vApp; a nested one keeps a null path and
		 * is placed through its parent.
		 */
		public Target(VApp vApp) {
			setName(vApp.getName()); // name
			setParentVAppUri(vApp.getParentVAppUri());
			if (getParentVAppUri() == null) {
				setVMFolderPath(vApp.getVMFolderPath()); // path
			}
		}

		/**
		 * Get the new name based on the job mode: the original name in recovery mode, else the clone or the test
		 * vApp name.
		 * 
		 * @param vnajc
		 *            The {@link VMwareNetAppJobContext} of this job.
		 * @return the new name
		 */
		public String getNewName(VMwareNetAppJobContext vnajc) {
			// Any mode other than recovery or clone is treated as test mode.
			if (vnajc.isRecoveryMode())
				return name;
			else if (vnajc.isCloneMode())
				return vnajc.getCloneVAppName(name);
			else
				// test mode
				return vnajc.getTestVAppName(name);
		}

		/**
		 * Get the name of the VApp registered in the target ESX server.
		 * 
		 * @return the name
		 */
		public String getName() {
			return name;
		}

		/** Set the name of the VApp registered in the target ESX server. */
		public void setName(String name) {
			this.name = name;
		}

		/** The folders in which the target VApp is expected to be found. */
		public String getVMFolderPath() {
			return vmFolderPath;
		}

		/** The folders in which the target VApp is expected to be found. */
		public void setVMFolderPath(String vmFolderPath) {
			this.vmFolderPath = vmFolderPath;
		}

		public String getParentVAppUri() {
			return parentVAppUri;
		}

		public void setParentVAppUri(String parentVAppUri) {
			this.parentVAppUri = parentVAppUri;
		}

		/** The target ESX server URI on which this VApp is mounted. */
		public String getEsxHostUri() {
			return esxHostUri;
		}

		/** The target ESX server URI on which this VApp is mounted. */
		public void setEsxHostUri(String esxHostUri) {
			this.esxHostUri = esxHostUri;
		}

		/**
		 * Get the {@link VMwareDatacenter} of the target ESXi host on the local vCenter.
		 * 
		 * @param vnajc
		 *            The {@link VMwareNetAppJobContext} of this job.
		 * @return the datacenter of the target ESXi host
		 */
		public VMwareDatacenter getVMwareDatacenter(VMwareNetAppJobContext vnajc, VMwareContext vc) {
			// Requires esxHostUri to resolve to a host known to vnajc; the datacenter is looked up
			// on the local vCenter.
			return vc.getVmwareDatacenter(vnajc.getLocalVCenter().getNodeId(), getEsxHost(vnajc).getDatacenter());
		}

		/**
		 * Get the ESXi host in which the VApp is mounted.
		 */
		public EsxHost getEsxHost(VMwareNetAppJobContext vnajc) {
			return vnajc.getEsxHost(getEsxHostUri());
		}

		/** get the Parent VApp. */
		public VApp getParentVApp(VMwareNetAppJobContext vnajc) {
			return vnajc.getVApp(parentVAppUri);
		}

		/**
		 * Null when there is no parent vApp or the parent has no mounted info.
		 */
		public VMwareVApp getParentVMwareVApp(VMwareNetAppJobContext vnajc, VMwareContext vc) {
			VApp parentVApp = getParentVApp(vnajc);
			if (parentVApp != null && parentVApp.getMounted() != null) {
				return parentVApp.getMounted().getVMwareVApp(vc);
			} else {
				return null;
			}
		}
	}

	/**
	 * Where this vApp was mounted, identified by the instance UUID of the mounted vApp.
	 */
	public static class Mounted {

		private String instanceUuid;

		private boolean isMovedToClone;

		/** the vApp VM instance UUID */
		public String getInstanceUuid() {
			return instanceUuid;
		}

		/** the vApp VM instance UUID */
		public void setInstanceUuid(String instanceUuid) {
			this.instanceUuid = instanceUuid;
		}

		public boolean isMovedToClone() {
			return isMovedToClone;
		}

		public void setMovedToClone(boolean isMovedToClone) {
			this.isMovedToClone = isMovedToClone;
		}

		/** Get the mounted {@link VMwareVApp} by its instance UUID. */
		public VMwareVApp getVMwareVApp(VMwareContext vc) {
			return vc.getVMwareVApp(getInstanceUuid());
		}
	}

}
