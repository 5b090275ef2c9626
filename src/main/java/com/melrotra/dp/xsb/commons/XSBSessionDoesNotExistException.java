/*
 * Signals a missing session. Unlike its siblings, it has no constructor that takes a cause.
 */
package com.melrotra.dp.xsb.commons;

public class XSBSessionDoesNotExistException extends XSBException {

	private static final long serialVersionUID = 1L;
	
	public XSBSessionDoesNotExistException() {
	}
	
	public XSBSessionDoesNotExistException(String message) {
		super(message);
	}
	
	
}
