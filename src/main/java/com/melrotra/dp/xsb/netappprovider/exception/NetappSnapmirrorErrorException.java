/*
 * A NetappException subtype whose no-argument constructor uses its fully qualified class name as
 * the message, while the other constructor wraps a cause.
 */
package com.melrotra.dp.xsb.netappprovider.exception;

public class NetappSnapmirrorErrorException extends NetappException {

	private static final long serialVersionUID = 3331624932192268330L;

	public NetappSnapmirrorErrorException() {
		super(NetappSnapmirrorErrorException.class.getName());
	}

	public NetappSnapmirrorErrorException(Throwable ex) {
		super(ex);
	}

}
