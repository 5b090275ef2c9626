package com.melrotra.dp.xsb.serviceprovider.common.vmware.exception;

import com.melrotra.dp.xsb.serviceprovider.common.vmware.VMwareVCenter;

/**
 * Wraps a failure to register a VM on the given vCenter, keeping the original error as the cause.
 */
public class VMwareRegisterVMException extends VMwareException {

    private static final long serialVersionUID = 7844943898021976457L;

    /**
     * Constructs VMwareRegisterVMException
     * @param vcenter The virtual center
     * @param cause the cause of the exception
     */
    public VMwareRegisterVMException(VMwareVCenter vcenter, Throwable cause) {
        super(vcenter, cause);
    }
    
}
