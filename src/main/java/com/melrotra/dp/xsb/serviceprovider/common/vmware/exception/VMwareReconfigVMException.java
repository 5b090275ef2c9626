package com.melrotra.dp.xsb.serviceprovider.common.vmware.exception;

import com.melrotra.dp.xsb.serviceprovider.common.vmware.VMwareVCenter;

/**
 * Typed VMwareException subclass with no extra state; the base class derives the message from the
 * throwable's cause.
 */
public class VMwareReconfigVMException extends VMwareException
{
    private static final long serialVersionUID = 4562999174367122883L;

    public VMwareReconfigVMException(VMwareVCenter vcenter, Throwable e)
    {
        super(vcenter, e);
    }
}
