/*
 * Adds only a type to VMwareException; the vCenter name, message and remote flag are all worked
 * out by the parent.
 */
package com.melrotra.dp.xsb.serviceprovider.common.vmware.exception;

import com.melrotra.dp.xsb.serviceprovider.common.vmware.VMwareVCenter;

public class VMwareCreateVAppException extends VMwareException
{
    private static final long serialVersionUID = 6164851533905465912L;

    public VMwareCreateVAppException(VMwareVCenter vcenter, Throwable e)
    {
        super(vcenter, e);
    }
}
