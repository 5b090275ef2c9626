/*
 * Gives this failure its own exception type so that callers can catch it apart. The reason and any
 * cause pass unchanged to XSBException.
 */
package com.melrotra.dp.xsb.serviceprovider.helper.vmware.exception;

import com.melrotra.dp.xsb.commons.XSBException;

public class VsphereSnapshotCreationException extends XSBException {
	private static final long serialVersionUID = -2338374221478705189L;

	public VsphereSnapshotCreationException(String reason) {
		super(reason);
	}

	public VsphereSnapshotCreationException(String reason, Throwable cause) {
		super(reason, cause);
	}
}
