/*
 * Exception type extending XSBException; its three constructors mirror the superclass ones and add
 * nothing else.
 */
package com.melrotra.dp.xsb.api.endeavour.job.domain;

import com.melrotra.dp.xsb.commons.XSBException;

public class JobDoesNotExistException extends XSBException {
	
	/**
	 * Unlike most exceptions in this package, the UID here is not 1L; changing it breaks
	 * deserialization of older instances.
	 */
	private static final long serialVersionUID = 2211783739619139776L;
	
	public JobDoesNotExistException() {
		super();
	}

	public JobDoesNotExistException(String reason) {
		super(reason);
	}

	public JobDoesNotExistException(String reason, Throwable cause) {
		super(reason, cause);
	}
}
