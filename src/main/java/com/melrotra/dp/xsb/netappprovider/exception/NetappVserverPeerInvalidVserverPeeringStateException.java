/*
 * NetappException subtype; the no-argument constructor passes its fully qualified class name to
 * the parent, while the one-argument constructor forwards just the cause.
 */
package com.melrotra.dp.xsb.netappprovider.exception;

public class NetappVserverPeerInvalidVserverPeeringStateException extends NetappException {

	private static final long serialVersionUID = 6314369751550832414L;

	public NetappVserverPeerInvalidVserverPeeringStateException() {
		super(NetappVserverPeerInvalidVserverPeeringStateException.class.getName());
	}

	public NetappVserverPeerInvalidVserverPeeringStateException(final Throwable cause) {
		super(cause);
	}

}
