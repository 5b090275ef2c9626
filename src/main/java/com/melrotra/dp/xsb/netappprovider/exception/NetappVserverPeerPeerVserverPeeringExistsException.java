/*
 * NetappException subtype for a vserver peer case; the no-argument constructor passes its fully
 * qualified class name upward, and the cause constructor forwards just the cause.
 */
package com.melrotra.dp.xsb.netappprovider.exception;

public class NetappVserverPeerPeerVserverPeeringExistsException extends NetappException {

	private static final long serialVersionUID = 2192046884845440242L;

	public NetappVserverPeerPeerVserverPeeringExistsException() {
		super(NetappVserverPeerPeerVserverPeeringExistsException.class.getName());
	}

	public NetappVserverPeerPeerVserverPeeringExistsException(final Throwable cause) {
		super(cause);
	}

}
