package com.melrotra.dp.xsb.commons;

/**
 * When an object is specified that is not found.
 *
 */

public class XSBNotFoundException extends XSBException {

	private static final long serialVersionUID = 1L;
	
	/**
	 * Adds no fields; callers tell this case apart only by its type.
	 */
	public XSBNotFoundException() {
	}
	
	public XSBNotFoundException(String message) {
		super(message);
	}
	
	public XSBNotFoundException(String message, Throwable cause) {
		super(message, cause);
	}
}
