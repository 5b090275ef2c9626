/*
 * NetappException subtype for the vserver peer case named by the class; the default constructor
 * passes its fully qualified class name upward, the other forwards a cause.
 */
package com.melrotra.dp.xsb.netappprovider.exception;

public class NetappVserverPeerCannotPeerWithSameVserverException extends NetappException {

	private static final long serialVersionUID = -551898253046343090L;

	public NetappVserverPeerCannotPeerWithSameVserverException() {
		super(NetappVserverPeerCannotPeerWithSameVserverException.class.getName());
	}

	public NetappVserverPeerCannotPeerWithSameVserverException(final Throwable cause) {
		super(cause);
	}

}
