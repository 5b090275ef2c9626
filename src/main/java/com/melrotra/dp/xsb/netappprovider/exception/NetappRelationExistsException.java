/*
 * NetappException for a relation that already exists, built either bare with its fully qualified
 * class name or around a cause.
 */
package com.melrotra.dp.xsb.netappprovider.exception;

public class NetappRelationExistsException extends NetappException {

	private static final long serialVersionUID = 1L;

	public NetappRelationExistsException() {
		super(NetappRelationExistsException.class.getName());
	}

	public NetappRelationExistsException(Throwable cause) {
		super(cause);
	}

}
