/*
 * Defines an XSBException subtype that forwards a required reason, and optionally a cause, to the
 * superclass without adding any text.
 */
package com.melrotra.dp.xsb.vsphereprovider.exception;

import com.melrotra.dp.xsb.commons.XSBException;

public class VsphereVijavaInvalidStateException extends XSBException {

    private static final long serialVersionUID = -5402740973245389455L;

    public VsphereVijavaInvalidStateException(String reason) {
        super(reason);
    }

    public VsphereVijavaInvalidStateException(String reason, Throwable cause) {
        super(reason, cause);
    }
}
