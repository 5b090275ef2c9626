/*
 * NetappException subtype whose default constructor hands its fully qualified class name to the
 * parent, while the second constructor forwards only a cause.
 */
package com.melrotra.dp.xsb.netappprovider.exception;

public class NetappVserverPeerPeerVserverNotFoundException extends NetappException {

	private static final long serialVersionUID = 8036860763449847481L;

	public NetappVserverPeerPeerVserverNotFoundException() {
		super(NetappVserverPeerPeerVserverNotFoundException.class.getName());
	}

	public NetappVserverPeerPeerVserverNotFoundException(final Throwable cause) {
		super(cause);
	}

}
