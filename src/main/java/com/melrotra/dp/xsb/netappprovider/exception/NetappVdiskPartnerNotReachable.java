/*
 * A NetappException subtype built either with no arguments, which makes its class name the
 * message, or around a Throwable cause.
 */
package com.melrotra.dp.xsb.netappprovider.exception;

public class NetappVdiskPartnerNotReachable extends NetappException {

	private static final long serialVersionUID = -3396391726782412667L;

	public NetappVdiskPartnerNotReachable() {
		super(NetappVdiskPartnerNotReachable.class.getName());
	}

	public NetappVdiskPartnerNotReachable(Throwable ex) {
		super(ex);
	}

}
