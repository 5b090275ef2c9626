/*
 * Error type for a failed volume rename; the constructors forward an optional reason and
 * underlying cause to XSBException unchanged.
 */
package com.melrotra.dp.xsb.hypervprovider.exception;

import com.melrotra.dp.xsb.commons.XSBException;

public class MsftRenameVolumeException extends XSBException {

	private static final long serialVersionUID = 1L;

	public MsftRenameVolumeException() {
		super();
	}

	public MsftRenameVolumeException(String reason) {
		super(reason);
	}

	public MsftRenameVolumeException(String reason, Throwable cause) {
		super(reason, cause);
	}
}
