/*
 * Exception type that InfoMessageControllerExceptionHandler answers with a 404 response; each
 * constructor passes its reason and cause straight to XSBException.
 */
package com.melrotra.dp.xsb.api.endeavour.infomessage.domain;

import com.melrotra.dp.xsb.commons.XSBException;

public class InfoMessageCollectionException extends XSBException {

	private static final long serialVersionUID = 2211783739619139776L;

	public InfoMessageCollectionException() {
		super();
	}

	public InfoMessageCollectionException(final String reason) {
		super(reason);
	}
	
	public InfoMessageCollectionException(final String reason, final Throwable cause) {
		super(reason, cause);
	}

}
