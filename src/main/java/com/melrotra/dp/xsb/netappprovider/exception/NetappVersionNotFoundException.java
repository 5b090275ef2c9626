/*
 * A NetappException subtype whose no-argument constructor sets its fully qualified class name as
 * the message, while the other constructor wraps a cause.
 */
package com.melrotra.dp.xsb.netappprovider.exception;

public class NetappVersionNotFoundException extends NetappException {

	private static final long serialVersionUID = -5716866962531831797L;

	public NetappVersionNotFoundException() {
		super(NetappVersionNotFoundException.class.getName());
	}

	public NetappVersionNotFoundException(Throwable ex) {
		super(ex);
	}

}
