/*
 * Unchecked StorageException subtype for destroying a snapshot, with empty, message, and
 * message-with-cause constructors only.
 */
package com.melrotra.dp.xsb.serviceprovider.common.storage.exception;

public class StorageSnapshotDestroyException extends StorageException {

	private static final long serialVersionUID = 1L;

	public StorageSnapshotDestroyException() {
	}

	public StorageSnapshotDestroyException(String message) {
		super(message);
	}

	public StorageSnapshotDestroyException(String message, Throwable cause) {
		super(message, cause);
	}
}
