package com.melrotra.dp.xsb.serviceprovider.common.storage.exception;

/**
 * Thrown when a storage system or server a job needs cannot be found or used.
 */
public class StorageGetException extends StorageException {

	private static final long serialVersionUID = 1L;

	private final String objectName;

	/** The storage system's name and the name of the object of it (a server), either may be null. */
	public StorageGetException(String storageName, String objectName, String message, Throwable cause) {
		super(message, cause);
		setStorageName(storageName);
		this.objectName = objectName;
	}

	public String getObjectName() {
		return objectName;
	}
}
