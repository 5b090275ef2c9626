/*
 * Exception type that InfoMessageControllerExceptionHandler answers with a 400 Bad Request; each
 * constructor passes its reason and cause unchanged to XSBException.
 */
package com.melrotra.dp.xsb.api.endeavour.infomessage.domain;

import com.melrotra.dp.xsb.commons.XSBException;

public class InfoMessageMissingNameOrTypeException extends XSBException {

	private static final long serialVersionUID = 2211783739619139776L;

	public InfoMessageMissingNameOrTypeException() {
		super();
	}

	public InfoMessageMissingNameOrTypeException(final String reason) {
		super(reason);
	}

	public InfoMessageMissingNameOrTypeException(final String reason, final Throwable cause) {
		super(reason, cause);
	}

}
