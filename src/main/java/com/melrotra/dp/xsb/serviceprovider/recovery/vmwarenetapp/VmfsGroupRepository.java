/*
 * Declares how VmfsGroups are stored, counted and handed out by state, with one set of methods for
 * unmounted groups and another for groups whose production volume was dismounted.
 */
package com.melrotra.dp.xsb.serviceprovider.recovery.vmwarenetapp;

import java.util.List;

/** Container for VmfsGroups.
 *
 */
public interface VmfsGroupRepository {
	int getVmfsGroupCount();
	List<VmfsGroup> getVmfsGroups();

	boolean hasUnmountedVmfsGroup();
	VmfsGroup getNextUnmountedVmfsGroup();
	int getNextUnmountedVmfsGroupIndex();

	boolean hasProdVolumeDismountedVmfsGroup();
	VmfsGroup getNextProdVolumeDismountedVmfsGroup();
	int getNextProdVolumeDismountedVmfsGroupIndex();
	VmfsGroup getNextProdVolumeNotDismountedVmfsGroup();

	void setVmfsGroups(List<VmfsGroup> vmfsGroups);
}
