package com.melrotra.dp.xsb.serviceprovider.common.storage.exception;

/**
 * Thrown when a volume of the name given exists already.
 */
public class StorageVolumeExistsException extends StorageException {

	private static final long serialVersionUID = 1L;

	public StorageVolumeExistsException(String message) {
		super(message);
	}

	public StorageVolumeExistsException(String message, Throwable cause) {
		super(message, cause);
	}
}
