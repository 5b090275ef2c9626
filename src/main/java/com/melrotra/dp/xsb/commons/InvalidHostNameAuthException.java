/*
 * An XSBException subtype for authentication rejected over the host name, built from a reason and
 * an optional cause.
 */
package com.melrotra.dp.xsb.commons;

public class InvalidHostNameAuthException extends XSBException {
    private static final long serialVersionUID = 1L;

    public InvalidHostNameAuthException(String reason) {
        super(reason);
    }
    
    public InvalidHostNameAuthException(String reason, Throwable cause) {
        super(reason, cause);
    }

}
