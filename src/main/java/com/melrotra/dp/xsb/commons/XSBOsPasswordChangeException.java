/*
 * Signals that an OS password change failed. It carries no extra fields, and its three
 * constructors forward an optional message and cause to XSBException.
 */
package com.melrotra.dp.xsb.commons;

/***
 * To indicate that the OS password change failed.
 */

public class XSBOsPasswordChangeException extends XSBException {


    private static final long serialVersionUID = 1L;

    public XSBOsPasswordChangeException() {

    }

    public XSBOsPasswordChangeException(String message) {
        super(message);
    }

    public XSBOsPasswordChangeException(String message, Throwable cause) {
        super(message, cause);
    }

}
