/*
 * Exception whose two constructors pass a reason message, and in the second form the causing
 * Throwable, through to XSBException unchanged.
 */
package com.melrotra.dp.xsb.api.endeavour.policy.domain;

import com.melrotra.dp.xsb.commons.XSBException;

public class PolicyVirtualMachineBackupInformationDoesNotExistException extends XSBException {

	private static final long serialVersionUID = 2211783739619139776L;

	public PolicyVirtualMachineBackupInformationDoesNotExistException(final String reason) {
		super(reason);
	}
	
	public PolicyVirtualMachineBackupInformationDoesNotExistException(final String reason,final Throwable cause){
		super(reason,cause);
	}
	
}
