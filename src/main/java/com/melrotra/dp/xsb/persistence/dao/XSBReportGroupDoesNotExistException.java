/*
 * Stateless subtype of XSBRecordDoesNotExistException whose constructors each call the parent
 * constructor of the same shape. How the message and DTOType are handled is decided entirely in
 * the parent classes.
 */
package com.melrotra.dp.xsb.persistence.dao;

import com.melrotra.dp.xsb.persistence.dto.DTOType;

public class XSBReportGroupDoesNotExistException extends XSBRecordDoesNotExistException {

	private static final long serialVersionUID = 5467498441401775167L;

	public XSBReportGroupDoesNotExistException() {
		super();
	}

	public XSBReportGroupDoesNotExistException(DTOType dtoType) {
		super(dtoType);
	}

	public XSBReportGroupDoesNotExistException(String errorMessage) {
		super(errorMessage);
	}

	public XSBReportGroupDoesNotExistException(String errorMessage, Throwable cause) {
		super(errorMessage, cause);
	}

	public XSBReportGroupDoesNotExistException(String errorMessage, DTOType dtoType) {
		super(errorMessage, dtoType);
	}
}
