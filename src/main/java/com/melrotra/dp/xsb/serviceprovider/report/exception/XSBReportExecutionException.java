package com.melrotra.dp.xsb.serviceprovider.report.exception;

import com.melrotra.dp.xsb.commons.XSBException;

/**
 * Exception thrown when an error occurs while executing a report.
 */
public class XSBReportExecutionException extends XSBException {

	/**
	 * Keep this value fixed while serialized forms must stay compatible; changing it makes earlier
	 * serialized instances fail to deserialize with InvalidClassException.
	 */
	private static final long serialVersionUID = 7851996572117843383L;

	/**
	 * Constructs an <code>XSBReportExecutionException</code> with no specific
	 * detail message.
	 */
	public XSBReportExecutionException() {
		super();
	}

	/**
	 * Constructs an <code>XSBReportExecutionException</code> with the specified
	 * detail message.
	 * 
	 * @param msg
	 *            the detail message.
	 */
	public XSBReportExecutionException(String msg) {
		super(msg);
	}

	/**
	 * Constructs an <code>XSBReportExecutionException</code> with the specified
	 * detail message and embedded exception.
	 * 
	 * @param msg
	 *            the detail message
	 * @param e
	 *            the embedded exception
	 */
	public XSBReportExecutionException(String msg, Throwable e) {
		// Message and cause go to XSBException as given, without rewording.
		super(msg, e);
	}

}
