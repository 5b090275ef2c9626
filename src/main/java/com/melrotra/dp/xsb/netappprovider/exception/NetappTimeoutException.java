/*
 * A NetappException subtype whose message defaults to its fully qualified class name, or which
 * wraps a given cause.
 */
package com.melrotra.dp.xsb.netappprovider.exception;

public class NetappTimeoutException extends NetappException {

	private static final long serialVersionUID = -3374177056839359960L;

	public NetappTimeoutException() {
		super(NetappTimeoutException.class.getName());
	}

	public NetappTimeoutException(Throwable ex) {
		super(ex);
	}
}
