/*
 * Unchecked StorageException subtype for deleting a consistency group, offering empty, message,
 * and message-with-cause constructors and no fields.
 */
package com.melrotra.dp.xsb.serviceprovider.common.storage.exception;

public class StorageConsistencyGroupDeleteException extends StorageException {

	private static final long serialVersionUID = 1L;

	public StorageConsistencyGroupDeleteException() {
	}

	public StorageConsistencyGroupDeleteException(String message) {
		super(message);
	}

	public StorageConsistencyGroupDeleteException(String message, Throwable cause) {
		super(message, cause);
	}
}
