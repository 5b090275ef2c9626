/*
 * Catchable VMwareException subtype that passes its two arguments straight to the base constructor
 * for message handling.
 */
package com.melrotra.dp.xsb.serviceprovider.common.vmware.exception;

import com.melrotra.dp.xsb.serviceprovider.common.vmware.VMwareVCenter;

public class VMwarePowerOnVMException extends VMwareException
{
    private static final long serialVersionUID = -8065140375913524664L;

    public VMwarePowerOnVMException(VMwareVCenter vcenter, Throwable e)
    {
        super(vcenter, e);
    }
}
