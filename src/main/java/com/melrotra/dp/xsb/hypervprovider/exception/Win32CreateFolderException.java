/*
 * Error type for a failed folder creation; the constructors forward an optional reason and
 * underlying cause to XSBException unchanged.
 */
package com.melrotra.dp.xsb.hypervprovider.exception;

import com.melrotra.dp.xsb.commons.XSBException;

public class Win32CreateFolderException extends XSBException {

	private static final long serialVersionUID = 1L;

	public Win32CreateFolderException() {
		super();
	}

	public Win32CreateFolderException(String reason) {
		super(reason);
	}

	public Win32CreateFolderException(String reason, Throwable cause) {
		super(reason, cause);
	}
}
