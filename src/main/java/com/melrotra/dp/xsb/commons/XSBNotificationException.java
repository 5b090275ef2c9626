/*
 * Signals a notification error. It adds no state of its own, and its constructors forward an
 * optional message and cause to XSBException.
 */
package com.melrotra.dp.xsb.commons;

/**
 * To be thrown when a notification error occurs.
 *  
 */

public class XSBNotificationException extends XSBException {

	/**
	 * An explicit serial version, so serialized instances stay compatible across rebuilds only
	 * while this number is kept.
	 */
	private static final long serialVersionUID = 2771609682380111739L;

	public XSBNotificationException() {
    }

    public XSBNotificationException(String message) {
        super(message);
    }

    public XSBNotificationException(String message, Throwable cause) {
        super(message, cause);
    }
}
