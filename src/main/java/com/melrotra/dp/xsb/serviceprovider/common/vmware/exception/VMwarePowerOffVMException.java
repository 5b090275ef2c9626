/*
 * VMwareException subtype for callers to catch on its own; all message extraction happens in the
 * base constructor.
 */
package com.melrotra.dp.xsb.serviceprovider.common.vmware.exception;

import com.melrotra.dp.xsb.serviceprovider.common.vmware.VMwareVCenter;

public class VMwarePowerOffVMException extends VMwareException
{
    private static final long serialVersionUID = -1389879332315732323L;

    public VMwarePowerOffVMException(VMwareVCenter vcenter, Throwable e)
    {
        super(vcenter, e);
    }
}
