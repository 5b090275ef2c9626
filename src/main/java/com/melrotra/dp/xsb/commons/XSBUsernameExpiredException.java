package com.melrotra.dp.xsb.commons;

	/**
	 *
	 * To be thrown when user tries to login with an expired password.
	 */
public class XSBUsernameExpiredException extends XSBException {

	private static final long serialVersionUID = 1L;

	/**
	 * Constructors only delegate to XSBException; the type alone signals the condition.
	 */
	public XSBUsernameExpiredException() {
	}
	
	public XSBUsernameExpiredException(String message) {
		super(message);
	}
	
	public XSBUsernameExpiredException(String message, Throwable cause) {
		super(message, cause);
	}
}
