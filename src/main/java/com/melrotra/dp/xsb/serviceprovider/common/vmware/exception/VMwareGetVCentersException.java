/*
 * Separate exception type over VMwareException; the vcenter argument may be null, which leaves the
 * stored name empty.
 */
package com.melrotra.dp.xsb.serviceprovider.common.vmware.exception;

import com.melrotra.dp.xsb.serviceprovider.common.vmware.VMwareVCenter;

public class VMwareGetVCentersException extends VMwareException
{
    private static final long serialVersionUID = -6262180022582850667L;

    public VMwareGetVCentersException(VMwareVCenter vcenter, Throwable e)
    {
        super(vcenter, e);
    }
}
