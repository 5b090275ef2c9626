/*
 * Declares a field-less XSBException subclass; each constructor hands its reason and cause, where
 * given, unchanged to the matching superclass constructor.
 */
package com.melrotra.dp.xsb.api.endeavour.alert.domain;

import com.melrotra.dp.xsb.commons.XSBException;

public class AlertRecordDoesNotExistException extends XSBException {

	private static final long serialVersionUID = 2211783739619139776L;

	public AlertRecordDoesNotExistException() {
		super();
	}

	public AlertRecordDoesNotExistException(final String reason) {
		super(reason);
	}

	public AlertRecordDoesNotExistException(final String reason, final Throwable cause) {
		super(reason, cause);
	}

}
