/*
 * Adds only a type to VMwareException; the vCenter and throwable go unchanged to the base
 * constructor for message extraction.
 */
package com.melrotra.dp.xsb.serviceprovider.common.vmware.exception;

import com.melrotra.dp.xsb.serviceprovider.common.vmware.VMwareVCenter;

public class VMwareGetScsiDisksException extends VMwareException
{
    private static final long serialVersionUID = 2052076007829071052L;

    public VMwareGetScsiDisksException(VMwareVCenter vcenter, Throwable e)
    {
        super(vcenter, e);
    }
}
