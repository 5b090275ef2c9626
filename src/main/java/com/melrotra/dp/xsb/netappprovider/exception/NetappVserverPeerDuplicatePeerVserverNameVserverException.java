/*
 * NetappException subtype for a vserver peer failure; its default constructor passes its own fully
 * qualified class name upward, and the second forwards just a cause.
 */
package com.melrotra.dp.xsb.netappprovider.exception;

public class NetappVserverPeerDuplicatePeerVserverNameVserverException extends NetappException {

	private static final long serialVersionUID = 2138860992022062973L;

	public NetappVserverPeerDuplicatePeerVserverNameVserverException() {
		super(NetappVserverPeerDuplicatePeerVserverNameVserverException.class.getName());
	}

	public NetappVserverPeerDuplicatePeerVserverNameVserverException(final Throwable cause) {
		super(cause);
	}

}
