/*
 * Error type for a failed folder deletion; the constructors forward an optional reason and
 * underlying cause to XSBException unchanged.
 */
package com.melrotra.dp.xsb.hypervprovider.exception;

import com.melrotra.dp.xsb.commons.XSBException;

public class Win32DeleteFolderException extends XSBException {

	private static final long serialVersionUID = 1L;

	public Win32DeleteFolderException() {
		super();
	}

	public Win32DeleteFolderException(String reason) {
		super(reason);
	}

	public Win32DeleteFolderException(String reason, Throwable cause) {
		super(reason, cause);
	}
}
