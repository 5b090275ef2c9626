/*
 * NetappException for a missing LUN volume, built either bare with its fully qualified class name
 * or around a cause.
 */
package com.melrotra.dp.xsb.netappprovider.exception;

public class NetappLunNoSuchVolumeException extends NetappException {

	private static final long serialVersionUID = 1L;

	public NetappLunNoSuchVolumeException() {
		super(NetappLunNoSuchVolumeException.class.getName());
	}

	public NetappLunNoSuchVolumeException(Throwable cause) {
		super(cause);
	}

}
