package com.melrotra.dp.xsb.api.vsphere.domain;

import com.melrotra.dp.xsb.commons.XSBException;

public class VmTestException extends XSBException
{
    private static final long serialVersionUID = 1736845079281035802L;

    /**
     * Constructor
     *
     * @param vmName  name of the VM
     * @param message reason
     */
    public VmTestException(String vmName, String message)
    {
        super(message);
        // The parameter order is VM name first, then the reason. Keep that order when changing
        // either.
        setParams(new String[] { vmName, message });
    }
}
