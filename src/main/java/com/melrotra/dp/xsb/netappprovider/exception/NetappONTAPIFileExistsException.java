/*
 * NetappException for the ONTAPI FileExists case, built either bare with its fully qualified class
 * name or around a cause.
 */
package com.melrotra.dp.xsb.netappprovider.exception;

public class NetappONTAPIFileExistsException extends NetappException {

	private static final long serialVersionUID = 1L;

	public NetappONTAPIFileExistsException() {
		super(NetappONTAPIFileExistsException.class.getName());
	}

	public NetappONTAPIFileExistsException(Throwable cause) {
		super(cause);
	}

}
