/*
 * Exception for a report document that could not be read, carrying the file name as its single
 * message parameter.
 */
package com.melrotra.dp.xsb.api.endeavour.update.exception;

import com.melrotra.dp.xsb.commons.XSBException;

public class XSBReportDocFileIOException extends XSBException {

	private static final long serialVersionUID = 6122457251524946676L;

	/**
	 * Keeps the cause and uses its localized message as this exception's message.
	 */
	public XSBReportDocFileIOException(String fileName, Exception e) {
		super(e.getLocalizedMessage(), e);
		Object[] params = new Object[1];
		params[0] = fileName;
		this.setParams(params);
	}
	public XSBReportDocFileIOException(String fileName) {
		super();
		Object[] params = new Object[1];
		params[0] = fileName;
		this.setParams(params);
	}

}
