package com.melrotra.dp.xsb.api.endeavour.policy.domain;

import com.melrotra.dp.xsb.commons.XSBException;

/**
 * This class represents PolicyRecordAlreadyExistException.
 * <p>
 * Thrown when the Policy Record Already Exists.<br>
 * </P>
 * 
 */

public class PolicyRecordAlreadyExistException extends XSBException {

	private static final long serialVersionUID = 1L;

	/**
	 * The no-argument form passes no message, so callers cannot tell which record already exists.
	 */
	public PolicyRecordAlreadyExistException() {
		super();
	}

	public PolicyRecordAlreadyExistException(final String msg) {
		super(msg);
	}

	public PolicyRecordAlreadyExistException(final String msg, final Throwable cause) {
		super(msg, cause);
	}

}
