package com.melrotra.dp.xsb.vsphereprovider.exception;

import com.melrotra.dp.xsb.commons.XSBException;

/**
 * Thrown when an error occurs when finding vApp from its id
 */
public class VsphereFindVappFromIdException extends XSBException {

    /**
     * Keep fixed so serialized instances stay readable while the class is unchanged.
     */
    private static final long serialVersionUID = -7890672792163934351L;

    public VsphereFindVappFromIdException(String reason) {
        super(reason);
    }

    public VsphereFindVappFromIdException(String reason, Throwable cause) {
        super(reason, cause);
    }

}
