/*
 * Error type named for a missing Hyper-V snapshot; its three constructors hand an optional reason
 * and cause unchanged to XSBException.
 */
package com.melrotra.dp.xsb.hypervprovider.exception;

import com.melrotra.dp.xsb.commons.XSBException;

public class HypervSnapshotNotFoundException extends XSBException {

	private static final long serialVersionUID = 1L;

	public HypervSnapshotNotFoundException() {
		super();
	}

	public HypervSnapshotNotFoundException(String reason) {
		super(reason);
	}

	public HypervSnapshotNotFoundException(String reason, Throwable cause) {
		super(reason, cause);
	}
}
