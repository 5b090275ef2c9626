/*
 * Defines an XSBException subtype whose constructors both require a reason and differ only in
 * whether a cause is also passed to the superclass.
 */
package com.melrotra.dp.xsb.vsphereprovider.exception;

import com.melrotra.dp.xsb.commons.XSBException;

/**
 * Exception indicating an invalid property
 */
public class VsphereVijavaInvalidPropertyException extends XSBException {

    private static final long serialVersionUID = -3866880799568238247L;

    public VsphereVijavaInvalidPropertyException(String reason) {
        super(reason);
    }

    public VsphereVijavaInvalidPropertyException(String reason, Throwable cause) {
        super(reason, cause);
    }
}
