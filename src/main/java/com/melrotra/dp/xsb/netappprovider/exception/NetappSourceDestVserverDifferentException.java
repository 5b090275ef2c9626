/*
 * A NetappException subtype with two constructors: one makes its fully qualified class name the
 * message, and the other passes an underlying Throwable to NetappException.
 */
package com.melrotra.dp.xsb.netappprovider.exception;

public class NetappSourceDestVserverDifferentException extends NetappException {

	private static final long serialVersionUID = -2553137407701403517L;

	public NetappSourceDestVserverDifferentException() {
		super(NetappSourceDestVserverDifferentException.class.getName());
	}

	public NetappSourceDestVserverDifferentException(Throwable ex) {
		super(ex);
	}

}
