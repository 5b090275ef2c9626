/*
 * Unchecked StorageException subtype for creating a consistency group, offering empty, message,
 * and message-with-cause constructors and no fields.
 */
package com.melrotra.dp.xsb.serviceprovider.common.storage.exception;

public class StorageConsistencyGroupCreateException extends StorageException {

	private static final long serialVersionUID = 1L;

	public StorageConsistencyGroupCreateException() {
	}

	public StorageConsistencyGroupCreateException(String message) {
		super(message);
	}

	public StorageConsistencyGroupCreateException(String message, Throwable cause) {
		super(message, cause);
	}
}
