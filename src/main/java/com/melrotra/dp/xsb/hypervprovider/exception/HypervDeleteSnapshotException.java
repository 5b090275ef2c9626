/*
 * Distinct XSBException subtype for a failed snapshot deletion; it adds no fields and sends
 * message and cause to XSBException.
 */
package com.melrotra.dp.xsb.hypervprovider.exception;

import com.melrotra.dp.xsb.commons.XSBException;

public class HypervDeleteSnapshotException extends XSBException {

	private static final long serialVersionUID = -1868159178497219844L;

	public HypervDeleteSnapshotException() {
		super();
	}

	public HypervDeleteSnapshotException(String reason) {
		super(reason);
	}

	public HypervDeleteSnapshotException(String reason, Throwable cause) {
		super(reason, cause);
	}
}
