package com.melrotra.dp.xsb.commons;

/**
 * To be thrown when any operation is not supported.
 *
 */

public class XSBNotSupportedException extends XSBException {

	private static final long serialVersionUID = 1L;

	/**
	 * Constructors only delegate to XSBException; no extra state is carried.
	 */
	public XSBNotSupportedException() {
	}
	
	public XSBNotSupportedException(String message) {
		super(message);
	}
	
	public XSBNotSupportedException(String message, Throwable cause) {
		super(message, cause);
	}	
}
