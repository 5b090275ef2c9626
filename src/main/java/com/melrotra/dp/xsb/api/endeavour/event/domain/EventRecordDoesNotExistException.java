package com.melrotra.dp.xsb.api.endeavour.event.domain;

import com.melrotra.dp.xsb.commons.XSBException;

/**
 * Exception thrown when trying to use an event with an unpersisted ID
 *
 */
public class EventRecordDoesNotExistException extends XSBException {
	/**
	 * Adds no state of its own. Each constructor forwards its reason and cause to XSBException
	 * unchanged.
	 */
	private static final long serialVersionUID = 2211783739619139776L;

	public EventRecordDoesNotExistException() {
		super();
	}

	public EventRecordDoesNotExistException(String reason) {
		super(reason);
	}

	public EventRecordDoesNotExistException(String reason, Throwable cause) {
		super(reason, cause);
	}
}
