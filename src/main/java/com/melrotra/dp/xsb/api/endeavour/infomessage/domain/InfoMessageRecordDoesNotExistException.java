/*
 * Raised by InfoMessageController.getInfoMessage with a null reason, the lookup exception as cause
 * and the message name as params; InfoMessageControllerExceptionHandler answers it with 404.
 */
package com.melrotra.dp.xsb.api.endeavour.infomessage.domain;

import com.melrotra.dp.xsb.commons.XSBException;

public class InfoMessageRecordDoesNotExistException extends XSBException {

	private static final long serialVersionUID = 2211783739619139776L;

	public InfoMessageRecordDoesNotExistException() {
		super();
	}

	public InfoMessageRecordDoesNotExistException(final String reason) {
		super(reason);
	}
	
	public InfoMessageRecordDoesNotExistException(final String reason, final Throwable cause) {
		super(reason, cause);
	}

}
