/*
 * Defines an XSBException subtype whose constructors add nothing of their own: the empty, message
 * and message-with-cause forms all delegate to the superclass.
 */
package com.melrotra.dp.xsb.vsphereprovider.exception;

import com.melrotra.dp.xsb.commons.XSBException;

public class VsphereVijavaRequestCancelledException extends XSBException {

    private static final long serialVersionUID = -4147990848758622022L;

    public VsphereVijavaRequestCancelledException() {
        super();
    }

    public VsphereVijavaRequestCancelledException(String message, Throwable cause) {
        super(message, cause);
    }

    public VsphereVijavaRequestCancelledException(String message) {
        super(message);
    }
}
