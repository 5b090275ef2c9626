/*
 * Unchecked StorageException subtype for a consistency group that is not found. It offers empty,
 * message, and message-with-cause constructors.
 */
package com.melrotra.dp.xsb.serviceprovider.common.storage.exception;

public class StorageConsistencyGroupNotFoundException extends StorageException {

	private static final long serialVersionUID = 1L;

	public StorageConsistencyGroupNotFoundException() {
	}

	public StorageConsistencyGroupNotFoundException(String message) {
		super(message);
	}

	public StorageConsistencyGroupNotFoundException(String message, Throwable cause) {
		super(message, cause);
	}
}
