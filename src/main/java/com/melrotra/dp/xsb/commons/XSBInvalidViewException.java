/*
 * Signals an invalid view. It adds no fields, and its three constructors hand the message and
 * cause to XSBException.
 */
package com.melrotra.dp.xsb.commons;

public class XSBInvalidViewException extends XSBException {

	private static final long serialVersionUID = 1L;
	
	public XSBInvalidViewException() {		
	}
	
	public XSBInvalidViewException(String message) {
		super(message);
	}

	public XSBInvalidViewException(String message, Throwable throwable) {
		super(message, throwable);
	}
}
