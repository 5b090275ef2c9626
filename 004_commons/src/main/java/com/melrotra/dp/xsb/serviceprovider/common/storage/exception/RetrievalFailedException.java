package com.melrotra.dp.xsb.serviceprovider.common.storage.exception;

public class RetrievalFailedException extends StorageException {

	private static final long serialVersionUID = 1L;
}
