/*
 * Models one virtual disk as a recovery source and carries what is needed to restore it. The
 * catalog constructor fills identity, links, geometry, protection method and file names from a
 * catalog disk entry. A Target, which must be set before any target getter is called, says where
 * the disk should be attached on restore. Mounted entries, keyed by VM uri, record where the disk
 * is currently attached on each VM. addDependency registers the disk with the job context under
 * its own uri, depending on its datastore key and its target VMs.
 */
package com.melrotra.dp.xsb.serviceprovider.recovery.vmwarenetapp;

import com.melrotra.dp.xsb.serviceprovider.recovery.common.Catalog;
import com.melrotra.dp.xsb.job.JobsessionContext;
import com.melrotra.dp.xsb.serviceprovider.common.vmware.VMwareDisk;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

public class Vmdk implements VMwareNetAppJobContext.Source, VmDisk {

	/**
	 * Identity of the disk, fixed at construction and also returned by getDependencyKey.
	 */
	private final String uri;
	private String sourceUri;
	private String copiesUri;
	private List<String> copyUris;
	private Integer order;
	private String name;
	private String vCenterUri;
	private List<String> vmUris;
	private String datastoreUri;
	private String filename;
	private String baseFilename;
	private int key;
	private int controllerKey;
	private int unitNumber;
	private long capacityInKB;
	private String uuid;
	/**
	 * Left null when the catalog constructor sees a temporary, non-CBT disk, and then passed as
	 * null to the datastore lookup and key.
	 */
	VMwareNetAppJobContext.Source.ProtectionMethod pm;
	private String recoveryPointUri;
	private String fcmId;
	private String sourceVmUuid;
	private String sourceVmInstanceUuid;
	private String sourceVCenterId;
	private Target target;
	/**
	 * One entry per VM uri; adding a second entry for the same VM replaces the first.
	 */
	private Map<String, Mounted> mounted = new HashMap<String, Mounted>();
	private boolean isToBeRelocated;
	private String controllerType;
	/**
	 * -1 marks a controller address or lun that was never set; the same convention is used in
	 * Target.
	 */
	private int controllerAddress = -1;
	private int lun = -1;
	private String mode;
	private boolean isShared;
	private boolean isLoadBalanced;
	/**
	 * Starts as an empty list, whereas vmUris stays null until setVmUris is called.
	 */
	private List<String> sourceVmUris = new ArrayList<String>();
	private boolean isProdVolumeDismounted;

	/**
	 * Removes every hyphen and lowercases the rest, e.g. "AB-CD-12" becomes "abcd12"; a null uuid
	 * throws NullPointerException.
	 */
	public static String getSerialNumberFromUuid(String uuid) {
		return uuid.replaceAll("-", "").toLowerCase(); //$NON-NLS-1$ //$NON-NLS-2$
	}

	/**
	 * Only the uri is set; links, geometry and protection method keep their defaults.
	 */
	public Vmdk(String uri) {
		this.uri = uri;
		this.isProdVolumeDismounted = false;
	}

	public Vmdk(String href, Catalog.VDisk catalogVD, Catalog.VMVersions catalogVMs) {
		// A null CatalogObjectInfo makes every link come straight from the catalog and lets a
		// non-CBT disk take the PRIMARY path.
		this(null, href, catalogVD, catalogVMs);
		this.isProdVolumeDismounted = false;
	}

	/**
	 * The catalog disk, its links, properties, info and protection info must be non-null; only the
	 * backing may be missing. A temporary CatalogObjectInfo swaps the self, datastore and recovery
	 * point links for its keyed uris.
	 */
	public Vmdk(CatalogObjectInfo uri, String href, Catalog.VDisk catalogVD, Catalog.VMVersions catalogVMs) {
		Catalog.VDisk.Links links = catalogVD.getLinks();
		Catalog.VDisk.Properties prop = catalogVD.getProperties();
		Catalog.VDisk.Properties.Info info = prop.getInfo();
		Catalog.VDisk.Properties.Info.Backing backing = info.getBacking();
		Catalog.ProtectionInfo pi = catalogVD.getProtectionInfo();
		this.uri = (uri == null || !uri.isTemporary()) ? links.getSelf() : uri.getKeyUri();
		setSourceUri(href);
		setCopiesUri(links.getCopies());
		setDatastoreUri((uri == null || !uri.isTemporary()) ? links.getDatastore() : uri.getKeyUri(links.getDatastore()));
		setRecoveryPointUri(((uri == null) || !uri.isTemporary()) ? links.getRecoveryPoint() : uri.getKeyUri());
		setVCenterUri(links.getVCenter());
		setName(prop.getName());
		setFcmId(prop.getFcmId());
		setKey(info.getKey());
		setControllerKey(info.getControllerKey());
		setUnitNumber(info.getUnitNumber());
		setCapacityInKB(info.getCapacityInKB());
		if (backing != null) {
			setUuid(backing.getUuid());
		}
		// CBT wins over the temporary check, and the file name and base file name are both the
		// destination file name.
		if (pi.isCBT()) {
			setProtectionMethod(VMwareNetAppJobContext.Source.ProtectionMethod.CBT);
			String destFilename = pi.getDestinationInfo().getDestinationFileName();
			setFilename(destFilename);
			setBaseFilename(destFilename);
		}
		else if ((uri == null) || !uri.isTemporary()) {
			setProtectionMethod(VMwareNetAppJobContext.Source.ProtectionMethod.PRIMARY);
			if (backing != null) {
				setFilename(backing.getFileName());
				// walk up the backing chain to the base disk
				Catalog.VDisk.Properties.Info.Backing parent = backing.getParent();
				// The loop stops at the oldest ancestor: for backing → A → B, parent starts at A,
				// moves to B, and stops because B has no parent, so B's file becomes the base.
				// With no parent at all, baseFilename stays null and getBaseFilename falls back to
				// filename.
				while (parent != null && parent.getParent() != null) {
					parent = parent.getParent();
				}
				if (parent != null) {
					setBaseFilename(parent.getFileName());
				}
			}
		}
		// Self links of every VM version that holds this disk; an empty list when no versions are
		// given.
		List<String> vmUris = new ArrayList<String>();
		if (catalogVMs != null) {
			for (Catalog.VM catalogVM : catalogVMs.getVMs()) {
				String vmUri = catalogVM.getLinks().getSelf();
				vmUris.add(vmUri);
			}
		}
		setVmUris(vmUris);
		this.isProdVolumeDismounted = false;
	}

	@Override
	public String getUri() {
		return uri;
	}

	public String getSourceUri() {
		return sourceUri;
	}

	public void setSourceUri(String sourceUri) {
		this.sourceUri = sourceUri;
	}

	@Override
	public String getCopiesUri() {
		return copiesUri;
	}

	public void setCopiesUri(String copiesUri) {
		this.copiesUri = copiesUri;
	}

	@Override
	public List<String> getCopyUris() {
		return copyUris;
	}

	@Override
	public void setCopyUris(List<String> copyUris) {
		this.copyUris = copyUris;
	}

	public Integer getOrder() {
		return order;
	}

	@Override
	public void setOrder(Integer order) {
		this.order = order;
	}

	@Override
	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	@Override
	public String getVCenterUri() {
		return vCenterUri;
	}

	public void setVCenterUri(String vCenterUri) {
		this.vCenterUri = vCenterUri;
	}

	@Override
	public List<String> getTargetVmUris() {
		// Target getters and setters dereference target directly and throw if setTarget was not
		// called first.
		return target.getVmUris();
	}

	@Override
	public void setTargetVmUris(List<String> vmUris) {
		this.target.setVmUris(vmUris);
	}

	@Override
	public List<String> getSourceVmUris() {
		return this.sourceVmUris;
	}

	@Override
	public void setSourceVmUris(List<String> vmUris) {
		this.sourceVmUris = vmUris;
	}

	@Override
	public List<String> getTargetProxyVmUris() {
		return target.getProxyVmUris();
	}

	@Override
	public void setTargetProxyVmUris(List<String> proxyVmUris) {
		this.target.setProxyVmUris(proxyVmUris);
	}

	public List<String> getVmUris() {
		return vmUris;
	}

	public void setVmUris(List<String> vmUris) {
		this.vmUris = vmUris;
	}

	public String getDatastoreUri() {
		return datastoreUri;
	}

	public void setDatastoreUri(String datastoreUri) {
		this.datastoreUri = datastoreUri;
	}

	@Override
	public Datastore getDatastore(VMwareNetAppJobContext vnajc) {
		// The datastore is looked up by uri together with the protection method, so the same uri
		// can resolve differently for CBT and PRIMARY.
		return vnajc.getDatastore(this.datastoreUri, this.pm);
	}

	@Override
	public List<CatalogObjectInfo> getDatastoreUris() {
		// Always one element, wrapping the datastore uri as a non-temporary catalog object.
		List<CatalogObjectInfo> list = new ArrayList<CatalogObjectInfo>(1);
		list.add(new CatalogObjectInfo(datastoreUri));
		return list;
	}

	@Override
	public List<CatalogObjectInfo> getVDiskUris() {
		// A single disk has no child disks or networks, so these return fresh empty lists and
		// updateNetworkUri does nothing.
		return new ArrayList<CatalogObjectInfo>();
	}

	@Override
	public List<String> getNetworkUris() {
		return new ArrayList<String>();
	}

	@Override
	public void updateNetworkUri(String oldNetworkUri, String newNetworkUri) {
		;
	}

	@Override
	public VMwareNetAppJobContext.Source.ProtectionMethod getProtectionMethod() {
		return pm;
	}

	public void setProtectionMethod(VMwareNetAppJobContext.Source.ProtectionMethod pm) {
		this.pm = pm;
	}

	@Override
	public String getFilename() {
		return filename;
	}

	public void setFilename(String filename) {
		this.filename = filename;
	}

	@Override
	public String getBaseFilename() {
		// Falls back to filename when no base disk was found in the backing chain.
		if (baseFilename != null) {
			return baseFilename;
		}
		return filename;
	}

	public void setBaseFilename(String baseFilename) {
		this.baseFilename = baseFilename;
	}

	public int getKey() {
		return key;
	}

	public void setKey(int key) {
		this.key = key;
	}

	public int getUnitNumber() {
		return unitNumber;
	}

	public void setUnitNumber(int unitNumber) {
		this.unitNumber = unitNumber;
	}

	public int getControllerKey() {
		return controllerKey;
	}

	public void setControllerKey(int controllerKey) {
		this.controllerKey = controllerKey;
	}

	@Override
	public long getCapacityInKB() {
		return capacityInKB;
	}

	public void setCapacityInKB(long capacityInKB) {
		this.capacityInKB = capacityInKB;
	}

	public String getUuid() {
		return uuid;
	}

	public void setUuid(String uuid) {
		this.uuid = uuid;
	}

	@Override
	public String getRecoveryPointUri() {
		return recoveryPointUri;
	}

	public void setRecoveryPointUri(String recoveryPointUri) {
		this.recoveryPointUri = recoveryPointUri;
	}

	@Override
	public boolean isTemporaryRecoveryPoint() {
		// Always false, even for a disk built from a temporary CatalogObjectInfo.
		return false;
	}

	@Override
	public List<Volume> getTemporaryVolumes(VMwareNetAppJobContext vnajc) {
		return new ArrayList<Volume>();
	}

	public String getFcmId() {
		return fcmId;
	}

	public void setFcmId(String fcmId) {
		this.fcmId = fcmId;
	}

	public boolean isFcm() {
		// True only for a non-null, non-empty id.
		return fcmId != null && !fcmId.isEmpty();
	}

	@Override
	public String getDeviceName(VMwareNetAppJobContext vnajc) {
		return null;
	}

	public VMwareDisk.ControllerType getSourceVMwareControllerType() {
		// The source controller type is kept as a display string; strings unknown to Target map to
		// null.
		return Target.getVMwareControllerType(this.controllerType);
	}

	public void setSourceVMwareControllerType(VMwareDisk.ControllerType controllerType) {
		// Enum values outside the four known types are stored as null.
		this.controllerType = Target.getVMwareControllerTypeString(controllerType);
	}

	public String getSourceControllerType() {
		return this.controllerType;
	}

	public void setSourceControllerType(String controllerType) {
		this.controllerType = controllerType;
	}

	public int getSourceControllerAddress() {
		return this.controllerAddress;
	}

	public void setSourceControllerAddress(int controllerAddress) {
		this.controllerAddress = controllerAddress;
	}

	public int getSourceLun() {
		return this.lun;
	}

	public void setSourceLun(int lun) {
		this.lun = lun;
	}

	public String getSourceMode() {
		return this.mode;
	}

	public void setSourceMode(String mode) {
		this.mode = mode;
	}

	public boolean isSourceShared() {
		return this.isShared;
	}

	public void setSourceShared(boolean isShared) {
		this.isShared = isShared;
	}

	public boolean isSourceLoadBalanced() {
		return this.isLoadBalanced;
	}

	public void setSourceLoadBalanced(boolean isLoadBalanced) {
		this.isLoadBalanced = isLoadBalanced;
	}

	public boolean isProdVolumeDismounted() {
		return this.isProdVolumeDismounted;
	}

	public void setProdVolumeDismounted(boolean isProdVolumeDismounted) {
		this.isProdVolumeDismounted = isProdVolumeDismounted;
	}

	@Override
	public VMwareDisk.ControllerType getTargetVMwareControllerType() {
		return getTarget().getVMwareControllerType();
	}

	@Override
	public int getTargetControllerAddress() {
		return getTarget().getControllerAddress();
	}

	@Override
	public int getTargetLun() {
		return getTarget().getLun();
	}

	@Override
	public String getTargetMode() {
		return getTarget().getMode();
	}

	@Override
	public Boolean isTargetShared() {
		return getTarget().isShared();
	}

	@Override
	public void setTargetShared(Boolean isShared) {
		getTarget().setShared(isShared);
	}

	@Override
	public boolean isMounted() {
		// True when the disk is attached to at least one VM.
		return !mounted.isEmpty();
	}

	@Override
	public boolean isMounted(String vmUri) {
		return mounted.containsKey(vmUri);
	}

	@Override
	public boolean isSource(String vmUri) {
		// False both for a null uri and for a VM with no mount entry.
		if (null != vmUri) {
			Mounted mountedVmDisk = mounted.get(vmUri);
			if (null == mountedVmDisk) {
				return false;
			}
			return mountedVmDisk.isSource();
		}
		return false;
	}

	@Override
	public int getMountedControllerAddress(String vmUri) {
		// These per-VM getters throw NullPointerException when the VM has no mount entry.
		return getMounted(vmUri).getControllerAddress();
	}

	@Override
	public int getMountedUnitNumber(String vmUri) {
		return getMounted(vmUri).getUnitNumber();
	}

	public String getMountedUuid(String vmUri) {
		return getMounted(vmUri).getUuid();
	}

	public String getMountedSerialNumber(String vmUri) {
		return getMounted(vmUri).getSerialNumber();
	}

	@Override
	public boolean isMountedDestroy() {
		return false;
	}

	public Target getTarget() {
		return target;
	}

	public void setTarget(Target target) {
		this.target = target;
	}

	public Map<String, Mounted> getMounted() {
		return mounted;
	}

	public Mounted getFirstMounted() {
		// The map is a HashMap, so with several entries which one comes first is not defined.
		if (mounted != null && !mounted.isEmpty()) {
			return mounted.values().iterator().next();
		}
		return null;
	}

	public void setMounted(Map<String, Mounted> mounted) {
		this.mounted = mounted;
	}

	public Mounted getMounted(String vmUri) {
		return mounted.get(vmUri);
	}

	@Override
	public void addMounted(String vmUri, VMwareDisk disk, String uuid, boolean isSource) {
		// Replaces any earlier entry for the same VM.
		this.mounted.put(vmUri, new Mounted(disk, uuid, isSource));
	}

	/**
	 * Entries added this way are never marked as source.
	 */
	public void addMounted(String vmUri, int controllerAddress, int unitNumber, String uuid) {
		this.mounted.put(vmUri, new Mounted(controllerAddress, unitNumber, uuid));
	}

	@Override
	public void removeMounted(String vmKey) {
		mounted.remove(vmKey);
	}

	@Override
	public boolean isToBeRelocated() {
		return isToBeRelocated;
	}

	public void setToBeRelocated(boolean isToBeRelocated) {
		this.isToBeRelocated = isToBeRelocated;
	}

	@Override
	public boolean isStorageSplit(VMwareNetAppJobContext vnajc) {
		// Scans every snapshot of the disk's datastore and reports true at the first one whose
		// mount is split.
		Datastore ds = getDatastore(vnajc);
		Map<String, RecoveryPoint.Snapshot> snapshots = ds.getSnapshots(vnajc);
		for (RecoveryPoint.Snapshot snapshot : snapshots.values()) {
			RecoveryPoint.Snapshot.Mounted mounted = snapshot.getMounted();
			if (mounted != null) {
				if (mounted.isSplit()) {
					return true;
				}
			}
		}
		return false;
	}

	@Override
	public List<VMwareNetAppJobContext.Source> getSecondarySources(VMwareNetAppJobContext vnajc) {
		return new ArrayList<VMwareNetAppJobContext.Source>();
	}

	@Override
	public void addDependency(VMwareNetAppJobContext vjc) {
		// Registers only when the disk has a source uri or at least one target VM; when sourceUri
		// is null this evaluates getTargetVmUris, so the target must already hold a VM list.
		if (sourceUri != null || (target != null && !getTargetVmUris().isEmpty())) {
			Set<String> dependencies = new HashSet<String>();
			// The dependency set holds the datastore key built from the same uri and protection
			// method as getDatastore, plus every target VM uri.
			dependencies.add(Datastore.getKey(datastoreUri, getProtectionMethod()));
			if (target != null) {
				dependencies.addAll(target.getVmUris());
			}
			// The last argument is the negation of continueOnError.
			vjc.addDependency(getDependencyKey(), dependencies, !vjc.isContinueOnError());
		}
	}

	public String getDependencyKey() {
		return getUri();
	}

	public boolean isFilenameLoaded() {
		// Because getBaseFilename falls back to filename, this is true exactly when filename is
		// non-null.
		return (getFilename() != null && getBaseFilename() != null);
	}

	public void setSourceVm(Catalog.VM catalogVm) {
		// Copies the source VM's uuid, instance uuid and vSphere id from the catalog entry.
		Catalog.VM.Properties.Config config = catalogVm.getProperties().getConfig();
		sourceVmUuid = config.getUuid();
		sourceVmInstanceUuid = config.getInstanceUuid();
		sourceVCenterId = catalogVm.getVSphereId();
	}

	public String getSourceVmUuid() {
		return sourceVmUuid;
	}

	public void setSourceVmUuid(String sourceVmUuid) {
		this.sourceVmUuid = sourceVmUuid;
	}

	public String getSourceVmInstanceUuid() {
		return sourceVmInstanceUuid;
	}

	public void setSourceVmInstanceUuid(String sourceVmInstanceUuid) {
		this.sourceVmInstanceUuid = sourceVmInstanceUuid;
	}

	public String getSourceVCenterId() {
		return sourceVCenterId;
	}

	public void setSourceVCenterId(String sourceVCenterId) {
		this.sourceVCenterId = sourceVCenterId;
	}

	@Override
	public void remove(JobsessionContext jc, VMwareNetAppJobContext vnajc) {
		// Removal is delegated to the job context; the JobsessionContext argument is not used.
		vnajc.removeVmdk(this);
	}

	/**
	 * Restore placement for a disk: the target VMs, proxy VMs, controller type, address, lun, mode
	 * and sharing.
	 */
	public static class Target {

		/**
		 * Display strings matched case-insensitively against VMwareDisk.ControllerType in both
		 * directions.
		 */
		private static final String CONTROLLER_TYPE_SAS = "LSI SAS"; //$NON-NLS-1$
		private static final String CONTROLLER_TYPE_PARALLEL = "LSI Parallel"; //$NON-NLS-1$
		private static final String CONTROLLER_TYPE_BUSLOGIC = "BusLogic"; //$NON-NLS-1$
		private static final String CONTROLLER_TYPE_PARAVIRTUAL = "VMware Paravirtual"; //$NON-NLS-1$

		private List<String> vmUris = new ArrayList<String>();
		private List<String> proxyVmUris = new ArrayList<String>();
		private String controllerType;
		private int controllerAddress = -1;
		private int lun = -1;
		private String mode;
		/**
		 * Null means sharing was not specified.
		 */
		private Boolean isShared; // shared vmdk between vms, or not

		public Target() {

		}

		public Target(Vmdk vd, PolicySpec.Subpolicy.Destination.DestinationVDISK destVD) {
			this(vd, null, destVD);
		}

		/**
		 * A policy destination takes precedence, copying only the fields it sets; the catalog disk
		 * is read only when there is no destination, and then only for its disk mode. With no
		 * target VM, the disk's own VM list is used.
		 */
		public Target(Vmdk vd, Catalog.VDisk catalogVD, PolicySpec.Subpolicy.Destination.DestinationVDISK destVD) {
			if (destVD != null) {
				if (null != destVD.getTargetVm()) {
					addVmUri(destVD.getTargetVm().getHref());
				}
				if (null != destVD.getControllerType()) {
					setControllerType(destVD.getControllerType());
				}
				if (null != destVD.getAddress()) {
					setControllerAddress(destVD.getAddress());
				}
				if (null != destVD.getLun()) {
					setLun(destVD.getLun());
				}
				if (null != destVD.getMode()) {
					setMode(destVD.getMode());
				}
			}
			else if (catalogVD != null) {
				Catalog.VDisk.Properties prop = catalogVD.getProperties();
				Catalog.VDisk.Properties.Info info = null;
				if (prop != null) {
					info = prop.getInfo();
				}
				Catalog.VDisk.Properties.Info.Backing backing = null;
				if (info != null) {
					backing = info.getBacking();
				}
				if (backing != null) {
					setMode(backing.getDiskMode());
				}
			}
			if (this.vmUris.isEmpty()) {
				// The list object itself is assigned, so a later addVmUri on this Target also adds
				// to the disk's vmUris.
				setVmUris(vd.getVmUris());
			}
		}

		public List<String> getVmUris() {
			return vmUris;
		}

		public void setVmUris(List<String> vmUris) {
			this.vmUris = vmUris;
		}

		public void addVmUri(String vmUri) {
			vmUris.add(vmUri);
		}

		public List<String> getProxyVmUris() {
			return proxyVmUris;
		}

		public void setProxyVmUris(List<String> proxyVmUris) {
			this.proxyVmUris = proxyVmUris;
		}

		public VM getVM(VMwareNetAppJobContext vnajc) {
			// Only the first target VM is resolved; null when there are none.
			if (!vmUris.isEmpty()) {
				return vnajc.getVM(vmUris.get(0));
			}
			return null;
		}

		public VMwareDisk.ControllerType getVMwareControllerType() {
			return getVMwareControllerType(controllerType);
		}

		public static VMwareDisk.ControllerType getVMwareControllerType(String controllerType) {
			// Null or an unknown string gives null, e.g. "lsi sas" gives SAS.
			if (controllerType != null) {
				if (controllerType.equalsIgnoreCase(CONTROLLER_TYPE_SAS)) {
					return VMwareDisk.ControllerType.SAS;
				}
				else if (controllerType.equalsIgnoreCase(CONTROLLER_TYPE_PARALLEL)) {
					return VMwareDisk.ControllerType.LSI_PARALLEL;
				}
				else if (controllerType.equalsIgnoreCase(CONTROLLER_TYPE_BUSLOGIC)) {
					return VMwareDisk.ControllerType.BUSLOGIC_PARALLEL;
				}
				else if (controllerType.equalsIgnoreCase(CONTROLLER_TYPE_PARAVIRTUAL)) {
					return VMwareDisk.ControllerType.PARAVIRTUAL;
				}
			}
			return null;
		}

		public static String getVMwareControllerTypeString(VMwareDisk.ControllerType controllerType) {
			// The inverse mapping always returns the canonical spelling, so "lsi sas" round-trips
			// to "LSI SAS".
			if (controllerType != null) {
				if (controllerType == VMwareDisk.ControllerType.SAS) {
					return CONTROLLER_TYPE_SAS;
				}
				else if (controllerType == VMwareDisk.ControllerType.LSI_PARALLEL) {
					return CONTROLLER_TYPE_PARALLEL;
				}
				else if (controllerType == VMwareDisk.ControllerType.BUSLOGIC_PARALLEL) {
					return CONTROLLER_TYPE_BUSLOGIC;
				}
				else if (controllerType == VMwareDisk.ControllerType.PARAVIRTUAL) {
					return CONTROLLER_TYPE_PARAVIRTUAL;
				}
			}
			return null;
		}

		public String getControllerType() {
			return this.controllerType;
		}

		public void setControllerType(String controllerType) {
			this.controllerType = controllerType;
		}

		public int getControllerAddress() {
			return this.controllerAddress;
		}

		public void setControllerAddress(int controllerAddress) {
			this.controllerAddress = controllerAddress;
		}

		public int getLun() {
			return this.lun;
		}

		public void setLun(int lun) {
			this.lun = lun;
		}

		public String getMode() {
			return mode;
		}

		public void setMode(String mode) {
			this.mode = mode;
		}

		public Boolean isShared() {
			return this.isShared;
		}

		public void setShared(Boolean isShared) {
			this.isShared = isShared;
		}
	}

	/**
	 * Where the disk sits on one VM: the controller address, unit number and disk uuid are fixed,
	 * and only the source flag can change.
	 */
	public static class Mounted {

		private final int controllerAddress;
		private final int unitNumber;
		private final String uuid;
		private boolean isSource;

		public Mounted(VMwareDisk disk, String uuid, boolean isSource) {
			// Position is copied from the VMware disk at construction and does not follow later
			// changes to it.
			this.controllerAddress = disk.getControllerAddress();
			this.unitNumber = disk.getUnitNumber();
			this.uuid = uuid;
			this.isSource = isSource;
		}

		public Mounted(int controllerAddress, int unitNumber, String uuid) {
			this.controllerAddress = controllerAddress;
			this.unitNumber = unitNumber;
			this.uuid = uuid;
			this.isSource = false;
		}

		public int getControllerAddress() {
			return controllerAddress;
		}

		public int getUnitNumber() {
			return unitNumber;
		}

		public String getUuid() {
			return uuid;
		}

		public String getSerialNumber() {
			// Derived from the stored uuid; throws NullPointerException if the uuid was null.
			return getSerialNumberFromUuid(uuid);
		}

		public boolean isSource() {
			return this.isSource;
		}

		public void setIsSource(boolean isSource) {
			this.isSource = isSource;
		}
	}
}
