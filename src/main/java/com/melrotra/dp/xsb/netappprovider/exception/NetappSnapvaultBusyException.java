/*
 * A NetappException subtype that uses its fully qualified class name as the message when built
 * with no arguments, and otherwise wraps a cause.
 */
package com.melrotra.dp.xsb.netappprovider.exception;

public class NetappSnapvaultBusyException extends NetappException {

	private static final long serialVersionUID = -8362519811694888574L;

	public NetappSnapvaultBusyException() {
		super(NetappSnapvaultBusyException.class.getName());
	}

	public NetappSnapvaultBusyException(Throwable ex) {
		super(ex);
	}

}
