/*
 * Separate NetappException subtype that callers can catch; the default constructor passes its own
 * fully qualified class name to the parent, the other forwards a cause.
 */
package com.melrotra.dp.xsb.netappprovider.exception;

public class NetappVserverPeerPeerVserverPeeringNotExistsException extends NetappException {

    private static final long serialVersionUID = -8744526887380146540L;

    public NetappVserverPeerPeerVserverPeeringNotExistsException() {
	super(NetappVserverPeerPeerVserverPeeringNotExistsException.class.getName());
    }

    public NetappVserverPeerPeerVserverPeeringNotExistsException(final Throwable cause) {
	super(cause);
    }

}
