package com.melrotra.dp.xsb.vsphereprovider.exception;

import com.melrotra.dp.xsb.commons.XSBException;

/**
 * Thrown when an error occurs when finding a host system from its id
 */
public class VsphereFindHostSystemFromIdException extends XSBException {

    /**
     * Keep fixed so serialized instances stay readable while the class shape is unchanged.
     */
    private static final long serialVersionUID = -8353863459746835061L;

    public VsphereFindHostSystemFromIdException(String reason) {
        super(reason);
    }

    public VsphereFindHostSystemFromIdException(String reason, Throwable cause) {
        super(reason, cause);
    }

}
