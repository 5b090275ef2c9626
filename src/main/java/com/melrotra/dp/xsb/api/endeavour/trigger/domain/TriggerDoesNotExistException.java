package com.melrotra.dp.xsb.api.endeavour.trigger.domain;

import com.melrotra.dp.xsb.commons.XSBException;

/**
 * The Class TriggerDoesNotExistException.
 */
public class TriggerDoesNotExistException extends XSBException {

	/** The Constant serialVersionUID. */
	private static final long serialVersionUID = 2211783739619139776L; 

	/**
	 * Instantiates a new trigger does not exist exception.
	 */
	public TriggerDoesNotExistException() {
		super();
	}
	
	/**
	 * Instantiates a new trigger does not exist exception.
	 *
	 * @param reason the reason
	 */
	public TriggerDoesNotExistException(String reason) {
		super(reason);
	}
	
	/**
	 * Instantiates a new trigger does not exist exception.
	 *
	 * @param reason the reason
	 * @param cause the cause
	 */
	public TriggerDoesNotExistException(String reason, Throwable cause) {
		super(reason, cause);
	}

}
