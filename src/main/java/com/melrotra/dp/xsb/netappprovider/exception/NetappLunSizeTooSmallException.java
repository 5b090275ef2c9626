/*
 * NetappException for a LUN size that is too small, built either bare with its own class name or
 * around a cause.
 */
package com.melrotra.dp.xsb.netappprovider.exception;

public class NetappLunSizeTooSmallException extends NetappException {

	private static final long serialVersionUID = 1L;

	public NetappLunSizeTooSmallException() {
		super(NetappLunSizeTooSmallException.class.getName());
	}

	public NetappLunSizeTooSmallException(Throwable cause) {
		super(cause);
	}

}
