/*
 * NetappException for query failures, built bare, passing its fully qualified class name up, or
 * from a cause, a reason string, or a message with a cause.
 */
package com.melrotra.dp.xsb.netappprovider.exception;

public class NetappQueryException extends NetappException {

	private static final long serialVersionUID = 1L;

	public NetappQueryException() {
		super(NetappQueryException.class.getName());
	}

	public NetappQueryException(Throwable cause) {
		super(cause);
	}

	public NetappQueryException(String reason) {
		super(reason);
	}

	public NetappQueryException(String msg, Throwable cause) {
		super(msg, cause);
	}

}
