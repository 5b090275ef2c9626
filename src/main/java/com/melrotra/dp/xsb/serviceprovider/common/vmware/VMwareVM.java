package com.melrotra.dp.xsb.serviceprovider.common.vmware;

import com.melrotra.dp.xsb.serviceprovider.common.vmware.exception.VMwareGetVMSnapshots;
import com.melrotra.dp.xsb.serviceprovider.helper.vmware.type.VsphereVsnapShot;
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
import com.melrotra.dp.xsb.serviceprovider.common.vmware.exception.VMwareVMotionException;

import java.util.Map;

/**
 * Interface to a virtual machine of a VMware hypervisor or virtual center.
 * <p>
 * Instances of this class directly correspond to a <code>VsphereVirtualMachine</code> and may exist without further
 * checks, but the instances of <code>VMwareReconfigVM</code> may not. For instance, the disks it references may not
 * exist.
 */
public interface VMwareVM {

    /**
     * The three states modelled for a VM. SUSPENDED is distinct from POWERED_OFF, so a test for a
     * VM that is not running is best written as != POWERED_ON. A test for == POWERED_OFF would
     * miss suspended VMs.
     */
    enum PowerState {

        /**
         * The VM is currently powered off.
         */
        POWERED_OFF,

        /**
         * The VM is currently powered on.
         */
        POWERED_ON,

        /**
         * The VM is currently suspended.
         */
        SUSPENDED
    }

    /**
     * Get the MOR of this virtual machine.
     * 
     * @return The MOR of this virtual machine.
     */
    String getMor();

    /**
     * Get the UUID of this virtual machine.
     * 
     * @return The UUID of this virtual machine.
     */
    String getUuid();

    /**
     * Get the instance UUID of this virtual machine.
     * 
     * @return The instance UUID of this virtual machine.
     */
    String getInstanceUuid();

    /**
     * Get the name of this virtual machine.
     * <p>
     * Note that the name returned by this method is not the exact name of the virtual machine, but instead any unique
     * name associated with the virtual machine.
     * 
     * @return The name of this virtual machine.
     */
    String getName();

    /**
     * Get the path to the VMX file of this VM.
     * 
     * @return Path to the VMX file of this VM.
     */
    String getConfigPath();

    /**
     * Get the guest hostname of this virtual machine.
     * <p>
     * Prior to retrieving the hostname, this operation determines whether the VM's guest operating system is in a
     * {@code GuestOperationsReady} state. If it is available, the guest hostname is returned by a query executed to the
     * vCenter.
     * 
     * @return The guest hostname of this virtual machine.
     */
    String getGuestHostname();

    /**
     * Get the MAC address of the NIC at the given index.
     * <p>
     * Prior to retrieving the MAC address, this operation determines whether the VM's guest operating system is in a
     * {@code GuestOperationsReady} state. If it is available, the MAC address is returned by a query executed to the
     * vCenter.
     * 
     * @param nicIndex The zero-based index of the virtual NIC.
     * @return The MAC address of this virtual machine. <code>null</code> if it does not exist.
     */
    String getMacAddress(int nicIndex);

    /**
     * Get the host name for this running VM.
     * 
     * @return The host name for this running VM.
     */
    String getHostName();

    /**
     * Determine whether this virtual machine is a template.
     *
     * @return Whether this virtual machine is a template.
     */
    boolean isTemplate();

    /**
     * Get the UUID of the given disk.
     * <p>
     * In contrast to VMware DRS (disks for regular VMs), for VVols there is a translation required from the 
     * <code>backingObjectId</code> to the disk UUID, as well as the related <code>ContentId</code>.
     *
     * @param disk The disk for which to get the UUId.
     * @return The UUID of the given disk.
     * @throws VMwareCreateSessionException If the session was already closed.
     * @throws VMwareGetVMException If getting the disk UUID fails for any reason.
     */
    String getDiskUuid(VMwareDisk disk) throws VMwareCreateSessionException, VMwareGetVMException;

    /**
     * Get the filename of the given disk.
     *
     * @param disk The disk for which to get the filename.
     * @return The filename of the given disk.
     * @throws VMwareCreateSessionException If the session was already closed.
     * @throws VMwareGetVMException If getting the disk filename fails for any reason.
     */
    String getDiskFilename(VMwareDisk disk) throws VMwareCreateSessionException, VMwareGetVMException;

    /**
     * Get the disk of this virtual machine by UUID.
     *
     * @param uuid The disk UUID.
     * @return The disk of this virtual machine.
     * @throws VMwareCreateSessionException If the session was already closed.
     * @throws VMwareGetVMException If getting all disks fails for any reason.
     */
    VMwareDisk getDiskByUuid(String uuid) throws VMwareCreateSessionException, VMwareGetVMException;

    /**
     * Delete this VM from disk.
     * <p>
     * If this VM is part of a VMware vApp, all VMs of it are removed from disk as well. If they are running, they are
     * also powered off.
     * 
     * @param deleteBackingFile If this VM is not a VMware vApp, determines whether the virtual machine's backing files
     *            should be deleted as well. Note that this is a safe operation: It will fail if any of these backing
     *            files are referenced by any other virtual machines.
     * @throws VMwareCreateSessionException If the session was already closed.
     * @throws VMwareObjectNotFoundException If the deletion failed because the VM could not be found (anymore).
     * @throws VMwareDeleteObjectException If the deletion failed due to other reasons.
     */
    void delete(boolean deleteBackingFile) throws VMwareCreateSessionException, VMwareObjectNotFoundException,
            VMwareDeleteObjectException;

    /**
     * Get a new virtual machine reconfiguration object that can be used to reconfigure this VM.
     * 
     * @return A new virtual machine reconfiguration object.
     */
    VMwareReconfigVM newReconfig();

    /**
     * Execute a VMotion operation for this VM to another VMware virtual center.
     * 
     * @param destinationVCenter The destination virtual center to perform the VMotion operation to.
     * @param hostName The name of the host to target the VMotion operation to.
     * @param datastoreName The name of the datastore that stores the VM.
     * @param resourcePoolMor The MoR of the resource pool to target.
     * @param diskDatastores For each disk given by its UUID, the name of the datastore to store the disk on.
     * @throws VMwareCreateSessionException If the session is already closed.
     * @throws VMwareVMotionException If this VMotion operation failed.
     */
    void startVMotion(VMwareVCenter destinationVCenter, String hostName, String datastoreName, String resourcePoolMor,
            Map<String, String> diskDatastores) throws VMwareCreateSessionException, VMwareVMotionException;

    /**
     * Retrieve the progress of the VMotion operation that was started for this VM, if any.
     * 
     * @return The get progress of the VMotion operation, in percent.
     * @throws VMwareCreateSessionException If the session is already closed.
     * @throws VMwareVMotionException If this VMotion operation was not started on this virtual machine.
     */
    int getVMotionProgress() throws VMwareCreateSessionException, VMwareVMotionException;

    /**
     * Remove all current snapshots of this VM.
     *
     * @throws VMwareCreateSessionException If the session was already closed.
     * @throws VMwareRemoveSnapshot If removing the snapshots failed.
     */
    void removeAllSnapshots() throws VMwareCreateSessionException, VMwareRemoveSnapshot;

    /** The VM's snapshots. */
    VsphereVsnapShot[] getVMSnapshots() throws VMwareCreateSessionException, VMwareGetVMSnapshots;

    /** Consolidates the VM's disks (merges the redo logs its snapshots left). */
    void consolidateDisks() throws VMwareCreateSessionException, VMwareReconfigVMException;

    /**
     * Revert this VM to the OS state of the given snapshot.
     *
     * @param name The name of the snapshot.
     * @throws VMwareCreateSessionException If the session was already closed.
     * @throws VMwareRevertToSnapshot If the revert failed.
     */
    void revertToSnapshot(String name) throws VMwareCreateSessionException, VMwareRevertToSnapshot;

    /**
     * Get a the virtual machine state.
     * 
     * @return The virtual machine state.
     */
    PowerState getPowerState();

    /**
     * Power on this VM.
     * 
     * @throws VMwareCreateSessionException If the session was already closed.
     * @throws VMwarePowerOnVMException If powering this VM on failed.
     */
    void powerOn() throws VMwareCreateSessionException, VMwarePowerOnVMException;

    /**
     * Power off this VM.
     * 
     * @throws VMwareCreateSessionException If the session was already closed.
     * @throws VMwarePowerOffVMException If powering this VM off failed.
     */
    void powerOff() throws VMwareCreateSessionException, VMwarePowerOffVMException;

    /**
     * Get the datastores of this virtual machine.
     * 
     * @return The datastores of this virtual machine.
     * @throws VMwareCreateSessionException If the session was already closed.
     * @throws VMwareGetDatastoreException If getting the datastores fails for any reason.
     */
    VMwareDatastore getDatastore() throws VMwareCreateSessionException, VMwareGetDatastoreException;

    /**
     * Mark this Virtual Machine as a template.
     * 
     * @return The VMware virtual machine object which is a template.
     * @throws VMwareCreateSessionException If the session was already closed.
     * @throws VMwareReconfigVMException If the virtual machine template transaction failed.
     */
    VMwareVM markAsTemplate() throws VMwareCreateSessionException, VMwareReconfigVMException;

    /**
     * Mark this template as a virtual machine again.
     *
     * @param resourcePoolMor The MoR of the resource pool to place the virtual machine in.
     * @return The VMware virtual machine object.
     * @throws VMwareCreateSessionException If the session was already closed.
     * @throws VMwareReconfigVMException If the conversion failed.
     */
    VMwareVM markAsVirtualMachine(String resourcePoolMor) throws VMwareCreateSessionException,
            VMwareReconfigVMException;
}
