/*
 * NetappException for the LUN not-qtree-root case, built either bare with its own class name or
 * around a cause.
 */
package com.melrotra.dp.xsb.netappprovider.exception;

public class NetappLunNotQtreeRootException extends NetappException {

	private static final long serialVersionUID = 1L;

	public NetappLunNotQtreeRootException() {
		super(NetappLunNotQtreeRootException.class.getName());
	}

	public NetappLunNotQtreeRootException(Throwable cause) {
		super(cause);
	}

}
