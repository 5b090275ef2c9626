/*
 * Signals that task info no longer exists; both constructors forward the reason, and optionally
 * the cause, to XSBException unchanged.
 */
package com.melrotra.dp.xsb.vsphereprovider.exception;

import com.melrotra.dp.xsb.commons.XSBException;

/**
 * When task info no longer exists
 */
public class VsphereTaskInfoNoLongerExistException extends XSBException {

	private static final long serialVersionUID = 8614994307066894439L;

	public VsphereTaskInfoNoLongerExistException(String reason) {
		super(reason);
	}

	public VsphereTaskInfoNoLongerExistException(String reason, Throwable cause) {
		super(reason, cause);
	}

}
