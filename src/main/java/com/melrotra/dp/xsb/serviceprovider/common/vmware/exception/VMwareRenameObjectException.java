package com.melrotra.dp.xsb.serviceprovider.common.vmware.exception;

import com.melrotra.dp.xsb.serviceprovider.common.vmware.VMwareVCenter;

/**
 * Wraps a failure to rename a vCenter object, keeping the original error as the cause.
 */
public class VMwareRenameObjectException extends VMwareException {

    private static final long serialVersionUID = 8876734228939629555L;

    /**
     * Constructs VMwareRenameObjectException
     * @param vcenter The virtual center
     * @param cause the cause of the exception
     */
    public VMwareRenameObjectException(VMwareVCenter vcenter, Throwable cause) {
        super(vcenter, cause);
    }
    
}
