package com.melrotra.dp.xsb.serviceprovider.common.storage.exception;

/**
 * Thrown when the progress of a storage task could not be read.
 */
public class StorageTaskUpdateException extends StorageException {

	private static final long serialVersionUID = 1L;

	public StorageTaskUpdateException(String message, Throwable cause) {
		super(message, cause);
	}
}
