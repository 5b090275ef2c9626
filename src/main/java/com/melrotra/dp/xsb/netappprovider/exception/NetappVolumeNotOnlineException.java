/*
 * Distinct NetappException subtype that passes its own fully qualified class name upward by
 * default, or forwards only the cause it is given.
 */
package com.melrotra.dp.xsb.netappprovider.exception;

public class NetappVolumeNotOnlineException extends NetappException {

	private static final long serialVersionUID = -6395101003771458845L;

	public NetappVolumeNotOnlineException() {
		super(NetappVolumeNotOnlineException.class.getName());
	}

	public NetappVolumeNotOnlineException(Throwable cause) {
		super(cause);
	}

}
