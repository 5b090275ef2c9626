/*
 * Catchable subtype of VMwareException with no extra state; the base constructor derives message
 * and vCenter name.
 */
package com.melrotra.dp.xsb.serviceprovider.common.vmware.exception;

import com.melrotra.dp.xsb.serviceprovider.common.vmware.VMwareVCenter;

public class VMwareGetVMException extends VMwareException
{
    private static final long serialVersionUID = 3091988916268049854L;

    public VMwareGetVMException(VMwareVCenter vcenter, Throwable e)
    {
        super(vcenter, e);
    }
}
