/*
 * Unchecked StorageException subtype for a snapshot delete blocked by active replication. It
 * offers empty, message, and message-with-cause constructors.
 */
package com.melrotra.dp.xsb.serviceprovider.common.storage.exception;

public class StorageSnapshotDeleteReplicationActiveException extends StorageException {

	private static final long serialVersionUID = 1L;

	public StorageSnapshotDeleteReplicationActiveException() {
	}

	public StorageSnapshotDeleteReplicationActiveException(String message) {
		super(message);
	}

	public StorageSnapshotDeleteReplicationActiveException(String message, Throwable cause) {
		super(message, cause);
	}
}
