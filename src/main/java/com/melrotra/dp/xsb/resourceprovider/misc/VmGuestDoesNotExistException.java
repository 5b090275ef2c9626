/*
 * Signals a missing VM guest record. The reason, and optionally the underlying cause, go straight
 * to XSBException through either constructor.
 */
package com.melrotra.dp.xsb.resourceprovider.misc;

import com.melrotra.dp.xsb.commons.XSBException;

public class VmGuestDoesNotExistException extends XSBException {

	private static final long serialVersionUID = -5299445595949603630L;

	public VmGuestDoesNotExistException(String reason) {
		super(reason);
	}

	public VmGuestDoesNotExistException(String reason, Throwable cause) {
		super(reason, cause);
	}

}
