/*
 * Adds only a type to VMwareException; the parent works out the message, vCenter name and remote
 * flag.
 */
package com.melrotra.dp.xsb.serviceprovider.common.vmware.exception;

import com.melrotra.dp.xsb.serviceprovider.common.vmware.VMwareVCenter;

public class VMwarePowerOnVAppException extends VMwareException
{
    private static final long serialVersionUID = -8032533615805135087L;

    public VMwarePowerOnVAppException(VMwareVCenter vcenter, Throwable e)
    {
        super(vcenter, e);
    }
}
