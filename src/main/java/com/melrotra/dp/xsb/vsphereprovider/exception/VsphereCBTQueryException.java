package com.melrotra.dp.xsb.vsphereprovider.exception;

import com.melrotra.dp.xsb.commons.XSBException;

/**
 * Represents an error while vSphere part is querying CBTs in VM.
 */
public class VsphereCBTQueryException extends XSBException {
    /**
     * Keep fixed so serialized instances stay readable while the class is unchanged.
     */
    private static final long serialVersionUID = 4831438475215221780L;

    public VsphereCBTQueryException(String reason) {
        super(reason);
    }

    public VsphereCBTQueryException(String reason, Throwable cause) {
        super(reason, cause);
    }
}
