/*
 * Catch-all XSBException subtype for errors without a more specific type; its constructors only
 * forward message and cause to the parent.
 */
package com.melrotra.dp.xsb.hypervprovider.exception;

import com.melrotra.dp.xsb.commons.XSBException;

public class HypervGenericException extends XSBException {

	private static final long serialVersionUID = -2357774144252281866L;

	public HypervGenericException() {
		super();
	}

	public HypervGenericException(String reason) {
		super(reason);
	}

	public HypervGenericException(String reason, Throwable cause) {
		super(reason, cause);
	}
}
