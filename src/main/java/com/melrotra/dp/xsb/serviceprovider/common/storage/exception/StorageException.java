package com.melrotra.dp.xsb.serviceprovider.common.storage.exception;

/**
 * Base of the errors a storage server operation raises; callers such as PostRestore call the
 * storage session without declaring them, so they are unchecked.
 */
public class StorageException extends RuntimeException {

	private static final long serialVersionUID = 1L;

	private String storageName;

	public StorageException() {
	}

	public StorageException(String message) {
		super(message);
	}

	public StorageException(String message, Throwable cause) {
		super(message, cause);
	}

	/** The name of the storage system the failure is of; null when not known. */
	public String getStorageName() {
		return storageName;
	}

	public void setStorageName(String storageName) {
		this.storageName = storageName;
	}
}
