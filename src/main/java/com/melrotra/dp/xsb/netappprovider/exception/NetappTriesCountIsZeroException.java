/*
 * A NetappException subtype whose no-argument constructor makes its fully qualified class name the
 * message; the other constructor wraps a Throwable cause.
 */
package com.melrotra.dp.xsb.netappprovider.exception;

public class NetappTriesCountIsZeroException extends NetappException {

	private static final long serialVersionUID = 2032552659819871429L;

	public NetappTriesCountIsZeroException() {
		super(NetappTriesCountIsZeroException.class.getName());
	}

	public NetappTriesCountIsZeroException(Throwable ex) {
		super(ex);
	}

}
