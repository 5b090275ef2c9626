/*
 * Defines an XSBException subtype that may be created bare, with a message, or with a message and
 * cause, each handed directly to the superclass.
 */
package com.melrotra.dp.xsb.vsphereprovider.exception;

import com.melrotra.dp.xsb.commons.XSBException;

public class VsphereVijavaResourceInUseException extends XSBException {

    private static final long serialVersionUID = -4147990848758622022L;

    public VsphereVijavaResourceInUseException() {
        super();
    }

    public VsphereVijavaResourceInUseException(String message, Throwable cause) {
        super(message, cause);
    }

    public VsphereVijavaResourceInUseException(String message) {
        super(message);
    }
}
