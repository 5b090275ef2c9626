/*
 * Typed VMwareException subclass with no state of its own; message and remote-flag handling come
 * from the parent.
 */
package com.melrotra.dp.xsb.serviceprovider.common.vmware.exception;

import com.melrotra.dp.xsb.serviceprovider.common.vmware.VMwareVCenter;

public class VMwareObjectNotFoundException extends VMwareException
{
    private static final long serialVersionUID = 4148750848266957953L;

    public VMwareObjectNotFoundException(VMwareVCenter vcenter, Throwable e)
    {
        super(vcenter, e);
    }
}
