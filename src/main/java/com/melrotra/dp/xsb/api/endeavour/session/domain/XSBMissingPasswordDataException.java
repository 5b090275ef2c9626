/*
 * XSBException subtype with no extra state, whose three constructors hand an optional reason and
 * cause directly to the parent constructors.
 */
package com.melrotra.dp.xsb.api.endeavour.session.domain;

import com.melrotra.dp.xsb.commons.XSBException;

public class XSBMissingPasswordDataException extends XSBException {

	private static final long serialVersionUID = 1L;

	public XSBMissingPasswordDataException() {
		super();
	}

	public XSBMissingPasswordDataException(String reason) {
		super(reason);
	}

	public XSBMissingPasswordDataException(String reason, Throwable cause) {
		super(reason, cause);
	}

}
