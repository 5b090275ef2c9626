/*
 * Distinct NetappException subtype for a vserver peer state; without arguments it passes its fully
 * qualified class name upward, with one it forwards the cause.
 */
package com.melrotra.dp.xsb.netappprovider.exception;

public class NetappVserverPeerInvalidPeerVserverPeeringStateException extends NetappException {

	private static final long serialVersionUID = 6314824956856221599L;

	public NetappVserverPeerInvalidPeerVserverPeeringStateException() {
		super(NetappVserverPeerInvalidPeerVserverPeeringStateException.class.getName());
	}

	public NetappVserverPeerInvalidPeerVserverPeeringStateException(final Throwable cause) {
		super(cause);
	}

}
