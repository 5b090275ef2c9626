package com.melrotra.dp.xsb.netappprovider.exception;

/**
 * Exception is thrown when the version is too low for vserver peering.
 *
 */
public class NetappVserverPeerVersionTooLowException extends NetappException {

    private static final long serialVersionUID = -4420237058751742338L;

    public NetappVserverPeerVersionTooLowException(String vserver) {
	super(NetappVserverPeerVersionTooLowException.class.getName());
	// The vserver name is placed in a one-element array and passed to setParams after the
	// class-name message is set.
	String[] params = {vserver};
	this.setParams(params);
    }
}
