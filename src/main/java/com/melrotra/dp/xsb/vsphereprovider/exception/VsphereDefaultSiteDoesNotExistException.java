/*
 * Signals that the default site does not exist; both constructors pass the reason, and optionally
 * the cause, straight to XSBException.
 */
package com.melrotra.dp.xsb.vsphereprovider.exception;

import com.melrotra.dp.xsb.commons.XSBException;

/**
 * When the default site does not exist
 */
public class VsphereDefaultSiteDoesNotExistException extends XSBException {

	private static final long serialVersionUID = 6837285471435096371L;

	public VsphereDefaultSiteDoesNotExistException(String reason) {
		super(reason);
	}

	public VsphereDefaultSiteDoesNotExistException(String reason,
			Throwable cause) {
		super(reason, cause);
	}

}
