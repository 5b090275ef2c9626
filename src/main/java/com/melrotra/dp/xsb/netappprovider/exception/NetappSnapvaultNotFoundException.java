/*
 * A NetappException subtype whose no-argument constructor sets its fully qualified class name as
 * the message; the second constructor forwards a cause.
 */
package com.melrotra.dp.xsb.netappprovider.exception;

public class NetappSnapvaultNotFoundException extends NetappException {

	private static final long serialVersionUID = -1862601084027835008L;

	public NetappSnapvaultNotFoundException() {
		super(NetappSnapvaultNotFoundException.class.getName());
	}

	public NetappSnapvaultNotFoundException(Throwable ex) {
		super(ex);
	}

}
