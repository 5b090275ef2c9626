/*
 * Error type named for a directory that could not be found; the constructors pass an optional
 * reason and cause to XSBException.
 */
package com.melrotra.dp.xsb.hypervprovider.exception;

import com.melrotra.dp.xsb.commons.XSBException;

public class Win32DirectoryNotFoundException extends XSBException {

	private static final long serialVersionUID = 1L;

	public Win32DirectoryNotFoundException() {
		super();
	}

	public Win32DirectoryNotFoundException(String reason) {
		super(reason);
	}

	public Win32DirectoryNotFoundException(String reason, Throwable cause) {
		super(reason, cause);
	}
}
