package com.melrotra.dp.xsb.serviceprovider.common.storage.exception;

public class StorageHostLunMapException extends StorageException {

	private static final long serialVersionUID = 1L;

	private String lunName;
	private String hostName;

	public StorageHostLunMapException() {
	}

	public StorageHostLunMapException(String message) {
		super(message);
	}

	public StorageHostLunMapException(String message, Throwable cause) {
		super(message, cause);
	}

	/** A failure to map the LUN of that name to the host of that name. */
	public StorageHostLunMapException(String lunName, String hostName, String message, Throwable cause) {
		super(message, cause);
		this.lunName = lunName;
		this.hostName = hostName;
	}

	public String getLunName() {
		return lunName;
	}

	public String getHostName() {
		return hostName;
	}
}
