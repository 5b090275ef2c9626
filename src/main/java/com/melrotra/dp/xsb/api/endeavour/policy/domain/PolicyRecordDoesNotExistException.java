/*
 * Exception carrying a reason message and an optional cause, both passed unchanged to the
 * XSBException constructors.
 */
package com.melrotra.dp.xsb.api.endeavour.policy.domain;

import com.melrotra.dp.xsb.commons.XSBException;

public class PolicyRecordDoesNotExistException extends XSBException {

	private static final long serialVersionUID = 2211783739619139776L;

	public PolicyRecordDoesNotExistException(final String reason) {
		super(reason);
	}
	
	public PolicyRecordDoesNotExistException(final String reason,final Throwable cause){
		super(reason,cause);
	}
	
}
