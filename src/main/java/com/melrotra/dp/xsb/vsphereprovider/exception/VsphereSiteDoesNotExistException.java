/*
 * Signals that a site does not exist; the reason and optional cause are handed unchanged to
 * XSBException.
 */
package com.melrotra.dp.xsb.vsphereprovider.exception;

import com.melrotra.dp.xsb.commons.XSBException;

/**
 * When a site does not exist
 */
public class VsphereSiteDoesNotExistException extends XSBException {

	

	private static final long serialVersionUID = -1569653458288493015L;

	public VsphereSiteDoesNotExistException(String reason) {
		super(reason);
	}

	public VsphereSiteDoesNotExistException(String reason,
			Throwable cause) {
		super(reason, cause);
	}

}
