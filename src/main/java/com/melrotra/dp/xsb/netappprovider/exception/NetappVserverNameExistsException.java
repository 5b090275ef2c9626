/*
 * NetappException subtype with a final cause parameter; the default constructor passes its fully
 * qualified class name upward, the other forwards the cause.
 */
package com.melrotra.dp.xsb.netappprovider.exception;

public class NetappVserverNameExistsException extends NetappException {

	private static final long serialVersionUID = 3301916956626073344L;

	public NetappVserverNameExistsException() {
		super(NetappVserverNameExistsException.class.getName());
	}

	public NetappVserverNameExistsException(final Throwable cause) {
		super(cause);
	}

}
