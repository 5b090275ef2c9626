/*
 * NetappException subtype that callers can catch apart from its siblings; the no-argument
 * constructor passes this long fully qualified class name to the parent, while the cause
 * constructor forwards only the cause.
 */
package com.melrotra.dp.xsb.netappprovider.exception;

public class NetappVserverPeerCantPeerFlexvolVserverWithInfiniteVolVserverException extends NetappException {

	private static final long serialVersionUID = -2325991659703027111L;

	public NetappVserverPeerCantPeerFlexvolVserverWithInfiniteVolVserverException() {
		super(NetappVserverPeerCantPeerFlexvolVserverWithInfiniteVolVserverException.class.getName());
	}

	public NetappVserverPeerCantPeerFlexvolVserverWithInfiniteVolVserverException(final Throwable cause) {
		super(cause);
	}

}
