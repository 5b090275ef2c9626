/*
 * NetappException for the ONTAPI Acess case, built either bare with its fully qualified class name
 * or around a cause.
 */
package com.melrotra.dp.xsb.netappprovider.exception;

public class NetappONTAPIAcessException extends NetappException {

	private static final long serialVersionUID = 1L;

	public NetappONTAPIAcessException() {
		super(NetappONTAPIAcessException.class.getName());
	}

	public NetappONTAPIAcessException(Throwable cause) {
		super(cause);
	}

}
