/*
 * A NetappException subtype whose no-argument constructor uses its fully qualified class name as
 * the message, and whose other constructor forwards a Throwable cause.
 */
package com.melrotra.dp.xsb.netappprovider.exception;

public class NetappVolumeDiskSizeInvalidException extends NetappException {

	private static final long serialVersionUID = -3629810174193244788L;

	public NetappVolumeDiskSizeInvalidException() {
		super(NetappVolumeDiskSizeInvalidException.class.getName());
	}

	public NetappVolumeDiskSizeInvalidException(Throwable ex) {
		super(ex);
	}

}
