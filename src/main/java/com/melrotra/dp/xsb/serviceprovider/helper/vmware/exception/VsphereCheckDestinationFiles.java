/*
 * Gives this failure its own exception type so callers can catch it separately. The reason and any
 * cause go unchanged to XSBException.
 */
package com.melrotra.dp.xsb.serviceprovider.helper.vmware.exception;

import com.melrotra.dp.xsb.commons.XSBException;

public class VsphereCheckDestinationFiles extends XSBException {
	private static final long serialVersionUID = 8801187948726408118L;

	public VsphereCheckDestinationFiles(String reason) {
		super(reason);
	}

	public VsphereCheckDestinationFiles(String reason, Throwable cause) {
		super(reason, cause);
	}
}
