/*
 * Separate catchable type; it passes the vCenter and throwable to VMwareException, which extracts
 * the message from the cause.
 */
package com.melrotra.dp.xsb.serviceprovider.common.vmware.exception;

import com.melrotra.dp.xsb.serviceprovider.common.vmware.VMwareVCenter;

public class VMwareGetDatacenterException extends VMwareException
{
    private static final long serialVersionUID = 7821263285156175970L;

    public VMwareGetDatacenterException(VMwareVCenter vcenter, Throwable e)
    {
        super(vcenter, e);
    }
}
