/*
 * Unchecked StorageException subtype for incremental snapshot sync, with empty, message, and
 * message-with-cause constructors.
 */
package com.melrotra.dp.xsb.serviceprovider.common.storage.exception;

public class StorageIncSnapshotSyncException extends StorageException {

	private static final long serialVersionUID = 1L;

	public StorageIncSnapshotSyncException() {
	}

	public StorageIncSnapshotSyncException(String message) {
		super(message);
	}

	public StorageIncSnapshotSyncException(String message, Throwable cause) {
		super(message, cause);
	}
}
