/*
 * NetappException subtype that supplies its own fully qualified class name to the parent by
 * default, or forwards the cause passed in.
 */
package com.melrotra.dp.xsb.netappprovider.exception;

public class NetappVserverNotFoundException extends NetappException {

	private static final long serialVersionUID = 5378372651747927085L;

	public NetappVserverNotFoundException() {
		super(NetappVserverNotFoundException.class.getName());
	}

	public NetappVserverNotFoundException(final Throwable cause) {
		super(cause);
	}

}
