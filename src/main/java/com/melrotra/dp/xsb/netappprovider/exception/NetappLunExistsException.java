/*
 * NetappException for the LUN-exists case, built either bare, passing its own class name up, or
 * around a cause.
 */
package com.melrotra.dp.xsb.netappprovider.exception;

public class NetappLunExistsException extends NetappException {

	private static final long serialVersionUID = 1L;

	public NetappLunExistsException() {
		super(NetappLunExistsException.class.getName());
	}

	public NetappLunExistsException(Throwable cause) {
		super(cause);
	}

}
