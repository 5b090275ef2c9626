/*
 * A NetappException subtype built either with its own fully qualified class name as the message or
 * by wrapping a Throwable cause.
 */
package com.melrotra.dp.xsb.netappprovider.exception;

public class NetappSnapvaultSetupException extends NetappException {

	private static final long serialVersionUID = -6373269266621569596L;

	public NetappSnapvaultSetupException() {
		super(NetappSnapvaultSetupException.class.getName());
	}

	public NetappSnapvaultSetupException(Throwable ex) {
		super(ex);
	}

}
