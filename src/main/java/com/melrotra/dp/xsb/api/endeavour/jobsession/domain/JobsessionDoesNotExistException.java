/*
 * Signals a missing jobsession; the two-argument constructor passes its message and cause to
 * XSBException, while the no-argument one passes neither.
 */
package com.melrotra.dp.xsb.api.endeavour.jobsession.domain;

import com.melrotra.dp.xsb.commons.XSBException;

/**
 * Raised when the requested jobsession does not exist.
 */
public class JobsessionDoesNotExistException extends XSBException {

	private static final long serialVersionUID = 1L;

	public JobsessionDoesNotExistException() {
	}

	public JobsessionDoesNotExistException(String reason, Throwable cause) {
		super(reason, cause);
	}
}
