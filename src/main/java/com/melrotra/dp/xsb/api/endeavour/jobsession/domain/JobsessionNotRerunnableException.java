package com.melrotra.dp.xsb.api.endeavour.jobsession.domain;

import com.melrotra.dp.xsb.commons.XSBException;

/**
 * Exception raised when service is asked to rerun a job and the corresponding jobsession is not re-runnable.
 */
public class JobsessionNotRerunnableException extends XSBException {

	/**
	 * A fixed serial version keeps serialized instances compatible while the class shape stays the
	 * same.
	 */
	private static final long serialVersionUID = 2211783739619139776L;

	public JobsessionNotRerunnableException() {

	}

	public JobsessionNotRerunnableException(String reason) {
		super(reason);
	}

	public JobsessionNotRerunnableException(String reason, Throwable cause) {
		super(reason, cause);
	}

}
