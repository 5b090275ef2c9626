/*
 * Defines an XSBException subtype that carries a required reason and an optional cause, each
 * passed straight to the matching superclass constructor.
 */
package com.melrotra.dp.xsb.vsphereprovider.exception;

import com.melrotra.dp.xsb.commons.XSBException;

/**
 * Exception indicating an invalid login
 */
public class VsphereVijavaInvalidLoginException extends XSBException {

    private static final long serialVersionUID = -3866880799568238247L;

    public VsphereVijavaInvalidLoginException(String reason) {
        super(reason);
    }

    public VsphereVijavaInvalidLoginException(String reason, Throwable cause) {
        super(reason, cause);
    }
}
