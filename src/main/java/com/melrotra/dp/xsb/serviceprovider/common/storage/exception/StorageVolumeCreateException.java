/*
 * Unchecked StorageException subtype for volume creation, with empty, message, and
 * message-with-cause constructors and no fields.
 */
package com.melrotra.dp.xsb.serviceprovider.common.storage.exception;

public class StorageVolumeCreateException extends StorageException {

	private static final long serialVersionUID = 1L;

	public StorageVolumeCreateException() {
	}

	public StorageVolumeCreateException(String message) {
		super(message);
	}

	public StorageVolumeCreateException(String message, Throwable cause) {
		super(message, cause);
	}
}
