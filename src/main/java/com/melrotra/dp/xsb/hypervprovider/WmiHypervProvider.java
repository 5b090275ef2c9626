/*
 * Declares the VM lifecycle, migration, snapshot, virtual-disk and NIC operations, plus a raw
 * enumeration query, all run against a HypervClient except the two query helpers. Most
 * state-changing calls return a HypervTask instead of a final result, so a caller hands that task
 * to WmiTaskProvider to read its state, test for running or success and fetch the result. Objects
 * are addressed by string ids, paths or NIC names, so a caller usually lists first with getVms,
 * getSnapshots, getAllVmDisk or getAllVmNetwork to learn them.
 */
package com.melrotra.dp.xsb.hypervprovider;

import com.melrotra.dp.xsb.hypervprovider.type.HypervClient;
import com.melrotra.dp.xsb.hypervprovider.type.HypervNetwork;
import com.melrotra.dp.xsb.hypervprovider.type.HypervRequest;
import com.melrotra.dp.xsb.hypervprovider.type.HypervSnapshot;
import com.melrotra.dp.xsb.hypervprovider.type.HypervTask;
import com.melrotra.dp.xsb.hypervprovider.type.HypervVhdImage;
import com.melrotra.dp.xsb.hypervprovider.type.HypervVm;
import com.melrotra.dp.xsb.hypervprovider.type.HypervVmDisk;
import com.melrotra.dp.xsb.hypervprovider.type.ImportVmParam;

import java.io.InputStream;
import java.util.List;

public interface WmiHypervProvider {

	/**
	 * WMI class name that can be passed as the resourceName of buildEnumRequest; in Hyper-V,
	 * Msvm_ComputerSystem instances describe both the virtual machines and the host itself.
	 */
	public static final String HYPERV_RESOURCE_MSVM_NAME = "MSVM_ComputerSystem";
	/**
	 * Name of the standard CIM class in which a WMI provider describes an error.
	 */
	public static final String HYPERV_RESOURCE_CIM_ERROR = "CIM_Error";

	// =================================================================================================================
	// VM
	public List<HypervVm> getVms(HypervClient hyperv);

	public HypervVm getVm(HypervClient hyperv, String vmId);

	public HypervTask stopVm(HypervClient hyperv, String vmId);

	public HypervTask startVm(HypervClient hyperv, String vmId);

	public HypervTask shutdownVm(HypervClient hyperv, String vmId);

	/**
	 * Returns void, so unlike the other VM calls it hands back no HypervTask for WmiTaskProvider
	 * to follow.
	 */
	public void renameVm(HypervClient hyperv, String vmId, String newName);

	/**
	 * All import settings travel in one ImportVmParam rather than separate arguments; the outcome
	 * is followed through the returned task.
	 */
	public HypervTask importVm(HypervClient hyperv, ImportVmParam param);

	public HypervTask deleteVm(HypervClient hyperv, String vmId);

	// =================================================================================================================
	// VM Migration
	public HypervTask migrateVmHost(HypervClient hyperv, String vmId, String destinationHost);

	/**
	 * Takes the same vmId and destinationHost as migrateVmHost plus a dataRoot path, so callers
	 * pick between the two by whether a new data root is given.
	 */
	public HypervTask migrateVmHostWithNewDataRoot(
			HypervClient hyperv,
			String vmId,
			String destinationHost,
			String dataRoot);

	/**
	 * Has no destinationHost parameter, so unlike the host migrations it names only the VM and a
	 * dataRoot.
	 */
	public HypervTask migrateVmStorageLocation(HypervClient hyperv, String vmId, String dataRoot);

	/**
	 * Adds a target storage pool name to the vmId and dataRoot that migrateVmStorageLocation
	 * takes.
	 */
	public HypervTask migrateVmStoragePool(
			HypervClient hyperv,
			String vmId,
			String dataRoot,
			String toStoragePool);

	public HypervTask migrateVmHostAndStorage(
			HypervClient hyperv,
			String vmId,
			String destinationHost);

	/**
	 * Pairs with migrateVmHostAndStorage the way migrateVmHostWithNewDataRoot pairs with
	 * migrateVmHost: same vmId and destinationHost, plus dataRoot.
	 */
	public HypervTask migrateVmHostAndStorageWithNewDataRoot(
			HypervClient hyperv,
			String vmId,
			String destinationHost,
			String dataRoot);

	// =================================================================================================================
	// Snapshot
	public List<HypervSnapshot> getSnapshots(HypervClient hyperv);

	/**
	 * Get all snapshots for the input VM.
	 */
	public List<HypervSnapshot> getSnapshots(HypervClient hyperv, String vmId);

	/**
	 * Selects one snapshot by snapshotId alone; the ids come from the getSnapshots overloads, of
	 * which only one takes a vmId to narrow the list.
	 */
	public HypervSnapshot getSnapshot(HypervClient hyperv, String snapshotId);

	public HypervTask createSnapshot(HypervClient hyperv, String vmId);

	public HypervTask deleteSnapshot(HypervClient hyperv, String snapshotId);

	/**
	 * Takes the same snapshotId as deleteSnapshot but is a separate operation with its own task.
	 */
	public HypervTask deleteSnapshotTree(HypervClient hyperv, String snapshotId);

	public HypervTask applySnapshot(HypervClient hyperv, String snapshotId);

	// =================================================================================================================
	// VM disk operation
	public List<HypervVmDisk> getAllVmDisk(HypervClient hyperv, String vmId);

	/**
	 * Needs both vmId and diskPath to select a disk, whereas getVhdImageInfo reads an image by
	 * path with no VM involved.
	 */
	public HypervVmDisk getVmDiskInfo(HypervClient hyperv, String vmId, String diskPath);

	public HypervVhdImage getVhdImageInfo(HypervClient hyperv, String imagePath);

	/**
	 * diskSize is a long, so values above Integer.MAX_VALUE (2147483647) fit where an int would
	 * overflow; type, format and even block size are passed as strings, not numbers.
	 */
	public HypervTask createVirtualDiskImage(
			HypervClient hyperv,
			String destinationPath,
			long diskSize,
			String diskType,
			String diskFormat,
			String diskBlockSize);

	/**
	 * Returns an int rather than a HypervTask, so this deletion cannot be followed through
	 * WmiTaskProvider like the other disk calls.
	 */
	public int deleteVirtualDiskImage(HypervClient hyperv, String path);

	/**
	 * Attach and detach take the same vmId and diskPath pair, so the path used to attach is the
	 * one to give when detaching.
	 */
	public HypervTask attachVirutalDisk(HypervClient hyperv, String vmId, String diskPath);

	public HypervTask detachVirutalDisk(HypervClient hyperv, String vmId, String diskPath);

	// =================================================================================================================
	// VM Nic Nework
	public List<HypervNetwork> getAllVmNetwork(HypervClient hyperv, String vmId);

	public HypervNetwork getVmNetworkInfo(HypervClient hyperv, String vmId, String nicName);

	/**
	 * The nicName given here is the same kind of key that getVmNetworkInfo, modifyVmNetwork and
	 * deleteVmNetwork use to pick a NIC.
	 */
	public HypervTask createVmNetwork(
			HypervClient hyperv,
			String vmId,
			String nicName,
			String connection);

	public HypervTask deleteVmNetwork(HypervClient hyperv, String vmId, String nicName);

	/**
	 * The current nicName selects the NIC; newNicName and newConnection carry the values to apply.
	 */
	public HypervTask modifyVmNetwork(
			HypervClient hyperv,
			String vmId,
			String nicName,
			String newNicName,
			String newConnection);

	// =================================================================================================================
	// Query
	public HypervRequest buildEnumRequest(String resourceNs, String resourceName, String filters);

	/**
	 * Reduces an enumeration reply read from the stream to a single pass or fail; no method here
	 * sends the HypervRequest from buildEnumRequest, so sending it falls to the caller.
	 */
	public boolean verifyEnumResult(InputStream inputStream);

}
