/*
 * Unchecked StorageException subtype for volume lookups, with empty, message, and
 * message-with-cause constructors.
 */
package com.melrotra.dp.xsb.serviceprovider.common.storage.exception;

public class StorageVolumeGetException extends StorageException {

	private static final long serialVersionUID = 1L;

	public StorageVolumeGetException() {
	}

	public StorageVolumeGetException(String message) {
		super(message);
	}

	public StorageVolumeGetException(String message, Throwable cause) {
		super(message, cause);
	}
}
