/*
 * Exception extending XSBException with no state of its own; each constructor just forwards its
 * arguments to the superclass.
 */
package com.melrotra.dp.xsb.api.endeavour.job.domain;

import com.melrotra.dp.xsb.commons.XSBException;

public class JobAlreadyExistException extends XSBException {

	private static final long serialVersionUID = 1L;
	
	/**
	 * Sets no message or cause here.
	 */
	public JobAlreadyExistException() {
	}
	
	public JobAlreadyExistException(String msg) {
		super(msg);
	}
	
	public JobAlreadyExistException(String msg, Throwable cause) {
		super(msg, cause);
	}

}
