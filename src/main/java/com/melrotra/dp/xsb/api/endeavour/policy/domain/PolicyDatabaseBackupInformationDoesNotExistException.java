/*
 * Exception that carries a reason message, and optionally a causing Throwable, up to XSBException
 * without adding fields or behavior.
 */
package com.melrotra.dp.xsb.api.endeavour.policy.domain;

import com.melrotra.dp.xsb.commons.XSBException;

public class PolicyDatabaseBackupInformationDoesNotExistException extends XSBException {

	private static final long serialVersionUID = 2211783739619139776L;

	public PolicyDatabaseBackupInformationDoesNotExistException(final String reason) {
		super(reason);
	}
	
	/**
	 * Keeps the lower-level failure as the cause so its stack trace stays attached.
	 */
	public PolicyDatabaseBackupInformationDoesNotExistException(final String reason,final Throwable cause){
		super(reason,cause);
	}
	
}
