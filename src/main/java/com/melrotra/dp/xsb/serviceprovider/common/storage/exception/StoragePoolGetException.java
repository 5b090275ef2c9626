/*
 * Unchecked StorageException subtype for pool lookups, with empty, message, and message-with-cause
 * constructors.
 */
package com.melrotra.dp.xsb.serviceprovider.common.storage.exception;

public class StoragePoolGetException extends StorageException {

	private static final long serialVersionUID = 1L;

	public StoragePoolGetException() {
	}

	public StoragePoolGetException(String message) {
		super(message);
	}

	public StoragePoolGetException(String message, Throwable cause) {
		super(message, cause);
	}
}
