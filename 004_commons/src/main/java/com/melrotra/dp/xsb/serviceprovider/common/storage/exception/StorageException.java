package com.melrotra.dp.xsb.serviceprovider.common.storage.exception;

/**
 * Base of the errors a storage server operation raises.
 */
public class StorageException extends Exception {

	private static final long serialVersionUID = 1L;
}
