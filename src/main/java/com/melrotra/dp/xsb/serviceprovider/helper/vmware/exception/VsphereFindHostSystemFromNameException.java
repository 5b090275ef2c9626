/*
 * Marks one failure as its own exception type so handlers can catch it separately. Each
 * constructor passes the reason, with or without a cause, to XSBException.
 */
package com.melrotra.dp.xsb.serviceprovider.helper.vmware.exception;

import com.melrotra.dp.xsb.commons.XSBException;

public class VsphereFindHostSystemFromNameException extends XSBException {
	private static final long serialVersionUID = -8353863459746835061L;

	public VsphereFindHostSystemFromNameException(String reason) {
		super(reason);
	}

	public VsphereFindHostSystemFromNameException(String reason, Throwable cause) {
		super(reason, cause);
	}
}
