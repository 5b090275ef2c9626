/*
 * An XSBException subtype for appliance failures, built from a reason message and, optionally, the
 * cause that triggered it.
 */
package com.melrotra.dp.xsb.commons;

public class ApplianceFailureException extends XSBException {
    private static final long serialVersionUID = 1L;

    public ApplianceFailureException(String reason) {
        super(reason);
    }

    public ApplianceFailureException(String reason, Throwable cause) {
        super(reason, cause);
    }
}
