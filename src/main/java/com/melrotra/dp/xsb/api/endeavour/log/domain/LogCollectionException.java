package com.melrotra.dp.xsb.api.endeavour.log.domain;

import com.melrotra.dp.xsb.commons.XSBException;

/**
 * This is thrown when some error occurred during log collection.
 */

public class LogCollectionException extends XSBException {

	private static final long serialVersionUID = 2211783739619139776L;
	
	/**
	 * Each constructor only passes its arguments on to XSBException. Nothing is added here, so the
	 * reason and cause behave exactly as in the parent.
	 */
	public LogCollectionException() {
		super();
	}

	public LogCollectionException(String reason) {
		super(reason);
	}

	public LogCollectionException(String reason, Throwable cause) {
		super(reason, cause);
	}

}
