/*
 * Error type for a failed storage rescan; the constructors forward an optional reason and
 * underlying cause to XSBException unchanged.
 */
package com.melrotra.dp.xsb.hypervprovider.exception;

import com.melrotra.dp.xsb.commons.XSBException;

public class MsftRescanStorageException extends XSBException {

	private static final long serialVersionUID = 1L;

	public MsftRescanStorageException() {
		super();
	}

	public MsftRescanStorageException(String reason) {
		super(reason);
	}

	public MsftRescanStorageException(String reason, Throwable cause) {
		super(reason, cause);
	}
}
