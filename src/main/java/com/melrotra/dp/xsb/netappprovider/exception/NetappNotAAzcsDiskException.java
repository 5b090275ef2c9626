/*
 * NetappException for the not-an-Azcs-disk case, built either bare with its fully qualified class
 * name or around a cause.
 */
package com.melrotra.dp.xsb.netappprovider.exception;

public class NetappNotAAzcsDiskException extends NetappException {

	private static final long serialVersionUID = 1L;

	public NetappNotAAzcsDiskException() {
		super(NetappNotAAzcsDiskException.class.getName());
	}

	public NetappNotAAzcsDiskException(Throwable cause) {
		super(cause);
	}

}
