/*
 * NetappException for an operation disallowed on a clone parent; the bare constructor passes its
 * fully qualified class name up, the other wraps a cause.
 */
package com.melrotra.dp.xsb.netappprovider.exception;

public class NetappOPDisallowedOnCloneParentException extends NetappException {

	private static final long serialVersionUID = 1L;

	public NetappOPDisallowedOnCloneParentException() {
		super(NetappOPDisallowedOnCloneParentException.class.getName());
	}

	public NetappOPDisallowedOnCloneParentException(Throwable cause) {
		super(cause);
	}

}
