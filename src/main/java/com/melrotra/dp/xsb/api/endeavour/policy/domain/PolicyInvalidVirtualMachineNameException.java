/*
 * Exception with only constructors: a reason message alone, or a reason plus the Throwable that
 * caused it, both forwarded to XSBException.
 */
package com.melrotra.dp.xsb.api.endeavour.policy.domain;

import com.melrotra.dp.xsb.commons.XSBException;

public class PolicyInvalidVirtualMachineNameException extends XSBException {

	private static final long serialVersionUID = 2211783739619139776L;

	public PolicyInvalidVirtualMachineNameException(final String reason) {
		super(reason);
	}
	
	public PolicyInvalidVirtualMachineNameException(final String reason,final Throwable cause){
		super(reason,cause);
	}
	
}
