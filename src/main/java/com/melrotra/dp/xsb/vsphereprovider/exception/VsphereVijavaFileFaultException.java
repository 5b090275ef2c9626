/*
 * Defines an XSBException subtype built only from a reason string, with an optional cause
 * forwarded unchanged to the superclass constructor.
 */
package com.melrotra.dp.xsb.vsphereprovider.exception;

import com.melrotra.dp.xsb.commons.XSBException;

/**
 * Exception indicating a file fault
 */
public class VsphereVijavaFileFaultException extends XSBException {

    private static final long serialVersionUID = -3866880799568238247L;

    public VsphereVijavaFileFaultException(String reason) {
        super(reason);
    }

    public VsphereVijavaFileFaultException(String reason, Throwable cause) {
        super(reason, cause);
    }
}
