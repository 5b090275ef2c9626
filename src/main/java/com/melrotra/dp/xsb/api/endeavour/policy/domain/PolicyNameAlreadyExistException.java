package com.melrotra.dp.xsb.api.endeavour.policy.domain;

import com.melrotra.dp.xsb.commons.XSBException;

/**
 * This class represents PolicyNameAlreadyExistException.
 * <p>
 * Thrown when the Policy Name Already Exists.<br>
 * </P>
 * 
 */

public class PolicyNameAlreadyExistException extends XSBException {

	private static final long serialVersionUID = 1L;

	/**
	 * The no-argument form passes no message, so logs will not show which name clashed.
	 */
	public PolicyNameAlreadyExistException() {
		super();
	}

	public PolicyNameAlreadyExistException(final String msg) {
		super(msg);
	}

	public PolicyNameAlreadyExistException(final String msg, final Throwable cause) {
		super(msg, cause);
	}

}
