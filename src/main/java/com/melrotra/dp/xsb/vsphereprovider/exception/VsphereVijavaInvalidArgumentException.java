/*
 * Defines an XSBException subtype with two constructors, each taking a reason and one also taking
 * a cause, both forwarded unchanged to the superclass.
 */
package com.melrotra.dp.xsb.vsphereprovider.exception;

import com.melrotra.dp.xsb.commons.XSBException;

/**
 * Exception indicating an invalid argument
 */
public class VsphereVijavaInvalidArgumentException extends XSBException {

    private static final long serialVersionUID = -3866880799568238247L;

    public VsphereVijavaInvalidArgumentException(String reason) {
        super(reason);
    }

    public VsphereVijavaInvalidArgumentException(String reason, Throwable cause) {
        super(reason, cause);
    }
}
