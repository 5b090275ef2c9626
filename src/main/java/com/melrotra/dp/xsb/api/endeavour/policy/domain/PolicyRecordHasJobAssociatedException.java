/*
 * Exception that only forwards its reason, and optionally an underlying cause, to XSBException and
 * adds no fields or checks.
 */
package com.melrotra.dp.xsb.api.endeavour.policy.domain;

import com.melrotra.dp.xsb.commons.XSBException;

public class PolicyRecordHasJobAssociatedException extends XSBException {

	private static final long serialVersionUID = 2211783739619139776L;

	public PolicyRecordHasJobAssociatedException(final String reason) {
		super(reason);
	}
	
	public PolicyRecordHasJobAssociatedException(final String reason,final Throwable cause){
		super(reason,cause);
	}
	
}
