/*
 * Signals that a requested task record does not exist; the task exception handler answers it with
 * HTTP 404.
 */
package com.melrotra.dp.xsb.api.endeavour.task.domain;

import com.melrotra.dp.xsb.commons.XSBException;

/**
 * Operation target task doesn't exist exception
 */
public class TaskRecordDoesNotExistException extends XSBException {
	private static final long serialVersionUID = 7103615253923377097L;

	public TaskRecordDoesNotExistException(String reason) {
		super(reason);
	}

	/**
	 * TaskStore calls this with a null reason and the persistence-layer exception as the cause.
	 */
	public TaskRecordDoesNotExistException(String reason, Throwable cause) {
		super(reason, cause);
	}
}
