package com.melrotra.dp.xsb.serviceprovider.common.vmware.exception;

import com.melrotra.dp.xsb.serviceprovider.common.vmware.VMwareVCenter;

/**
 * This is an exception type although its name has no Exception suffix; it wraps a
 * revert-to-snapshot failure.
 */
public class VMwareRevertToSnapshot extends VMwareException {

    private static final long serialVersionUID = -6189944871637784846L;

    /**
     * Constructs VMwareRevertToSnapshot
     * @param vcenter The virtual center
     * @param cause the cause of the exception
     */
    public VMwareRevertToSnapshot(VMwareVCenter vcenter, Throwable cause) {
        super(vcenter, cause);
    }
    
}
