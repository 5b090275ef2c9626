/*
 * Unchecked StorageException subtype for snapshot creation, with empty, message, and
 * message-with-cause constructors only.
 */
package com.melrotra.dp.xsb.serviceprovider.common.storage.exception;

public class StorageSnapshotCreateException extends StorageException {

	private static final long serialVersionUID = 1L;

	public StorageSnapshotCreateException() {
	}

	public StorageSnapshotCreateException(String message) {
		super(message);
	}

	public StorageSnapshotCreateException(String message, Throwable cause) {
		super(message, cause);
	}
}
