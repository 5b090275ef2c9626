/*
 * Distinct NetappException subtype that callers can catch on its own; it sends its class name up
 * by default or forwards a given cause.
 */
package com.melrotra.dp.xsb.netappprovider.exception;

public class NetappVolumeMountingException extends NetappException {

	private static final long serialVersionUID = -5995410446374038167L;

	public NetappVolumeMountingException() {
		super(NetappVolumeMountingException.class.getName());
	}

	public NetappVolumeMountingException(Throwable cause) {
		super(cause);
	}

}
