/*
 * Signals an invalid value. It has three constructors, none adding state, and each relies on the
 * matching XSBException constructor.
 */
package com.melrotra.dp.xsb.commons;

public class XSBInvalidValueException extends XSBException {

	private static final long serialVersionUID = 1L;
	
	public XSBInvalidValueException() {		
	}
	
	public XSBInvalidValueException(String message) {
		super(message);
	}

	public XSBInvalidValueException(String message, Throwable throwable) {
		super(message, throwable);
	}
}
