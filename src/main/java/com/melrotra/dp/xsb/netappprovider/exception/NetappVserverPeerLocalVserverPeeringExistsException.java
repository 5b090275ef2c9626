/*
 * NetappException subtype for a vserver peer case; by default it supplies its own fully qualified
 * class name to the parent, otherwise it forwards the cause it receives.
 */
package com.melrotra.dp.xsb.netappprovider.exception;

public class NetappVserverPeerLocalVserverPeeringExistsException extends NetappException {

    private static final long serialVersionUID = -866806984020088144L;

    public NetappVserverPeerLocalVserverPeeringExistsException() {
	super(NetappVserverPeerLocalVserverPeeringExistsException.class.getName());
    }

    public NetappVserverPeerLocalVserverPeeringExistsException(final Throwable cause) {
	super(cause);
    }


}
