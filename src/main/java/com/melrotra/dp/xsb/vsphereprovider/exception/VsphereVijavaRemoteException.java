/*
 * Defines an XSBException subtype offering no-argument, message-only and message-with-cause
 * constructors, each delegating to the superclass constructor of the same shape.
 */
package com.melrotra.dp.xsb.vsphereprovider.exception;

import com.melrotra.dp.xsb.commons.XSBException;

public class VsphereVijavaRemoteException extends XSBException {

    private static final long serialVersionUID = -4147990848758622022L;

    public VsphereVijavaRemoteException() {
        super();
    }

    public VsphereVijavaRemoteException(String message, Throwable cause) {
        super(message, cause);
    }

    public VsphereVijavaRemoteException(String message) {
        super(message);
    }
}
