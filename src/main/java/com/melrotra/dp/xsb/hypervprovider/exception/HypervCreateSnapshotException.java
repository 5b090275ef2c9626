/*
 * Distinct XSBException subtype for a failed snapshot creation; it has no fields of its own and
 * hands message and cause to XSBException.
 */
package com.melrotra.dp.xsb.hypervprovider.exception;

import com.melrotra.dp.xsb.commons.XSBException;

public class HypervCreateSnapshotException extends XSBException {

	private static final long serialVersionUID = 4276380173727717231L;

	public HypervCreateSnapshotException() {
		super();
	}

	public HypervCreateSnapshotException(String reason) {
		super(reason);
	}

	public HypervCreateSnapshotException(String reason, Throwable cause) {
		super(reason, cause);
	}
}
