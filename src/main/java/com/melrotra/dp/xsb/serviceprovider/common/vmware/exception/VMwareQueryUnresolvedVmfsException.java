/*
 * VMwareException subtype whose constructor hands its vCenter and cause arguments to the parent,
 * which extracts the message and remote flag.
 */
package com.melrotra.dp.xsb.serviceprovider.common.vmware.exception;

import com.melrotra.dp.xsb.serviceprovider.common.vmware.VMwareVCenter;

public class VMwareQueryUnresolvedVmfsException extends VMwareException
{
    private static final long serialVersionUID = -7091970539468977524L;

    public VMwareQueryUnresolvedVmfsException(VMwareVCenter vcenterWrapper,
            Throwable cause)
    {
        super(vcenterWrapper, cause);
    }
}
