/*
 * With a cause, this takes the cause's localized message and keeps the cause, so the cause must
 * not be null. Either form stores the key in params.
 */
package com.melrotra.dp.xsb.reports.common.exception;

import com.melrotra.dp.xsb.commons.XSBException;

public class XSBReportDocFileIOException extends XSBException {

	private static final long serialVersionUID = 6122457251524946676L;

	public XSBReportDocFileIOException(String key, Exception e) {
		super(e.getLocalizedMessage(), e);
		this.setParams(new Object[] { key });
	}

	public XSBReportDocFileIOException(String key) {
		super();
		this.setParams(new Object[] { key });
	}

}
