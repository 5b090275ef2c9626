/*
 * VMwareException subtype that forwards its arguments unchanged; the base class builds the message
 * and vCenter name.
 */
package com.melrotra.dp.xsb.serviceprovider.common.vmware.exception;

import com.melrotra.dp.xsb.serviceprovider.common.vmware.VMwareVCenter;

public class VMwareCreateVMException extends VMwareException
{
    private static final long serialVersionUID = 3751955589695483267L;

    public VMwareCreateVMException(VMwareVCenter vcenter, Throwable e)
    {
        super(vcenter, e);
    }
}
