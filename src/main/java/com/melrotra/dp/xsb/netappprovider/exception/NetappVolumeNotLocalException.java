/*
 * NetappException subtype whose default constructor supplies its fully qualified class name to the
 * parent, while the second constructor passes just a cause.
 */
package com.melrotra.dp.xsb.netappprovider.exception;

public class NetappVolumeNotLocalException extends NetappException {

	private static final long serialVersionUID = 1366528078431087332L;

	public NetappVolumeNotLocalException() {
		super(NetappVolumeNotLocalException.class.getName());
	}

	public NetappVolumeNotLocalException(Throwable cause) {
		super(cause);
	}

}
