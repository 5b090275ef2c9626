/*
 * A NetappException subtype that carries a message the caller supplies, with or without a cause;
 * unlike most of its siblings, it has no default message.
 */
package com.melrotra.dp.xsb.netappprovider.exception;

public class NetappSiteDoesNotExistException extends NetappException {

	private static final long serialVersionUID = 8583951654879397994L;

	public NetappSiteDoesNotExistException(String message) {
		super(message);
	}

	public NetappSiteDoesNotExistException(String string, Throwable e) {
		super(string, e);
	}
}
