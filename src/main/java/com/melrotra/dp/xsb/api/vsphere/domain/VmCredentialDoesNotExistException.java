package com.melrotra.dp.xsb.api.vsphere.domain;

import com.melrotra.dp.xsb.commons.XSBException;

/**
 * Credential does not exist exception
 */
public class VmCredentialDoesNotExistException extends XSBException {
    private static final long serialVersionUID = 5957927046581308056L;

    /**
     * Constructor
     *
     * @param reason reason
     */
    public VmCredentialDoesNotExistException(String reason) {
        super(reason);
    }

    /**
     * Constructor
     *
     * @param reason reason
     * @param cause  cause
     */
    public VmCredentialDoesNotExistException(String reason, Throwable cause) {
        // VmCredentialStore.readFromDB uses this form to wrap the DAO's
        // XSBRecordDoesNotExistException as the cause.
        super(reason, cause);
    }


}
