/*
 * XSBException subclass with no fields or methods beyond its constructors, which forward a message
 * and optional cause to the superclass.
 */
package com.melrotra.dp.xsb.api.endeavour.job.domain;

import com.melrotra.dp.xsb.commons.XSBException;

public class JobNotAllowToStartInSuspendedStateException extends XSBException {

	private static final long serialVersionUID = 1L;
	
	public JobNotAllowToStartInSuspendedStateException() {
	}
	
	public JobNotAllowToStartInSuspendedStateException(String msg) {
		super(msg);
	}
	
	/**
	 * Chains the underlying failure so its stack trace stays visible.
	 */
	public JobNotAllowToStartInSuspendedStateException(String msg, Throwable cause) {
		super(msg, cause);
	}

}
