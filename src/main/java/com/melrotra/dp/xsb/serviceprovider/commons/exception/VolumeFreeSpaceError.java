/*
 * XSBException subtype that adds no state; its constructors hand the message and optional cause
 * straight to the superclass.
 */
package com.melrotra.dp.xsb.serviceprovider.commons.exception;

import com.melrotra.dp.xsb.commons.XSBException;

public class VolumeFreeSpaceError extends XSBException {

    private static final long serialVersionUID = 7429788017281733092L;
    
    public VolumeFreeSpaceError(String message) {
        super(message);
    }

    public VolumeFreeSpaceError(String message, Throwable cause) {
        super(message, cause);
    }

}
