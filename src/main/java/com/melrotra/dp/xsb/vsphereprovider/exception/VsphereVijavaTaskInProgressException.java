/*
 * Defines an XSBException subtype that requires a reason string, with a second constructor that
 * also forwards a cause to the superclass unchanged.
 */
package com.melrotra.dp.xsb.vsphereprovider.exception;

import com.melrotra.dp.xsb.commons.XSBException;

/**
 * Exception indicating a task is still in progress
 */
public class VsphereVijavaTaskInProgressException extends XSBException {

    private static final long serialVersionUID = -3866880799568238247L;

    public VsphereVijavaTaskInProgressException(String reason) {
        super(reason);
    }

    public VsphereVijavaTaskInProgressException(String reason, Throwable cause) {
        super(reason, cause);
    }
}
