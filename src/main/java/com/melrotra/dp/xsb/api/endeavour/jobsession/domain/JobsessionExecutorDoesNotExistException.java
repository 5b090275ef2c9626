package com.melrotra.dp.xsb.api.endeavour.jobsession.domain;

import com.melrotra.dp.xsb.commons.XSBException;

/**
 * Raised when the executor that would carry out an action on a jobsession is not there.
 */
public class JobsessionExecutorDoesNotExistException extends XSBException {

	private static final long serialVersionUID = 1L;

	public JobsessionExecutorDoesNotExistException() {
	}
}
