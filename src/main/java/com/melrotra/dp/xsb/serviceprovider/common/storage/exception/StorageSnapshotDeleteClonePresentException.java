/*
 * Unchecked StorageException subtype for a snapshot delete blocked by a clone. It offers empty,
 * message, and message-with-cause constructors.
 */
package com.melrotra.dp.xsb.serviceprovider.common.storage.exception;

public class StorageSnapshotDeleteClonePresentException extends StorageException {

	private static final long serialVersionUID = 1L;

	public StorageSnapshotDeleteClonePresentException() {
	}

	public StorageSnapshotDeleteClonePresentException(String message) {
		super(message);
	}

	public StorageSnapshotDeleteClonePresentException(String message, Throwable cause) {
		super(message, cause);
	}
}
