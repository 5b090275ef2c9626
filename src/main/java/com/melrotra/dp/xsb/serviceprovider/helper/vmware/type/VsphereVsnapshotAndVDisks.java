/*
 * Groups one VsphereVsnapShot with the list of VsphereVDisk entries recorded for it.
 */
package com.melrotra.dp.xsb.serviceprovider.helper.vmware.type;

import java.util.List;

public class VsphereVsnapshotAndVDisks {

	private VsphereVsnapShot vsphereVsnapshot;
	private List<VsphereVDisk> vDisksInSnapshot;
	
	public VsphereVsnapShot getVsphereVsnapshot() {
		return vsphereVsnapshot;
	}
	public void setVsphereVsnapshot(VsphereVsnapShot vsphereVsnapshot) {
		this.vsphereVsnapshot = vsphereVsnapshot;
	}
	public List<VsphereVDisk> getvDisksInSnapshot() {
		return vDisksInSnapshot;
	}
	/**
	 * Stores the caller's list itself, not a copy, and the getter hands back that same list, so
	 * changes made through either reference show in both.
	 */
	public void setvDisksInSnapshot(List<VsphereVDisk> vDisksInSnapshot) {
		this.vDisksInSnapshot = vDisksInSnapshot;
	}
	
}
