/*
 * NetappException raised when multiple volumes are found, built either bare with its own class
 * name or around a cause.
 */
package com.melrotra.dp.xsb.netappprovider.exception;

public class NetappMultipleVolsFoundException extends NetappException {

	private static final long serialVersionUID = 1L;

	public NetappMultipleVolsFoundException() {
		super(NetappMultipleVolsFoundException.class.getName());
	}

	public NetappMultipleVolsFoundException(Throwable cause) {
		super(cause);
	}

}
