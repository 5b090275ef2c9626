/*
 * NetappException subtype that callers can catch separately; the default constructor passes the
 * fully qualified class name upward and the other constructor forwards only a cause.
 */
package com.melrotra.dp.xsb.netappprovider.exception;

public class NetappVserverPeerLocalVserverPeeringNotExistsException extends NetappException {

	private static final long serialVersionUID = -6351361014968384721L;

	public NetappVserverPeerLocalVserverPeeringNotExistsException() {
		super(NetappVserverPeerLocalVserverPeeringNotExistsException.class.getName());
	}

	public NetappVserverPeerLocalVserverPeeringNotExistsException(final Throwable cause) {
		super(cause);
	}

}
