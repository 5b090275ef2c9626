/*
 * NetappException for the not-disk-owner case, built either bare with its fully qualified class
 * name or around a cause.
 */
package com.melrotra.dp.xsb.netappprovider.exception;

public class NetappNotDiskOwnerException extends NetappException {

	private static final long serialVersionUID = 1L;

	public NetappNotDiskOwnerException() {
		super(NetappNotDiskOwnerException.class.getName());
	}

	public NetappNotDiskOwnerException(Throwable cause) {
		super(cause);
	}

}
