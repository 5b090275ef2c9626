package com.melrotra.dp.xsb.serviceprovider.common.vmware;

import com.melrotra.dp.xsb.serviceprovider.common.vmware.exception.VMwareGetDatastoreException;
import java.util.Set;
import com.melrotra.dp.xsb.serviceprovider.common.vmware.exception.VMwareMakeDatastoreDirectoryException;
import com.melrotra.dp.xsb.serviceprovider.common.vmware.exception.VMwareCreateSessionException;
import com.melrotra.dp.xsb.serviceprovider.common.vmware.exception.VMwareReconfigVMException;
import com.melrotra.dp.xsb.serviceprovider.common.vmware.exception.VMwareRenameObjectException;
import com.melrotra.dp.xsb.serviceprovider.helper.vmware.type.VsphereDatastore;

/**
 * Interface to a datastore of a VMware hypervisor.
 */
public interface VMwareDatastore {

    /**
     * Only NFS and VMFS datastores are modelled here. getVmfsUuid is meaningful only for VMFS and
     * returns null for NFS, so callers must check the type before relying on the UUID.
     */
    enum Type {

        /**
         * An NFS datastore.
         */
        NFS,

        /**
         * A VMFS datastore.
         */
        VMFS
    }

    /**
     * Get the name of this datastore.
     * 
     * @return The name of this datastore.
     */
    String getName();

    /** The managed object references of the hosts that mount this datastore. */
    Set<String> getMountHostMors() throws VMwareCreateSessionException, VMwareGetDatastoreException;

    /** Makes the directory of that datastore path ("[ds] dir") in the datacenter. */
    void makeDirectory(VMwareDatacenter datacenter, String dsPath) throws VMwareCreateSessionException,
            VMwareMakeDatastoreDirectoryException;

    /**
     * Get the type of this datastore.
     * 
     * @return The type of this datastore.
     */
    Type getType();

    /**
     * Get the VMFS UUID of this datastore.
     * <p>
     * The VMFS UUID of a datastore is of the form [0-9a-z]+(-[0-9a-z]). It is only relevant to VMFS datastores, and is
     * emitted as <code>null</code> for NFS datastores.
     * 
     * @return The VMFS UUID of this datastore.
     */
    String getVmfsUuid();

    /**
     * Get the MoR of this datastore.
     * 
     * @return The MoR of this datastore.
     */
    String getMor();

    /**
     * Get the names of all disks known to this datastore.
     * 
     * @return The names of all disks known to this datastore.
     */
    String[] getDiskNames();

    /**
     * Get the raw vSphere datastore object that this datastore is based on.
     * 
     * @return The raw vSphere datastore object that this datastore is based on.
     */
    VsphereDatastore getVsphereDatastore();

    /**
     * Rename this datastore.
     * 
     * @param newName The new name of this datastore.
     * @throws VMwareCreateSessionException If the session was already closed.
     * @throws VMwareRenameObjectException If the rename failed.
     */
    void rename(String newName) throws VMwareCreateSessionException, VMwareRenameObjectException;

    /**
     * Update the file names of all VMs that are stored in this datastore.
     * <p>
     * This operation updates all paths that start with <code>oldPrefix</code> to use <code>newPrefix</code> instead.
     * This may appear in VMDK entries, and the VMX file, but not in the snapshots list. The parameters are expected to
     * be full paths and may include the datastore path such as <code>[datastore1] foo/a.vmdk</code>.
     * 
     * @param oldPrefix The prefix of the old file names.
     * @param newPrefix The prefix of the new file names.
     * @throws VMwareCreateSessionException If the session was already closed.
     * @throws VMwareReconfigVMException If this file name updating transaction failed.
     */
    void updateVirtualMachineFiles(String[] oldPrefix, String[] newPrefix) throws VMwareCreateSessionException,
            VMwareReconfigVMException;
}
