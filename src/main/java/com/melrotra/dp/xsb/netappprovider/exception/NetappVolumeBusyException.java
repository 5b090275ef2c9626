/*
 * A NetappException subtype with two constructors: its fully qualified class name as the default
 * message, or a wrapped Throwable cause.
 */
package com.melrotra.dp.xsb.netappprovider.exception;

public class NetappVolumeBusyException extends NetappException {

	private static final long serialVersionUID = -5512137821162074515L;

	public NetappVolumeBusyException() {
		super(NetappVolumeBusyException.class.getName());
	}

	public NetappVolumeBusyException(Throwable ex) {
		super(ex);
	}

}
