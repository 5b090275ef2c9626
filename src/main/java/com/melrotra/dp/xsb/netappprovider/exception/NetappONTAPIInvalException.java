/*
 * NetappException for the ONTAPI Inval case, built either bare with its fully qualified class name
 * or around a cause.
 */
package com.melrotra.dp.xsb.netappprovider.exception;

public class NetappONTAPIInvalException extends NetappException {

	private static final long serialVersionUID = 1L;

	public NetappONTAPIInvalException() {
		super(NetappONTAPIInvalException.class.getName());
	}

	public NetappONTAPIInvalException(Throwable cause) {
		super(cause);
	}

}
