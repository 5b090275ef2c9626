/*
 * Unchecked StorageException subtype for failed retrievals, with empty, message, and
 * message-with-cause constructors and no fields.
 */
package com.melrotra.dp.xsb.serviceprovider.common.storage.exception;

public class RetrievalFailedException extends StorageException {

	private static final long serialVersionUID = 1L;

	public RetrievalFailedException() {
	}

	public RetrievalFailedException(String message) {
		super(message);
	}

	public RetrievalFailedException(String message, Throwable cause) {
		super(message, cause);
	}
}
