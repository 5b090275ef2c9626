/*
 * Error type for a failed iSCSI target removal; the three constructors pass an optional reason and
 * cause through to XSBException.
 */
package com.melrotra.dp.xsb.hypervprovider.exception;

import com.melrotra.dp.xsb.commons.XSBException;

public class MsftRemoveIscsiTargetException extends XSBException {

	private static final long serialVersionUID = 1L;

	public MsftRemoveIscsiTargetException() {
		super();
	}

	public MsftRemoveIscsiTargetException(String reason) {
		super(reason);
	}

	public MsftRemoveIscsiTargetException(String reason, Throwable cause) {
		super(reason, cause);
	}
}
