/*
 * Unchecked StorageException subtype for a snapshot that is not found, with empty, message, and
 * message-with-cause constructors.
 */
package com.melrotra.dp.xsb.serviceprovider.common.storage.exception;

public class StorageSnapshotNotFoundException extends StorageException {

	private static final long serialVersionUID = 1L;

	public StorageSnapshotNotFoundException() {
	}

	public StorageSnapshotNotFoundException(String message) {
		super(message);
	}

	public StorageSnapshotNotFoundException(String message, Throwable cause) {
		super(message, cause);
	}
}
