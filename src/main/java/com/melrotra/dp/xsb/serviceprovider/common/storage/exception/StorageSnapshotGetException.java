/*
 * Unchecked StorageException subtype for reading a snapshot, with empty, message, and
 * message-with-cause constructors only.
 */
package com.melrotra.dp.xsb.serviceprovider.common.storage.exception;

public class StorageSnapshotGetException extends StorageException {

	private static final long serialVersionUID = 1L;

	public StorageSnapshotGetException() {
	}

	public StorageSnapshotGetException(String message) {
		super(message);
	}

	public StorageSnapshotGetException(String message, Throwable cause) {
		super(message, cause);
	}
}
