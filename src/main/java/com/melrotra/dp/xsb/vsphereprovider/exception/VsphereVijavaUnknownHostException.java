/*
 * Defines an XSBException subtype whose bare, message and message-with-cause constructors each
 * call the superclass constructor with the same arguments.
 */
package com.melrotra.dp.xsb.vsphereprovider.exception;

import com.melrotra.dp.xsb.commons.XSBException;

public class VsphereVijavaUnknownHostException extends XSBException {

    private static final long serialVersionUID = -4147990848758622022L;

    public VsphereVijavaUnknownHostException() {
        super();
    }

    public VsphereVijavaUnknownHostException(String message, Throwable cause) {
        super(message, cause);
    }

    public VsphereVijavaUnknownHostException(String message) {
        super(message);
    }
}
