/*
 * NetappException subtype whose default constructor hands its fully qualified class name to the
 * parent constructor, while the other passes only a cause.
 */
package com.melrotra.dp.xsb.netappprovider.exception;

public class NetappVolumeTypeNotSupportedException extends NetappException {

	private static final long serialVersionUID = -564099952368176328L;

	public NetappVolumeTypeNotSupportedException() {
		super(NetappVolumeTypeNotSupportedException.class.getName());
	}

	public NetappVolumeTypeNotSupportedException(Throwable cause) {
		super(cause);
	}

}
