/*
 * Signals a missing identity user record. IdentityUserMiscImpl.readFromDB throws it with a null
 * reason, the id as its only param and the DAO exception as cause.
 */
package com.melrotra.dp.xsb.resourceprovider.misc;

import com.melrotra.dp.xsb.commons.XSBException;

public class IdentityUserDoesNotExistException extends XSBException {

	private static final long serialVersionUID = 4889047903787115103L;

	public IdentityUserDoesNotExistException(String reason) {
		super(reason);
	}

	public IdentityUserDoesNotExistException(String reason, Throwable cause) {
		super(reason, cause);
	}

}
