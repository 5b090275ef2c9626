/*
 * NetappException subtype for catching this case separately; it passes its own class name to the
 * parent by default, or forwards a cause.
 */
package com.melrotra.dp.xsb.netappprovider.exception;

public class NetappVolumeNotFoundException extends NetappException {

	private static final long serialVersionUID = 7724293701015978496L;

	public NetappVolumeNotFoundException() {
		super(NetappVolumeNotFoundException.class.getName());
	}

	public NetappVolumeNotFoundException(Throwable cause) {
		super(cause);
	}

}
