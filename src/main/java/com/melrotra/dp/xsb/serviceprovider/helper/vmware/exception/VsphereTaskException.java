/*
 * Exception type that callers can catch separately from the others here. Both constructors pass
 * the reason and any cause to XSBException.
 */
package com.melrotra.dp.xsb.serviceprovider.helper.vmware.exception;

import com.melrotra.dp.xsb.commons.XSBException;

public class VsphereTaskException extends XSBException {
	private static final long serialVersionUID = -6392919064045038173L;

	public VsphereTaskException(String reason) {
		super(reason);
	}

	public VsphereTaskException(String reason, Throwable cause) {
		super(reason, cause);
	}
}
