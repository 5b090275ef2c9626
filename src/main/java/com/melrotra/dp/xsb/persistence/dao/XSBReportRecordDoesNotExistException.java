/*
 * Subclass of XSBRecordDoesNotExistException that holds no fields and forwards its arguments
 * unchanged. It is a sibling of the report group and report policy variants, so a catch of one
 * never catches the others.
 */
package com.melrotra.dp.xsb.persistence.dao;

import com.melrotra.dp.xsb.persistence.dto.DTOType;

public class XSBReportRecordDoesNotExistException extends XSBRecordDoesNotExistException {

	private static final long serialVersionUID = -1995778195246619731L;

	public XSBReportRecordDoesNotExistException() {
		super();
	}

	public XSBReportRecordDoesNotExistException(DTOType dtoType) {
		super(dtoType);
	}

	public XSBReportRecordDoesNotExistException(String errorMessage) {
		super(errorMessage);
	}

	public XSBReportRecordDoesNotExistException(String errorMessage,
			Throwable cause) {
		super(errorMessage, cause);
	}

	public XSBReportRecordDoesNotExistException(String errorMessage,
			DTOType dtoType) {
		super(errorMessage, dtoType);
	}
}
