/*
 * Unchecked XSBException subtype that callers can catch on its own; its constructors pass nothing,
 * a reason, or a reason and cause to the parent.
 */
package com.melrotra.dp.xsb.hypervprovider.exception;

import com.melrotra.dp.xsb.commons.XSBException;

public class HypervProtocolException extends XSBException {

	private static final long serialVersionUID = 1L;

	public HypervProtocolException() {
		super();
	}

	public HypervProtocolException(String reason) {
		super(reason);
	}

	public HypervProtocolException(String reason, Throwable cause) {
		super(reason, cause);
	}
}
