/*
 * NetappException for the ONTAPI VolStale case, built either bare with its fully qualified class
 * name or around a cause.
 */
package com.melrotra.dp.xsb.netappprovider.exception;

public class NetappONTAPIVolStaleException extends NetappException {

	private static final long serialVersionUID = 1L;

	public NetappONTAPIVolStaleException() {
		super(NetappONTAPIVolStaleException.class.getName());
	}

	public NetappONTAPIVolStaleException(Throwable cause) {
		super(cause);
	}

}
