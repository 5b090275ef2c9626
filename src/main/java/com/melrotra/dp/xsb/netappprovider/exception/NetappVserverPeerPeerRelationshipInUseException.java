/*
 * NetappException subtype for a vserver peer case; without arguments it passes its fully qualified
 * class name to the parent, and with a cause it forwards that.
 */
package com.melrotra.dp.xsb.netappprovider.exception;

public class NetappVserverPeerPeerRelationshipInUseException extends NetappException {

    private static final long serialVersionUID = -8065195232208045336L;

    public NetappVserverPeerPeerRelationshipInUseException() {
	super(NetappVserverPeerPeerRelationshipInUseException.class.getName());
    }

    public NetappVserverPeerPeerRelationshipInUseException(final Throwable cause) {
	super(cause);
    }

}
