package com.melrotra.dp.xsb.serviceprovider.common.vmware.exception;

import com.melrotra.dp.xsb.serviceprovider.common.vmware.VMwareVCenter;

/**
 * Wraps a failure to resignature a VMFS volume, keeping the vCenter and the original error as the
 * cause.
 */
public class VMwareResignatureVmfsException extends VMwareException {

    private static final long serialVersionUID = 8568653004837370123L;

    /**
     * Constructs VMwareResignatureVmfsException
     * @param vcenter The virtual center
     * @param cause the cause of the exception
     */
    public VMwareResignatureVmfsException(VMwareVCenter vcenter, Throwable cause) {
        super(vcenter, cause);
    }

}
