/*
 * Unchecked StorageException subtype for deleting a replication, with empty, message, and
 * message-with-cause constructors and no fields.
 */
package com.melrotra.dp.xsb.serviceprovider.common.storage.exception;

public class StorageReplicationDeleteException extends StorageException {

	private static final long serialVersionUID = 1L;

	public StorageReplicationDeleteException() {
	}

	public StorageReplicationDeleteException(String message) {
		super(message);
	}

	public StorageReplicationDeleteException(String message, Throwable cause) {
		super(message, cause);
	}
}
