/*
 * NetappException for the ONTAPI VolBig case, built either bare with its fully qualified class
 * name or around a cause.
 */
package com.melrotra.dp.xsb.netappprovider.exception;

public class NetappONTAPIVolBigException extends NetappException {

	private static final long serialVersionUID = 1L;

	public NetappONTAPIVolBigException() {
		super(NetappONTAPIVolBigException.class.getName());
	}

	public NetappONTAPIVolBigException(Throwable cause) {
		super(cause);
	}

}
