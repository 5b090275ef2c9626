/*
 * Unchecked StorageException subtype for adding a volume to a consistency group. It offers empty,
 * message, and message-with-cause constructors.
 */
package com.melrotra.dp.xsb.serviceprovider.common.storage.exception;

public class StorageConsistencyGroupAddVolumeException extends StorageException {

	private static final long serialVersionUID = 1L;

	public StorageConsistencyGroupAddVolumeException() {
	}

	public StorageConsistencyGroupAddVolumeException(String message) {
		super(message);
	}

	public StorageConsistencyGroupAddVolumeException(String message, Throwable cause) {
		super(message, cause);
	}
}
