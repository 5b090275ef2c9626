/*
 * Plain XSBException subtype; every constructor delegates to the matching parent constructor, so
 * the type alone tells handlers which failure occurred.
 */
package com.melrotra.dp.xsb.api.endeavour.session.domain;

import com.melrotra.dp.xsb.commons.XSBException;

public class XSBPasswordChangeException extends XSBException {

	private static final long serialVersionUID = 1L;

	public XSBPasswordChangeException() {
		super();
	}

	public XSBPasswordChangeException(String reason) {
		super(reason);
	}

	public XSBPasswordChangeException(String reason, Throwable cause) {
		super(reason, cause);
	}

}
