/*
 * Unchecked StorageException subtype for resizing a volume, with empty, message, and
 * message-with-cause constructors and no fields.
 */
package com.melrotra.dp.xsb.serviceprovider.common.storage.exception;

public class StorageVolumeResizeException extends StorageException {

	private static final long serialVersionUID = 1L;

	public StorageVolumeResizeException() {
	}

	public StorageVolumeResizeException(String message) {
		super(message);
	}

	public StorageVolumeResizeException(String message, Throwable cause) {
		super(message, cause);
	}
}
