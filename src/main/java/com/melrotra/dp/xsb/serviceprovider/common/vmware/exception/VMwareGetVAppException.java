/*
 * Typed VMwareException subclass; all message, vCenter-name and remote-flag logic is inherited
 * from the base constructor.
 */
package com.melrotra.dp.xsb.serviceprovider.common.vmware.exception;

import com.melrotra.dp.xsb.serviceprovider.common.vmware.VMwareVCenter;

public class VMwareGetVAppException extends VMwareException
{
    private static final long serialVersionUID = -7416561364793130760L;

    public VMwareGetVAppException(VMwareVCenter vcenter, Throwable e)
    {
        super(vcenter, e);
    }
}
