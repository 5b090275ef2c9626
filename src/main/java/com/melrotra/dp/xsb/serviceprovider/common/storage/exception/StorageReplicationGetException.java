/*
 * Unchecked StorageException subtype for reading a replication, with empty, message, and
 * message-with-cause constructors only.
 */
package com.melrotra.dp.xsb.serviceprovider.common.storage.exception;

public class StorageReplicationGetException extends StorageException {

	private static final long serialVersionUID = 1L;

	public StorageReplicationGetException() {
	}

	public StorageReplicationGetException(String message) {
		super(message);
	}

	public StorageReplicationGetException(String message, Throwable cause) {
		super(message, cause);
	}
}
