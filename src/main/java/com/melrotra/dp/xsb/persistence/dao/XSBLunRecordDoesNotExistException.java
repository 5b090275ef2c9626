/*
 * Carries nothing beyond its class identity: all constructors forward their arguments unchanged to
 * XSBRecordDoesNotExistException. A catch of that parent, or of XSBDAOException, therefore also
 * catches this type.
 */
package com.melrotra.dp.xsb.persistence.dao;

import com.melrotra.dp.xsb.persistence.dto.DTOType;

public class XSBLunRecordDoesNotExistException extends
		XSBRecordDoesNotExistException {

	private static final long serialVersionUID = 5840434865176966210L;

	public XSBLunRecordDoesNotExistException() {
		super();
	}

	/**
	 * The DTOType is handed to the parent unchanged, and no default message is built here.
	 */
	public XSBLunRecordDoesNotExistException(DTOType dtoType) {
		super(dtoType);
	}

	public XSBLunRecordDoesNotExistException(String errorMessage) {
		super(errorMessage);
	}

	public XSBLunRecordDoesNotExistException(String errorMessage,
			Throwable cause) {
		super(errorMessage, cause);
	}

	public XSBLunRecordDoesNotExistException(String errorMessage,
			DTOType dtoType) {
		super(errorMessage, dtoType);
	}
}
