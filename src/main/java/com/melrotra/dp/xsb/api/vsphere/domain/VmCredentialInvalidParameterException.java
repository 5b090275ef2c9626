package com.melrotra.dp.xsb.api.vsphere.domain;

import com.melrotra.dp.xsb.commons.XSBException;

/**
 * Credential invalid parameter exception
 */
public class VmCredentialInvalidParameterException extends XSBException {

    private static final long serialVersionUID = -6794570240308385226L;

    /**
     * Constructor
     *
     * @param reason reason
     */
    public VmCredentialInvalidParameterException(String reason) {
        // Neither constructor sets message parameters; callers that need them must call setParams
        // after construction.
        super(reason);
    }

    /**
     * Constructor
     *
     * @param reason reason
     * @param cause  cause
     */
    public VmCredentialInvalidParameterException(String reason, Throwable cause) {
        super(reason, cause);
    }


}
