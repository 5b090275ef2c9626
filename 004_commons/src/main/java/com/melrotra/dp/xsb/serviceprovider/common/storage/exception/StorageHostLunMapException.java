package com.melrotra.dp.xsb.serviceprovider.common.storage.exception;

public class StorageHostLunMapException extends StorageException {

	private static final long serialVersionUID = 1L;

	public StorageHostLunMapException() {
	}

	public StorageHostLunMapException(String message) {
		super(message);
	}

	public StorageHostLunMapException(String message, Throwable cause) {
		super(message, cause);
	}
}
