package com.melrotra.dp.xsb.serviceprovider.common.storage.exception;

/**
 * Thrown when a volume could not be restored to a snapshot.
 */
public class StorageVolumeRestoreException extends StorageException {

	private static final long serialVersionUID = 1L;

	public StorageVolumeRestoreException(String message, Throwable cause) {
		super(message, cause);
	}
}
