/*
 * Delegating subtype of XSBRecordDoesNotExistException. None of its constructors inspect or alter
 * their arguments, so null messages, causes or DTOTypes reach the parent unchanged.
 */
package com.melrotra.dp.xsb.persistence.dao;

import com.melrotra.dp.xsb.persistence.dto.DTOType;

public class XSBQtreeRecordDoesNotExistException extends XSBRecordDoesNotExistException {
	/**
	 * Serialization checks this identifier when stored instances are read back.
	 */
	private static final long serialVersionUID = 6976873382493944062L;

	public XSBQtreeRecordDoesNotExistException() {
		super();
	}

	public XSBQtreeRecordDoesNotExistException(DTOType dtoType) {
		super(dtoType);
	}

	public XSBQtreeRecordDoesNotExistException(String errorMessage) {
		super(errorMessage);
	}

	public XSBQtreeRecordDoesNotExistException(String errorMessage, Throwable cause) {
		super(errorMessage, cause);
	}

	public XSBQtreeRecordDoesNotExistException(String errorMessage, DTOType dtoType) {
		super(errorMessage, dtoType);
	}
}
