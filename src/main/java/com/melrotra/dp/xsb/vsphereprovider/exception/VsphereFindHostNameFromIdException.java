package com.melrotra.dp.xsb.vsphereprovider.exception;

import com.melrotra.dp.xsb.commons.XSBException;

/**
 * Thrown when an error occurs when finding a host name from its id
 */
public class VsphereFindHostNameFromIdException extends XSBException {

    /**
     * Keep fixed so serialized instances stay readable while the class shape is unchanged.
     */
    private static final long serialVersionUID = -6961324720962434123L;

    public VsphereFindHostNameFromIdException(String reason) {
        super(reason);
    }

    public VsphereFindHostNameFromIdException(String reason, Throwable cause) {
        super(reason, cause);
    }

}
