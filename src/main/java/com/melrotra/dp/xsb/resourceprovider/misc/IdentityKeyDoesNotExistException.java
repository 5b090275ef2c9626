/*
 * Signals that an identity key cannot be found. Both constructors hand the reason, and optionally
 * the underlying cause, straight to XSBException.
 */
package com.melrotra.dp.xsb.resourceprovider.misc;

import com.melrotra.dp.xsb.commons.XSBException;

public class IdentityKeyDoesNotExistException extends XSBException {

	private static final long serialVersionUID = 1100588828228786671L;

	public IdentityKeyDoesNotExistException(String reason) {
		super(reason);
	}

	public IdentityKeyDoesNotExistException(String reason, Throwable cause) {
		super(reason, cause);
	}

}
