/*
 * NetappException subtype; the default constructor gives the parent its fully qualified class
 * name, and the second constructor forwards just the cause.
 */
package com.melrotra.dp.xsb.netappprovider.exception;

public class NetappVolumeRestrictedException extends NetappException {
	private static final long serialVersionUID = 2321437722604592916L;

	public NetappVolumeRestrictedException() {
		super(NetappVolumeRestrictedException.class.getName());
	}

	public NetappVolumeRestrictedException(Throwable cause) {
		super(cause);
	}

}
