/*
 * Stateless subtype of XSBRecordDoesNotExistException whose five constructors all delegate to the
 * parent. Code that throws it still reaches handlers written for the parent or for
 * XSBDAOException.
 */
package com.melrotra.dp.xsb.persistence.dao;

import com.melrotra.dp.xsb.persistence.dto.DTOType;

public class XSBStoragePoolRecordDoesNotExistException extends XSBRecordDoesNotExistException {
	/**
	 * Serialization checks this identifier when instances are read back.
	 */
	private static final long serialVersionUID = 7802622008705145541L;

	public XSBStoragePoolRecordDoesNotExistException() {
		super();
	}

	public XSBStoragePoolRecordDoesNotExistException(DTOType dtoType) {
		super(dtoType);
	}

	public XSBStoragePoolRecordDoesNotExistException(String errorMessage) {
		super(errorMessage);
	}

	public XSBStoragePoolRecordDoesNotExistException(String errorMessage, Throwable cause) {
		super(errorMessage, cause);
	}

	public XSBStoragePoolRecordDoesNotExistException(String errorMessage, DTOType dtoType) {
		super(errorMessage, dtoType);
	}
}
