/*
 * Despite its name it extends XSBException like its siblings, not RuntimeException directly; the
 * constructors forward reason and cause unchanged.
 */
package com.melrotra.dp.xsb.hypervprovider.exception;

import com.melrotra.dp.xsb.commons.XSBException;

public class HypervWsmanRuntimeException extends XSBException {

	private static final long serialVersionUID = 1L;

	public HypervWsmanRuntimeException() {
		super();
	}

	public HypervWsmanRuntimeException(String reason) {
		super(reason);
	}

	public HypervWsmanRuntimeException(String reason, Throwable cause) {
		super(reason, cause);
	}
}
