package com.melrotra.dp.xsb.serviceprovider.common.storage.exception;

public class StorageVolumeGetException extends StorageException {

	private static final long serialVersionUID = 1L;
}
