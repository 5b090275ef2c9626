/*
 * Defines an XSBException subtype that carries either a given reason, with an optional cause, or a
 * fixed default message.
 */
package com.melrotra.dp.xsb.vsphereprovider.exception;

import com.melrotra.dp.xsb.commons.XSBException;

/**
 * Exception indicating the job is terminated
 */
public class VsphereJobTerminatedException extends XSBException {

    private static final long serialVersionUID = -155976006249112372L;

    /**
     * Falls back to a fixed message when the caller supplies no reason.
     */
    public VsphereJobTerminatedException() {
        super("The job is terminated.");
    }

    public VsphereJobTerminatedException(String reason) {
        super(reason);
    }

    public VsphereJobTerminatedException(String reason, Throwable cause) {
        super(reason, cause);
    }
}
