/*
 * Narrower subtype of XSBRPMException that callers can catch alone or through its parent; each
 * constructor hands its arguments unchanged to the matching superclass constructor.
 */
package com.melrotra.dp.xsb.commons.rpm;

public class XSBRPMInvalidHeaderException extends XSBRPMException {
    private static final long serialVersionUID = 3504850290348164043L;

    public XSBRPMInvalidHeaderException(String reason) {
        super(reason);
    }

    public XSBRPMInvalidHeaderException() {
        super();

    }

    public XSBRPMInvalidHeaderException(String reason, Throwable e) {
        super(reason, e);
    }

}
