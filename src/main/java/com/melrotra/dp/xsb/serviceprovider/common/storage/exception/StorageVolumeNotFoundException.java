/*
 * Unchecked StorageException subtype for a volume that is not found, with empty, message, and
 * message-with-cause constructors.
 */
package com.melrotra.dp.xsb.serviceprovider.common.storage.exception;

public class StorageVolumeNotFoundException extends StorageException {

	private static final long serialVersionUID = 1L;

	public StorageVolumeNotFoundException() {
	}

	public StorageVolumeNotFoundException(String message) {
		super(message);
	}

	public StorageVolumeNotFoundException(String message, Throwable cause) {
		super(message, cause);
	}
}
