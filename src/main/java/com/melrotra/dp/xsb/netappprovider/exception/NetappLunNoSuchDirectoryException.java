/*
 * NetappException for a missing LUN directory; the bare constructor passes its fully qualified
 * class name up, the other wraps a cause.
 */
package com.melrotra.dp.xsb.netappprovider.exception;

public class NetappLunNoSuchDirectoryException extends NetappException {

	private static final long serialVersionUID = 1L;

	public NetappLunNoSuchDirectoryException() {
		super(NetappLunNoSuchDirectoryException.class.getName());
	}

	public NetappLunNoSuchDirectoryException(Throwable cause) {
		super(cause);
	}

}
