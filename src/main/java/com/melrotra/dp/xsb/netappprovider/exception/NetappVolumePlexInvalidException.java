/*
 * NetappException subtype with two constructors, one passing its fully qualified class name to the
 * parent and one passing only a cause.
 */
package com.melrotra.dp.xsb.netappprovider.exception;

public class NetappVolumePlexInvalidException extends NetappException {

	private static final long serialVersionUID = 1127744748409767288L;

	public NetappVolumePlexInvalidException() {
		super(NetappVolumePlexInvalidException.class.getName());
	}

	public NetappVolumePlexInvalidException(Throwable cause) {
		super(cause);
	}

}
