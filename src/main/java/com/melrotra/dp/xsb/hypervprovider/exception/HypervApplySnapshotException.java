/*
 * Distinct XSBException subtype for a failed snapshot apply; it holds no state and forwards
 * message and cause to the parent unchanged.
 */
package com.melrotra.dp.xsb.hypervprovider.exception;

import com.melrotra.dp.xsb.commons.XSBException;

public class HypervApplySnapshotException extends XSBException {

	private static final long serialVersionUID = -1666493409456179017L;

	public HypervApplySnapshotException() {
		super();
	}

	public HypervApplySnapshotException(String reason) {
		super(reason);
	}

	public HypervApplySnapshotException(String reason, Throwable cause) {
		super(reason, cause);
	}
}
