/*
 * Describes a disk the recovery job handles as a context dependent. It covers the disk's name,
 * file names and size, and where it goes on the target VM: controller, address, LUN, mode and
 * sharing. It also lists the source, target and proxy VMs the disk belongs to and records per VM
 * where it is mounted.
 */
package com.melrotra.dp.xsb.serviceprovider.recovery.vmwarenetapp;

import com.melrotra.dp.xsb.serviceprovider.common.vmware.VMwareDisk;

import java.util.List;

public interface VmDisk extends VMwareNetAppJobContext.Dependent {
	String getName();
	String getFilename();
	/**
	 * A raw volume's filename is its mounted disk's, so only a VMDK keeps one set here.
	 */
	default void setFilename(String filename) {
	}
	String getBaseFilename();
	public String getDeviceName(VMwareNetAppJobContext jobContext);
	long getCapacityInKB();
	Datastore getDatastore(VMwareNetAppJobContext jobContext);
	VMwareDisk.ControllerType getTargetVMwareControllerType();
	int getTargetControllerAddress();
	int getTargetLun();
	String getTargetMode();
	Boolean isTargetShared();
	void setTargetShared(Boolean shared);
	List<String> getTargetVmUris();
	List<String> getTargetProxyVmUris();
	List<String> getSourceVmUris();

	/**
	 * The mount queries below take a VM URI.
	 */
	boolean isMounted();
	boolean isMounted(String vmUri);
	boolean isSource(String vmUri);
	int getMountedControllerAddress(String vmUri);
	int getMountedUnitNumber(String vmUri);
	boolean isMountedDestroy();
	void addMounted(String vmUri, VMwareDisk disk, String mountPoint, boolean destroy);
	void removeMounted(String vmUri);
	boolean isToBeRelocated();
	boolean isStorageSplit(VMwareNetAppJobContext jobContext);

}
