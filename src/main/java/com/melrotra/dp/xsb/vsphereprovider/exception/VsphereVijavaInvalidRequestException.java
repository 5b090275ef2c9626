/*
 * Defines an XSBException subtype with no default message: callers supply a reason and may add a
 * cause, and both reach the superclass unchanged.
 */
package com.melrotra.dp.xsb.vsphereprovider.exception;

import com.melrotra.dp.xsb.commons.XSBException;

/**
 * Exception indicating an invalid request
 */
public class VsphereVijavaInvalidRequestException extends XSBException {

    private static final long serialVersionUID = -3866880799568238247L;

    public VsphereVijavaInvalidRequestException(String reason) {
        super(reason);
    }

    public VsphereVijavaInvalidRequestException(String reason, Throwable cause) {
        super(reason, cause);
    }
}
