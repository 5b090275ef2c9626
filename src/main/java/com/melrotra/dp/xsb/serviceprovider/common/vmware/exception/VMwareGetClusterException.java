/*
 * VMwareException subtype with no extra state; the parent derives the message, vCenter name and
 * remote flag.
 */
package com.melrotra.dp.xsb.serviceprovider.common.vmware.exception;

import com.melrotra.dp.xsb.serviceprovider.common.vmware.VMwareVCenter;

public class VMwareGetClusterException extends VMwareException
{
    private static final long serialVersionUID = -1136890106736371564L;

    public VMwareGetClusterException(VMwareVCenter vcenter, Throwable e)
    {
        super(vcenter, e);
    }
}
