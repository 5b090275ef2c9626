/*
 * NetappException for LUNs that are not in the same volume, built either bare with its own class
 * name or around a cause.
 */
package com.melrotra.dp.xsb.netappprovider.exception;

public class NetappLunNotInSameVolumeException extends NetappException {

	private static final long serialVersionUID = 1L;

	public NetappLunNotInSameVolumeException() {
		super(NetappLunNotInSameVolumeException.class.getName());
	}

	public NetappLunNotInSameVolumeException(Throwable cause) {
		super(cause);
	}

}
