/*
 * Unchecked StorageException subtype for removing a volume from a consistency group. It offers
 * empty, message, and message-with-cause constructors.
 */
package com.melrotra.dp.xsb.serviceprovider.common.storage.exception;

public class StorageConsistencyGroupRemoveVolumeException extends StorageException {

	private static final long serialVersionUID = 1L;

	public StorageConsistencyGroupRemoveVolumeException() {
	}

	public StorageConsistencyGroupRemoveVolumeException(String message) {
		super(message);
	}

	public StorageConsistencyGroupRemoveVolumeException(String message, Throwable cause) {
		super(message, cause);
	}
}
