package com.melrotra.dp.xsb.serviceprovider.common.storage.exception;

/**
 * Thrown when a volume could not be mounted (exported or shared).
 */
public class StorageVolumeMountException extends StorageException {

	private static final long serialVersionUID = 1L;

	public StorageVolumeMountException(String message) {
		super(message);
	}

	public StorageVolumeMountException(String message, Throwable cause) {
		super(message, cause);
	}
}
