package com.melrotra.dp.xsb.serviceprovider.common.vmware.exception;

import com.melrotra.dp.xsb.serviceprovider.common.vmware.VMwareVCenter;

/**
 * Distinct exception type over VMwareException; the message, vCenter name and remote flag all come
 * from the base constructor.
 */
public class VMwareReconfigVAppException extends VMwareException
{
    private static final long serialVersionUID = 7624792076081958384L;

    public VMwareReconfigVAppException(VMwareVCenter vcenter, Throwable e)
    {
        super(vcenter, e);
    }
}
