/*
 * An XSBException signalling failed authentication, with constructors for no details, for a
 * message, or for a message plus its cause.
 */
package com.melrotra.dp.xsb.commons;

public class XSBAuthenticationException extends XSBException {
	private static final long serialVersionUID = 1L;

	public XSBAuthenticationException() {
		super();
	}

	public XSBAuthenticationException(String message) {
		super(message);
	}

	public XSBAuthenticationException(String message, Throwable cause) {
        super(message, cause);
    }
}
