package com.melrotra.dp.xsb.serviceprovider.common.storage.exception;

/**
 * Thrown when a volume could not be unmounted (its export or share removed).
 */
public class StorageVolumeUnmountException extends StorageException {

	private static final long serialVersionUID = 1L;

	public StorageVolumeUnmountException(String message) {
		super(message);
	}

	public StorageVolumeUnmountException(String message, Throwable cause) {
		super(message, cause);
	}
}
