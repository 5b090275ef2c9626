/*
 * NetappException for a LUN resize that is too large, built either bare with its own class name or
 * around a cause.
 */
package com.melrotra.dp.xsb.netappprovider.exception;

public class NetappLunResizeTooLargeException extends NetappException {

	private static final long serialVersionUID = 1L;

	public NetappLunResizeTooLargeException() {
		super(NetappLunResizeTooLargeException.class.getName());
	}

	public NetappLunResizeTooLargeException(Throwable cause) {
		super(cause);
	}

}
