package com.melrotra.dp.xsb.api.endeavour.event.domain;

import com.melrotra.dp.xsb.commons.XSBException;

/**
 * Exception thrown when persisting a event with an ID already persisted
 * 
 *
 */
public class EventRecordAlreadyExistException extends XSBException {
	/**
	 * Adds no state of its own. Every constructor passes the reason and cause straight through to
	 * XSBException.
	 */
	private static final long serialVersionUID = 2211783739619139776L;

	public EventRecordAlreadyExistException() {
		super();
	}

	public EventRecordAlreadyExistException(String reason) {
		super(reason);
	}

	public EventRecordAlreadyExistException(String reason, Throwable cause) {
		super(reason, cause);
	}
}
