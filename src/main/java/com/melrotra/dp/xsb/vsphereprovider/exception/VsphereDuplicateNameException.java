/*
 * Signals that a name is already in use; the reason and optional cause go unchanged to
 * XSBException.
 */
package com.melrotra.dp.xsb.vsphereprovider.exception;

import com.melrotra.dp.xsb.commons.XSBException;

/**
 * When a name is already in use
 */
public class VsphereDuplicateNameException extends XSBException {

	private static final long serialVersionUID = -5402740973245389455L;

	public VsphereDuplicateNameException(String reason) {
		super(reason);
	}

	public VsphereDuplicateNameException(String reason, Throwable cause) {
		super(reason, cause);
	}

}
