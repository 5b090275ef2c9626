/*
 * A NetappException subtype built either with no arguments, which makes its class name the
 * message, or around an underlying Throwable cause.
 */
package com.melrotra.dp.xsb.netappprovider.exception;

public class NetappSnapvaultErrorException extends NetappException {

	private static final long serialVersionUID = 7216455776313650636L;

	public NetappSnapvaultErrorException() {
		super(NetappSnapvaultErrorException.class.getName());
	}

	public NetappSnapvaultErrorException(Throwable ex) {
		super(ex);
	}

}
