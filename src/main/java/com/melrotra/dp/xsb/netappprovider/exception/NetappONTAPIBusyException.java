/*
 * NetappException for the ONTAPI Busy case, built either bare with its own class name or around a
 * cause.
 */
package com.melrotra.dp.xsb.netappprovider.exception;

public class NetappONTAPIBusyException extends NetappException {

	private static final long serialVersionUID = 1L;

	public NetappONTAPIBusyException() {
		super(NetappONTAPIBusyException.class.getName());
	}

	public NetappONTAPIBusyException(Throwable cause) {
		super(cause);
	}

}
