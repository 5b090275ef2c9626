package com.melrotra.dp.xsb.api.vsphere.controller.exception;

import com.melrotra.dp.xsb.commons.XSBException;

/**
 * Checking bulk operation for virtual center can not find task
 */
public class VsphereAsyncTaskNotFoundException extends XSBException
{
    private static final long serialVersionUID = 2211783739619139776L;

    /**
     * Constructor
     *
     * @param reason reason why can not find task
     */
    public VsphereAsyncTaskNotFoundException(String reason)
    {
        // Neither constructor sets message parameters, so only the reason text says which task was
        // missing.
        super(reason);
    }

    /**
     * Constructor
     *
     * @param reason reason why can not find task
     * @param cause  cause of exception
     */
    public VsphereAsyncTaskNotFoundException(String reason, Throwable cause)
    {
        super(reason, cause);
    }
}
