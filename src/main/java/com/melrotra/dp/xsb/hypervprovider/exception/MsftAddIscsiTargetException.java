/*
 * Error type for a failed iSCSI target add; the three constructors pass an optional reason and
 * cause through to XSBException.
 */
package com.melrotra.dp.xsb.hypervprovider.exception;

import com.melrotra.dp.xsb.commons.XSBException;

public class MsftAddIscsiTargetException extends XSBException {

	private static final long serialVersionUID = 1L;

	public MsftAddIscsiTargetException() {
		super();
	}

	public MsftAddIscsiTargetException(String reason) {
		super(reason);
	}

	public MsftAddIscsiTargetException(String reason, Throwable cause) {
		super(reason, cause);
	}
}
