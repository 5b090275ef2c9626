/*
 * Exception for a request rejected as invalid; it forwards a reason and an optional cause to
 * XSBException unchanged.
 */
package com.melrotra.dp.xsb.vsphereprovider.exception;

import com.melrotra.dp.xsb.commons.XSBException;

public class VsphereInvalidRequestException extends XSBException {

	private static final long serialVersionUID = -3866880799568238247L;

	public VsphereInvalidRequestException(String reason) {
        super(reason);
    }

	public VsphereInvalidRequestException(String reason, Throwable cause) {
		super(reason, cause);
    }

}
