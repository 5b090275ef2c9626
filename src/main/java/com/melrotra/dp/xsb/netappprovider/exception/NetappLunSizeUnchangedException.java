/*
 * NetappException for an unchanged LUN size, built either bare with its fully qualified class name
 * or around a cause.
 */
package com.melrotra.dp.xsb.netappprovider.exception;

public class NetappLunSizeUnchangedException extends NetappException {

	private static final long serialVersionUID = 1L;

	public NetappLunSizeUnchangedException() {
		super(NetappLunSizeUnchangedException.class.getName());
	}

	public NetappLunSizeUnchangedException(Throwable cause) {
		super(cause);
	}

}
