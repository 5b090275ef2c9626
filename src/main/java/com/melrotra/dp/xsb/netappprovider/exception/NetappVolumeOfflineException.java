/*
 * NetappException subtype: the default constructor sends the fully qualified class name to the
 * parent, and the cause constructor forwards nothing but the cause.
 */
package com.melrotra.dp.xsb.netappprovider.exception;

public class NetappVolumeOfflineException extends NetappException {
	private static final long serialVersionUID = 2097459051550068272L;

	public NetappVolumeOfflineException() {
		super(NetappVolumeOfflineException.class.getName());
	}

	public NetappVolumeOfflineException(Throwable cause) {
		super(cause);
	}

}
