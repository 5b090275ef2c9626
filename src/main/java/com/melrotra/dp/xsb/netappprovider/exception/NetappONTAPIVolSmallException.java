/*
 * NetappException for the ONTAPI VolSmall case, built either bare with its fully qualified class
 * name or around a cause.
 */
package com.melrotra.dp.xsb.netappprovider.exception;

public class NetappONTAPIVolSmallException extends NetappException {

	private static final long serialVersionUID = 1L;

	public NetappONTAPIVolSmallException() {
		super(NetappONTAPIVolSmallException.class.getName());
	}

	public NetappONTAPIVolSmallException(Throwable cause) {
		super(cause);
	}

}
