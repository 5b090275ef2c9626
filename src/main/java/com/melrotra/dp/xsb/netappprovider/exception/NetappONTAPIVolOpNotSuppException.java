/*
 * NetappException for the ONTAPI VolOpNotSupp case; the bare constructor passes its fully
 * qualified class name up, the other wraps a cause.
 */
package com.melrotra.dp.xsb.netappprovider.exception;

public class NetappONTAPIVolOpNotSuppException extends NetappException {

	private static final long serialVersionUID = 1L;

	public NetappONTAPIVolOpNotSuppException() {
		super(NetappONTAPIVolOpNotSuppException.class.getName());
	}

	public NetappONTAPIVolOpNotSuppException(Throwable cause) {
		super(cause);
	}

}
