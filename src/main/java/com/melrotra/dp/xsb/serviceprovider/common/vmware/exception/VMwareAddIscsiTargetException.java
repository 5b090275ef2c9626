/*
 * Typed VMwareException subclass that callers can catch on its own; the base constructor handles
 * message, vCenter name and remote flag.
 */
package com.melrotra.dp.xsb.serviceprovider.common.vmware.exception;

import com.melrotra.dp.xsb.serviceprovider.common.vmware.VMwareVCenter;

public class VMwareAddIscsiTargetException extends VMwareException
{
    private static final long serialVersionUID = 7566008276804329770L;

    public VMwareAddIscsiTargetException(VMwareVCenter vcenter, Throwable e)
    {
        super(vcenter, e);
    }
}
