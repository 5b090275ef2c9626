/*
 * Signals that logging in to a Hyper-V host yielded no client; the controller advice maps it to
 * 400.
 */
package com.melrotra.dp.xsb.api.hyperv.domain;

import com.melrotra.dp.xsb.commons.XSBException;

public class HypervLoginException extends XSBException {

	private static final long serialVersionUID = -2082002619687158955L;

	public HypervLoginException(String reason) {
		super(reason);
	}

	public HypervLoginException(String reason, Throwable cause) {
		super(reason, cause);
	}

}
