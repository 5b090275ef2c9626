/*
 * Serves only as a distinct catch target under XSBRecordDoesNotExistException. It holds no state,
 * and its five constructors mirror the parent's, passing on the message, cause or DTOType without
 * change.
 */
package com.melrotra.dp.xsb.persistence.dao;

import com.melrotra.dp.xsb.persistence.dto.DTOType;

public class XSBDatastoreRecordDoesNotExistException extends
		XSBRecordDoesNotExistException {

	/**
	 * Java serialization compares this value when reading, so altering it stops older serialized
	 * instances from loading.
	 */
	private static final long serialVersionUID = -1354843377448785988L;

        public XSBDatastoreRecordDoesNotExistException() {
		super();
	}

    public XSBDatastoreRecordDoesNotExistException(DTOType dtoType) {
		super(dtoType);
	}

    public XSBDatastoreRecordDoesNotExistException(String errorMessage) {
		super(errorMessage);
	}

    public XSBDatastoreRecordDoesNotExistException(String errorMessage,
			Throwable cause) {
		super(errorMessage, cause);
	}

    public XSBDatastoreRecordDoesNotExistException(String errorMessage,
			DTOType dtoType) {
		super(errorMessage, dtoType);
	}
}
