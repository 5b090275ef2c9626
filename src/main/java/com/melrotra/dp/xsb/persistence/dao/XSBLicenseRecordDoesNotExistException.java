/*
 * Subtype of XSBRecordDoesNotExistException with no members beyond its constructors, each of which
 * calls the matching parent constructor. Throwing it lets callers tell this case apart, while
 * generic not-found handlers still catch it.
 */
package com.melrotra.dp.xsb.persistence.dao;

import com.melrotra.dp.xsb.persistence.dto.DTOType;

public class XSBLicenseRecordDoesNotExistException extends
		XSBRecordDoesNotExistException {
	private static final long serialVersionUID = -1354843377448785988L;

	public XSBLicenseRecordDoesNotExistException() {
		super();
	}

	public XSBLicenseRecordDoesNotExistException(DTOType dtoType) {
		super(dtoType);
	}

	public XSBLicenseRecordDoesNotExistException(String errorMessage) {
		super(errorMessage);
	}

	public XSBLicenseRecordDoesNotExistException(String errorMessage,
			Throwable cause) {
		super(errorMessage, cause);
	}

	public XSBLicenseRecordDoesNotExistException(String errorMessage,
			DTOType dtoType) {
		super(errorMessage, dtoType);
	}

}
