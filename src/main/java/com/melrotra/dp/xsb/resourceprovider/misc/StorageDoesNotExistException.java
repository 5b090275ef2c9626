/*
 * Signals that a storage record cannot be found. Both constructors hand the message, and
 * optionally the cause, to XSBException without change.
 */
package com.melrotra.dp.xsb.resourceprovider.misc;

import com.melrotra.dp.xsb.commons.XSBException;

public class StorageDoesNotExistException extends XSBException {

	private static final long serialVersionUID = -2553022297538354092L;

	public StorageDoesNotExistException(String message, Throwable cause) {
		super(message, cause);
	}

	public StorageDoesNotExistException(String message) {
		super(message);
	}

}
