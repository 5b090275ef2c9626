/*
 * NetappException subtype: without arguments it passes its fully qualified class name to the
 * parent constructor, otherwise it forwards only the supplied cause.
 */
package com.melrotra.dp.xsb.netappprovider.exception;

public class NetappVolumeNameInvalidException extends NetappException {

	private static final long serialVersionUID = 7119869583765624066L;

	public NetappVolumeNameInvalidException() {
		super(NetappVolumeNameInvalidException.class.getName());
	}

	public NetappVolumeNameInvalidException(Throwable cause) {
		super(cause);
	}

}
