/*
 * Unchecked StorageException subtype for host lookups, with empty, message, and message-with-cause
 * constructors.
 */
package com.melrotra.dp.xsb.serviceprovider.common.storage.exception;

public class StorageHostGetException extends StorageException {

	private static final long serialVersionUID = 1L;

	public StorageHostGetException() {
	}

	public StorageHostGetException(String message) {
		super(message);
	}

	public StorageHostGetException(String message, Throwable cause) {
		super(message, cause);
	}
}
