/*
 * Signals that an OS password has expired. The empty, message and message-with-cause constructors
 * delegate unchanged to XSBException without adding any state.
 */
package com.melrotra.dp.xsb.commons;

/**
 * To be thrown when OS Password expired.
 *
 */

public class XSBOsPasswordExpiredException extends XSBException {

	private static final long serialVersionUID = 1L;

	public XSBOsPasswordExpiredException() {

    }

    public XSBOsPasswordExpiredException(String message) {
        super(message);
    }

    public XSBOsPasswordExpiredException(String message, Throwable cause) {
        super(message, cause);
    }

}
