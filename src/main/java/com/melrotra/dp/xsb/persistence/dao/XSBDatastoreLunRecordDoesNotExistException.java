/*
 * Adds no fields or logic of its own: every constructor passes its arguments straight to
 * XSBRecordDoesNotExistException. It differs from its parent only by class, so a handler can catch
 * this case apart from other missing-record errors.
 */
package com.melrotra.dp.xsb.persistence.dao;

import com.melrotra.dp.xsb.persistence.dto.DTOType;

public class XSBDatastoreLunRecordDoesNotExistException extends
		XSBRecordDoesNotExistException {

	private static final long serialVersionUID = -1354843377448785988L;

	public XSBDatastoreLunRecordDoesNotExistException() {
		super();
	}

	public XSBDatastoreLunRecordDoesNotExistException(DTOType dtoType) {
		super(dtoType);
	}

	public XSBDatastoreLunRecordDoesNotExistException(String errorMessage) {
		super(errorMessage);
	}

	public XSBDatastoreLunRecordDoesNotExistException(String errorMessage,
			Throwable cause) {
		super(errorMessage, cause);
	}

	public XSBDatastoreLunRecordDoesNotExistException(String errorMessage,
			DTOType dtoType) {
		super(errorMessage, dtoType);
	}
}
