package com.melrotra.dp.xsb.api.endeavour.jobsession.domain;

import com.melrotra.dp.xsb.commons.XSBException;

/**
 * Raised when the requested task of a jobsession does not exist.
 */
public class JobsessionTaskDoesNotExistException extends XSBException {

	private static final long serialVersionUID = 1L;

	public JobsessionTaskDoesNotExistException(String reason, Throwable cause) {
		super(reason, cause);
	}
}
