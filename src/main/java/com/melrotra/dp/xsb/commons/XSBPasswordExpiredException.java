/*
 * Signals that a password has expired. Like its sibling exceptions, it offers empty, message and
 * message-with-cause constructors, each delegating to XSBException.
 */
package com.melrotra.dp.xsb.commons;

/***
 * To be thrown when password for Prime expired.
 */

public class XSBPasswordExpiredException extends XSBException {

    private static final long serialVersionUID = 1L;

    public XSBPasswordExpiredException() {

    }

    public XSBPasswordExpiredException(String message) {
        super(message);
    }

    public XSBPasswordExpiredException(String message, Throwable cause) {
        super(message, cause);
    }

}
