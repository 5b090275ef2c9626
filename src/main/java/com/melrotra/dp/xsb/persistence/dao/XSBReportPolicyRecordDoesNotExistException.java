/*
 * Gives XSBRecordDoesNotExistException a separate subclass and nothing else. The constructors
 * forward without checks, so a handler catching this type sees exactly the message, cause and
 * DTOType the thrower passed.
 */
package com.melrotra.dp.xsb.persistence.dao;

import com.melrotra.dp.xsb.persistence.dto.DTOType;

public class XSBReportPolicyRecordDoesNotExistException extends XSBRecordDoesNotExistException {

	private static final long serialVersionUID = 2896095055851183945L;

	public XSBReportPolicyRecordDoesNotExistException() {
		super();
	}

	public XSBReportPolicyRecordDoesNotExistException(DTOType dtoType) {
		super(dtoType);
	}

	public XSBReportPolicyRecordDoesNotExistException(String errorMessage) {
		super(errorMessage);
	}

	public XSBReportPolicyRecordDoesNotExistException(String errorMessage,
			Throwable cause) {
		super(errorMessage, cause);
	}

	public XSBReportPolicyRecordDoesNotExistException(String errorMessage,
			DTOType dtoType) {
		super(errorMessage, dtoType);
	}
}
