package com.melrotra.dp.xsb.serviceprovider.common.storage.exception;

/**
 * Thrown when a clone volume could not be split from its parent.
 */
public class StorageVolumeSplitException extends StorageException {

	private static final long serialVersionUID = 1L;

	public StorageVolumeSplitException(String message, Throwable cause) {
		super(message, cause);
	}
}
