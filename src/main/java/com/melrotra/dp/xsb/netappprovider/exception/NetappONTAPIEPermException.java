/*
 * NetappException for the ONTAPI EPerm case, built either bare with its fully qualified class name
 * or around a cause.
 */
package com.melrotra.dp.xsb.netappprovider.exception;

public class NetappONTAPIEPermException extends NetappException {

	private static final long serialVersionUID = 1L;

	public NetappONTAPIEPermException() {
		super(NetappONTAPIEPermException.class.getName());
	}

	public NetappONTAPIEPermException(Throwable cause) {
		super(cause);
	}

}
