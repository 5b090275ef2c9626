/*
 * Unchecked StorageException subtype for a pending snapshot, with empty, message, and
 * message-with-cause constructors and no fields.
 */
package com.melrotra.dp.xsb.serviceprovider.common.storage.exception;

public class StorageSnapshotPendingException extends StorageException {

	private static final long serialVersionUID = 1L;

	public StorageSnapshotPendingException() {
	}

	public StorageSnapshotPendingException(String message) {
		super(message);
	}

	public StorageSnapshotPendingException(String message, Throwable cause) {
		super(message, cause);
	}
}
