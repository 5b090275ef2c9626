/*
 * Gives one failure a distinct exception type that callers can catch on its own. Both constructors
 * pass the reason and any cause to XSBException.
 */
package com.melrotra.dp.xsb.serviceprovider.helper.vmware.exception;

import com.melrotra.dp.xsb.commons.XSBException;

public class VsphereVAppNotFoundException extends XSBException {
	private static final long serialVersionUID = -1031577150561012637L;

	public VsphereVAppNotFoundException(String reason) {
		super(reason);
	}

	public VsphereVAppNotFoundException(String reason, Throwable cause) {
		super(reason, cause);
	}
}
