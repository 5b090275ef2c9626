/*
 * Unlike the similarly named missing-record types, this one extends XSBDAOException directly, so a
 * catch of XSBRecordDoesNotExistException does not intercept it. Every constructor simply forwards
 * its arguments to the parent.
 */
package com.melrotra.dp.xsb.persistence.dao;

import com.melrotra.dp.xsb.persistence.dto.DTOType;

public class XSBNodeLunRecordDoesNotExistException extends XSBDAOException {

	private static final long serialVersionUID = 8677162751491341161L;

	public XSBNodeLunRecordDoesNotExistException() {
		super();
	}

	public XSBNodeLunRecordDoesNotExistException(DTOType dtoType) {
		super(dtoType);
	}

	public XSBNodeLunRecordDoesNotExistException(String errorMessage) {
		super(errorMessage);
	}

	public XSBNodeLunRecordDoesNotExistException(String errorMessage,
			Throwable cause) {
		super(errorMessage, cause);
	}

	public XSBNodeLunRecordDoesNotExistException(String errorMessage,
			DTOType dtoType) {
		super(errorMessage, dtoType);
	}
}
