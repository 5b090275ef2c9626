/*
 * Marks one failure with its own exception type so that handlers can catch it separately. Both
 * constructors forward the reason, with or without a cause, to XSBException.
 */
package com.melrotra.dp.xsb.serviceprovider.helper.vmware.exception;

import com.melrotra.dp.xsb.commons.XSBException;

public class VsphereTaskInfoNoLongerExistException extends XSBException {
	private static final long serialVersionUID = 8614994307066894439L;

	public VsphereTaskInfoNoLongerExistException(String reason) {
		super(reason);
	}

	public VsphereTaskInfoNoLongerExistException(String reason, Throwable cause) {
		super(reason, cause);
	}
}
