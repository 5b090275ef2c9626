/*
 * Exception for a missing report document file, carrying the path and the category as its two
 * parameters, in that order.
 */
package com.melrotra.dp.xsb.api.endeavour.update.exception;

import com.melrotra.dp.xsb.commons.XSBException;

public class XSBReportDocumentNotExistException extends XSBException {


	private static final long serialVersionUID = 6122457251524946676L;

	public XSBReportDocumentNotExistException(String reportDoc, String reportCategory) {
		super();
		Object[] params = new Object[2];
		params[0] = reportDoc;
		params[1] = reportCategory;
		this.setParams(params);
	}

}
