/*
 * Subtype of XSBRecordDoesNotExistException whose constructors only forward to the parent. It is a
 * sibling of the policy-schedule variant, not its parent, so catching this type does not cover
 * that one.
 */
package com.melrotra.dp.xsb.persistence.dao;

import com.melrotra.dp.xsb.persistence.dto.DTOType;

public class XSBScheduleRecordDoesNotExistException extends XSBRecordDoesNotExistException {
	private static final long serialVersionUID = 1L;

	public XSBScheduleRecordDoesNotExistException() {
		super();
	}

	public XSBScheduleRecordDoesNotExistException(DTOType dtoType) {
		super(dtoType);
	}

	public XSBScheduleRecordDoesNotExistException(String errorMessage) {
		super(errorMessage);
	}

	public XSBScheduleRecordDoesNotExistException(String errorMessage, Throwable cause) {
		super(errorMessage, cause);
	}

	public XSBScheduleRecordDoesNotExistException(String errorMessage, DTOType dtoType) {
		super(errorMessage, dtoType);
	}
}
