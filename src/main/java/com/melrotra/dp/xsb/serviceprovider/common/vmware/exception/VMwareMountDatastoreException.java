/*
 * Distinct catchable type over VMwareException; the base constructor reads the message from the
 * throwable's cause.
 */
package com.melrotra.dp.xsb.serviceprovider.common.vmware.exception;

import com.melrotra.dp.xsb.serviceprovider.common.vmware.VMwareVCenter;

public class VMwareMountDatastoreException extends VMwareException
{
    private static final long serialVersionUID = -2846875029250695977L;

    public VMwareMountDatastoreException(VMwareVCenter vcenter, Throwable e)
    {
        super(vcenter, e);
    }
}
