/*
 * XSBException subclass that carries only a message and optional cause, letting callers catch this
 * case by type.
 */
package com.melrotra.dp.xsb.api.endeavour.job.domain;

import com.melrotra.dp.xsb.commons.XSBException;

public class JobAlreadyHaltedException extends XSBException {

	/**
	 * Fixed serialVersionUID keeps serialized instances readable while the class shape stays
	 * unchanged.
	 */
	private static final long serialVersionUID = 1L;
	
	public JobAlreadyHaltedException() {
	}
	
	public JobAlreadyHaltedException(String msg) {
		super(msg);
	}
	
	public JobAlreadyHaltedException(String msg, Throwable cause) {
		super(msg, cause);
	}

}
