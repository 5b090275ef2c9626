/*
 * Signals that another stored Hyper-V registration already reports the same unique host id; the
 * controller advice maps it to 400.
 */
package com.melrotra.dp.xsb.api.hyperv.domain;

import com.melrotra.dp.xsb.commons.XSBException;

public class HypervDuplicateHostException extends XSBException {

	private static final long serialVersionUID = 509653438571205955L;

	public HypervDuplicateHostException(String reason) {
		super(reason);
	}

	public HypervDuplicateHostException(String reason, Throwable cause) {
		super(reason, cause);
	}

}
