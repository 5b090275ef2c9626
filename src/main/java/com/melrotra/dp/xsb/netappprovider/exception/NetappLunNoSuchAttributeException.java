/*
 * NetappException for a missing LUN attribute; the bare constructor passes its fully qualified
 * class name up, the other wraps a cause.
 */
package com.melrotra.dp.xsb.netappprovider.exception;

public class NetappLunNoSuchAttributeException extends NetappException {

	private static final long serialVersionUID = 1L;

	public NetappLunNoSuchAttributeException() {
		super(NetappLunNoSuchAttributeException.class.getName());
	}

	public NetappLunNoSuchAttributeException(Throwable cause) {
		super(cause);
	}

}
