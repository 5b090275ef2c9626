package com.melrotra.dp.xsb.serviceprovider.common.vmware;

import com.melrotra.dp.xsb.serviceprovider.common.vmware.exception.VMwareUploadDatastoreFileException;
import com.melrotra.dp.xsb.serviceprovider.common.vmware.exception.VMwareMountDatastoreException;
import com.melrotra.dp.xsb.serviceprovider.common.vmware.exception.VMwareAddIscsiTargetException;
import com.melrotra.dp.xsb.serviceprovider.common.vmware.exception.VMwareCreateNasDatastoreException;
import com.melrotra.dp.xsb.serviceprovider.common.vmware.exception.VMwareCreateSessionException;
import com.melrotra.dp.xsb.serviceprovider.common.vmware.exception.VMwareGetClusterException;
import com.melrotra.dp.xsb.serviceprovider.common.vmware.exception.VMwareGetDatacenterException;
import com.melrotra.dp.xsb.serviceprovider.common.vmware.exception.VMwareGetDatastoreException;
import com.melrotra.dp.xsb.serviceprovider.common.vmware.exception.VMwareGetInitiatorsException;
import com.melrotra.dp.xsb.serviceprovider.common.vmware.exception.VMwareGetScsiDisksException;
import com.melrotra.dp.xsb.serviceprovider.common.vmware.exception.VMwareObjectNotFoundException;
import com.melrotra.dp.xsb.serviceprovider.common.vmware.exception.VMwareQueryUnresolvedVmfsException;
import com.melrotra.dp.xsb.serviceprovider.common.vmware.exception.VMwareRefreshStorageException;
import com.melrotra.dp.xsb.serviceprovider.common.vmware.exception.VMwareRemoveDatastoreException;
import com.melrotra.dp.xsb.serviceprovider.common.vmware.exception.VMwareRescanStorageException;
import com.melrotra.dp.xsb.serviceprovider.common.vmware.exception.VMwareResignatureVmfsException;

/**
 * Interface to a hypervisor of a VMware virtual center.
 */
public interface VMwareHost {

    /**
     * One entry returned by getInitiators. Unlike getIscsiInitiators, which returns bare strings,
     * this also covers FC initiators. The initiator line carries both the type and the identifier.
     * isFc and isIscsi are never both true, so filtering with isIscsi yields only the iSCSI
     * entries.
     */
    interface Initiator {

        /**
         * Get the initiator line of this initiator.
         * <p>
         * This contains the type of this initiator along with a necessary identifier string.
         * 
         * @return The initiator line of this initiator.
         */
        String getInitiator();

        /**
         * Determine whether this initiator is an FC initiator.
         * <p>
         * Note that FC and iSCSI initiators lines are mutually exclusive.
         * 
         * @return Whether this initiator is an FC initiator.
         */
        boolean isFc();

        /**
         * Determine whether this initiator is an iSCSI initiator.
         * <p>
         * Note that FC and iSCSI initiators lines are mutually exclusive.
         * 
         * @return Whether this initiator is an iSCSI initiator.
         */
        boolean isIscsi();
    }

    /**
     * Get the name of this hypervisor.
     * 
     * @return The name of this hypervisor.
     */
    String getName();

    /**
     * Get the MoR of this hypervisor.
     * 
     * @return The MoR of this hypervisor.
     */
    String getMor();

    /**
     * Get the version string of this hypervisor.
     *
     * @return The version string of this hypervisor. May be <code>null</code>.
     */
    String getVersion();

    /**
     * Determine whether this hypervisor is in a valid, powered on state.
     * 
     * @return Whether this hypervisor is in a valid, powered on state.
     */
    boolean isValidPoweredOn();

    /**
     * Determine whether this hypervisor is in maintenance mode.
     * 
     * @return Whether this hypervisor is in maintenance mode.
     */
    boolean isMaintenanceMode();

    /**
     * Get the virtual center that this hypervisor is managed by.
     * 
     * @return The virtual center that this hypervisor is managed by.
     */
    VMwareVCenter getVCenter();

    /**
     * Get the cluster that this hypervisor is part of. Return a <code>null</code> cluster if this host is not part of
     * a cluster.
     * 
     * @return The cluster that this hypervisor is part of.
     * @throws VMwareCreateSessionException If the session was already closed.
     * @throws VMwareGetClusterException If getting the cluster fails for any reason.
     */
    VMwareCluster getCluster() throws VMwareCreateSessionException, VMwareGetClusterException;

    /**
     * Get the datacenter that this hypervisor is part of.
     * 
     * @return The datacenter that this hypervisor is part of.
     * @throws VMwareCreateSessionException If the session was already closed.
     * @throws VMwareGetDatacenterException If getting the datacenter fails for any reason.
     */
    String getDatacenter() throws VMwareCreateSessionException, VMwareGetDatacenterException;

    /**
     * Get all iSCSI initiators of this hypervisor.
     * 
     * @return All iSCSI initiators of this hypervisor.
     * @throws VMwareCreateSessionException If the session was already closed.
     * @throws VMwareGetInitiatorsException If getting the initiators fails for any reason.
     */
    String[] getIscsiInitiators() throws VMwareCreateSessionException, VMwareGetInitiatorsException;

    /**
     * Get all initiators of this hypervisor.
     * 
     * @return All initiators of this hypervisor.
     * @throws VMwareCreateSessionException If the session was already closed.
     * @throws VMwareGetInitiatorsException If getting the initiators fails for any reason.
     */
    Initiator[] getInitiators() throws VMwareCreateSessionException, VMwareGetInitiatorsException;

    /**
     * Add one or more iSCSI targets to this hypervisor.
     * <p>
     * For each of the initiators listed by <code>getIscsiInitiators</code>, if the <code>targetAddress</code> does not
     * exist, add it and perform a storage rescanning.
     * 
     * @param targetAddress The new iSCSI target address.
     * @param initiators The iSCSI initiators to use.
     * @throws VMwareCreateSessionException If the session was already closed.
     * @throws VMwareGetInitiatorsException If getting the iSCSI initiators fails for any reason.
     * @throws VMwareAddIscsiTargetException If adding a new iSCSI target fails for any reason.
     */
    void addIscsiTarget(String targetAddress, String[] initiators) throws VMwareCreateSessionException,
            VMwareGetInitiatorsException, VMwareAddIscsiTargetException;

    /**
     * Add a static iSCSI sendtarget to this hypervisor.
     * 
     * @param targetAddress The new iSCSI target address.
     * @param initiator iSCSI initiators to use.
     * @param targetIqn An iSCSI IQN.
     * @throws VMwareCreateSessionException If the session was already closed.
     * @throws VMwareGetInitiatorsException If getting the iSCSI initiators fails for any reason.
     * @throws VMwareAddIscsiTargetException If adding a new iSCSI sendtarget fails for any reason.
     */
    void addStaticIscsiTarget(String targetAddress, String initiator, String targetIqn)
            throws VMwareCreateSessionException, VMwareGetInitiatorsException, VMwareAddIscsiTargetException;

    /**
     * Remove a static iSCSI sendtarget from this hypervisor.
     * 
     * @param targetAddress The iSCSI target address to remove.
     * @param initiator iSCSI initiators to use.
     * @param targetIqn An iSCSI IQN.
     * @throws VMwareCreateSessionException If the session was already closed.
     * @throws VMwareGetInitiatorsException If getting the iSCSI initiators fails for any reason.
     * @throws VMwareAddIscsiTargetException If removing an existing iSCSI sendtarget fails for any reason.
     */
    void removeStaticIscsiTarget(String targetAddress, String initiator, String targetIqn)
            throws VMwareCreateSessionException, VMwareGetInitiatorsException, VMwareAddIscsiTargetException;

    /**
     * Rescan the storage on this hypervisor.
     * 
     * @param VMFS rescan VMFS.
     * @throws VMwareCreateSessionException If the session was already closed.
     * @throws VMwareRescanStorageException If any of the operations in this rescan failed or timed out.
     */
    void rescanStorage(boolean VMFS) throws VMwareCreateSessionException, VMwareRescanStorageException;

    /**
     * Refresh storage.
     *
     * @throws VMwareCreateSessionException If the session was already closed.
     * @throws VMwareRefreshStorageException If refreshing storage fails for any reason.
     */
    void refreshStorage() throws VMwareCreateSessionException, VMwareRefreshStorageException;

    /**
     * Get all SCSI disks of this hypervisor.
     * 
     * @return All SCSI disks of this hypervisor.
     * @throws VMwareCreateSessionException If the session was already closed.
     * @throws VMwareGetScsiDisksException If getting the SCSI disks failed for whatever reason.
     */
    VMwareScsiDisk[] getScsiDisks() throws VMwareCreateSessionException, VMwareGetScsiDisksException;

    /**
     * Get all unresolved VMFS volumes of this hypervisor.
     * 
     * @return All unresolved VMFS volumes of this hypervisor.
     * @throws VMwareCreateSessionException If the session was already closed.
     * @throws VMwareQueryUnresolvedVmfsException If querying the unresolved volumes of this hypervisor failed.
     */
    VMwareUnresolvedVmfs[] queryUnresolvedVmfs() throws VMwareCreateSessionException,
            VMwareQueryUnresolvedVmfsException;

    /**
     * Resignature unresolved VMFS volumes.
     * 
     * @param vmfs unresolved VMFS volumes.
     * @return All resignatured VMFS volumes.
     * @throws VMwareCreateSessionException If the session was already closed.
     * @throws VMwareResignatureVmfsException If doing resignature for the given VMFS volumes failed.
     */
    VMwareResignature[] resignatureVmfs(VMwareUnresolvedVmfs[] vmfs) throws VMwareCreateSessionException,
            VMwareResignatureVmfsException;

    /**
     * Get all datastores known to this hypervisor.
     * 
     * @return All datastores known to this hypervisor.
     * @throws VMwareCreateSessionException If the session was already closed.
     * @throws VMwareGetDatastoreException If getting the datastores failed for whatever reason.
     */
    VMwareDatastore[] getDatastores() throws VMwareCreateSessionException, VMwareGetDatastoreException;

    /**
     * Get a datastore known to this hypervisor by name.
     * 
     * @param name The name of the datastore.
     * @return The datastore known to this hypervisor with the given name.
     * @throws VMwareCreateSessionException If the session was already closed.
     * @throws VMwareGetDatastoreException If getting the datastore failed for whatever reason.
     * @throws VMwareObjectNotFoundException If the datastore was referenced by name but could not be found.
     */
    VMwareDatastore getDatastoreByName(String name) throws VMwareCreateSessionException, VMwareGetDatastoreException,
            VMwareObjectNotFoundException;

    /**
     * Create a new NAS datastore on this hypervisor by name.
     * 
     * @param name The name of the new datastore.
     * @param host The host of the server to mount.
     * @param remotePath The path of the share to mount.
     * @param accessMode The access mode to mount with, e.g., <code>readOnly</code> or <code>readWrite</code>.
     * @return The newly created datastore.
     * @throws VMwareCreateSessionException If the session was already closed.
     * @throws VMwareCreateNasDatastoreException If creating the new datastore failed for whatever reason.
     */
    VMwareDatastore createNasDatastore(String name, String host, String remotePath, String accessMode)
            throws VMwareCreateSessionException, VMwareCreateNasDatastoreException;

    /**
     * Remove a datastore from this hypervisor.
     * 
     * @param name The name of the datastore to remove.
     * @throws VMwareCreateSessionException If the session was already closed.
     * @throws VMwareRemoveDatastoreException If removing the datastore failed for whatever reason.
     * @throws VMwareObjectNotFoundException If the datastore was referenced by name but could not be found.
     */
    void removeDatastore(String name) throws VMwareCreateSessionException, VMwareRemoveDatastoreException,
            VMwareObjectNotFoundException;

    /**
     * Unmount a VMFS volume from this hypervisor.
     * 
     * @param name The name of the datastore to remove.
     * @throws VMwareCreateSessionException If the session was already closed.
     * @throws VMwareRemoveDatastoreException If removing the datastore failed for whatever reason.
     * @throws VMwareObjectNotFoundException If the datastore was referenced by name but could not be found.
     */
    /** The VMFS datastore of this host with the most free space, or null when it has none. */
    VMwareDatastore getUsableVmfsDatastore() throws VMwareCreateSessionException, VMwareGetDatastoreException;

    /** Writes the data to the file of that path on the datastore of this host. */
    void uploadDatastoreFile(String datastoreName, String path, byte[] data) throws VMwareCreateSessionException,
            VMwareUploadDatastoreFileException;

    /** Mounts the VMFS volume of that UUID on this host again. */
    void mountVmfsVolume(String vmfsUuid) throws VMwareCreateSessionException, VMwareMountDatastoreException,
            VMwareObjectNotFoundException;

    void unmountVmfsVolume(String name) throws VMwareCreateSessionException, VMwareRemoveDatastoreException,
            VMwareObjectNotFoundException;

    /**
     * Get the names of all remote servers for NAS datastores that can be mounted by this hypervisor.
     * 
     * @return The names of all remote servers for NAS datastores that can be mounted by this hypervisor.
     * @throws VMwareCreateSessionException If the session was already closed.
     * @throws VMwareGetDatastoreException If getting the datastores failed for whatever reason.
     */
    String[] getRemoteNasServers() throws VMwareCreateSessionException, VMwareGetDatastoreException;

    /**
     * Get a new object that can be used to create a resource pool.
     *
     * @return A new resource pool creation object.
     */
    VMwareCreateResourcePool createResourcePool();
}
