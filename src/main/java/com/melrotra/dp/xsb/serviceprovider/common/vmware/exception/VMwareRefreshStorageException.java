package com.melrotra.dp.xsb.serviceprovider.common.vmware.exception;

import com.melrotra.dp.xsb.serviceprovider.common.vmware.VMwareVCenter;

/**
 * VMwareException subtype that forwards its arguments unchanged; the parent fills the message,
 * vCenter name and remote flag.
 */
public class VMwareRefreshStorageException extends VMwareException
{
    private static final long serialVersionUID = -7382532352666248869L;

    public VMwareRefreshStorageException(VMwareVCenter vcenter, Throwable e)
    {
        super(vcenter, e);
    }
}
