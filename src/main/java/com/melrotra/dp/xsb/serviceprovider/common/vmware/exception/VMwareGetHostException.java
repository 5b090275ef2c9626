/*
 * VMwareException subtype forwarding its two arguments; the base class fills the message, vCenter
 * name and remote flag.
 */
package com.melrotra.dp.xsb.serviceprovider.common.vmware.exception;

import com.melrotra.dp.xsb.serviceprovider.common.vmware.VMwareVCenter;

public class VMwareGetHostException extends VMwareException
{
    private static final long serialVersionUID = -8917624246226684175L;

    public VMwareGetHostException(VMwareVCenter vcenter, Throwable e)
    {
        super(vcenter, e);
    }
}
