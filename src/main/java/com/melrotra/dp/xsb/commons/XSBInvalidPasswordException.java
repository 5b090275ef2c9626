/*
 * Signals an invalid password. The empty constructor relies on XSBException's no-argument
 * constructor, and the other two forward the message and cause.
 */
package com.melrotra.dp.xsb.commons;

/**
 * To be thrown when Password is invalid.
 *
 */

public class XSBInvalidPasswordException extends XSBException {

	/**
	 * A fixed non-default value, so serialized instances stay compatible while it is left
	 * unchanged.
	 */
	private static final long serialVersionUID = -8208955071197055095L;

	public XSBInvalidPasswordException() {

	}

	public XSBInvalidPasswordException(String message) {
		super(message);
	}

	public XSBInvalidPasswordException(String message, Throwable cause) {
		super(message, cause);
	}

}
