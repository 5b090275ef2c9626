package com.melrotra.dp.xsb.api.endeavour.policy.domain;

import com.melrotra.dp.xsb.commons.XSBException;

/**
 * Exception thrown when an invalid service id is passed for a policy.
 */
public class PolicyInvalidServiceIdException extends XSBException {

	private static final long serialVersionUID = 396727513123780911L;

	/**
	 * Only a reason can be given; no constructor here accepts a cause.
	 */
	public PolicyInvalidServiceIdException(final String reason) {
		super(reason);
	}

}
