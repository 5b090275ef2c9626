package com.melrotra.dp.xsb.reports.create;

import com.melrotra.dp.xsb.reports.common.exception.XSBReportException;

/**
 * Exception to be thrown when design file is not found.
 *
 */
public class XSBReportDesignFileNotFoundException extends
		XSBReportException {

	/**
	 * Fixed serialization id; changing it stops previously serialized instances of this exception
	 * from deserializing.
	 */
	private static final long serialVersionUID = 7623907359422281592L;

	/**
	 * Constructor for XSB Report Design File Not Found Exception.
	 * 
	 * @param str
	 *            Application specific exception message.
	 */
	public XSBReportDesignFileNotFoundException(String str) {
		super(str);
	}

	/**
	 * Constructor for XSB Report Design File Not Found Exception.
	 * 
	 * @param str
	 *            Application specific exception message.
	 * @param exception
	 *            Exception cause.
	 */
	public XSBReportDesignFileNotFoundException(String str, Throwable exception) {
		// Passes the cause along so the original error and its stack trace stay available.
		super(str, exception);
	}
}
