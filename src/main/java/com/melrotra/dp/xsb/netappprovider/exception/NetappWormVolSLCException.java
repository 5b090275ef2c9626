/*
 * NetappException subtype; with no arguments it passes its fully qualified class name upward, and
 * with one it forwards the cause.
 */
package com.melrotra.dp.xsb.netappprovider.exception;

public class NetappWormVolSLCException extends NetappException {

	private static final long serialVersionUID = 1L;

	public NetappWormVolSLCException() {
		super(NetappWormVolSLCException.class.getName());
	}

	public NetappWormVolSLCException(final Throwable cause) {
		super(cause);
	}

}
