package com.melrotra.dp.xsb.serviceprovider.common.storage.exception;

/**
 * Thrown when a LUN could not be brought online.
 */
public class StorageLunOnlineException extends StorageException {

	private static final long serialVersionUID = 1L;

	private final String lunName;

	public StorageLunOnlineException(String lunName, String message, Throwable cause) {
		super(message, cause);
		this.lunName = lunName;
	}

	public String getLunName() {
		return lunName;
	}
}
