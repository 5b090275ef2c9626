/*
 * NetappException for an operation disallowed on a Cfo aggr; the bare constructor passes its fully
 * qualified class name up, the other wraps a cause.
 */
package com.melrotra.dp.xsb.netappprovider.exception;

public class NetappOpDisallowedOnCfoAggrException extends NetappException {

	private static final long serialVersionUID = 1L;

	public NetappOpDisallowedOnCfoAggrException() {
		super(NetappOpDisallowedOnCfoAggrException.class.getName());
	}

	public NetappOpDisallowedOnCfoAggrException(Throwable cause) {
		super(cause);
	}

}
