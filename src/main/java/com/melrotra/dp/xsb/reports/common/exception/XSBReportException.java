/*
 * General report exception that passes a key and an optional cause directly to XSBException's
 * matching constructors.
 */
package com.melrotra.dp.xsb.reports.common.exception;

import com.melrotra.dp.xsb.commons.XSBException;

public class XSBReportException extends XSBException {

	private static final long serialVersionUID = -7235043496461129692L;

	public XSBReportException(String key) {
		super(key);
	}

	public XSBReportException(String key, Throwable throwable) {
		super(key, throwable);
	}
}
