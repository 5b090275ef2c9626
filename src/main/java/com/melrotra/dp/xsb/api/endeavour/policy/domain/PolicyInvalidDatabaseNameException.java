/*
 * Exception that hands its reason text, with or without an underlying cause, to XSBException and
 * defines nothing beyond these constructors.
 */
package com.melrotra.dp.xsb.api.endeavour.policy.domain;

import com.melrotra.dp.xsb.commons.XSBException;

public class PolicyInvalidDatabaseNameException extends XSBException {

	private static final long serialVersionUID = 2211783739619139776L;

	public PolicyInvalidDatabaseNameException(final String reason) {
		super(reason);
	}
	
	public PolicyInvalidDatabaseNameException(final String reason,final Throwable cause){
		super(reason,cause);
	}
	
}
