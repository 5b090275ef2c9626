/*
 * Unchecked StorageException subtype for LUN lookups, with empty, message, and message-with-cause
 * constructors.
 */
package com.melrotra.dp.xsb.serviceprovider.common.storage.exception;

public class StorageLunGetException extends StorageException {

	private static final long serialVersionUID = 1L;

	public StorageLunGetException() {
	}

	public StorageLunGetException(String message) {
		super(message);
	}

	public StorageLunGetException(String message, Throwable cause) {
		super(message, cause);
	}
}
