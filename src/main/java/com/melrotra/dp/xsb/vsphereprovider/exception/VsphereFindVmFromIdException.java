package com.melrotra.dp.xsb.vsphereprovider.exception;

import com.melrotra.dp.xsb.commons.XSBException;

/**
 * Thrown when an error occurs when finding VM from its id
 */
public class VsphereFindVmFromIdException extends XSBException {

    /**
     * Keep fixed so serialized instances stay readable while the class is unchanged.
     */
    private static final long serialVersionUID = -726312033818057055L;

    public VsphereFindVmFromIdException(String reason) {
        super(reason);
    }

    public VsphereFindVmFromIdException(String reason, Throwable cause) {
        super(reason, cause);
    }

}
