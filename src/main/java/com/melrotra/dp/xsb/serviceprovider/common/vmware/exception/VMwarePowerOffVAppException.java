/*
 * Separate exception type that forwards the vCenter and throwable; the base class derives the
 * message and vCenter name.
 */
package com.melrotra.dp.xsb.serviceprovider.common.vmware.exception;

import com.melrotra.dp.xsb.serviceprovider.common.vmware.VMwareVCenter;

public class VMwarePowerOffVAppException extends VMwareException
{
    private static final long serialVersionUID = 3276405623677399807L;

    public VMwarePowerOffVAppException(VMwareVCenter vcenter, Throwable e)
    {
        super(vcenter, e);
    }
}
