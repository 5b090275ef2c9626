/*
 * Distinct NetappException subtype: without arguments it passes its fully qualified class name to
 * the parent, with one argument it forwards the cause.
 */
package com.melrotra.dp.xsb.netappprovider.exception;

public class NetappVolumeScanInitFailedException extends NetappException {

	private static final long serialVersionUID = -8754264274161783188L;

	public NetappVolumeScanInitFailedException() {
		super(NetappVolumeScanInitFailedException.class.getName());
	}

	public NetappVolumeScanInitFailedException(Throwable cause) {
		super(cause);
	}

}
