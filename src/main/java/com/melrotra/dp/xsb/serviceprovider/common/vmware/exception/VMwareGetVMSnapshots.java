/*
 * VMwareException subtype adding only a type; the parent extracts the message, vCenter name and
 * remote flag.
 */
package com.melrotra.dp.xsb.serviceprovider.common.vmware.exception;

import com.melrotra.dp.xsb.serviceprovider.common.vmware.VMwareVCenter;

public class VMwareGetVMSnapshots extends VMwareException
{
    private static final long serialVersionUID = 7382355636100390800L;

    public VMwareGetVMSnapshots(VMwareVCenter vcenter, Throwable e)
    {
        super(vcenter, e);
    }
}
