/*
 * Error type for a failed disk online step; each constructor hands its optional reason and cause
 * to XSBException unchanged.
 */
package com.melrotra.dp.xsb.hypervprovider.exception;

import com.melrotra.dp.xsb.commons.XSBException;

public class MsftOnlineDiskException extends XSBException {

	private static final long serialVersionUID = 1L;

	public MsftOnlineDiskException() {
		super();
	}

	public MsftOnlineDiskException(String reason) {
		super(reason);
	}

	public MsftOnlineDiskException(String reason, Throwable cause) {
		super(reason, cause);
	}
}
