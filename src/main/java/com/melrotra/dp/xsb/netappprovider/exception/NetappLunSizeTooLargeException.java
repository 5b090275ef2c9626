/*
 * NetappException for a LUN size that is too large, built either bare with its own class name or
 * around a cause.
 */
package com.melrotra.dp.xsb.netappprovider.exception;

public class NetappLunSizeTooLargeException extends NetappException {

	private static final long serialVersionUID = 1L;

	public NetappLunSizeTooLargeException() {
		super(NetappLunSizeTooLargeException.class.getName());
	}

	public NetappLunSizeTooLargeException(Throwable cause) {
		super(cause);
	}

}
