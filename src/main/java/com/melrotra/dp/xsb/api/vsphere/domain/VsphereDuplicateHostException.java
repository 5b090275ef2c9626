package com.melrotra.dp.xsb.api.vsphere.domain;

import com.melrotra.dp.xsb.commons.XSBException;

/**
 * A vSphere with the same unique id is already registered.
 */
public class VsphereDuplicateHostException extends XSBException {
	private static final long serialVersionUID = 509653438571205955L;

	public VsphereDuplicateHostException(String reason) {
		super(reason);
	}

	public VsphereDuplicateHostException(String reason, Throwable cause) {
		super(reason, cause);
	}
}
