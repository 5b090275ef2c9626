/*
 * Unchecked StorageException subtype for destroying a volume, with empty, message, and
 * message-with-cause constructors and no fields.
 */
package com.melrotra.dp.xsb.serviceprovider.common.storage.exception;

public class StorageVolumeDestroyException extends StorageException {

	private static final long serialVersionUID = 1L;

	public StorageVolumeDestroyException() {
	}

	public StorageVolumeDestroyException(String message) {
		super(message);
	}

	public StorageVolumeDestroyException(String message, Throwable cause) {
		super(message, cause);
	}
}
