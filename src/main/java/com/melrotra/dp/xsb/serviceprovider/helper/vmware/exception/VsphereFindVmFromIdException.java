/*
 * Gives one failure a distinct exception type that callers can catch alone. Both constructors
 * forward the reason and any cause to XSBException.
 */
package com.melrotra.dp.xsb.serviceprovider.helper.vmware.exception;

import com.melrotra.dp.xsb.commons.XSBException;

public class VsphereFindVmFromIdException extends XSBException {
	private static final long serialVersionUID = -726312033818057055L;

	public VsphereFindVmFromIdException(String reason) {
		super(reason);
	}

	public VsphereFindVmFromIdException(String reason, Throwable cause) {
		super(reason, cause);
	}
}
