/*
 * Distinct XSBException subtype for a failed snapshot tree deletion, kept apart from
 * single-snapshot deletion; constructors only forward to the parent.
 */
package com.melrotra.dp.xsb.hypervprovider.exception;

import com.melrotra.dp.xsb.commons.XSBException;

public class HypervDeleteSnapshotTreeException extends XSBException {

	private static final long serialVersionUID = 1333494165220032141L;

	public HypervDeleteSnapshotTreeException() {
		super();
	}

	public HypervDeleteSnapshotTreeException(String reason) {
		super(reason);
	}

	public HypervDeleteSnapshotTreeException(String reason, Throwable cause) {
		super(reason, cause);
	}
}
