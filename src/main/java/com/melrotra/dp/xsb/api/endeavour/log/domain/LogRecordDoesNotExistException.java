/*
 * Defines an XSBException subtype that adds no state or behaviour; its three constructors pass an
 * optional reason and cause straight to the parent.
 */
package com.melrotra.dp.xsb.api.endeavour.log.domain;

import com.melrotra.dp.xsb.commons.XSBException;

public class LogRecordDoesNotExistException  extends XSBException {

	private static final long serialVersionUID = 2211783739619139776L;
	
	public LogRecordDoesNotExistException() {
		super();
	}

	public LogRecordDoesNotExistException(String reason) {
		super(reason);
	}

	public LogRecordDoesNotExistException(String reason, Throwable cause) {
		super(reason, cause);
	}

}
