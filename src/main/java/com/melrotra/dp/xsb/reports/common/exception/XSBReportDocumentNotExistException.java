/*
 * Signals a missing report document, storing params in order: the document name first, then the
 * report category.
 */
package com.melrotra.dp.xsb.reports.common.exception;

import com.melrotra.dp.xsb.commons.XSBException;

public class XSBReportDocumentNotExistException extends XSBException {

	private static final long serialVersionUID = 6122457251524946676L;

	public XSBReportDocumentNotExistException(String reportDoc, String reportCategory) {
		super();
		this.setParams(new Object[] { reportDoc, reportCategory });
	}

}
