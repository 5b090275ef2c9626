/*
 * A NetappException subtype: its no-argument form makes its fully qualified class name the
 * message, and its other form wraps a given cause.
 */
package com.melrotra.dp.xsb.netappprovider.exception;

public class NetappSourceIsStripedVolumeException extends NetappException {
	
	private static final long serialVersionUID = -7042205926769735351L;

	public NetappSourceIsStripedVolumeException() {
		super(NetappSourceIsStripedVolumeException.class.getName());
	}

	public NetappSourceIsStripedVolumeException(Throwable ex) {
		super(ex);
	}

}
