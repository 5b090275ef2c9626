/*
 * NetappException subtype that can be caught separately; its no-argument constructor passes its
 * own fully qualified class name upward, and the other forwards the cause.
 */
package com.melrotra.dp.xsb.netappprovider.exception;

public class NetappVolumeUnsupportedOptionVmalignException extends NetappException {

	private static final long serialVersionUID = -1127140598161342064L;

	public NetappVolumeUnsupportedOptionVmalignException() {
		super(NetappVolumeUnsupportedOptionVmalignException.class.getName());
	}

	public NetappVolumeUnsupportedOptionVmalignException(Throwable cause) {
		super(cause);
	}

}
