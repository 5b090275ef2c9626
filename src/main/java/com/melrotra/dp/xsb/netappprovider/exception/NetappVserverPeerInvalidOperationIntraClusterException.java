/*
 * NetappException subtype for a vserver peer case; the default constructor sends its fully
 * qualified class name to the parent, the other forwards a given cause.
 */
package com.melrotra.dp.xsb.netappprovider.exception;

public class NetappVserverPeerInvalidOperationIntraClusterException extends NetappException {

	private static final long serialVersionUID = -5808632513049347026L;

	public NetappVserverPeerInvalidOperationIntraClusterException() {
		super(NetappVserverPeerInvalidOperationIntraClusterException.class.getName());
	}

	public NetappVserverPeerInvalidOperationIntraClusterException(final Throwable cause) {
		super(cause);
	}

}
