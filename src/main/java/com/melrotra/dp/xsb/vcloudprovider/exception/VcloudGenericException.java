package com.melrotra.dp.xsb.vcloudprovider.exception;

import com.melrotra.dp.xsb.commons.XSBException;

/**
 * Any other failure of a call to the vCloud Director.
 */
public class VcloudGenericException extends XSBException {

	private static final long serialVersionUID = 1L;

	public VcloudGenericException(String reason, Throwable cause) {
		super(reason, cause);
	}
}
