/*
 * NetappException for an unsupported operation; the bare constructor passes its fully qualified
 * class name up, the other wraps a cause.
 */
package com.melrotra.dp.xsb.netappprovider.exception;

public class NetappOperationNotSupportedException extends NetappException {

	private static final long serialVersionUID = 1L;

	public NetappOperationNotSupportedException() {
		super(NetappOperationNotSupportedException.class.getName());
	}

	public NetappOperationNotSupportedException(Throwable cause) {
		super(cause);
	}

}
