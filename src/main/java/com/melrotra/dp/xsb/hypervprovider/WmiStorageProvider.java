package com.melrotra.dp.xsb.hypervprovider;

import com.melrotra.dp.xsb.hypervprovider.type.HypervClient;
import com.melrotra.dp.xsb.hypervprovider.type.WmiMsftDisk;
import com.melrotra.dp.xsb.hypervprovider.type.WmiMsftVolume;

import java.util.List;

/**
 * Volume, disk and host storage operations for the host behind the client.
 */
public interface WmiStorageProvider {

	// =================================================================================================================
	// Volume
	/** Get all volumes for the host. */
	public List<WmiMsftVolume> getVolumes(HypervClient hyperv);

	/** Get volume details. */
	public WmiMsftVolume getVolume(HypervClient hyperv, String volumeId);

	/** Rename volume. */
	public void renameVolume(HypervClient hyperv, String volumeId, String volumeName);

	/** Add a volume path. */
	public void addVolumePath(HypervClient hyperv, String volumeId, String newVolumePath);

	/** Remove a volume path. */
	public void removeVolumePath(HypervClient hyperv, String volumeId, String volumePath);

	// =================================================================================================================
	// Disk
	/** Get all disks for the host. */
	public List<WmiMsftDisk> getDisks(HypervClient hyperv);

	/**
	 * Disks are addressed by diskId, and this returns a single disk.
	 */
	public WmiMsftDisk getDisk(HypervClient hyperv, String diskId);

	/**
	 * onlineDisk and offlineDisk return nothing, unlike the VM operations that return a task to
	 * poll.
	 */
	public void onlineDisk(HypervClient hyperv, String diskId);

	public void offlineDisk(HypervClient hyperv, String diskId);

	// =================================================================================================================
	// Host storage
	/** Rescan host storage. */
	public void rescanStorage(HypervClient hyperv);

}
