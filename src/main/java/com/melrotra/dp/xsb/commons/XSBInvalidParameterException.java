/*
 * Signals a bad parameter. Both constructors pass the message, and where given the cause, straight
 * up to XSBException.
 */
package com.melrotra.dp.xsb.commons;

public class XSBInvalidParameterException extends XSBException {

	private static final long serialVersionUID = 1L;

	public XSBInvalidParameterException(String msg) {
		super(msg);
	}
	
	public XSBInvalidParameterException(String message, Throwable cause) {
		super(message, cause);
	}
}
