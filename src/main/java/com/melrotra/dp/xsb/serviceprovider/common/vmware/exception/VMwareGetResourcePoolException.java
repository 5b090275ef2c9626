/*
 * Catchable VMwareException subtype with no state of its own; the parent derives message, vCenter
 * name and remote flag.
 */
package com.melrotra.dp.xsb.serviceprovider.common.vmware.exception;

import com.melrotra.dp.xsb.serviceprovider.common.vmware.VMwareVCenter;

public class VMwareGetResourcePoolException extends VMwareException
{
    private static final long serialVersionUID = -3439345189580802202L;

    public VMwareGetResourcePoolException(VMwareVCenter vcenter, Throwable e)
    {
        super(vcenter, e);
    }
}
