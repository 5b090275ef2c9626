/*
 * Unchecked StorageException subtype for snapshot condensing, with empty, message, and
 * message-with-cause constructors only.
 */
package com.melrotra.dp.xsb.serviceprovider.common.storage.exception;

public class StorageSnapshotCondenseException extends StorageException {

	private static final long serialVersionUID = 1L;

	public StorageSnapshotCondenseException() {
	}

	public StorageSnapshotCondenseException(String message) {
		super(message);
	}

	public StorageSnapshotCondenseException(String message, Throwable cause) {
		super(message, cause);
	}
}
