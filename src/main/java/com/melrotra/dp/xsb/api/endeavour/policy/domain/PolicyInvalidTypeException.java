package com.melrotra.dp.xsb.api.endeavour.policy.domain;

import com.melrotra.dp.xsb.commons.XSBException;

/**
 * Exception thrown when an invalid type is passed for a policy.
 */
public class PolicyInvalidTypeException extends XSBException {

	private static final long serialVersionUID = 4649759954430306168L;


	/**
	 * Only a reason can be given; no constructor here accepts a cause.
	 */
	public PolicyInvalidTypeException(final String reason) {
		super(reason);
	}

}
