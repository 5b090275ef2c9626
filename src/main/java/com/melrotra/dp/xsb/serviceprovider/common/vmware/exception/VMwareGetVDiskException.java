/*
 * VMwareException subtype that forwards its arguments unchanged; the parent builds the message
 * from the wrapped throwable's cause.
 */
package com.melrotra.dp.xsb.serviceprovider.common.vmware.exception;

import com.melrotra.dp.xsb.serviceprovider.common.vmware.VMwareVCenter;

public class VMwareGetVDiskException extends VMwareException
{
    private static final long serialVersionUID = 4091988316268046852L;

    public VMwareGetVDiskException(VMwareVCenter vcenter, Throwable e)
    {
        super(vcenter, e);
    }
}
