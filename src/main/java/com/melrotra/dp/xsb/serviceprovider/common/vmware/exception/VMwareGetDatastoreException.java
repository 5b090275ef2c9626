/*
 * Typed subclass of VMwareException that adds nothing beyond its type; message handling lives in
 * the base constructor.
 */
package com.melrotra.dp.xsb.serviceprovider.common.vmware.exception;

import com.melrotra.dp.xsb.serviceprovider.common.vmware.VMwareVCenter;

public class VMwareGetDatastoreException extends VMwareException
{
    private static final long serialVersionUID = -4991898921937406190L;

    public VMwareGetDatastoreException(VMwareVCenter vcenter, Throwable e)
    {
        super(vcenter, e);
    }
}
