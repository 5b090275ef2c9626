package com.melrotra.dp.xsb.vcloudprovider.exception;

import com.melrotra.dp.xsb.commons.XSBException;

/**
 * A session with the vCloud Director could not be opened: it is not reachable, or it refused the
 * user name and password.
 */
public class VcloudOpenSessionException extends XSBException {

	private static final long serialVersionUID = 1L;

	public VcloudOpenSessionException(String reason, Throwable cause) {
		super(reason, cause);
	}
}
