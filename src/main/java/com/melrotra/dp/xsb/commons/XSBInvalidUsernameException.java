/*
 * Signals an invalid username. The empty, message and message-plus-cause constructors all delegate
 * to the matching XSBException constructor.
 */
package com.melrotra.dp.xsb.commons;

public class XSBInvalidUsernameException extends XSBException {

	private static final long serialVersionUID = 1L;
	
	public XSBInvalidUsernameException() {
	}
	
	public XSBInvalidUsernameException(String message) {
		super(message);
	}
	
	public XSBInvalidUsernameException(String message, Throwable cause) {
		super(message,cause);
	}
}
