/*
 * Exception that forwards a reason message, and optionally the causing Throwable, to XSBException;
 * callers supply all the detail in the text.
 */
package com.melrotra.dp.xsb.api.endeavour.policy.domain;

import com.melrotra.dp.xsb.commons.XSBException;

public class PolicyMissingNameOrServiceIdException extends XSBException {

	private static final long serialVersionUID = 2211783739619139776L;

	public PolicyMissingNameOrServiceIdException(final String reason) {
		super(reason);
	}
	
	public PolicyMissingNameOrServiceIdException(final String reason,final Throwable cause){
		super(reason,cause);
	}
	
}
