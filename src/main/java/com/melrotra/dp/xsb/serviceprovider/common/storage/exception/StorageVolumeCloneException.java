package com.melrotra.dp.xsb.serviceprovider.common.storage.exception;

/**
 * Thrown when a volume could not be cloned from a snapshot.
 */
public class StorageVolumeCloneException extends StorageException {

	private static final long serialVersionUID = 1L;

	public StorageVolumeCloneException(String message) {
		super(message);
	}

	public StorageVolumeCloneException(String message, Throwable cause) {
		super(message, cause);
	}
}
