package com.melrotra.dp.xsb.commons;

/**
 * To be thrown when operation is not completed and keeping it in not completed
 * state.
 *
 */

public class XSBNotCompletedException extends XSBException {

	private static final long serialVersionUID = 1L;
	
	/**
	 * Adds no state; the not-completed condition is conveyed only by the exception type.
	 */
	public XSBNotCompletedException() {
	}
	
	public XSBNotCompletedException(String message) {
		super(message);
	}
	
	public XSBNotCompletedException(String message, Throwable cause) {
		super(message, cause);
	}
}
