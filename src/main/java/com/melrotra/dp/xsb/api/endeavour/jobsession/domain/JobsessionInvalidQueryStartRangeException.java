package com.melrotra.dp.xsb.api.endeavour.jobsession.domain;

import com.melrotra.dp.xsb.commons.XSBException;

/**
 * Raised when a jobsession query's start range is not valid.
 */
public class JobsessionInvalidQueryStartRangeException extends XSBException {

	private static final long serialVersionUID = 1L;

	public JobsessionInvalidQueryStartRangeException() {
	}
}
