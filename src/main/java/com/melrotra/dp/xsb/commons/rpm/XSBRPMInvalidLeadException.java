/*
 * Subtype of XSBRPMException with the same three forwarding constructors, letting callers separate
 * this case from other rpm failures when catching.
 */
package com.melrotra.dp.xsb.commons.rpm;

public class XSBRPMInvalidLeadException extends XSBRPMException {
    private static final long serialVersionUID = -8322203018307509302L;

    public XSBRPMInvalidLeadException(String reason) {
        super(reason);
    }

    public XSBRPMInvalidLeadException() {
        super();

    }

    public XSBRPMInvalidLeadException(String reason, Throwable e) {
        super(reason, e);
    }

}
