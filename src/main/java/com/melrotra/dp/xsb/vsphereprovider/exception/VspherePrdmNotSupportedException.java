/*
 * Defines an XSBException subtype whose three constructors pass no message, a reason, or a reason
 * and cause to the superclass.
 */
package com.melrotra.dp.xsb.vsphereprovider.exception;

import com.melrotra.dp.xsb.commons.XSBException;

public class VspherePrdmNotSupportedException extends XSBException {

    private static final long serialVersionUID = 5397552501955607810L;

    public VspherePrdmNotSupportedException() {
        super();
    }
    
    public VspherePrdmNotSupportedException(String reason) {
        super(reason);
    }
    
    public VspherePrdmNotSupportedException(String reason, Throwable cause) {
        super(reason, cause);
    }
    
}
