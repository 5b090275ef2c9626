/*
 * Exception type extending XSBException that adds no state and is told apart from other exceptions
 * only by its class.
 */
package com.melrotra.dp.xsb.api.endeavour.job.domain;

import com.melrotra.dp.xsb.commons.XSBException;

public class JobNotInIdleStateException extends XSBException {

	private static final long serialVersionUID = 1L;
	
	public JobNotInIdleStateException() {
	}
	
	/**
	 * XSBException stores this message.
	 */
	public JobNotInIdleStateException(String msg) {
		super(msg);
	}
	
	public JobNotInIdleStateException(String msg, Throwable cause) {
		super(msg, cause);
	}

}
