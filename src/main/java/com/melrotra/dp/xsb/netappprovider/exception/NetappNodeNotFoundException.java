/*
 * NetappException for a node that is not found, built either bare with its own class name or
 * around a cause.
 */
package com.melrotra.dp.xsb.netappprovider.exception;

public class NetappNodeNotFoundException extends NetappException {

	private static final long serialVersionUID = 1L;

	public NetappNodeNotFoundException() {
		super(NetappNodeNotFoundException.class.getName());
	}

	public NetappNodeNotFoundException(Throwable cause) {
		super(cause);
	}

}
