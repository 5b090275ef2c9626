/*
 * Defines an XSBException subtype that can be built with no message, a message, or a message and
 * cause, all forwarded unchanged to the superclass.
 */
package com.melrotra.dp.xsb.vsphereprovider.exception;

import com.melrotra.dp.xsb.commons.XSBException;

public class VsphereVijavaInvalidNameException extends XSBException {

    private static final long serialVersionUID = -4147990848758622022L;

    public VsphereVijavaInvalidNameException() {
        super();
    }

    public VsphereVijavaInvalidNameException(String message, Throwable cause) {
        super(message, cause);
    }

    public VsphereVijavaInvalidNameException(String message) {
        super(message);
    }
}
