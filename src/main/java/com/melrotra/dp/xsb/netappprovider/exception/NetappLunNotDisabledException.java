/*
 * NetappException for a LUN that is not disabled, built either bare with its own class name or
 * around a cause.
 */
package com.melrotra.dp.xsb.netappprovider.exception;

public class NetappLunNotDisabledException extends NetappException {

	private static final long serialVersionUID = 1L;

	public NetappLunNotDisabledException() {
		super(NetappLunNotDisabledException.class.getName());
	}

	public NetappLunNotDisabledException(Throwable cause) {
		super(cause);
	}

}
