/*
 * NetappException subtype that can be caught on its own; the no-argument constructor hands its
 * fully qualified class name to the parent, and the other constructor passes through only a cause.
 */
package com.melrotra.dp.xsb.netappprovider.exception;

public class NetappVserverPeerDuplicateVserverNameOnPeerClusterVserverException extends NetappException {

	private static final long serialVersionUID = 2930417203167928745L;

	public NetappVserverPeerDuplicateVserverNameOnPeerClusterVserverException() {
		super(NetappVserverPeerDuplicateVserverNameOnPeerClusterVserverException.class.getName());
	}

	public NetappVserverPeerDuplicateVserverNameOnPeerClusterVserverException(final Throwable cause) {
		super(cause);
	}

}
