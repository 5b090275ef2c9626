/*
 * Signals a missing data file; the key is kept as the only element of params, not as the message.
 */
package com.melrotra.dp.xsb.reports.common.exception;

import com.melrotra.dp.xsb.commons.XSBException;

public class XSBReportDataFileNotExistException extends XSBException {

	private static final long serialVersionUID = 1859435916164275391L;

	public XSBReportDataFileNotExistException(String key) {
		super();
		this.setParams(new Object[] { key });
	}

}
