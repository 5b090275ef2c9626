/*
 * Defines an XSBException subtype that requires a reason and optionally wraps a cause, passing
 * both unchanged to the superclass.
 */
package com.melrotra.dp.xsb.vsphereprovider.exception;

import com.melrotra.dp.xsb.commons.XSBException;

public class VsphereVijavaDuplicateNameException extends XSBException {

    private static final long serialVersionUID = -5402740973245389455L;

    public VsphereVijavaDuplicateNameException(String reason) {
        super(reason);
    }

    public VsphereVijavaDuplicateNameException(String reason, Throwable cause) {
        super(reason, cause);
    }
}
