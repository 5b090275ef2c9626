/*
 * Error type for a failed disk offline step; each constructor hands its optional reason and cause
 * to XSBException unchanged.
 */
package com.melrotra.dp.xsb.hypervprovider.exception;

import com.melrotra.dp.xsb.commons.XSBException;

public class MsftOfflineDiskException extends XSBException {

	private static final long serialVersionUID = 1L;

	public MsftOfflineDiskException() {
		super();
	}

	public MsftOfflineDiskException(String reason) {
		super(reason);
	}

	public MsftOfflineDiskException(String reason, Throwable cause) {
		super(reason, cause);
	}
}
