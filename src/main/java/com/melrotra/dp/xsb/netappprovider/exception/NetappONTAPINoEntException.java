/*
 * NetappException for the ONTAPI NoEnt case, built either bare with its fully qualified class name
 * or around a cause.
 */
package com.melrotra.dp.xsb.netappprovider.exception;

public class NetappONTAPINoEntException extends NetappException {

	private static final long serialVersionUID = 1L;

	public NetappONTAPINoEntException() {
		super(NetappONTAPINoEntException.class.getName());
	}

	public NetappONTAPINoEntException(Throwable cause) {
		super(cause);
	}

}
