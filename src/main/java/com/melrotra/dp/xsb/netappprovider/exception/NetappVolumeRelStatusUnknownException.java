/*
 * NetappException subtype that callers can catch on its own, passing its fully qualified class
 * name upward by default or forwarding a cause.
 */
package com.melrotra.dp.xsb.netappprovider.exception;

public class NetappVolumeRelStatusUnknownException extends NetappException {

	private static final long serialVersionUID = 7934964681916356910L;

	public NetappVolumeRelStatusUnknownException() {
		super(NetappVolumeRelStatusUnknownException.class.getName());
	}

	public NetappVolumeRelStatusUnknownException(Throwable cause) {
		super(cause);
	}

}
