/*
 * A NetappException subtype that, built with no arguments, carries its fully qualified class name
 * as the message, or else wraps a given cause.
 */
package com.melrotra.dp.xsb.netappprovider.exception;

public class NetappSourceDestSameException extends NetappException {

	private static final long serialVersionUID = 7892230491923566884L;

	public NetappSourceDestSameException() {
		super(NetappSourceDestSameException.class.getName());
	}

	public NetappSourceDestSameException(Throwable ex) {
		super(ex);
	}

}
