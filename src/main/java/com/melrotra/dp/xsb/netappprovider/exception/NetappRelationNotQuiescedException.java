/*
 * A NetappException subtype whose no-argument constructor sets its fully qualified class name as
 * the message, and whose other constructor wraps a cause.
 */
package com.melrotra.dp.xsb.netappprovider.exception;

public class NetappRelationNotQuiescedException extends NetappException {

	private static final long serialVersionUID = -842238485143519431L;

	public NetappRelationNotQuiescedException() {
		super(NetappRelationNotQuiescedException.class.getName());
	}

	public NetappRelationNotQuiescedException(Throwable ex) {
		super(ex);
	}
}
