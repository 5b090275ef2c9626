package com.melrotra.dp.xsb.serviceprovider.common.vmware.exception;

import com.melrotra.dp.xsb.serviceprovider.common.vmware.VMwareVCenter;

/**
 * Subclass of VMwareVMotionException, so any handler that catches VMwareVMotionException also
 * receives this destination-check failure.
 */
public class VMwareVMotionCheckDestException extends VMwareVMotionException {

    private static final long serialVersionUID = 8711368060535863400L;
    
    /**
     * Constructs a VMwareVMotionCheckDestException.
     * 
     * @param vcenter The vcenter running the exception
     * @param cause   The initial cause
     */
    public VMwareVMotionCheckDestException(VMwareVCenter vcenter, Throwable cause) {
        super(vcenter, cause);
    }
    
}
