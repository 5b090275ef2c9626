/*
 * Exception whose single message parameter is the task id string given to its constructor; it sets
 * no message text or cause.
 */
package com.melrotra.dp.xsb.api.endeavour.report.commons.exception;

import com.melrotra.dp.xsb.commons.XSBException;

/**
 * Async task does not exist exception
 * 
 */
public class XSBAsyncTaskNotExistException extends XSBException {
	private static final long serialVersionUID = 6122457251524946676L;

	public XSBAsyncTaskNotExistException(final String taskIdStr) {
		setParams( new Object[] { taskIdStr } );
	}

}
