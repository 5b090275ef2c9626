package com.melrotra.dp.xsb.api.endeavour.trigger.domain;

import com.melrotra.dp.xsb.commons.XSBException;

/**
 * The Class TriggerAlreadyExistException.
 */
public class TriggerAlreadyExistException extends XSBException {

	private static final long serialVersionUID = 1L;

	/**
	 * Instantiates a new trigger already exist exception.
	 */
	public TriggerAlreadyExistException() {
		super();
	}
	
	/**
	 * Instantiates a new trigger already exist exception.
	 *
	 * @param msg the msg
	 */
	public TriggerAlreadyExistException(String msg) {
		super(msg);
	}
	
	/**
	 * Instantiates a new trigger already exist exception.
	 *
	 * @param msg the msg
	 * @param cause the cause
	 */
	public TriggerAlreadyExistException(String msg, Throwable cause) {
		super(msg, cause);
	}

}
