/*
 * Separate NetappException subtype; by default it supplies its own class name to the parent,
 * otherwise it forwards the cause it receives.
 */
package com.melrotra.dp.xsb.netappprovider.exception;

public class NetappVolumeQuiescedException extends NetappException {

	private static final long serialVersionUID = -3049604088365094612L;

	public NetappVolumeQuiescedException() {
		super(NetappVolumeQuiescedException.class.getName());
	}

	public NetappVolumeQuiescedException(Throwable cause) {
		super(cause);
	}

}
