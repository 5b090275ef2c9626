/*
 * Unchecked StorageException subtype for a replication that is not found, with empty, message, and
 * message-with-cause constructors.
 */
package com.melrotra.dp.xsb.serviceprovider.common.storage.exception;

public class StorageReplicationNotFoundException extends StorageException {

	private static final long serialVersionUID = 1L;

	public StorageReplicationNotFoundException() {
	}

	public StorageReplicationNotFoundException(String message) {
		super(message);
	}

	public StorageReplicationNotFoundException(String message, Throwable cause) {
		super(message, cause);
	}
}
