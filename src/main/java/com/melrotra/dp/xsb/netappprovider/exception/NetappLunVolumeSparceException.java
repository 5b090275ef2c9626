/*
 * NetappException for the LUN volume-sparce case, built either bare with its fully qualified class
 * name or around a cause.
 */
package com.melrotra.dp.xsb.netappprovider.exception;

public class NetappLunVolumeSparceException extends NetappException {

	private static final long serialVersionUID = 1L;

	public NetappLunVolumeSparceException() {
		super(NetappLunVolumeSparceException.class.getName());
	}

	public NetappLunVolumeSparceException(Throwable cause) {
		super(cause);
	}

}
