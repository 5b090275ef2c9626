/*
 * Defines an XSBException subtype with three delegating constructors; the no-argument one supplies
 * no message, leaving any default to the superclass.
 */
package com.melrotra.dp.xsb.vsphereprovider.exception;

import com.melrotra.dp.xsb.commons.XSBException;

public class VsphereVijavaRuntimeFaultException extends XSBException {

    private static final long serialVersionUID = -4147990848758622022L;

    public VsphereVijavaRuntimeFaultException() {
        super();
    }

    public VsphereVijavaRuntimeFaultException(String message, Throwable cause) {
        super(message, cause);
    }

    public VsphereVijavaRuntimeFaultException(String message) {
        super(message);
    }
}
