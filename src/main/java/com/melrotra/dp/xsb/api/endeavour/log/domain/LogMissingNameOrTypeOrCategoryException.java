package com.melrotra.dp.xsb.api.endeavour.log.domain;

import com.melrotra.dp.xsb.commons.XSBException;

/**
 * 
 * This is thrown when a log is missing its name, type or category.
 */

public class LogMissingNameOrTypeOrCategoryException extends XSBException {

	private static final long serialVersionUID = 2211783739619139776L;
	
	/**
	 * Each constructor only passes its arguments on to XSBException. Nothing is added here, so the
	 * reason and cause behave as in the parent.
	 */
	public LogMissingNameOrTypeOrCategoryException() {
		super();
	}

	public LogMissingNameOrTypeOrCategoryException(String reason) {
		super(reason);
	}

	public LogMissingNameOrTypeOrCategoryException(String reason, Throwable cause) {
		super(reason, cause);
	}

}
