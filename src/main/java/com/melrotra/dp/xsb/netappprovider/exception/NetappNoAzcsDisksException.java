/*
 * NetappException for the no-Azcs-disks case, built either bare with its fully qualified class
 * name or around a cause.
 */
package com.melrotra.dp.xsb.netappprovider.exception;

public class NetappNoAzcsDisksException extends NetappException {

	private static final long serialVersionUID = 1L;

	public NetappNoAzcsDisksException() {
		super(NetappNoAzcsDisksException.class.getName());
	}

	public NetappNoAzcsDisksException(Throwable cause) {
		super(cause);
	}

}
