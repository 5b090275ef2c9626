/*
 * Catchable VMwareException subtype with no state of its own; the base constructor reads the
 * message from the throwable's cause.
 */
package com.melrotra.dp.xsb.serviceprovider.common.vmware.exception;

import com.melrotra.dp.xsb.serviceprovider.common.vmware.VMwareVCenter;

public class VMwareCreateSessionException extends VMwareException
{
    private static final long serialVersionUID = 7462722860206535346L;

    public VMwareCreateSessionException(VMwareVCenter vcenter, Throwable e)
    {
        super(vcenter, e);
    }
}
