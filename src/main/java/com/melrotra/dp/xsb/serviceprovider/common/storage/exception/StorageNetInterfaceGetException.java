/*
 * Unchecked StorageException subtype for network interface lookups, with empty, message, and
 * message-with-cause constructors.
 */
package com.melrotra.dp.xsb.serviceprovider.common.storage.exception;

public class StorageNetInterfaceGetException extends StorageException {

	private static final long serialVersionUID = 1L;

	public StorageNetInterfaceGetException() {
	}

	public StorageNetInterfaceGetException(String message) {
		super(message);
	}

	public StorageNetInterfaceGetException(String message, Throwable cause) {
		super(message, cause);
	}
}
