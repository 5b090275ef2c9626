/*
 * A NetappException subtype that, built without arguments, uses its own fully qualified class name
 * as the message, or else wraps a cause.
 */
package com.melrotra.dp.xsb.netappprovider.exception;

public class NetappRelationIsQuiescedException extends NetappException {

  	private static final long serialVersionUID = 5318274919719777501L;

	public NetappRelationIsQuiescedException() {
		super(NetappRelationIsQuiescedException.class.getName());
	}

	public NetappRelationIsQuiescedException(Throwable ex) {
		super(ex);
	}
}
