/*
 * Unchecked StorageException subtype for LUN unmapping, with empty, message, and
 * message-with-cause constructors.
 */
package com.melrotra.dp.xsb.serviceprovider.common.storage.exception;

public class StorageLunUnmapException extends StorageException {

	private static final long serialVersionUID = 1L;

	public StorageLunUnmapException() {
	}

	public StorageLunUnmapException(String message) {
		super(message);
	}

	public StorageLunUnmapException(String message, Throwable cause) {
		super(message, cause);
	}
}
