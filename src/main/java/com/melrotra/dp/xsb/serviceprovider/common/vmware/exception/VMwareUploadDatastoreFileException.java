package com.melrotra.dp.xsb.serviceprovider.common.vmware.exception;

import com.melrotra.dp.xsb.serviceprovider.common.vmware.VMwareVCenter;

/**
 * Wraps a failure to upload a file to a datastore, keeping the vCenter and the original error as
 * the cause.
 */
public class VMwareUploadDatastoreFileException extends VMwareException {

    private static final long serialVersionUID = 3975176917710940654L;

    /**
     * Constructs VMwareUploadDatastoreFileException
     * @param vcenter The virtual center
     * @param cause the cause of the exception
     */
    public VMwareUploadDatastoreFileException(VMwareVCenter vcenter, Throwable cause) {
        super(vcenter, cause);
    }

}
