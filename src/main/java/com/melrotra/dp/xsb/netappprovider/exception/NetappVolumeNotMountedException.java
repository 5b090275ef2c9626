/*
 * NetappException subtype; with no arguments it forwards its fully qualified class name, and with
 * one argument it hands the cause to the parent.
 */
package com.melrotra.dp.xsb.netappprovider.exception;

public class NetappVolumeNotMountedException extends NetappException {
	private static final long serialVersionUID = -4877279028019374394L;

	public NetappVolumeNotMountedException() {
		super(NetappVolumeNotMountedException.class.getName());
	}

	public NetappVolumeNotMountedException(Throwable cause) {
		super(cause);
	}

}
