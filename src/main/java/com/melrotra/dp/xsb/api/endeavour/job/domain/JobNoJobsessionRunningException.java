/*
 * Plain XSBException subclass: no extra data, so its class is the only thing that sets it apart
 * from other exceptions here.
 */
package com.melrotra.dp.xsb.api.endeavour.job.domain;

import com.melrotra.dp.xsb.commons.XSBException;

public class JobNoJobsessionRunningException extends XSBException {

	private static final long serialVersionUID = 1L;
	
	public JobNoJobsessionRunningException() {
	}
	
	/**
	 * The message is stored by XSBException.
	 */
	public JobNoJobsessionRunningException(String msg) {
		super(msg);
	}
	
	public JobNoJobsessionRunningException(String msg, Throwable cause) {
		super(msg, cause);
	}

}
