/*
 * Wraps one vSphere virtual machine behind the VMwareVM interface. The constructor copies
 * identity, config path, guest and host names, template flag and power state from a VsphereVM into
 * fields, and the getters return those copies. Each remote operation opens a provisioning context
 * on the owning vCenter, calls its client with the VM's mor or uuid, maps XSBException failures to
 * an operation-specific exception, and closes the context in finally. Two pieces of state carry
 * between calls: the vMotion task mor, which startVMotion sets and getVMotionProgress reads, and
 * the device list, which is fetched once and then reused by the NIC and disk lookups.
 */
package com.melrotra.dp.xsb.serviceprovider.common.vmware.impl;

import com.melrotra.dp.xsb.serviceprovider.common.vmware.exception.VMwareGetVMSnapshots;
import com.melrotra.dp.xsb.serviceprovider.helper.vmware.type.VsphereVsnapShot;
import com.melrotra.dp.xsb.commons.XSBException;
import com.melrotra.dp.xsb.serviceprovider.common.vmware.VMwareDatastore;
import com.melrotra.dp.xsb.serviceprovider.common.vmware.VMwareDisk;
import com.melrotra.dp.xsb.serviceprovider.common.vmware.VMwareReconfigVM;
import com.melrotra.dp.xsb.serviceprovider.common.vmware.VMwareVCenter;
import com.melrotra.dp.xsb.serviceprovider.common.vmware.VMwareVM;
import com.melrotra.dp.xsb.serviceprovider.common.vmware.exception.VMwareCreateSessionException;
import com.melrotra.dp.xsb.serviceprovider.common.vmware.exception.VMwareDeleteObjectException;
import com.melrotra.dp.xsb.serviceprovider.common.vmware.exception.VMwareGetDatastoreException;
import com.melrotra.dp.xsb.serviceprovider.common.vmware.exception.VMwareGetVMException;
import com.melrotra.dp.xsb.serviceprovider.common.vmware.exception.VMwareObjectNotFoundException;
import com.melrotra.dp.xsb.serviceprovider.common.vmware.exception.VMwarePowerOffVMException;
import com.melrotra.dp.xsb.serviceprovider.common.vmware.exception.VMwarePowerOnVMException;
import com.melrotra.dp.xsb.serviceprovider.common.vmware.exception.VMwareReconfigVMException;
import com.melrotra.dp.xsb.serviceprovider.common.vmware.exception.VMwareRemoveSnapshot;
import com.melrotra.dp.xsb.serviceprovider.common.vmware.exception.VMwareRevertToSnapshot;
import com.melrotra.dp.xsb.serviceprovider.common.vmware.exception.VMwareVMotionCheckDestException;
import com.melrotra.dp.xsb.serviceprovider.common.vmware.exception.VMwareVMotionException;
import com.melrotra.dp.xsb.serviceprovider.common.vmware.impl.VMwareReconfigVMImpl.Controller;
import com.melrotra.dp.xsb.serviceprovider.helper.vmware.exception.VsphereCheckDestinationFiles;
import com.melrotra.dp.xsb.serviceprovider.helper.vmware.exception.VsphereVMNotFoundException;
import com.melrotra.dp.xsb.serviceprovider.helper.vmware.type.VsphereDatastore;
import com.melrotra.dp.xsb.serviceprovider.helper.vmware.type.VsphereProvCtx;
import com.melrotra.dp.xsb.serviceprovider.helper.vmware.type.VsphereVM;
import com.vmware.vim25.VirtualDevice;
import com.vmware.vim25.VirtualDeviceBackingInfo;
import com.vmware.vim25.VirtualDisk;
import com.vmware.vim25.VirtualDiskFlatVer2BackingInfo;
import com.vmware.vim25.VirtualDiskRawDiskMappingVer1BackingInfo;
import com.vmware.vim25.VirtualEthernetCard;
import com.vmware.vim25.VirtualMachineFileLayoutExFileInfo;

import java.util.Map;

/**
 * The Class VMwareVMImpl.
 *
 */
public class VMwareVMImpl implements VMwareVM{
	
	/** The Constant VMOTION_PROGRESS_RETRY. */
	private static final int VMOTION_PROGRESS_RETRY = 3;

	/** The Constant VMOTION_PROGRESS_RETRY_SLEEP. */
	private static final int VMOTION_PROGRESS_RETRY_SLEEP = 5000;

	/**
	 * File type matched case-insensitively by getConfigPath to pick the VM's configuration file
	 * out of the layout list.
	 */
	private static final String FILE_TYPE_CONFIG = "config";

	/**
	 * Instantiates a new VMware VM impl.
	 *
	 * @param vcenter the vcenter
	 * @param vm the vm
	 */
	public VMwareVMImpl(VMwareVCenterImpl vcenter, VsphereVM vm) {
		// The fields below are read once here and are not refreshed later, except that powerOn and
		// powerOff update the power state.
		this.vcenter = vcenter;
		uuid = vm.getConfig().getUuid();
		instanceUuid = vm.getConfig().getInstanceUuid();
		name = vm.getConfig().getName();
		mor= vm.getMor();
		// Stores only the directory part of the config file path, or null when the layout has no
		// files or no config entry.
		configPath = getConfigPath(vm.getFiles());
		guestHostname = (vm.getGuestInfo()!=null)?vm.getGuestInfo().getHostName():null;
		hostName= vm.getEsxHostName();
		isTemplate = vm.getConfig().isTemplate();
		// Power states other than the three listed fall to the default, so they are reported as
		// POWERED_OFF.
		switch(vm.getRunTimeInfo().getPowerState()) {
			case poweredOff:
				ps =PowerState.POWERED_OFF;
				break;
			case poweredOn:
				ps =PowerState.POWERED_ON;
				break;
			case suspended:
				ps =PowerState.SUSPENDED;
				break;
			default:
				ps =PowerState.POWERED_OFF;
				break;
		}
	}
	
	/**
	 * Returns the directory of the first "config" file, keeping the trailing slash. For example,
	 * "[ds1] vm1/vm1.vmx" gives "[ds1] vm1/". A name with no slash gives index -1, so substring(0,
	 * 0) returns "". Later config entries are ignored because of the break.
	 */
	private static String getConfigPath(VirtualMachineFileLayoutExFileInfo[] files) {
		if (files == null) return null;
		String configPath = null;
		for (VirtualMachineFileLayoutExFileInfo file : files) {
			if (FILE_TYPE_CONFIG.equalsIgnoreCase(file.getType())) {
				String name = file.getName();
				int i = name.lastIndexOf('/');
				configPath = name.substring(0, i + 1);
				break;
			}
		}
		return configPath;
	}

	/** The vcenter. */
	private VMwareVCenterImpl vcenter;

	/** The uuid. */
	private String uuid;
	
	/** The instance uuid. */
	private String instanceUuid;
	
	/** The name. */
	private String name;
	
	/** The mor. */
	private String mor;
	
	/** The config path. */
	private String configPath;
	
	/** The guest hostname. */
	private String guestHostname;
	
	/** The host name. */
	private String hostName;
	
	/** The vmotion task mor. */
	private String vmotionTaskMor;

	/** The power state. */
	private PowerState ps;
	
	/**
	 * Template flag as read at construction. markAsTemplate and markAsVirtualMachine do not change
	 * it; they return a new object instead.
	 */
	private boolean isTemplate;
	
	/**
	 * Device list cached by getDevices on first use and never cleared, so device changes made on
	 * the server afterwards are not visible through this object.
	 */
	private VirtualDevice[] devices = null;
	
	/**
	 * Get VM UUID.
	 *
	 * @return the vm uuid
	 */
	@Override
	public String getUuid() {
		return uuid;
	}
	
	/**
	 * Get VM instance UUID.
	 *
	 * @return the vm uuid
	 */
	@Override
	public String getInstanceUuid() {
		return instanceUuid;
	}

	/**
	 * Get VM Name.
	 *
	 * @return the vm name
	 */
	@Override
	public String getName() {
		return name;
	}
	
	/**
	 * Get VM Mor.
	 *
	 * @return the vm mor
	 */
	@Override
	public String getMor() {
		return mor;
	}
	
	/**
	 * Get VM configuration datastore path.
	 *
	 * @return Datastore path of VM configuration
	 */
	@Override
	public String getConfigPath() {
		return configPath;
	}
	
	/**
	 * Get guest hostname.
	 *
	 * @return the guest hostname
	 */
	@Override
	public String getGuestHostname() {
		return guestHostname;
	}
	
	/**
	 * Get ESX Host name.
	 *
	 * @return the host name
	 */
	@Override
	public String getHostName() {
		return hostName;
	}

	/**
	 * Delete VM from datacenter.
	 *
	 * @param destroy
	 *            if true VM is removed from datastore
	 * @throws VMwareCreateSessionException 
	 * @throws VMwareObjectNotFoundException 
	 * @throws VMwareDeleteObjectException 
	 */
	@Override
	public void delete(boolean destroy) 
			throws VMwareCreateSessionException, VMwareObjectNotFoundException, VMwareDeleteObjectException {
		// ctx stays null if context creation throws, and the finally block still passes it to
		// closeVsphereProvCtx.
		VsphereProvCtx ctx = null;
		try {
			ctx = vcenter.createVsphereProvCtx();
			// destroy=true calls destroyVM, which also removes the VM from the datastore; false
			// calls removeVM.
			if(destroy){
				vcenter.getClient().destroyVM(ctx, getMor());
			} else {
				vcenter.getClient().removeVM(ctx, getMor());
			}
		} catch (VsphereVMNotFoundException e) {
			// Not-found failures are reported as VMwareObjectNotFoundException; other client
			// failures fall through to the generic delete exception below.
			throw new VMwareObjectNotFoundException(vcenter, e);
		} catch (XSBException e) {
			throw new VMwareDeleteObjectException(vcenter, e);
		} finally {
			vcenter.closeVsphereProvCtx(ctx);			
		}
	}
	
	/**
	 * Reconfigure VM.
	 *
	 * @return class that allows to complete various VM configuration tasks
	 */
	@Override
	public VMwareReconfigVM newReconfig() {
		// Returns a new reconfiguration builder bound to this VM and its vCenter; nothing is sent
		// to the server here.
		return new VMwareReconfigVMImpl(vcenter, this);
	}
	
	/**
	 * Start VMotion.
	 *
	 * @param remoteVCenter the remote v center
	 * @param hostMor the host mor
	 * @param poolMor the pool mor
	 * @param folderMor the folder mor
	 * @param datastoreMors the datastore mors
	 * @throws VMwareCreateSessionException 
	 * @throws VMwareVMotionException 
	 */
	@Override
	public void startVMotion(VMwareVCenter remoteVCenter, String hostMor, String poolMor, String folderMor, Map<String, String> datastoreMors) 
			throws VMwareCreateSessionException, VMwareVMotionException {

		VMwareVCenterImpl remoteVCenterImpl = null;
		VsphereProvCtx ctx = null;
		VsphereProvCtx remoteCtx = null;
		try {
			ctx = vcenter.createVsphereProvCtx();
			// A remote context is opened only when the destination is a VMwareVCenterImpl.
			// Otherwise remoteCtx stays null and is passed to vmotionVM as null.
			if (remoteVCenter instanceof VMwareVCenterImpl) {
				remoteVCenterImpl = (VMwareVCenterImpl) remoteVCenter;
				remoteCtx = remoteVCenterImpl.createVsphereProvCtx();
			}
			// Saves the returned task mor so that later getVMotionProgress calls can poll this
			// task.
			vmotionTaskMor = vcenter.getClient().vmotionVM(ctx, remoteCtx, getMor(), hostMor, poolMor, folderMor, datastoreMors, false);
		} catch (XSBException e) {
			throw new VMwareVMotionException(vcenter, e);
		} finally {
			// Both contexts are closed whether or not the call succeeded; the remote one is closed
			// only if it was opened.
			vcenter.closeVsphereProvCtx(ctx);
			if (remoteVCenterImpl != null) {
				remoteVCenterImpl.closeVsphereProvCtx(remoteCtx);
			}
		}
	}
	
	/**
	 * Get VMotion progress.
	 *
	 * @return the vmotion progress (102 when no progress)
	 * @throws VMwareCreateSessionException 
	 * @throws VMwareVMotionException 
	 */
	@Override
	public int getVMotionProgress() throws VMwareCreateSessionException, VMwareVMotionException {
		// With no vMotion started through this object, returns the documented 102 without
		// contacting the server.
		if (vmotionTaskMor == null) {
		     return 102;
		}
		VsphereProvCtx ctx = null;
		try {
			ctx = vcenter.createVsphereProvCtx();
			// Delegates to the retrying helper with VMOTION_PROGRESS_RETRY (3), so there are up to
			// four attempts on the same context.
			return getVMotionProgress(ctx, VMOTION_PROGRESS_RETRY);
		} catch (VsphereCheckDestinationFiles e) {
			// Destination-file check failures are mapped to their own exception type; any other
			// client failure becomes VMwareVMotionException.
			throw new VMwareVMotionCheckDestException(vcenter, e);
		} catch (XSBException e) {
			throw new VMwareVMotionException(vcenter, e);
		} finally {
			vcenter.closeVsphereProvCtx(ctx);			
		}
	}

	/**
	 * Recursive retry. On a general XSBException it sleeps VMOTION_PROGRESS_RETRY_SLEEP (5000 ms)
	 * and tries again with retry-1. Starting from 3, a server that keeps failing costs four calls
	 * and 15 seconds of sleep before the last exception is rethrown. VsphereCheckDestinationFiles
	 * is rethrown at once without retry.
	 */
	private int getVMotionProgress(VsphereProvCtx ctx, int retry) {
		try {
			return vcenter.getClient().getTaskProgress(ctx, vmotionTaskMor);
		} catch (VsphereCheckDestinationFiles e) {
			throw e;
		} catch (XSBException e) {
			if (retry > 0) {
				try {
					Thread.sleep(VMOTION_PROGRESS_RETRY_SLEEP);
				} catch (InterruptedException ie) {
				}
				return getVMotionProgress(ctx, retry - 1);
			} else {
				throw e;
			}
		}		
	}
	
	/**
	 * Remove all snapshots of VM.
	 *
	 * @throws VMwareCreateSessionException 
	 * @throws VMwareRemoveSnapshot 
	 */
	@Override
	public VsphereVsnapShot[] getVMSnapshots() throws VMwareCreateSessionException, VMwareGetVMSnapshots {
		VsphereProvCtx ctx = null;
		try {
			ctx = vcenter.createVsphereProvCtx();
			// Snapshots are looked up by the VM uuid, unlike the other operations here, which pass
			// the mor.
			return vcenter.getClient().getVSnapshot(ctx, getUuid());
		} catch (XSBException e) {
			throw new VMwareGetVMSnapshots(vcenter, e);
		} finally {
			vcenter.closeVsphereProvCtx(ctx);
		}
	}

	/**
	 * Asks the server to consolidate the VM's disks by mor; failures are reported as
	 * VMwareReconfigVMException.
	 */
	@Override
	public void consolidateDisks() throws VMwareCreateSessionException, VMwareReconfigVMException {
		VsphereProvCtx ctx = null;
		try {
			ctx = vcenter.createVsphereProvCtx();
			vcenter.getClient().consolidateDisks(ctx, getMor());
		} catch (XSBException e) {
			throw new VMwareReconfigVMException(vcenter, e);
		} finally {
			vcenter.closeVsphereProvCtx(ctx);
		}
	}

	/**
	 * Removes every snapshot of the VM in one client call; failures become VMwareRemoveSnapshot.
	 */
	@Override
	public void removeAllSnapshots() throws VMwareCreateSessionException, VMwareRemoveSnapshot {
		VsphereProvCtx ctx = null;
		try {
			ctx = vcenter.createVsphereProvCtx();
			vcenter.getClient().removeAllSnapshots(ctx, getMor());
		} catch (XSBException e) {
			throw new VMwareRemoveSnapshot(vcenter, e);
		} finally {
			vcenter.closeVsphereProvCtx(ctx);			
		}
	}
	
	/**
	 * Revert to snapshot.
	 *
	 * @param snapshot the snapshot
	 * @throws VMwareCreateSessionException 
	 * @throws VMwareRevertToSnapshot 
	 */
	@Override
	public void revertToSnapshot(String snapshot) throws VMwareCreateSessionException, VMwareRevertToSnapshot {
		VsphereProvCtx ctx = null;
		try {
			ctx = vcenter.createVsphereProvCtx();
			// Reverts to the snapshot given by its mor; the trailing 0 is passed unchanged to
			// revertVMSnapshotByMor.
			vcenter.getClient().revertVMSnapshotByMor(ctx, getMor(), snapshot, 0);
		} catch (XSBException e) {
			throw new VMwareRevertToSnapshot(vcenter, e);
		} finally {
			vcenter.closeVsphereProvCtx(ctx);			
		}
	}
	
	/**
	 * Get power state of VM.
	 *
	 * @return the power state
	 */
	@Override
	public PowerState getPowerState() {
		// Returns the cached state from construction or from the last successful powerOn/powerOff;
		// the server is not queried.
		return ps;
	}
	
	/**
	 * Power on.
	 *
	 * @throws VMwareCreateSessionException 
	 * @throws VMwarePowerOnVMException 
	 */
	@Override
	public void powerOn() throws VMwareCreateSessionException, VMwarePowerOnVMException {
		VsphereProvCtx ctx = null;
		try {
			ctx = vcenter.createVsphereProvCtx();
			vcenter.getClient().powerOnVM(ctx, getMor());
			// The cached state is updated only after the client call returns, so a failed power-on
			// leaves it unchanged.
			ps =PowerState.POWERED_ON;
		} catch (XSBException e) {
			throw new VMwarePowerOnVMException(vcenter, e);
		} finally {
			vcenter.closeVsphereProvCtx(ctx);			
		}
	}
	
	/**
	 * Power off.
	 *
	 * @throws VMwareCreateSessionException 
	 * @throws VMwarePowerOffVMException 
	 */
	@Override
	public void powerOff() throws VMwareCreateSessionException, VMwarePowerOffVMException {
		VsphereProvCtx ctx = null;
		try {
			ctx = vcenter.createVsphereProvCtx();
			vcenter.getClient().powerOffVM(ctx, getMor());
			// As with powerOn, the cached state changes only when powerOffVM succeeds.
			ps = PowerState.POWERED_OFF;
		} catch (XSBException e) {
			throw new VMwarePowerOffVMException(vcenter, e);
		} finally {
			vcenter.closeVsphereProvCtx(ctx);			
		}
	}
	
	/**
	 * Lazily fetches the VM's devices with the caller's context on first use; later calls return
	 * the cached array and ignore ctx.
	 */
	private VirtualDevice[] getDevices(VsphereProvCtx ctx) {
		if (this.devices == null) {
			this.devices = vcenter.getClient().getVMDevices(ctx, getMor());
		}
		return this.devices;
	}

	/**
	 * Get MAC address of the VM NIC with specified key.
	 *
	 * @param key NIC key
	 * @return the VM NIC MAC address
	 */
	@Override
	public String getMacAddress(int key) {
		// Returns "" both when no Ethernet card has this device key and when a client or session
		// error occurs; those errors are printed rather than thrown.
		VsphereProvCtx ctx = null;
		try {
			ctx = vcenter.createVsphereProvCtx();
			for (VirtualDevice device : getDevices(ctx)) {
				// Matches on both device type and key, so a non-NIC device that happens to have
				// the same key is skipped.
				if (device instanceof VirtualEthernetCard && device.getKey() == key) {
					VirtualEthernetCard vEth = (VirtualEthernetCard) device;
					return vEth.macAddress;
				}
			}
		} catch (XSBException e) {
			e.printStackTrace();
		}
		  catch (VMwareCreateSessionException e) {
				e.printStackTrace();
		} finally {
			vcenter.closeVsphereProvCtx(ctx);			
		}
		return "";
	}

	/**
	 * Get disk by VMDK UUID
	 *
	 * @param uuid VMDK UUID
	 * @return the VMware disk object
	 * @throws VMwareCreateSessionException 
	 * @throws VMwareGetVMException 
	 */
	@Override
	public VMwareDisk getDiskByUuid(String uuid) throws VMwareCreateSessionException, VMwareGetVMException {
		VsphereProvCtx ctx = null;
		try {
			ctx = vcenter.createVsphereProvCtx();
			// Only flat-VMDK-backed disks are considered; RDM and other backings can never match
			// the uuid.
			for (VirtualDevice device : getDevices(ctx)) {
				if (device instanceof VirtualDisk) {
					VirtualDisk virtualDisk = (VirtualDisk) device;
					VirtualDeviceBackingInfo backing = virtualDisk.getBacking();
					if (backing instanceof VirtualDiskFlatVer2BackingInfo) {
						VirtualDiskFlatVer2BackingInfo vmdkBaking = (VirtualDiskFlatVer2BackingInfo) backing;
						if (uuid.equalsIgnoreCase((vmdkBaking.getUuid()))) {
							// Walks the backing's parent chain to its root. For a disk with two
							// snapshot levels, child → delta → base, parent ends at base, whose
							// file name becomes the base file. A disk with no parent is its own
							// base.
							VirtualDiskFlatVer2BackingInfo parent = vmdkBaking.getParent();
							if (parent != null) {
								while (parent.getParent() != null) {
									parent = parent.getParent();
								}
							} else {
								parent = vmdkBaking;
							}
							// Controller details are resolved from the same cached device list via
							// the disk's controller key.
							Map<Integer, Controller> controllers = VMwareReconfigVMImpl.getControllers(getDevices(ctx));
							Controller controller = VMwareReconfigVMImpl.getControllerByKey(controllers.values(), virtualDisk.getControllerKey());
							// When the controller is not found, the disk is reported as SAS on bus
							// 0 with a null shared flag.
							VMwareDiskImpl disk = new VMwareDiskImpl(
								null,
								vmdkBaking.getFileName(),
								parent.getFileName(),
								null,
								virtualDisk.getCapacityInKB(),
								controller != null ? controller.getType() : VMwareDisk.ControllerType.SAS,
								controller != null ? controller.getBusNumber() : 0,
								virtualDisk.getUnitNumber().intValue(),
								controller != null ? controller.isShared() : null,
								vmdkBaking.getDiskMode(),
								false);
							return disk;
						}
					}
				}
			}
			// Thrown inside the try, so VMwareGetVMException also covers the case where no disk
			// has the given uuid (compared ignoring case).
			throw new VMwareGetVMException(vcenter, new RuntimeException("VMDK not found, UUID: " + uuid));
		} catch (XSBException e) {
			throw new VMwareGetVMException(vcenter, e);
		} finally {
			vcenter.closeVsphereProvCtx(ctx);			
		}
	}

	/**
	 * Get datastore of the VM
	 *
	 * @return the VMware datastore
	 * @throws VMwareGetDatastoreException 
	 */
	@Override
	public VMwareDatastore getDatastore() throws VMwareCreateSessionException, VMwareGetDatastoreException {
		VsphereProvCtx ctx = null;
		try {
			ctx = vcenter.createVsphereProvCtx();
			VsphereDatastore ds = vcenter.getClient().getDatastoreByFilePath(ctx, configPath);
			return new VMwareDatastoreImpl(vcenter, ds);
		} catch (XSBException e) {
			throw new VMwareGetDatastoreException(vcenter, e);
		} finally {
			vcenter.closeVsphereProvCtx(ctx);			
		}
	}

	/**
	 * Is VM template
	 *
	 * @return <code>true</code> if VM is template<br>
	 *         <code>false</code> otherwise
	 */
	@Override
	public boolean isTemplate() {
		return this.isTemplate;
	}
	
	/**
	 * Mark VM as template
	 * @return New VM object
	 *
	 * @throws VMwareCreateSessionException 
	 * @throws VMwareReconfigVMException 
	 */
	@Override
	public VMwareVM markAsTemplate() throws VMwareCreateSessionException, VMwareReconfigVMException {
		if (this.isTemplate) {
			return this;
		}
		VsphereProvCtx ctx = null;
		try {
			ctx = vcenter.createVsphereProvCtx();
			vcenter.getClient().markAsTemplate(ctx, this.mor);
			return new VMwareVMImpl(vcenter, vcenter.getClient().getVM(ctx, this.mor));
		} catch (XSBException e) {
			throw new VMwareReconfigVMException(vcenter, e);
		} finally {
			vcenter.closeVsphereProvCtx(ctx);
		}
	}

	/**
	 * Mark template as VM
	 * @return New VM object
	 *
	 * @throws VMwareCreateSessionException 
	 * @throws VMwareReconfigVMException 
	 */
	@Override
	public VMwareVM markAsVirtualMachine(String hostMor) throws VMwareCreateSessionException, VMwareReconfigVMException {
		if (!this.isTemplate) {
			return this;
		}
		VsphereProvCtx ctx = null;
		try {
			ctx = vcenter.createVsphereProvCtx();
			vcenter.getClient().markAsVirtualMachine(ctx, this.mor, hostMor, null);
			return new VMwareVMImpl(vcenter, vcenter.getClient().getVM(ctx, this.mor));
		} catch (XSBException e) {
			throw new VMwareReconfigVMException(vcenter, e);
		} finally {
			vcenter.closeVsphereProvCtx(ctx);
		}
	}

	/**
	 * Get disk VMDK uuid.
	 *
	 * @return VMDK uuid
	 * @throws VMwareCreateSessionException 
	 * @throws VMwareGetVMException 
	 */
	@Override
	public String getDiskUuid(VMwareDisk disk) throws VMwareCreateSessionException, VMwareGetVMException {
		// Finds the device at the disk's controller address and unit number, then returns its VMDK
		// uuid. The result is null if the controller or device is missing, or if the backing is
		// not a flat VMDK (for example an RDM).
		VsphereProvCtx ctx = null;
		try {
			String uuid = null;
			
			Map<Integer, Controller> controllers = null;
			VirtualDevice device = null;
			VirtualDeviceBackingInfo backing = null;

			ctx = vcenter.createVsphereProvCtx();
			controllers = VMwareReconfigVMImpl.getControllers(getDevices(ctx));
			
			// The controllers map is keyed by controller address, which is the key used for this
			// lookup.
			Controller controller = controllers.get(disk.getControllerAddress());
			if (controller != null) {
				device = VMwareReconfigVMImpl.getDevice(getDevices(ctx), controller.getKey(), disk.getUnitNumber());
			}
			if (device != null) {
				backing = device.getBacking();
			}
			if (backing != null && backing instanceof VirtualDiskFlatVer2BackingInfo) {
				VirtualDiskFlatVer2BackingInfo vmdk = (VirtualDiskFlatVer2BackingInfo)backing;
				uuid = vmdk.getUuid();
			}
			
			return uuid;
		} catch (XSBException e) {
			throw new VMwareGetVMException(vcenter, e);
		} finally {
			vcenter.closeVsphereProvCtx(ctx);			
		}
		}

	/**
	 * Get disk file name
	 * @param disk
	 * @return Disk file name
	 * @throws VMwareGetVMException 
	 * @throws VMwareCreateSessionException 
	 */
	@Override
	public String getDiskFilename(VMwareDisk disk) 
			throws VMwareCreateSessionException, VMwareGetVMException {
		// Resolves the device the same way as getDiskUuid, but also accepts RDM backings and
		// returns the mapping file name for them.
		VsphereProvCtx ctx = null;
		try {
			String filename = null;
			
			Map<Integer, Controller> controllers = null;
			VirtualDevice device = null;
			VirtualDeviceBackingInfo backing = null;

			ctx = vcenter.createVsphereProvCtx();
			controllers = VMwareReconfigVMImpl.getControllers(getDevices(ctx));
			
			Controller controller = controllers.get(disk.getControllerAddress());
			if (controller != null) {
				device = VMwareReconfigVMImpl.getDevice(getDevices(ctx), controller.getKey(), disk.getUnitNumber());
			}
			if (device != null) {
				backing = device.getBacking();
			}
			if (backing != null && backing instanceof VirtualDiskFlatVer2BackingInfo) {
				VirtualDiskFlatVer2BackingInfo vmdk = (VirtualDiskFlatVer2BackingInfo)backing;
				filename = vmdk.getFileName();
			} else if (backing != null && backing instanceof VirtualDiskRawDiskMappingVer1BackingInfo) {
				VirtualDiskRawDiskMappingVer1BackingInfo rdm = (VirtualDiskRawDiskMappingVer1BackingInfo)backing;
				filename = rdm.getFileName();
			}
			
			// Writes the result back into the disk object when it is a VMwareDiskImpl, even when
			// the result is null; other VMwareDisk types are left untouched.
			if (disk instanceof VMwareDiskImpl) {
	            VMwareDiskImpl diskImpl = (VMwareDiskImpl)disk;
	            diskImpl.setFilename(filename);
	        } 
	
			return filename;
		} catch (XSBException e) {
			throw new VMwareGetVMException(vcenter, e);
		} finally {
			vcenter.closeVsphereProvCtx(ctx);			
		}
	}
	
	
}
