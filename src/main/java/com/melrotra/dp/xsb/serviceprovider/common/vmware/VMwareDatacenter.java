/*
 * Wraps a datacenter by name and Mor, and offers three operations that each declare a session
 * failure: making a VM folder, giving a disk's vmdk a new UUID, and moving a file on a datastore.
 */
package com.melrotra.dp.xsb.serviceprovider.common.vmware;

import com.melrotra.dp.xsb.serviceprovider.common.vmware.exception.VMwareCreateFolderException;
import com.melrotra.dp.xsb.serviceprovider.common.vmware.exception.VMwareCreateSessionException;
import com.melrotra.dp.xsb.serviceprovider.common.vmware.exception.VMwareMoveFileException;
import com.melrotra.dp.xsb.serviceprovider.common.vmware.exception.VMwareSetVmdkUuidException;

/**
 * VMwareDatacenter interface
 *
 */
public interface VMwareDatacenter {

    String getName();

    String getMor();

    VMwareFolder createVMFolder(String name) throws VMwareCreateSessionException, VMwareCreateFolderException;

    String setNewUuidForVmdk(VMwareDisk disk) throws VMwareCreateSessionException, VMwareSetVmdkUuidException;

    /**
     * requestType is a boxed Boolean, so a null value can reach the implementation.
     */
    void moveFile(VMwareDatastore vsdDatastore, String sourceFile, String destinationFile, Boolean requestType) throws VMwareCreateSessionException, VMwareMoveFileException;
}
