/*
 * Distinct exception type over VMwareException; all message and remote-failure detection happens
 * in the base constructor.
 */
package com.melrotra.dp.xsb.serviceprovider.common.vmware.exception;

import com.melrotra.dp.xsb.serviceprovider.common.vmware.VMwareVCenter;

public class VMwareDeleteObjectException extends VMwareException
{
    private static final long serialVersionUID = -2765764207052226072L;

    public VMwareDeleteObjectException(VMwareVCenter vcenter, Throwable e)
    {
        super(vcenter, e);
    }
}
