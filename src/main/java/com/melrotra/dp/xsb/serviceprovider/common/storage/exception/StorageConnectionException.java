/*
 * Unchecked StorageException subtype for connection failures; IbmSvcStorage.connect throws it,
 * wrapping the provider's error as cause.
 */
package com.melrotra.dp.xsb.serviceprovider.common.storage.exception;

public class StorageConnectionException extends StorageException {

	private static final long serialVersionUID = 1L;

	public StorageConnectionException() {
	}

	public StorageConnectionException(String message) {
		super(message);
	}

	public StorageConnectionException(String message, Throwable cause) {
		super(message, cause);
	}
}
