/*
 * Wraps data access failures. With a cause, the message is the cause's localized message and the
 * key goes into params, so a null cause throws NullPointerException.
 */
package com.melrotra.dp.xsb.reports.common.exception;

import com.melrotra.dp.xsb.commons.XSBException;

/**
 * Report data access exception
 */
public class XSBReportDataAccessException extends XSBException {

	private static final long serialVersionUID = 6122457251524946676L;

	public XSBReportDataAccessException(String key, Exception e) {
		super(e.getLocalizedMessage(), e);
		this.setParams(new Object[] { key });
	}

	public XSBReportDataAccessException(String key) {
		super();
		this.setParams(new Object[] { key });
	}

}
