/*
 * Signals a missing IBM record. IBMMiscImpl, IBM2MiscImpl and IBMFCMMiscImpl all throw this one
 * type, each wrapping the DAO not-found exception as its cause.
 */
package com.melrotra.dp.xsb.resourceprovider.misc;

import com.melrotra.dp.xsb.commons.XSBException;

public class IBMDoesNotExistException extends XSBException {

	private static final long serialVersionUID = 5544979379983574434L;

	public IBMDoesNotExistException(String reason) {
		super(reason);
	}

	public IBMDoesNotExistException(String reason, Throwable cause) {
		super(reason, cause);
	}

}
