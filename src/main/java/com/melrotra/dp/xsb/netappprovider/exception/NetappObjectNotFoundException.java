/*
 * NetappException for an object that is not found, built either bare with its fully qualified
 * class name or around a cause.
 */
package com.melrotra.dp.xsb.netappprovider.exception;

public class NetappObjectNotFoundException extends NetappException {

	private static final long serialVersionUID = 1L;

	public NetappObjectNotFoundException() {
		super(NetappObjectNotFoundException.class.getName());
	}

	public NetappObjectNotFoundException(Throwable cause) {
		super(cause);
	}

}
