/*
 * Distinct XSBException subtype for a failed VM import; its constructors add nothing and forward
 * message and cause unchanged.
 */
package com.melrotra.dp.xsb.hypervprovider.exception;

import com.melrotra.dp.xsb.commons.XSBException;

public class HypervImportVmException extends XSBException {

	private static final long serialVersionUID = -1778651098655592248L;

	public HypervImportVmException() {
		super();
	}

	public HypervImportVmException(String reason) {
		super(reason);
	}

	public HypervImportVmException(String reason, Throwable cause) {
		super(reason, cause);
	}
}
