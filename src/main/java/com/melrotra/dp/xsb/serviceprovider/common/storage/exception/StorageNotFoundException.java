/*
 * Unchecked StorageException subtype; IbmSvcStorage.getStorageServer throws it when given any id
 * but its own.
 */
package com.melrotra.dp.xsb.serviceprovider.common.storage.exception;

public class StorageNotFoundException extends StorageException {

	private static final long serialVersionUID = 1L;

	public StorageNotFoundException() {
	}

	public StorageNotFoundException(String message) {
		super(message);
	}

	public StorageNotFoundException(String message, Throwable cause) {
		super(message, cause);
	}
}
