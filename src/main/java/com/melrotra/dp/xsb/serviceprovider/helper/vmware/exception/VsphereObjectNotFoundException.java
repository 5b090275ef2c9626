/*
 * Marks one failure as a separate exception type that callers can catch on its own. Both
 * constructors forward the reason and any cause to XSBException.
 */
package com.melrotra.dp.xsb.serviceprovider.helper.vmware.exception;

import com.melrotra.dp.xsb.commons.XSBException;

public class VsphereObjectNotFoundException extends XSBException {
	private static final long serialVersionUID = 2070533111213361578L;

	public VsphereObjectNotFoundException(String reason) {
		super(reason);
	}

	public VsphereObjectNotFoundException(String reason, Throwable cause) {
		super(reason, cause);
	}
}
