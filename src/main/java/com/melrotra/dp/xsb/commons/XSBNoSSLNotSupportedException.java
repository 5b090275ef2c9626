package com.melrotra.dp.xsb.commons;

/**
 * To be thrown to indicate that the user is trying to connect to Prime while
 * 'NoSS' is present in the url.
 */

public class XSBNoSSLNotSupportedException extends XSBException {

	private static final long serialVersionUID = 1L;

	/**
	 * Constructors only delegate to XSBException and add no state of their own.
	 */
	public XSBNoSSLNotSupportedException() {

	}

	public XSBNoSSLNotSupportedException(String message) {
		super(message);
	}

	public XSBNoSSLNotSupportedException(String message, Throwable cause) {
		super(message, cause);
	}

}
