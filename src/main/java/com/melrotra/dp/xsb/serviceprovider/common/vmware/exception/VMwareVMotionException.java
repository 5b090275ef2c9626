/*
 * Wraps a cause with its vCenter through VMwareException; VMwareVMotionCheckDestException extends
 * it, so catching this type also catches that one.
 */
package com.melrotra.dp.xsb.serviceprovider.common.vmware.exception;

import com.melrotra.dp.xsb.serviceprovider.common.vmware.VMwareVCenter;

public class VMwareVMotionException extends VMwareException {

    private static final long serialVersionUID = -4408681246008741721L;

    public VMwareVMotionException(VMwareVCenter vcenter, Throwable cause) {
        super(vcenter, cause);
    }

}
