/*
 * A NetappException subtype: with no arguments, its fully qualified class name becomes the
 * message; given a Throwable, it passes that cause up to NetappException.
 */
package com.melrotra.dp.xsb.netappprovider.exception;

public class NetappSnapdiffInvalidSessionException extends NetappException {

	private static final long serialVersionUID = 7513627022698907327L;

	public NetappSnapdiffInvalidSessionException() {
		super(NetappSnapdiffInvalidSessionException.class.getName());
	}

	public NetappSnapdiffInvalidSessionException(Throwable ex) {
		super(ex);
	}
}
