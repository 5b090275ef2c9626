package com.melrotra.dp.xsb.vcloudprovider.exception;

import com.melrotra.dp.xsb.commons.XSBException;

/**
 * The vCloud Director holds no object of this type and id that the session may see.
 */
public class VcloudObjectNotFoundException extends XSBException {

	private static final long serialVersionUID = 1L;

	public VcloudObjectNotFoundException(String reason, Throwable cause) {
		super(reason, cause);
	}
}
