/*
 * Unchecked XSBException subtype that can be caught separately; its three constructors forward no
 * message, a reason, or a reason with its cause.
 */
package com.melrotra.dp.xsb.hypervprovider.exception;

import com.melrotra.dp.xsb.commons.XSBException;

public class HypervRenameVmException extends XSBException {

	private static final long serialVersionUID = 1L;

	public HypervRenameVmException() {
		super();
	}

	public HypervRenameVmException(String reason) {
		super(reason);
	}

	public HypervRenameVmException(String reason, Throwable cause) {
		super(reason, cause);
	}
}
