/*
 * NetappException for the LUN must-specify-F-flag case; the bare constructor passes its fully
 * qualified class name up, the other wraps a cause.
 */
package com.melrotra.dp.xsb.netappprovider.exception;

public class NetappLunMustSpecifyFFlagException extends NetappException {

	private static final long serialVersionUID = 1L;

	public NetappLunMustSpecifyFFlagException() {
		super(NetappLunMustSpecifyFFlagException.class.getName());
	}

	public NetappLunMustSpecifyFFlagException(Throwable cause) {
		super(cause);
	}

}
