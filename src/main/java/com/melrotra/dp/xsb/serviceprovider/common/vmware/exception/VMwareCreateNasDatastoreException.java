/*
 * Distinct catchable subtype of VMwareException; only forwards the vCenter and throwable, and the
 * base class derives the message.
 */
package com.melrotra.dp.xsb.serviceprovider.common.vmware.exception;

import com.melrotra.dp.xsb.serviceprovider.common.vmware.VMwareVCenter;

public class VMwareCreateNasDatastoreException extends VMwareException
{
    private static final long serialVersionUID = 3037863458037607641L;

    public VMwareCreateNasDatastoreException(VMwareVCenter vcenter, Throwable e)
    {
        super(vcenter, e);
    }
}
