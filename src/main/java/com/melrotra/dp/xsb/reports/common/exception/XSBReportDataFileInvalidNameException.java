/*
 * Signals an invalid data file name, using the no-argument superclass constructor and storing the
 * key as its single param.
 */
package com.melrotra.dp.xsb.reports.common.exception;

import com.melrotra.dp.xsb.commons.XSBException;

public class XSBReportDataFileInvalidNameException extends XSBException {

	private static final long serialVersionUID = -9053047865337717791L;

	public XSBReportDataFileInvalidNameException(String key) {
		super();
		this.setParams(new Object[] { key });
	}

}
