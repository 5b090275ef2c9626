/*
 * NetappException for the ONTAPI NoSpace case, built either bare with its fully qualified class
 * name or around a cause.
 */
package com.melrotra.dp.xsb.netappprovider.exception;

public class NetappONTAPINoSpaceException extends NetappException {

	private static final long serialVersionUID = 1L;

	public NetappONTAPINoSpaceException() {
		super(NetappONTAPINoSpaceException.class.getName());
	}

	public NetappONTAPINoSpaceException(Throwable cause) {
		super(cause);
	}

}
