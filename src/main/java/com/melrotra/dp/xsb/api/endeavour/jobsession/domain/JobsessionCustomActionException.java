package com.melrotra.dp.xsb.api.endeavour.jobsession.domain;

import com.melrotra.dp.xsb.commons.XSBException;

/**
 * Raised when a custom action on a jobsession fails.
 */
public class JobsessionCustomActionException extends XSBException {

	private static final long serialVersionUID = 1L;

	public JobsessionCustomActionException() {
	}
}
