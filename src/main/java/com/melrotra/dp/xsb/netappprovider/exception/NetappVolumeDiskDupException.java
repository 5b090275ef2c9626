/*
 * A NetappException subtype built either with its fully qualified class name as the message or
 * around a Throwable cause given to the parent.
 */
package com.melrotra.dp.xsb.netappprovider.exception;

public class NetappVolumeDiskDupException extends NetappException {

	private static final long serialVersionUID = -3914818734033005307L;

	public NetappVolumeDiskDupException() {
		super(NetappVolumeDiskDupException.class.getName());
	}

	public NetappVolumeDiskDupException(Throwable ex) {
		super(ex);
	}

}
