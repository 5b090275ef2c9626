/*
 * Subtype of XSBException whose three constructors pass nothing, a message, or a message and cause
 * straight to the superclass.
 */
package com.melrotra.dp.xsb.api.commons.web.cors;

import com.melrotra.dp.xsb.commons.XSBException;

public class UnknownOriginException extends XSBException {
	private static final long serialVersionUID = -659240994648621803L;
	
	public UnknownOriginException() {
		super();
	}
	
	
	public UnknownOriginException(String message, Throwable cause) {
	  super(message, cause);
	}
	
	
	public UnknownOriginException(String message) {
		super(message);
	}
}
