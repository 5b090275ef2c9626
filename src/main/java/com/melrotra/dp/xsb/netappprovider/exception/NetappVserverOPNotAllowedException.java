/*
 * Separate NetappException subtype; without arguments it hands its fully qualified class name to
 * the parent, and with a cause it forwards that alone.
 */
package com.melrotra.dp.xsb.netappprovider.exception;

public class NetappVserverOPNotAllowedException extends NetappException {

	private static final long serialVersionUID = -2259702750365714690L;

	public NetappVserverOPNotAllowedException() {
		super(NetappVserverOPNotAllowedException.class.getName());
	}

	public NetappVserverOPNotAllowedException(final Throwable cause) {
		super(cause);
	}

}
