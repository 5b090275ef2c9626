/*
 * NetappException for an invalid LUN device id; the bare constructor passes its fully qualified
 * class name up, the other wraps a cause.
 */
package com.melrotra.dp.xsb.netappprovider.exception;

public class NetappLunInvalidDeviceIdException extends NetappException {

	private static final long serialVersionUID = 1L;

	public NetappLunInvalidDeviceIdException() {
		super(NetappLunInvalidDeviceIdException.class.getName());
	}

	public NetappLunInvalidDeviceIdException(Throwable cause) {
		super(cause);
	}

}
