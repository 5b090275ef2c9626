/*
 * Unchecked StorageException subtype for reading a consistency group, with empty, message, and
 * message-with-cause constructors only.
 */
package com.melrotra.dp.xsb.serviceprovider.common.storage.exception;

public class StorageConsistencyGroupGetException extends StorageException {

	private static final long serialVersionUID = 1L;

	public StorageConsistencyGroupGetException() {
	}

	public StorageConsistencyGroupGetException(String message) {
		super(message);
	}

	public StorageConsistencyGroupGetException(String message, Throwable cause) {
		super(message, cause);
	}
}
