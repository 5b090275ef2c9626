/*
 * Wraps a cause together with the vCenter it concerns by handing both to the VMwareException
 * constructor, adding no state.
 */
package com.melrotra.dp.xsb.serviceprovider.common.vmware.exception;

import com.melrotra.dp.xsb.serviceprovider.common.vmware.VMwareVCenter;

public class VMwareRescanStorageException extends VMwareException {

    private static final long serialVersionUID = -6542060406807756499L;

    public VMwareRescanStorageException(VMwareVCenter vcenter, Throwable cause) {
        super(vcenter, cause);
    }

}
