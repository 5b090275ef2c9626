package com.melrotra.dp.xsb.serviceprovider.common.vmware.exception;

import com.melrotra.dp.xsb.serviceprovider.common.vmware.VMwareVCenter;

/**
 * This is an exception type although its name has no Exception suffix; it wraps a snapshot-removal
 * failure.
 */
public class VMwareRemoveSnapshot extends VMwareException {

    private static final long serialVersionUID = 6382355635100390700L;

    /**
     * Constructs VMwareRemoveSnapshot
     * @param vcenter The virtual center
     * @param cause the cause of the exception
     */
    public VMwareRemoveSnapshot(VMwareVCenter vcenter, Throwable cause) {
        super(vcenter, cause);
    }
    
}
