/*
 * A NetappException subtype: its no-argument constructor uses its fully qualified class name as
 * the message, and its other constructor hands a cause to the parent.
 */
package com.melrotra.dp.xsb.netappprovider.exception;

public class NetappServiceNotLicensedException extends NetappException {

	private static final long serialVersionUID = 3305711764459310493L;

	public NetappServiceNotLicensedException() {
		super(NetappServiceNotLicensedException.class.getName());
	}

	public NetappServiceNotLicensedException(Throwable ex) {
		super(ex);
	}

}
