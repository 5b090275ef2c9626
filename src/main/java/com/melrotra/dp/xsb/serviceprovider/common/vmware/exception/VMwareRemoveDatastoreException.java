package com.melrotra.dp.xsb.serviceprovider.common.vmware.exception;

import com.melrotra.dp.xsb.serviceprovider.common.vmware.VMwareVCenter;

/**
 * Wraps a failure to remove a datastore on the given vCenter, keeping the original error as the
 * cause.
 */
public class VMwareRemoveDatastoreException extends VMwareException {

    private static final long serialVersionUID = -2846875029250695976L;

    /**
     * Constructs VMwareRemoveDatastoreException
     * @param vcenter The virtual center
     * @param cause the cause of the exception
     */
    public VMwareRemoveDatastoreException(VMwareVCenter vcenter, Throwable cause) {
        super(vcenter, cause);
    }

}
