/*
 * Signals a validation failure. Its three constructors take a message with a cause, a message
 * alone, or nothing, and all delegate to XSBException.
 */
package com.melrotra.dp.xsb.commons;

/**
 * To indicate JsonSchema Validation failure..
 */

public class XSBValidationException extends XSBException {

	private static final long serialVersionUID = 1L;
	
	public XSBValidationException(String msg, Throwable cause) {
		super(msg, cause);
	}
	
	public XSBValidationException(String msg) {
		super(msg);
	}

    public XSBValidationException() {
      
    }
}
