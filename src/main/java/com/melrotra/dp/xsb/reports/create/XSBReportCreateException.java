package com.melrotra.dp.xsb.reports.create;

import com.melrotra.dp.xsb.reports.common.exception.XSBReportException;

/**
 * Exception to be thrown when a report instance can't be created.
 *
 */
public class XSBReportCreateException extends XSBReportException {
	/**
	 * Fixed serialization id; changing it stops previously serialized instances from
	 * deserializing.
	 */
	private static final long serialVersionUID = 7364207784982313494L;

	/**
	 * Constructor for XSB Report Create Exception.
	 * 
	 * @param str
	 *            Application specific exception message.
	 */
	public XSBReportCreateException(String str) {
		super(str);
	}

	/**
	 * Constructor for XSB Report Create Exception.
	 * 
	 * @param str
	 *            Application specific exception message.
	 * @param exception
	 *            Exception cause.
	 */
	public XSBReportCreateException(String str, Throwable exception) {
		// Keeps the underlying failure as the cause so its stack trace is not lost.
		super(str, exception);
	}
}
