/*
 * Separate VMwareException type for callers to catch; message extraction and the remote flag come
 * from the base constructor.
 */
package com.melrotra.dp.xsb.serviceprovider.common.vmware.exception;

import com.melrotra.dp.xsb.serviceprovider.common.vmware.VMwareVCenter;

public class VMwareCreateResourcePoolException extends VMwareException
{
    private static final long serialVersionUID = 1493197298387419246L;

    public VMwareCreateResourcePoolException(VMwareVCenter vcenter, Throwable e)
    {
        super(vcenter, e);
    }
}
