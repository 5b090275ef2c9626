/*
 * Distinct exception type for callers to catch; the base constructor works out the message from
 * the throwable's cause.
 */
package com.melrotra.dp.xsb.serviceprovider.common.vmware.exception;

import com.melrotra.dp.xsb.serviceprovider.common.vmware.VMwareVCenter;

public class VMwareGetInitiatorsException extends VMwareException
{
    private static final long serialVersionUID = 1106932986517560635L;

    public VMwareGetInitiatorsException(VMwareVCenter vcenter, Throwable e)
    {
        super(vcenter, e);
    }
}
