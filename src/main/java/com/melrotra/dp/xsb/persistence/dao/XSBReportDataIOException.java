/*
 * Extends XSBDAOException directly and has no fields or overrides. When wrapping a lower-level
 * failure, the (String, Throwable) constructor keeps the underlying error attached.
 */
package com.melrotra.dp.xsb.persistence.dao;

import com.melrotra.dp.xsb.persistence.dto.DTOType;

/**
 * Exception signals that there is a problem communicating with report data.
 * */
public class XSBReportDataIOException extends XSBDAOException {
	private static final long serialVersionUID = 1L;

	public XSBReportDataIOException() {
		super();
	}

	public XSBReportDataIOException(DTOType dtoType) {
		super(dtoType);
	}

	public XSBReportDataIOException(String errorMessage) {
		super(errorMessage);
	}

	public XSBReportDataIOException(String errorMessage, Throwable cause) {
		super(errorMessage, cause);
	}

	public XSBReportDataIOException(String errorMessage, DTOType dtoType) {
		super(errorMessage, dtoType);
	}
}
