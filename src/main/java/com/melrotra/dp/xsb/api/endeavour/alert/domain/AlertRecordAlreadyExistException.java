/*
 * Declares a field-less XSBException subclass whose constructors forward an optional reason and
 * cause unchanged, so callers can tell it apart only by its type.
 */
package com.melrotra.dp.xsb.api.endeavour.alert.domain;

import com.melrotra.dp.xsb.commons.XSBException;

public class AlertRecordAlreadyExistException extends XSBException {

	private static final long serialVersionUID = 2211783739619139776L;

	public AlertRecordAlreadyExistException() {
		super();
	}

	public AlertRecordAlreadyExistException(final String reason) {
		super(reason);
	}

	public AlertRecordAlreadyExistException(final String reason, final Throwable cause) {
		super(reason, cause);
	}

}
