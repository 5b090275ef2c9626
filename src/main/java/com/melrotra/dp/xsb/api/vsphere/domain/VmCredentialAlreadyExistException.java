package com.melrotra.dp.xsb.api.vsphere.domain;

import com.melrotra.dp.xsb.commons.XSBException;

/**
 * Credential already exists exception
 */
public class VmCredentialAlreadyExistException extends XSBException
{
    private static final long serialVersionUID = 5218252137891781494L;

    /**
     * Constructor
     *
     * @param reason reason
     */
    public VmCredentialAlreadyExistException(String reason)
    {
        // No message parameters are set here; VmCredentialStore.create calls setParams with the
        // vmId/instanceName text after constructing.
        super(reason);
    }

    /**
     * Constructor
     *
     * @param reason reason
     * @param cause cause
     */
    public VmCredentialAlreadyExistException(String reason, Throwable cause)
    {
        super(reason, cause);
    }


}
