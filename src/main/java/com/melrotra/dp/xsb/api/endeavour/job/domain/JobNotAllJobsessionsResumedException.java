/*
 * Exception extending XSBException that adds nothing beyond its type, so a handler can react to
 * this case apart from others.
 */
package com.melrotra.dp.xsb.api.endeavour.job.domain;

import com.melrotra.dp.xsb.commons.XSBException;

public class JobNotAllJobsessionsResumedException extends XSBException {

	private static final long serialVersionUID = 1L;
	
	public JobNotAllJobsessionsResumedException() {
	}
	
	/**
	 * Hands the message to XSBException unchanged.
	 */
	public JobNotAllJobsessionsResumedException(String msg) {
		super(msg);
	}
	
	public JobNotAllJobsessionsResumedException(String msg, Throwable cause) {
		super(msg, cause);
	}

}
