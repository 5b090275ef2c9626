/*
 * Exception that passes a reason message, and optionally a cause, straight to XSBException; it
 * holds no state of its own.
 */
package com.melrotra.dp.xsb.api.endeavour.policy.domain;

import com.melrotra.dp.xsb.commons.XSBException;

public class PolicyInformationUpdateException extends XSBException {

	private static final long serialVersionUID = 2211783739619139776L;

	public PolicyInformationUpdateException(final String reason) {
		super(reason);
	}
	
	public PolicyInformationUpdateException(final String reason,final Throwable cause){
		super(reason,cause);
	}
	
}
