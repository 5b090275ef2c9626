/*
 * Names one failure as a separate exception type that callers can catch apart. Both constructors
 * hand the reason and any cause straight to XSBException.
 */
package com.melrotra.dp.xsb.serviceprovider.helper.vmware.exception;

import com.melrotra.dp.xsb.commons.XSBException;

public class VsphereFindHostNameFromIdException extends XSBException {
	private static final long serialVersionUID = -6961324720962434123L;

	public VsphereFindHostNameFromIdException(String reason) {
		super(reason);
	}

	public VsphereFindHostNameFromIdException(String reason, Throwable cause) {
		super(reason, cause);
	}
}
