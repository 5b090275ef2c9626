/*
 * Unchecked StorageException subtype for a locked snapshot, with empty, message, and
 * message-with-cause constructors and no fields.
 */
package com.melrotra.dp.xsb.serviceprovider.common.storage.exception;

public class StorageSnapshotLockedException extends StorageException {

	private static final long serialVersionUID = 1L;

	public StorageSnapshotLockedException() {
	}

	public StorageSnapshotLockedException(String message) {
		super(message);
	}

	public StorageSnapshotLockedException(String message, Throwable cause) {
		super(message, cause);
	}
}
