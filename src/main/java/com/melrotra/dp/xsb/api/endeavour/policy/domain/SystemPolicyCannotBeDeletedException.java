package com.melrotra.dp.xsb.api.endeavour.policy.domain;

import com.melrotra.dp.xsb.commons.XSBException;

/**
 * Thrown when a system policy is about to be deleted.
 * 
 * @see Policy
 */
public class SystemPolicyCannotBeDeletedException extends XSBException {

	private static final long serialVersionUID = -3011033837431900291L;

	/**
	 * Calls the superclass default constructor implicitly, so no message is passed along.
	 */
	public SystemPolicyCannotBeDeletedException() {
	}

	public SystemPolicyCannotBeDeletedException(String message, Throwable cause) {
		super(message, cause);
	}

	public SystemPolicyCannotBeDeletedException(String message) {
		super(message);
	}

}
